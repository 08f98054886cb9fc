/*
 * Routes data items arriving over the transport to handlers on the companion application, choosing
 * the handler by the item's action string. Each recognized action forwards the item's data bundle,
 * or nothing, to one application method or helper. Actions that match none of the constants are
 * ignored. The union-pay image request alone is wrapped in a lambda and passed to Rx.mainThread
 * instead of being called directly.
 */
package com.normezo.watch.companion;

import android.content.Context;

import com.normezo.watch.companion.sync.SyncTokenHelper;
import com.normezo.watch.companion.util.MiFitHelper;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

class CompanionDataListener implements Transporter.DataListener {
    final CompanionApplication companionApplication;

    CompanionDataListener(CompanionApplication companionApplication) {
        this.companionApplication = companionApplication;
    }

    private void handleUnionPayImageRequest(Context context, DataBundle dataBundle) {
        this.companionApplication.handleUnionPayImage(context, dataBundle);
    }

    @Override
    public void onDataReceived(TransportDataItem transportDataItem) {
        // The application object doubles as the Context given to every handler.
        CompanionApplication context = this.companionApplication;
        String action = transportDataItem.getAction();
        DataBundle data = transportDataItem.getData();
        // The constant is on the left, so a null action matches nothing and falls through without
        // an exception.
        if ("com.normezo.watch.companion.transport.SyncUserSettings".equals(action)) {
            this.companionApplication.handleSyncUserSettings(context, data);
        } else if ("com.normezo.watch.companion.token".equals(action)) {
            Log.d("CompanionApp", "receive token query request!");
            // Token queries use no data from the bundle; the token goes to the application's
            // tokenSyncTarget with the flag set to true.
            SyncTokenHelper.syncTokenToWatch(context, this.companionApplication.tokenSyncTarget, true);
        } else if ("com.normezo.watch.companion.transport.SyncNotificationPendingBlockList".equals(action)) {
            this.companionApplication.handleSyncPendingBlockList(context, data);
        } else if ("watch.companion.action.DeviceReset".equals(action)) {
            // The reset handler gets the fixed string "UnknownDID" rather than any id from the
            // data bundle.
            this.companionApplication.handleDeviceReset(context, "UnknownDID");
        } else if ("com.normezo.watch.companion.transport.SyncWatchFace".equals(action)) {
            this.companionApplication.handleSyncWatchFace(context, data);
        } else if ("com.normezo.watch.companion.RequestSyncData".equals(action)) {
            this.companionApplication.handleRequestSyncData(context, data);
        } else if ("com.normezo.watch.wallet.request_union_pay_image".equals(action)) {
            // context and data are effectively final locals, so the lambda can capture them for
            // the later call.
            Rx.mainThread(() -> handleUnionPayImageRequest(context, data));
        } else if ("com.normezo.watch.companion.transport.OfficeSkretch".equals(action)) {
            MiFitHelper.skipToOfficeSkretch(context, this.companionApplication.tokenSyncTarget);
        }
    }
}
