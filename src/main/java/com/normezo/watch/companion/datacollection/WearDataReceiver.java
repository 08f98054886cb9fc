package com.normezo.watch.companion.datacollection;

import android.content.Context;

import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;

/**
 * A transport listener that hands each item from the watch to {@link #onDataChanged}.
 */
public abstract class WearDataReceiver implements Transporter.DataListener {

    protected final Context context;

    public WearDataReceiver(Context context) {
        this.context = context;
    }

    /**
     * Every item goes on with no filtering by action, so subclasses see all items the transporter
     * delivers to this listener.
     */
    @Override
    public void onDataReceived(TransportDataItem item) {
        onDataChanged(item);
    }

    public abstract void onDataChanged(TransportDataItem item);
}
