package com.normezo.watch.companion.otaphone.service;

import android.content.Context;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;

/**
 * The commands of the watch's update over the phone's Wi-Fi, on the update's own transporter
 * channel. The watch asks for a password with ACTION_REQUEST_PASSWORD ("SSID"), and tells the
 * result of its Wi-Fi connection (ACTION_WIFI_RESULT) or that it gave up (ACTION_CANCEL_WIFI).
 */
public class OtaTransportCmd {
    public static final String CHANNEL = "com.normezo.watch.ota";
    /**
     * Every action is prefixed with the channel, e.g. ACTION_PASSWORD is
     * "com.normezo.watch.ota.PASSWORD".
     */
    public static final String ACTION_REQUEST_PASSWORD = CHANNEL + ".REQUEST_PASSWORD";
    public static final String ACTION_WIFI_RESULT = CHANNEL + ".WIFI_RESULT";
    public static final String ACTION_CANCEL_WIFI = CHANNEL + ".CANCEL_WIFI";
    public static final String ACTION_PASSWORD = CHANNEL + ".PASSWORD";
    public static final String ACTION_CANCEL_PASSWORD_INPUT = CHANNEL + ".CANCEL_PASSWORD_INPUT";

    private static OtaTransportCmd instance;

    private final Context context;
    private final Transporter transporter;

    private OtaTransportCmd(Context context) {
        this.context = context;
        this.transporter = Transporter.get(context, CHANNEL);
        this.transporter.connectTransportService();
    }

    /**
     * Returns the commands of the application, made once per application.
     */
    public static synchronized OtaTransportCmd getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity, so a different application object gets a new instance
        // with its own transporter.
        if (instance == null || instance.context != app) {
            instance = new OtaTransportCmd(app);
        }
        return instance;
    }

    /**
     * Whether the bound watch is connected.
     */
    public boolean isConnected() {
        return DeviceManager.getManager(context).isBoundDeviceConnected();
    }

    public void cmdSendPassword(long length, String password) {
        DataBundle data = new DataBundle();
        // The length is sent as given under "Length". It is not derived from the password here.
        data.putLong("Length", length);
        data.putString("Password", password);
        transporter.send(ACTION_PASSWORD, data);
    }

    public void cmdCancePasswordInput() {
        transporter.send(ACTION_CANCEL_PASSWORD_INPUT, new DataBundle());
    }
}
