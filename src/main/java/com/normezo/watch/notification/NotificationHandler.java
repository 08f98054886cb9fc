/*
 * Routes user operations on mirrored notifications in one of two ways: across a Transporter link
 * as a small DataBundle, or straight to the PendingIntents held in the notification itself. The
 * prepare* factories pick the Handler implementation from their flags. KeyDataHandler and
 * ActionHandler send a NotificationKeyData under "open", "del", "block" or "act";
 * ActionIntentHandler and NotificationIntentHandler fire stored intents locally; IosHandler sends
 * a broadcast. On the receiving side, Phone reads those bundles inside a
 * NotificationListenerService, finds the live StatusBarNotification, then opens, cancels or runs
 * an action on it. The bundle keys written by the handlers and read by Phone must match exactly.
 */
package com.normezo.watch.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.normezo.watch.notification.data.NotificationData;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.notification.data.RemoteInputData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Config;
import com.normezo.watch.util.Log;

import java.util.List;

/**
 * 通知操作的处理:</br>
 * 按通知Key将打开/删除/屏蔽/Action请求发送到手机端,</br>
 * 或直接发送原始通知中的PendingIntent。</br>
 * {@link Phone}负责手机端收到请求后的处理。
 */
public final class NotificationHandler {
    /**
     * Gates the logging in the handler classes and the pending block list; the Phone methods log
     * without checking it.
     */
    public static final boolean DEBUG = Config.isDebug();
    public static final String TAG = "Noti-Handler";
    private NotificationHandler() {
    }

    /**
     * Integer type codes passed as the Object param of Handler.handle and handleLocal.
     * NotificationIntentHandler maps them to contentIntent and deleteIntent, and KeyDataHandler
     * maps them to the "open" and "del" send keys.
     */
    public static final int PENDING_INTENT_CONTENT = 0;
    public static final int PENDING_INTENT_DELETE = 1;

    /**
     * Shares one numbering space with the PENDING_INTENT_* codes, because the same param switch
     * tests all three, so its value must stay distinct from them.
     */
    public static final int BLOCK_APP = 2;

    /**
     * Receiving-side entry points. Each static method reads the "notiKey" parcelable from an
     * incoming DataBundle and acts on the matching active notification through the listener
     * service passed in.
     */
    public static final class Phone {
        public static final String TAG = "Noti-Handler-Phone";
        /**
         * Puts the single typed result under remoteInputKey and attaches it with
         * RemoteInput.addResultsToIntent, so the target app can read it back the standard way. The
         * action's PendingIntent is then sent with that Intent as the fill-in; a cancelled intent
         * is only logged.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        private static void sendRemoteInputResult(Context context, PendingIntent pendingIntent, RemoteInput[] remoteInputs, String remoteInputKey, String remoteInputResult) {
            final Bundle resultInfo = new Bundle();
            resultInfo.putString(remoteInputKey, remoteInputResult);
            final Intent replyIntent = new Intent();
            RemoteInput.addResultsToIntent(remoteInputs, replyIntent, resultInfo);
            try {
                // The reply Intent is a fill-in, so its extras and clip data are merged into the
                // intent the app originally wrapped.
                pendingIntent.send(context, 0, replyIntent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        /**
         * Used on 4.4, where the RemoteInput class is not available. Builds the result ClipData by
         * hand: a results Bundle under "android.remoteinput.resultsData", inside an Intent wrapped
         * as ClipData labelled "android.remoteinput.results". For example, with keys
         * ["text","voice"], replyKey "text" and result "ok", the results bundle becomes {text:
         * "ok"}.
         */
        private static void sendLegacyRemoteInputResult(Context context, PendingIntent pendingIntent, String[] remoteInputKeys, String remoteInputKey, String remoteInputResult) {
            Intent replyIntent = new Intent();
            Bundle resultInfo = new Bundle();
            resultInfo.putString(remoteInputKey, remoteInputResult);
            Bundle resultBundle = new Bundle();
            // resultInfo only ever holds replyKey, so this loop keeps it only when the action
            // declares that key. A replyKey that matches no declared key leaves the results bundle
            // empty, and the intent is still sent.
            for (String key : remoteInputKeys) {
                Object result = resultInfo.get(key);
                if (result instanceof CharSequence) {
                    resultBundle.putCharSequence(key, (CharSequence)result);
                }
            }
            Intent clipIntent = new Intent();
            clipIntent.putExtra("android.remoteinput.resultsData", resultBundle);
            replyIntent.setClipData(ClipData.newIntent("android.remoteinput.results", clipIntent));
            try {
                pendingIntent.send(context, 0, replyIntent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing below KitKat. Otherwise it resolves the notification and takes the action
         * at notiActionIndex, from Notification.actions or from the wearable extension list
         * depending on notiActionWearable. With a reply it sends the text into that action's
         * intent; without one it fires the intent plainly at the end.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public static void onNotificationActionReceived(NotificationListenerService service, DataBundle data) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                PendingIntent actionIntent = null;

                NotificationKeyData keyData = (NotificationKeyData) data.getParcelable("notiKey");
                Log.d(TAG, "Receive Key : " + keyData);
                if (keyData != null) {
                    // These keys mirror what ActionHandler writes. The remote-input key and result
                    // are only filled by its param overload, which also sets notiActionReply to
                    // true.
                    boolean hasReply = data.getBoolean("notiActionReply");
                    boolean wearable = data.getBoolean("notiActionWearable");
                    int index = data.getInt("notiActionIndex");
                    String replyKey = data.getString("notiActionRemoteInputKey");
                    String replyResult = data.getString("notiActionRemoteInputResult");
                    Log.d(TAG, "Receive Action Has Reply : " + hasReply);
                    Log.d(TAG, "Receive Wearable : " + wearable);
                    Log.d(TAG, "Receive Action Index : " + index);
                    Log.d(TAG, "Receive Action RemoteInput ResultKey : " + replyKey);
                    Log.d(TAG, "Receive Action RemoteInput Result : " + replyResult);
                    StatusBarNotification statusBarNotification = findStatusBarNotification(service, keyData);
                    if (statusBarNotification != null) {
                        // The wearable flag decides where the action list is read from, so the
                        // index is only meaningful against the same list the sender enumerated.
                        if (!wearable) {
                            final Notification notification = statusBarNotification.getNotification();
                            Notification.Action[] actions = notification.actions;
                            // An index past the end of the list leaves actionIntent null, so
                            // nothing is sent for this request.
                            if (actions != null && actions.length > 0 && index < actions.length) {
                                actionIntent = actions[index].actionIntent;
                                if (hasReply) {
                                    sendRemoteInputResult(service, actionIntent, actions[index].getRemoteInputs(), replyKey, replyResult);
                                }
                            }
                        } else {
                            final Notification notification = statusBarNotification.getNotification();
                            final Bundle extras = notification.extras;
                            // Wearable actions live in the "actions" list of the
                            // "android.wearable.EXTENSIONS" bundle in the notification extras. The
                            // list is kept raw because its element type depends on the API level.
                            Bundle wear = extras.getParcelable("android.wearable.EXTENSIONS");

                            List actions = null;
                            if (wear != null) {
                                actions = wear.getParcelableArrayList("actions");
                            }

                            if (actions != null && actions.size() > 0 && index < actions.size()) {
                                // From KitKat Watch on, the list entries are Notification.Action
                                // objects. On 4.4 they are plain Bundles with "actionIntent" and
                                // "remoteInputs" keys, and each remote input Bundle carries its
                                // "resultKey".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                    // KITKAT_WATCH及以上
                                    Notification.Action action = (Notification.Action) actions.get(index);
                                    actionIntent = action.actionIntent;
                                    if (hasReply) {
                                        sendRemoteInputResult(service, action.actionIntent, action.getRemoteInputs(), replyKey, replyResult);
                                    }
                                } else {
                                    Log.d(TAG, "Wearable extras for 4.4!!");
                                    // KITKAT的处理
                                    Bundle action = (Bundle) actions.get(index);
                                    actionIntent = action.getParcelable("actionIntent");
                                    if (hasReply) {
                                        Parcelable[] parcels = action.getParcelableArray("remoteInputs");
                                        if (parcels != null && parcels.length > 0) {
                                            // Collects the result key declared by each remote
                                            // input, in declaration order, so the legacy sender
                                            // can filter the reply against them.
                                            String[] remoteInputKeys = new String[parcels.length];
                                            for (int i = 0; i < parcels.length; i++) {
                                                Bundle parcel = (Bundle) parcels[i];
                                                String key = parcel.getString("resultKey");
                                                remoteInputKeys[i] = key;
                                            }
                                            sendLegacyRemoteInputResult(service, actionIntent, remoteInputKeys, replyKey, replyResult);
                                        }
                                    }
                                }
                            }
                        }

                        // A reply has already gone out through the result helpers with its fill-in
                        // Intent. Only a plain action is fired here, with no fill-in.
                        if (actionIntent != null && !hasReply) {
                            try {
                                actionIntent.send(service, 0, null);
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * From Lollipop on, with a non-empty key, the notification is cancelled by key. Otherwise
         * it falls back to package, tag and id. A SecurityException from the service is caught and
         * only logged.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static void onNotificationDeleteReceived(NotificationListenerService service, DataBundle data) {
            NotificationKeyData keyData = (NotificationKeyData) data.getParcelable("notiKey");
            Log.d(TAG, "Receive Key : " + keyData);
            if (keyData != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(keyData.key)) {
                        service.cancelNotification(keyData.key);
                    } else {
                        service.cancelNotification(keyData.pkg, keyData.tag, keyData.id);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Fires the notification's contentIntent when it has one. Otherwise it starts the
         * package's launch activity from the PackageManager; any exception on that path is caught
         * and logged. Nothing happens if the notification is no longer active.
         */
        public static void onNotificationOpenReceived(NotificationListenerService service, DataBundle data) {
            NotificationKeyData keyData = (NotificationKeyData) data.getParcelable("notiKey");
            Log.d(TAG, "Receive Key : " + keyData);
            if (keyData != null) {
                StatusBarNotification statusBarNotification = findStatusBarNotification(service, keyData);
                if (statusBarNotification != null) {
                    Notification notification = statusBarNotification.getNotification();
                    if (notification.contentIntent != null) {
                        try {
                            notification.contentIntent.send(service, 0, null);
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            final PackageManager pm = service.getPackageManager();
                            Intent launchIntent = pm.getLaunchIntentForPackage(keyData.pkg);
                            service.startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * From Lollipop on, with a non-empty key, it asks the service for just that key and takes
         * the first result. On KitKat it scans every active notification instead. Below KitKat, or
         * when nothing matches, it returns null.
         */
        private static StatusBarNotification findStatusBarNotification(NotificationListenerService service, NotificationKeyData data) {
            StatusBarNotification statusBarNotification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(data.key)) {
                final StatusBarNotification[] statusBarNotifications = service.getActiveNotifications(new String[]{ data.key });
                if (statusBarNotifications != null && statusBarNotifications.length > 0) {
                    statusBarNotification = statusBarNotifications[0];
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 不能直接获取key来直接获取该消息通知. 根据Pkg/Id来辨认同一通知
                final StatusBarNotification[] statusBarNotifications = service.getActiveNotifications();
                if (statusBarNotifications != null && statusBarNotifications.length > 0) {
                    for (StatusBarNotification current : statusBarNotifications) {
                        // Matches on package, id and tag. The first active notification that
                        // matches is returned.
                        final boolean sameApp = current.getPackageName().equals(data.pkg);
                        final boolean sameId = current.getId() == data.id;
                        // TextUtils.equals treats two null tags as equal, so an untagged
                        // notification matches key data with a null tag.
                        final boolean sameTag = TextUtils.equals(current.getTag(), data.tag);
                        if (sameApp && sameId && sameTag) {
                            statusBarNotification = current;
                            break;
                        }
                    }
                }
            }

            Log.d(TAG, "Find StatusNoti : " + statusBarNotification);
            return statusBarNotification;
        }
    }

    /**
     * Keeps a comma-terminated package list in Settings.System under a fixed name, for block
     * requests that could not be delivered. For example, list "a.b," with pkg "a": the check is
     * whether ",a.b," contains ",a,". It does not, so "a.b,a," is saved.
     */
    private static void addToPendingBlockList(final Context context, final String pkg) {
        final String originBlockList = Settings.System.getString(context.getContentResolver(), "com.normezo.watch.notification.PendingBlockList");
        final String blockList;
        // An unset setting reads as null and is treated as an empty list, so the first package
        // saved becomes "pkg,".
        if (originBlockList == null) {
            blockList = "";
        } else {
            blockList = originBlockList;
        }
        // Each entry ends with a comma, so the package is skipped only when it is a whole entry.
        if (!("," + blockList).contains("," + pkg + ",")) {
            final String saveList = blockList + pkg + ",";
            if (DEBUG) {
                Log.d(TAG, "Save PendingBlockList : " + pkg);
            }
            Settings.System.putString(context.getContentResolver(), "com.normezo.watch.notification.PendingBlockList", saveList);
        } else {
            if (DEBUG) {
                Log.w(TAG, "PendingBlockList Already Contains : " + pkg);
            }
        }
    }

    /**
     * Without useActionsNotPendingIntent it returns an ActionHandler that sends the index over the
     * transport with no remote-input key. Otherwise it wraps the original Action in an
     * ActionIntentHandler with a null key, so only that handler's no-param path does anything.
     */
    public static Handler prepareActionHandler(NotificationKeyData data, NotificationData.ActionData actionData, int index, boolean wearable, boolean useActionsNotPendingIntent) {
        Handler handler;
        if (!useActionsNotPendingIntent) {
            String remoteInputKey = null;
            handler = createReplyHandler(data, index, remoteInputKey, wearable);
        } else {
            Notification.Action originalAction = actionData == null ? null : actionData.originalAction;
            handler = createActionHandler(originalAction, null);
        }
        return handler;
    }

    /**
     * Like prepareActionHandler, but it carries the remote input's resultKey. The param overload
     * can then deliver reply text, either over the transport or locally into the Action's intent.
     */
    public static Handler prepareRemoteInputHandler(NotificationKeyData data, NotificationData.ActionData actionData, int index, RemoteInputData remoteInputData, boolean wearable, boolean useActionsNotPendingIntent) {
    	Handler handler;
    	if (!useActionsNotPendingIntent) {
    	    String remoteInputKey = remoteInputData == null ? null : remoteInputData.resultKey;
    		handler = createReplyHandler(data, index, remoteInputKey, wearable);
    	} else {
    		Notification.Action originalAction = actionData == null ? null : actionData.originalAction;
    		String remoteInputKey = remoteInputData == null ? null : remoteInputData.resultKey;
    		handler = createActionHandler(originalAction, remoteInputKey);
    	}
    	return handler;
    }

    /**
     * useOriginNoti chooses local firing of the original Notification's intents over sending the
     * key to the other side. A null notificationData gives a handler that does nothing beyond
     * logging.
     */
    public static Handler prepareHandler(NotificationKeyData data, NotificationData notificationData, boolean useOriginNoti) {
        Handler handler;
        if (!useOriginNoti) {
            handler = createKeyHandler(data);
        } else {
            Notification notification = notificationData == null ? null : notificationData.originalNotification;
            handler = createNotificationHandler(notification);
        }
        return handler;
    }

    /**
     * The returned handler sends a local broadcast carrying the package name and uid bytes, and
     * does not use the Transporter.
     */
    public static Handler prepareIOSHandler(String pkgname , byte[] uid){
        return new IosHandler(pkgname, uid);
    }

    private static Handler createActionHandler(Notification.Action action, String remoteInputKey) {
        return new ActionIntentHandler(action, remoteInputKey);
    }

    private static Handler createNotificationHandler(Notification notification) {
        return new NotificationIntentHandler(notification);
    }

    private static Handler createKeyHandler(NotificationKeyData data) {
        return new KeyDataHandler(data);
    }

    private static Handler createReplyHandler(NotificationKeyData data, int index, String resultKey, boolean wearable) {
        return new ActionHandler(data, index, resultKey, wearable);
    }

    /**
     * The handle overloads receive a Transporter, while the handleLocal ones work only on the
     * device. The Object param is an Integer type code for the key, notification and iOS handlers,
     * and String reply text for the action handlers.
     */
    public interface Handler {
        void handle(Context context, Transporter transporter);
        void handle(Context context, Transporter transporter, Object param);
        void handleLocal(Context context);
        void handleLocal(Context context, Object param);
    }

    /**
     * Only logs when DEBUG is set. Subclasses call super first to keep that log line, then add
     * their own behaviour. The private constructor still lets the nested subclasses extend it,
     * because they share the enclosing class.
     */
    static class BaseHandler implements Handler {
        private BaseHandler() {
        }

        @Override
        public void handle(Context context, Transporter transporter) {
            if (DEBUG) {
                Log.d(TAG, "Handle!!");
            }
        }

        @Override
        public void handle(Context context, Transporter transporter, Object param) {
            if (DEBUG) {
                Log.d(TAG, "Handle : " + param);
            }
        }

        @Override
        public void handleLocal(Context context) {
            if (DEBUG) {
                Log.d(TAG, "Handle Local!!");
            }
        }

        @Override
        public void handleLocal(Context context, Object param) {
            if (DEBUG) {
                Log.d(TAG, "Handle Local : " + param);
            }
        }
    }

    /**
     * Both handle overloads ignore the transporter and go straight to the local path, so this
     * handler never sends anything across the link.
     */
    static class ActionIntentHandler extends BaseHandler {
        Notification.Action action;
        String remoteInputKey;
        public ActionIntentHandler(Notification.Action action, String remoteInputKey) {
            this.action = action;
            this.remoteInputKey = remoteInputKey;
        }

        @Override
        public void handle(Context context, Transporter transporter) {
            handleLocal(context);
        }

        @Override
        public void handle(Context context, Transporter transporter, Object param) {
            handleLocal(context, param);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleLocal(Context context) {
            super.handleLocal(context);
            if (action != null) {
                try {
                    action.actionIntent.send(context, 0, null);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        @Override
        public void handleLocal(Context context, Object param) {
            super.handleLocal(context, param);
            if (action != null && remoteInputKey != null) {
                RemoteInput[] remoteInputs = action.getRemoteInputs();
                if (remoteInputs != null) {
                    String remoteInputResult = (String) param;
                    Bundle remoteInputData = new Bundle();
                    remoteInputData.putString(remoteInputKey, remoteInputResult);
                    Intent fillIntent = new Intent();
                    RemoteInput.addResultsToIntent(remoteInputs, fillIntent, remoteInputData);
                    try {
                        action.actionIntent.send(context, 0, fillIntent);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fires the stored notification's own intents locally; the no-param forms default to opening
     * it.
     */
    static class NotificationIntentHandler extends BaseHandler {
        Notification notification;
        public NotificationIntentHandler(Notification notification) {
            this.notification = notification;
        }

        @Override
        public void handle(Context context, Transporter transporter) {
            handleLocal(context);
        }

        @Override
        public void handle(Context context, Transporter transporter, Object param) {
            handleLocal(context, param);
        }

        @Override
        public void handleLocal(Context context) {
            super.handleLocal(context);
            handleLocal(context, PENDING_INTENT_CONTENT);
        }

        @Override
        public void handleLocal(Context context, Object param) {
            super.handleLocal(context, param);
            if (notification != null) {
                PendingIntent intent = null;
                // Unboxes param as an Integer. Codes other than 0 and 1 leave intent null, so
                // nothing is sent.
                int type = (Integer) param;
                switch (type) {
                    case PENDING_INTENT_CONTENT:
                        intent = notification.contentIntent;
                        break;
                    case PENDING_INTENT_DELETE:
                        intent = notification.deleteIntent;
                        break;
                }
                if (intent != null) {
                    try {
                        intent.send(context, 0, null);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends only the notification key to the other side under a verb chosen by the type code; the
     * no-param overload defaults to "open".
     */
    static class KeyDataHandler extends BaseHandler {
        NotificationKeyData data;
        public KeyDataHandler(NotificationKeyData data) {
            this.data = data;
        }

        @Override
        public void handle(Context context, Transporter transporter) {
            super.handle(context, transporter);
            handle(context, transporter, PENDING_INTENT_CONTENT);
        }

        @Override
        public void handle(final Context context, Transporter transporter, Object param) {
            super.handle(context, transporter, param);
            if (data != null) {
                int type = (Integer) param;
                String key = null;
                switch (type) {
                    case PENDING_INTENT_CONTENT:
                        key = "open";
                        break;
                    case PENDING_INTENT_DELETE:
                        key = "del";
                        break;
                    case BLOCK_APP:
                        key = "block";
                        break;
                }

                // Type codes outside 0 to 2 leave key null, so nothing is sent.
                if (key != null) {
                    final String sentKey;
                    DataBundle bundle = new DataBundle();
                    bundle.putParcelable("notiKey", data);
                    // Copies key into a final local so the anonymous callback can read it.
                    sentKey = key;
                    transporter.send(key, bundle, new Transporter.DataSendResultCallback() {
                        @Override
                        public void onResultBack(DataTransportResult dataTransportResult) {
                            // A non-zero result code is treated as a failed delivery. Only a
                            // failed "block" is saved to the pending block list; failed opens and
                            // deletes are dropped.
                            if (dataTransportResult.getResultCode() != 0) {
                                // 失败的处理.
                                if ("block".equals(sentKey)) {
                                    // 需要保存数据.
                                    addToPendingBlockList(context, data.pkg);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends an action request under "act". The no-param form marks it as a plain action; the param
     * form adds the remote-input key and the String reply text, and sets notiActionReply to true.
     */
    static class ActionHandler extends BaseHandler {
        NotificationKeyData data;
        int actionIndex;
        String remoteInputKey;
        boolean wearable;
        public ActionHandler(NotificationKeyData data, int actionIndex, String remoteInputKey, boolean wearable) {
            this.data = data;
            this.actionIndex = actionIndex;
            this.remoteInputKey = remoteInputKey;
            this.wearable = wearable;
        }

        @Override
        public void handle(Context context, Transporter transporter) {
            super.handle(context, transporter);
            if (data != null) {
                DataBundle bundle = new DataBundle();
                bundle.putParcelable("notiKey", data);
                bundle.putInt("notiActionIndex", actionIndex);
                bundle.putBoolean("notiActionWearable", wearable);
                // False here makes Phone fire the action intent directly instead of building a
                // reply.
                bundle.putBoolean("notiActionReply", false);
                transporter.send("act", bundle, new Transporter.DataSendResultCallback() {
                    @Override
                    public void onResultBack(DataTransportResult dataTransportResult) {
                        if (DEBUG) {

                        }
                    }
                });
            }
        }

        @Override
        public void handle(Context context, Transporter transporter, Object param) {
            super.handle(context, transporter, param);
            if (data != null) {
                DataBundle bundle = new DataBundle();
                bundle.putParcelable("notiKey", data);
                bundle.putInt("notiActionIndex", actionIndex);
                bundle.putBoolean("notiActionReply", true);
                bundle.putString("notiActionRemoteInputKey", remoteInputKey);
                bundle.putBoolean("notiActionWearable", wearable);
                bundle.putString("notiActionRemoteInputResult", (String)param);
                transporter.send("act", bundle, new Transporter.DataSendResultCallback() {
                    @Override
                    public void onResultBack(DataTransportResult dataTransportResult) {
                        if (DEBUG) {

                        }
                    }
                });
            }
        }
    }

    static class IosHandler extends BaseHandler {
        private String pkgName;
        private byte[] uid;
        public IosHandler(String pkgName, byte [] uid) {
            this.pkgName = pkgName;
            this.uid = uid;
        }

        @Override
        public void handle(Context context, Transporter transporter) {
            super.handle(context, transporter);
        }

        @Override
        public void handle(Context context, Transporter transporter, Object param) {
            super.handle(context, transporter, param);
            // Maps PENDING_INTENT_DELETE and BLOCK_APP to their broadcast action names; the
            // no-param overload only logs.
            int action = (Integer) param;
            String act = null;
            switch (action) {
                case PENDING_INTENT_DELETE:
                    act = "action_normezo_ios_ancs_del";
                    break;
                case BLOCK_APP:
                    act = "action_normezo_ios_ancs_block";
                    break;
            }
            // The broadcast carries the package name as "pkgname" and the raw uid bytes as "uid"
            // for whatever receiver registers for these actions.
            final Intent intent = new Intent(act);
            intent.putExtra("pkgname", pkgName);
            intent.putExtra("uid", uid);
            context.sendBroadcast(intent);
            if (DEBUG) {
            }
        }
    }

}
