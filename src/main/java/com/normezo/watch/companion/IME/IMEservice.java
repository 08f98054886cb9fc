package com.normezo.watch.companion.IME;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Service of typing on the watch with the phone's keyboard; only its start is part of this app.
 */
public class IMEservice extends Service {
    /**
     * Returning null means nothing can bind to this service; it can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
