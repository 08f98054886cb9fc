// Stand-in for the watch's Bluetooth link library (IWDS): a data channel to the watch. What it
// sends is kept by the Adapter for a run to read and answered at once: success (0) while a watch is
// connected, failure (1) otherwise. Items from the watch come through Adapter.receive.
package com.ingenic.iwds.datatransactor;

import android.content.Context;

import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.AdapterManager;
import com.normezo.watch.transport.IDataItem;

public class DataTransactor {

    private final Adapter adapter;
    private final DataTransactCallback callback;

    public DataTransactor(Context context, DataTransactCallback callback, String uuid) {
        this.adapter = AdapterManager.getInstance(context).getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
        this.callback = callback;
    }

    public void start() {
        if (!adapter.transactors.contains(callback)) {
            adapter.transactors.add(callback);
        }
    }

    public void stop() {
        adapter.transactors.remove(callback);
    }

    public void send(Object object) {
        adapter.sent.add(object);
        String id = object instanceof IDataItem ? ((IDataItem) object).getParameter("Id") : null;
        callback.onTransactResult(new DataTransactResult(id, adapter.connected.isEmpty() ? 1 : 0));
    }

    public static class DataTransactResult {

        private final String id;
        private final int result;

        public DataTransactResult(String id, int result) {
            this.id = id;
            this.result = result;
        }

        public String getId() {
            return id;
        }

        public int getResult() {
            return result;
        }
    }

    public interface DataTransactCallback {
        void onReceive(IDataItem item);

        void onTransactResult(DataTransactResult result);

        void onChannelChanged(boolean isChannelUp);
    }
}
