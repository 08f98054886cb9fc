package com.normezo.passport.v2.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.Keeper;
import com.normezo.passport.PanLog;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Profile;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.UserInfo;
import com.normezo.passport.entity.UserRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the account SDK's server side (no account server here): a local session.
 * Signing in with an account and password or with an id token signs that account in on this
 * device; the getters answer from the session (null when nobody is signed in); logout clears it.
 * Calls that need the real account server answer onError with {@link #NO_SERVER}.
 */
public class AccountApiV2 {
    /** Error code of every call that needs the real account server. */
    public static final String NO_SERVER = "NO_ACCOUNT_SERVER";
    /** Error code of a call that needs a signed-in account when nobody is signed in. */
    public static final String NOT_LOGIN = "NOT_LOGIN";

    private final Context mContext;

    public AccountApiV2(Context context) {
        mContext = context;
    }

    public static void noServer(IAccount.Callback<?, ErrorCode> callback) {
        PanLog.d("[stand-in] no account server");
        if (callback != null) {
            callback.onError(ErrorCode.builder(NO_SERVER));
        }
    }

    /**
     * Signs the account in locally; its user id is a number made from the account name (or the id
     * token), so the same name gets the same id each time.
     */
    public LoginToken signIn(String account, String provider, String countryCode) {
        String userId = String.valueOf(String.valueOf(account).hashCode() & 0x7fffffffL);
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = Locale.getDefault().getCountry();
        }
        LoginInfo info = new LoginInfo(userId, provider, UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), countryCode);
        com.normezo.passport.user.Keeper.setLoginInfo(mContext, info);
        LoginToken token = new LoginToken(new TokenInfo(info.appToken, info.loginToken, userId), new ArrayList<>());
        Keeper.setTokenCache(mContext, token);
        return token;
    }

    private LoginInfo session() {
        return com.normezo.passport.user.Keeper.getLoginInfo(mContext);
    }

    private void clear() {
        com.normezo.passport.user.Keeper.setLoginInfo(mContext, null);
        Keeper.setTokenCache(mContext, null);
    }

    public Token getToken() {
        LoginInfo info = session();
        return info == null ? null : new Token(info.accessToken, info.provider);
    }

    /** There is no server to refresh from: the session's token. */
    public Token getToken(boolean force) {
        return getToken();
    }

    public void getToken(boolean force, IAccount.Callback<Token, ErrorCode> callback) {
        Token token = getToken();
        if (token == null) {
            callback.onError(ErrorCode.builder(NOT_LOGIN));
        } else {
            callback.onSuccess(token);
        }
    }

    public void getInnerToken(boolean force, IAccount.Callback<Token, ErrorCode> callback) {
        getToken(force, callback);
    }

    public void checkLogin(IAccount.Callback<String, ErrorCode> callback) {
        String uid = getCurrentUid();
        if (uid == null) {
            callback.onError(ErrorCode.builder(NOT_LOGIN));
        } else {
            callback.onSuccess(uid);
        }
    }

    public void checkUserTransferCountry(Context context, String userId, IAccount.Callback<UserRegion, ErrorCode> callback) {
        noServer(callback);
    }

    public void checkUserTransferCountry(Context context, String userId, String ak, String sk, IAccount.Callback<UserRegion, ErrorCode> callback) {
        noServer(callback);
    }

    /** Third-party provider sign-in. */
    public void login(Activity activity, String provider, String locale, boolean isUSServer, IAccount.Callback<LoginToken, ErrorCode> callback) {
        noServer(callback);
    }

    /** Id-token sign-in signs the account in; registration (isLogin false) needs the server. */
    public void loginV2(Context context, String idt, String grantType, String provider, String idToken,
                        String countryCode, boolean isDomestic, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        if (!isLogin) {
            noServer(callback);
            return;
        }
        callback.onSuccess(signIn(idToken, provider, countryCode));
    }

    public void regLogin(Activity activity, String account, String locale, boolean isDomestic, boolean isLogin, IAccount.Callback<LoginToken, ErrorCode> callback) {
        noServer(callback);
    }

    public String getAccessToken() {
        LoginInfo info = session();
        return info == null ? null : info.accessToken;
    }

    public void bindAccount(Activity activity, String third, String id, String name, IAccount.Callback<BindResult, ErrorCode> callback) {
        noServer(callback);
    }

    public void unbindAccount(String third, String id, IAccount.Callback<String, ErrorCode> callback) {
        noServer(callback);
    }

    public void listAccount(boolean force, IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        noServer(callback);
    }

    /** No provider sign-in is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logout(IAccount.Callback<String, ErrorCode> callback, boolean reload) {
        String uid = getCurrentUid();
        clear();
        if (callback != null) {
            callback.onSuccess(uid);
        }
    }

    public void logout(FragmentActivity activity, IAccount.Callback<String, ErrorCode> callback, boolean reload) {
        logout(callback, reload);
    }

    public void offlineLogout() {
        clear();
    }

    public void offlineLogout(FragmentActivity activity) {
        clear();
    }

    /** There is no server to sign in again at: the session's token. */
    public void relogin(IAccount.Callback<LoginToken, ErrorCode> callback) {
        LoginToken token = Keeper.getTokenCache(mContext);
        if (token == null) {
            callback.onError(ErrorCode.builder(NOT_LOGIN));
        } else {
            callback.onSuccess(token);
        }
    }

    /** The token is valid when it is the session's own. */
    public void verifyAccessToken(String accessToken, IAccount.Callback<TokenInfo, ErrorCode> callback) {
        LoginInfo info = session();
        if (info == null || accessToken == null || !accessToken.equals(info.accessToken)) {
            callback.onError(ErrorCode.builder(NOT_LOGIN));
        } else {
            callback.onSuccess(new TokenInfo(info.appToken, info.loginToken, info.userId));
        }
    }

    public UserInfo getUserInfo() {
        String uid = getCurrentUid();
        return uid == null ? null : new UserInfo(uid);
    }

    /** Profiles live on the account server. */
    public Profile getProfile() {
        return null;
    }

    public Profile getProfile(String userId, String appToken) {
        return null;
    }

    public void getProfile(IAccount.Callback<Profile, ErrorCode> callback) {
        noServer(callback);
    }

    public void getProfile(String userId, String appToken, IAccount.Callback<Profile, ErrorCode> callback) {
        noServer(callback);
    }

    /** The region the user follows is the country the account signed in with. */
    public String getCurrentRegion() {
        return getCountryCode();
    }

    public String getCurrentUid() {
        LoginInfo info = session();
        return info == null ? null : info.userId;
    }

    public Token getLocalToken() {
        return getToken();
    }

    public String getCountryCode() {
        LoginInfo info = session();
        return info == null ? null : info.countryCode;
    }

    public boolean isLogin() {
        return session() != null;
    }
}
