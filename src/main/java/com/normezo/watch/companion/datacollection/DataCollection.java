/*
 * Receives compressed usage-event batches from the watch transport and forwards each event to
 * Analytics. The constructor runs doInit, which starts a dedicated HandlerThread, connects the
 * transport service and registers a WearDataReceiver. The receiver's callback only posts the item
 * to that thread, where processItem unzips the payload, parses its JSON and sends one Analytics
 * event per entry. The handler and receiver fields are shared between registration and the
 * callback, so the handler must exist before the listener is added.
 */
package com.normezo.watch.companion.datacollection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.httpsupport.Utils.BytesZipUtil;
import com.normezo.watch.util.Analytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollection {

    public static final String TAG = "DataCollections";

    /**
     * Always true here, so every flattened event map is written to the info log before it is sent.
     */
    public static final boolean DEBUG = true;
    /**
     * Kept so that initDataListener can unregister the previous receiver before it registers a new
     * one.
     */
    private WearDataReceiver receiver;
    private Context context;
    /**
     * Bound to the stats-thread looper, so processItem calls run one at a time, in the order they
     * were posted.
     */
    private Handler handler;
    private HandlerThread thread;


    public DataCollection(Context context) {
        this.context = context;
        doInit();
    }


    /**
     * Runs on the stats thread. Only "com.normezo.watch.action.ubcdata" items with a non-empty
     * bundle are handled; anything else is dropped silently.
     */
    private void processItem(final TransportDataItem item){
        String action = item.getAction();
        Log.i(TAG, action + "    " + Process.myPid() + " deviceinfo ");
        if (TextUtils.equals(action, "com.normezo.watch.action.ubcdata")) {
            if (item.getData().size() != 0) {
                // The bundle's "data" entry holds the gzip-compressed JSON batch; if unGZip
                // returns null, processing ends with nothing logged.
                byte[] jsonRawData = item.getData().getByteArray("data");
                byte[] jsonData = BytesZipUtil.unGZip(jsonRawData);
                if(jsonData == null){
                    return;
                }
                // Decoded with the platform default charset.
                String result = new String(jsonData);
                try {
                    // Any missing "data", "rom" or "uuid_source" key throws JSONException and
                    // drops the whole batch; an event missing one of its keys is dropped alone.
                    JSONObject resultJson = new JSONObject(result);
                    JSONArray jsArray = resultJson.getJSONArray("data");
                    String romString = resultJson.getString("rom");
                    String uuidSource = resultJson.getString("uuid_source");
                    Log.d(TAG,"romString :" + romString + "  uuid:source " + uuidSource);
                    for (int i = 0; i < jsArray.length(); i++) {
                        try {
                            // Each array element is read as text and parsed again, so a malformed
                            // element throws only inside the inner try and the loop moves on.
                            JSONObject info = new JSONObject(jsArray.getString(i));
                            if (info.length() != 0) {
                                String eid = info.getString("eid");
                                String stmp = info.getString("stmp");
                                String ver = info.getString("ver");
                                JSONObject pmsObject = info.getJSONObject("pms");
                                Iterator<String> keys = pmsObject.keys();
                                HashMap<String, String> dataIfoMap = new HashMap<String, String>();
                                // The fixed keys go in first, so a "pms" entry with the same name
                                // overwrites them; for example, ver "1" with pms {"ver":"2"} sends
                                // ver=2. Note that stmp is forwarded under "timestamp".
                                dataIfoMap.put("timestamp", stmp);
                                dataIfoMap.put("ver", ver);
                                dataIfoMap.put("rom", romString);
                                dataIfoMap.put("uuid_source", uuidSource);
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (pmsObject != null) {
                                        String value = pmsObject.getString(key);
                                        dataIfoMap.put(key, value);
                                    }
                                }
                                if (DEBUG) {
                                    Log.i(TAG, "hashmap :" + dataIfoMap);
                                }
                                // eid becomes the event id, and the map carries the fixed keys
                                // plus every pms pair as strings.
                                Analytics.event(context, eid, dataIfoMap);
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "exception : " + e.toString());
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "exception : " + e.toString());
                }
            }
        }
    }

    public void doInit() {

        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        thread = new HandlerThread("stats-thread");
        thread.start();
        handler= new Handler(thread.getLooper());
        Transporter.get(context, "com.normezo.watch.wearubc").connectTransportService();
        // Runs last, so the handler is already set by the time the first callback can post to it.
        initDataListener();
    }



    public void initDataListener(){
        if(receiver != null){
            Transporter.get(context, "com.normezo.watch.wearubc")
                    .removeDataListener(receiver);
        }
        // onDataChanged only hands the item to the stats thread, which keeps unzipping and parsing
        // off the thread that delivers the callback.
        receiver = new WearDataReceiver(context) {
            @Override
            public void onDataChanged(final TransportDataItem item) {
                // process the received data on the stats thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        processItem(item);
                    }
                });
            }
        };
        Transporter.get(context, "com.normezo.watch.wearubc").addDataListener(receiver);
    }


}
