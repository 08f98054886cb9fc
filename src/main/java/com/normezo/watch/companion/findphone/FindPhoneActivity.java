package com.normezo.watch.companion.findphone;

import android.app.Activity;
import android.os.Bundle;

import com.normezo.watch.hmwatchmanager.R;

/**
 * Opened by AskAndAnswer's "showdialog" and "notify" intents: says the phone was found, and its
 * button stops the ringing and closes it.
 */
public class FindPhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_phone);
        findViewById(R.id.confirm).setOnClickListener(v -> {
            // Ringing stops before the screen closes. In this activity, only the confirm button
            // stops it.
            AskAndAnswer.stopAudio();
            finish();
        });
    }
}
