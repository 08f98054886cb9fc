package com.normezo.watch.companion.initial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginToken;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.di.utils.UserInjection;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Box;

import java.util.Collections;

/**
 * The app's launch entry and login entrance: signs in with an account and password. A signed-in
 * user's flag and info are stored and the user's graph injected; an error goes to the cloud's
 * sign-in error dialogs, and one they don't know shows its code here.
 */
public class LoginEntranceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_entrance);
        findViewById(R.id.sign_in).setOnClickListener(v -> AccountManager.getDefault(this).login(text(R.id.account),
                text(R.id.password_input), text(R.id.country_code), new IAccount.Callback<LoginToken, ErrorCode>() {
                    @Override
                    public void onSuccess(LoginToken token) {
                        // The country is read back from the account manager after sign-in, not
                        // taken from the typed country code.
                        String country = AccountManager.getDefault(LoginEntranceActivity.this).getCountryCode();
                        // This is stored before the graph is injected and the screen finishes, so
                        // what runs next finds the user signed in. The user info is a one-key JSON
                        // object, e.g. {"country":"DE"}.
                        Box.putLogined(true);
                        Box.putUserInfo(new Gson().toJson(Collections.singletonMap("country", country)));
                        UserInjection.inject(CompanionApplication.get());
                        finish();
                    }

                    @Override
                    public void onError(ErrorCode error) {
                        // The error code is shown inline only when Cloud.onLoginError returns
                        // false, so an error it handles is not shown twice.
                        if (!Cloud.onLoginError(LoginEntranceActivity.this, error)) {
                            ((TextView) findViewById(R.id.login_error)).setText(getString(R.string.login_error, error.getErrorCode()));
                        }
                    }
                }));
    }

    /**
     * The id must name an EditText in this layout, or the cast throws.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}
