package com.normezo.watch.companion.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.normezo.passport.AccountManager;
import com.normezo.watch.util.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountLogoutHelperTest {

    @Test
    public void logoutSignsOutAndClearsTheUserState() throws Exception {
        java.lang.reflect.Field instance = AccountManager.class.getDeclaredField("mDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        AccountManager manager = AccountManager.getDefault(activity);
        Box.initDefault(RuntimeEnvironment.getApplication());
        for (boolean unauthed : new boolean[]{false, true}) {
            manager.login("ann", "pw", null);
            Box.putUserInfo("{\"country\":\"DE\"}");
            Box.putLogined(true);
            Box.getNoClear().put("kept", true);
            AccountLogoutHelper.getHelper().logout(activity, unauthed);
            assertFalse(manager.isLogin());
            assertNull(Box.getUserInfo());
            assertFalse(Box.getLogined());
            assertTrue(Box.getNoClear().getBoolean("kept"));
        }
    }
}
