/*
 * Drives the app's launcher entry under a zh-CN locale through a refused sign-in and then a
 * successful one. It checks the session state that sign-in spreads across the account manager,
 * Box, the user DI component and Config.
 */
package com.normezo.watch.companion.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.passport.AccountManager;
import com.normezo.passport.user.AccountService;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.di.utils.UserInjection;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A DE user on a zh-CN phone signs in through the screen the app's icon opens.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CompanionApplication.class, qualifiers = "zh-rCN")
public class LoginEntranceActivityTest {

    @Test
    public void theIconOpensTheEntranceWhichRefusesAnEmptyPasswordAndSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent must resolve to LoginEntranceActivity, and the activity is
        // then built from that same intent.
        Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginEntranceActivity.class.getName(), icon.getComponent().getClassName());
        LoginEntranceActivity entrance = Robolectric.buildActivity(LoginEntranceActivity.class, icon).setup().get();
        ((EditText) entrance.findViewById(R.id.account)).setText("ann@example.com");
        ((EditText) entrance.findViewById(R.id.country_code)).setText("DE");

        // Only the account and the country code are filled in, so the click is refused and
        // login_error shows the text formatted with AccountService.BAD_PARAMETER.
        entrance.findViewById(R.id.sign_in).performClick();
        assertEquals(app.getString(R.string.login_error, AccountService.BAD_PARAMETER),
                ((TextView) entrance.findViewById(R.id.login_error)).getText().toString());
        // A refused attempt leaves every part of the session unset: no current uid, not logged in,
        // no user component and not marked as abroad.
        assertNull(AccountManager.getDefault(app).getCurrentUid());
        assertFalse(Box.getLogined());
        assertNull(UserInjection.getUserComponent());
        assertFalse(Config.isUserOversea(app));

        ((EditText) entrance.findViewById(R.id.password_input)).setText("secret");
        // With a password present the click succeeds. The stored user info holds only the country
        // taken from the country_code field, DE makes Config report the user as abroad, and the
        // entrance then finishes itself.
        entrance.findViewById(R.id.sign_in).performClick();
        assertTrue(Box.getLogined());
        assertEquals("{\"country\":\"DE\"}", Box.getUserInfo());
        assertNotNull(UserInjection.getUserComponent());
        assertTrue(Config.isUserOversea(app));
        assertTrue(entrance.isFinishing());
    }
}
