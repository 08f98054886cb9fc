package com.normezo.watch.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.normezo.watch.util.Log;
import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.IwdsApplication;
import com.ingenic.iwds.app.ConnectionHelper;
import com.ingenic.iwds.uniconnect.ConnectionServiceManager;
import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.AdapterManager;

/**
 * 连接基类.
 * <p>提供初始化IWDS和连接相关功能.</p>
 */
public abstract class BaseConnection {
    public static final boolean DEBUG = Config.isDebug();
    protected Context mAppContext;
    protected ConnectionHelper mConnectionHelper;
    protected DeviceDescriptor mDescriptor;
    protected Connectable mConnectable;
    protected AdapterManager mAdapterManager;
    protected Adapter mAdapter;
    protected IwdsApplication mIwds;

    /**
     * Constructor
     *
     * @param listener The Connectable instance.
     */
    BaseConnection(@NonNull Connectable listener) {
        mConnectable = listener;
    }

    /**
     * Creates the helper that logs service events and forwards device
     * connection changes to the {@link Connectable}.
     */
    private ConnectionHelper createConnectionHelper(Context context) {
        return new ConnectionHelper(context) {
            @Override
            public void onConnectedDevice(DeviceDescriptor descriptor) {
                Log.d(tag(), "OnConnectedDevice : " + descriptor);
                mConnectable.onConnectedDevice(descriptor);
            }

            @Override
            public void onDisconnectedDevice(DeviceDescriptor descriptor) {
                Log.w(tag(), "OnDisconnectedDevice : " + descriptor);
                mConnectable.onDisconnectedDevice(descriptor);
            }

            @Override
            public void onServiceConnected(ConnectionServiceManager manager) {
                Log.d(tag(), "OnServiceConnected, Manager : " + manager);
            }

            @Override
            public void onServiceDisconnected(boolean unexpected) {
                Log.w(tag(), "OnServiceDisconnected, Unexpected : " + unexpected);
            }
        };
    }

    /**
     * Returns whether airplane is on or not.
     *
     * @param context The application context.
     * @return true Airplane is on.
     */
    public static boolean isAirplaneModeON(Context context) {
        // Any failure while reading the setting is reported as airplane mode off.
        try {
            int airplane
                    = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
            // Only the value 1 counts as on; a missing setting defaults to 0.
            return airplane == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Initialize.
     *
     * @param context The context.
     */
    public void init(Context context) {
        Log.i(tag(), "Init!!");
        // Keeps the application context so that receivers registered later do not hold an
        // Activity.
        mAppContext = context.getApplicationContext();

        mIwds = new IwdsApplication();
        initIWDS();
        initBTAdapter();
        initBTLink();

        mConnectionHelper = createConnectionHelper(mAppContext);
        mConnectionHelper.start();
    }

    /**
     * Initialize IWDS via {@link IwdsApplication#initialize(Context, int, int)}.
     */
    protected abstract void initIWDS();

    /**
     * Initialize BT Adapter.
     */
    protected void initBTAdapter() {
        mAdapterManager = AdapterManager.getInstance(mAppContext);
        mAdapter = mAdapterManager.getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
        Log.i(tag(), "Init BT Adapter : " + mAdapter);
    }

    /**
     * Generate {@link DeviceDescriptor}, and invoke {@link #linkStartServerOrBond()}.
     */
    protected void initBTLink() {
        String localAddress = mAdapter.getLocalAddress();
        Log.i(tag(), "Init BT Link : " + localAddress);
        // With no local address no descriptor is made, so mDescriptor stays null and subclasses
        // that check it skip bonding.
        if (!TextUtils.isEmpty(localAddress)) {
            mDescriptor = createDeviceDescriptor(mAdapter);
            mConnectable.onCreateDeviceDescription(mDescriptor);
            Log.d(tag(), "OnCreateDeviceDescription : " + mDescriptor);
        }
        // Called whether or not a descriptor was created; implementations must allow for a null
        // mDescriptor.
        linkStartServerOrBond();
    }

    /**
     * Create the {@link DeviceDescriptor}.
     *
     * @param adapter The Adapter.
     * @return the DeviceDescriptor.
     * @see #initBTLink()
     */
    protected abstract DeviceDescriptor createDeviceDescriptor(Adapter adapter);

    /**
     * Starts the link server or bonds the links, called at the end of {@link #initBTLink()}.
     */
    protected abstract void linkStartServerOrBond();

    /**
     * Returns whether bluetooth is on, or not.
     *
     * @return true Bluetooth is on.
     */
    protected boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                if (adapter.isEnabled()) {
                    Log.d(tag(), "Bluetooth State : ON!!");
                    return true;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        Log.w(tag(), "Bluetooth State : OFF!!");
        return false;
    }

    protected abstract String tag();
}
