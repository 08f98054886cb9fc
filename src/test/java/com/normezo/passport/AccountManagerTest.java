/*
 * Exercises the account manager's sign-in, sign-out and configuration paths under Robolectric,
 * asserting on what the callbacks receive and on the getters afterwards. Each test starts from a
 * fresh default instance, because setUp clears the static singleton by reflection before calling
 * getDefault. tearDown resets the static Configs fields that tests change, so that state does not
 * leak into later tests. Answer records the success value or error code, and the assertions read
 * it right after each call, so those calls must deliver before they return.
 */
package com.normezo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private Application app;
    private AccountManager manager;

    /**
     * Keeps only the last value and the last error. Each test checks whichever field its case
     * should fill.
     */
    static class Answer<T> implements IAccount.Callback<T, ErrorCode> {
        T value;
        ErrorCode error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onError(ErrorCode e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("mDefaultInstance");
        instance.setAccessible(true);
        // A null target sets the static field, so getDefault below has to build a new instance for
        // this test.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        manager = AccountManager.getDefault(app);
    }

    @After
    public void tearDown() {
        // Both fields are static, so a change made in one test would otherwise carry over into the
        // tests that run after it.
        Configs.isDebugMode = false;
        Configs.httpDNSHost = null;
    }

    @Test
    public void passwordSignInIsReadBackAndLogoutClearsIt() {
        Answer<LoginToken> login = new Answer<>();
        // Password sign-in with a country code. The assertions that follow read back what this
        // sign-in stored: uid, provider, country, access token, login info and debug text.
        manager.login("ann@example.com", "secret", "DE", login);
        String uid = manager.getCurrentUid();
        assertEquals(login.value.getTokenInfo().getUserId(), uid);
        assertTrue(manager.isLogin());
        assertEquals("normezo", manager.getProvider());
        assertEquals("DE", manager.getCountryCode());
        assertNotNull(manager.getAccessToken());
        assertEquals(uid, manager.getLoginInfo(app).userId);
        assertTrue(manager.getHttpDNS(app).isEmpty());
        assertTrue(manager.debugInfo().contains("[UID] " + uid));

        Answer<byte[]> captcha = new Answer<>();
        manager.getCaptcha("ann@example.com", captcha);
        // With this setup, fetching a captcha reports that no account server is available.
        assertEquals("NO_ACCOUNT_SERVER", captcha.error.getErrorCode());

        manager.logout(new Answer<>());
        assertFalse(manager.isLogin());
        assertNull(manager.getCurrentUid());
        assertNull(manager.getAccessToken());
        assertNull(manager.getToken());
        // After logout the provider reads "unkown", the same fallback an empty provider gives
        // further down.
        assertEquals("unkown", manager.getProvider());
        assertTrue(manager.debugInfo().contains("[UID] null"));
    }

    @Test
    public void idTokenSignInTakesOnlyTheTwoKnownIdts() {
        Answer<LoginToken> phone = new Answer<>();
        // The two accepted idts are "normezo_phone" and "normezo", and the second sign-in below
        // passes a null country.
        manager.loginIdV2(app, "normezo_phone", "id-token-1", "CN", phone);
        assertNotNull(phone.value);
        assertEquals("normezo_phone", manager.getProvider());

        // offlineLogout clears the session between sign-ins, so each provider check starts signed
        // out.
        manager.offlineLogout();
        Answer<LoginToken> mail = new Answer<>();
        manager.loginIdV2(app, "normezo", "id-token-2", null, mail);
        assertEquals("normezo", manager.getProvider());

        manager.offlineLogout();
        Answer<LoginToken> other = new Answer<>();
        manager.loginIdV2(app, "wechat", "id-token-3", "CN", other);
        // Any other idt is refused with C030005 and leaves the user signed out.
        assertEquals("C030005", other.error.getErrorCode());
        assertFalse(manager.isLogin());
    }

    @Test
    public void activityCallsRefuseANullActivity() {
        Answer<LoginToken> login = new Answer<>();
        // The cast selects the Activity overload. A null activity gives C020004 from login,
        // registration and bindAccount alike.
        manager.login((Activity) null, "google", login);
        assertEquals("C020004", login.error.getErrorCode());
        Answer<LoginToken> registration = new Answer<>();
        manager.registration(null, "ann", registration);
        assertEquals("C020004", registration.error.getErrorCode());
        Answer<BindResult> bind = new Answer<>();
        manager.bindAccount(null, "google", bind);
        assertEquals("C020004", bind.error.getErrorCode());
        // Without a callback the call just ends.
        manager.login((Activity) null, "google", null);
    }

    @Test
    public void syncRefreshTokenRunsOnlyOffTheMainThread() throws Exception {
        // Signs in first, so a token exists to refresh.
        manager.login("ann", "pw", new Answer<>());
        try {
            // Called on the test's main thread, where it must throw with exactly this message.
            manager.syncRefreshToken();
            throw new AssertionError("main thread allowed");
        } catch (RuntimeException expected) {
            assertEquals("Please don't call in the UI thread", expected.getMessage());
        }
        AtomicReference<Token> token = new AtomicReference<>();
        // A plain worker thread passes the main-thread check. join waits at most five seconds, and
        // token stays null if the refresh takes longer.
        Thread worker = new Thread(() -> token.set(manager.syncRefreshToken()));
        worker.start();
        worker.join(5000);
        assertEquals("normezo", token.get().getProvider());
    }

    @Test
    public void providerMiIsShownAsXiaomi() {
        // Uid "42" with provider "mi". setLoginInfo returns true, and getProvider reports "mi"
        // under a different display name.
        assertTrue(manager.setLoginInfo(app, new LoginInfo("42", "mi", "at", "apt", "lt", "CN")));
        assertEquals("xiaomi", manager.getProvider());
        assertEquals("42", manager.getCurrentUid());
        // An empty provider string gives the same "unkown" fallback as a signed-out state.
        manager.setLoginInfo(app, new LoginInfo("42", "", "at", "apt", "lt", "CN"));
        assertEquals("unkown", manager.getProvider());
    }

    @Test
    public void testModeSwitchesTheDomains() {
        // Saved so the final check can show that leaving test mode restores the production account
        // domain.
        String product = Configs.getAccountDomain();
        manager.setTestMode(true);
        assertEquals(Configs.ID_SERVER_DN_STAGING, Configs.getAccountDomain());
        assertEquals(Configs.USER_SERVER_STAGING, Configs.getUserDomain());
        assertEquals(Configs.SEARCH_SERVER_TEST, Configs.getSearchDomain(null));
        assertTrue(manager.debugInfo().contains("[UserHost] " + Configs.USER_SERVER_STAGING));
        // With an HTTP DNS host set, getDomain joins the staging account domain and that host with
        // a comma.
        Configs.httpDNSHost = "dns.example";
        assertEquals(Configs.ID_SERVER_DN_STAGING + ",dns.example", Configs.getDomain());
        manager.setTestMode(false);
        assertEquals(product, Configs.getAccountDomain());
    }
}
