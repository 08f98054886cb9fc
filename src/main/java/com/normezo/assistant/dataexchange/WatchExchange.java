/*
 * Answers requests that arrive from the watch on the assistant channel. init takes a Transporter
 * for CHANNEL, attaches one listener and connects. onDataReceived looks up the Sync that addSync
 * stored under the item's action and sends that Sync's answer back on the same action. The
 * delivery result becomes an ActionResult and goes to the callback given to init. onDataReceived
 * uses context, transporter and callback, so init must run before data arrives; ExchangeCenter
 * also sends through the transporter field set here.
 */
package com.normezo.assistant.dataexchange;

import android.content.Context;

import com.normezo.assistant.dataexchange.sync.Sync;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's end of the assistant channel. A request from the watch is answered on its own
 * action by the sync added for that action, and the answer's delivery goes to the callback.
 */
public class WatchExchange {
    static final String CHANNEL = "com.normezo.assistant";
    private static final String TAG = "WatchExchange";
    /**
     * Keyed by action; a later addSync for the same action replaces the earlier sync.
     */
    private static final Map<String, Sync> syncs = new ConcurrentHashMap<>();
    /**
     * One listener instance is kept, so a repeated init can remove exactly the listener it added
     * before.
     */
    private static final Transporter.DataListener listener = WatchExchange::onDataReceived;
    private static Context context;
    private static Callback callback;
    static Transporter transporter;

    public interface Callback {
        void onResult(Action action, ActionResult result);
    }

    public static void init(Context context, Callback callback) {
        WatchExchange.context = context.getApplicationContext();
        WatchExchange.callback = callback;
        // A repeated init detaches the listener from the earlier transporter before it takes a new
        // one.
        if (transporter != null) {
            transporter.removeDataListener(listener);
        }
        transporter = Transporter.get(context, CHANNEL);
        transporter.addDataListener(listener);
        transporter.connectTransportService();
    }

    public static void addSync(String action, Sync sync) {
        syncs.put(action, sync);
    }

    private static void onDataReceived(TransportDataItem item) {
        Sync sync = syncs.get(item.getAction());
        if (sync == null) {
            // A request with no registered sync is logged and gets no answer.
            Log.w(TAG, "No Sync For : " + item.getAction());
            return;
        }
        Action action = new Action(item.getAction());
        transporter.send(action.name, sync.answer(context),
                result -> callback.onResult(action, new ActionResult(result.getResultCode() == 0)));
    }
}
