package com.normezo.passport.user;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.OAuthUser;
import com.normezo.passport.entity.SmsCode;
import com.normezo.passport.v2.impl.AccountApiV2;

/**
 * Stand-in for the account SDK's user service (no account server here). Password sign-in refuses
 * an empty account or password with {@link #BAD_PARAMETER} and otherwise signs the account in
 * through the shared AccountApiV2 session, whatever the password; captcha, SMS,
 * registration, password and name change and OAuth users need the real server and answer onError
 * with AccountApiV2.NO_SERVER.
 */
public class AccountService {
    /** The SDK's error code for a missing parameter, as a server answers an empty account or password. */
    public static final String BAD_PARAMETER = "C020004";

    private final Context mContext;
    private final AccountApiV2 mAccount;

    public AccountService(Context context, AccountApiV2 account) {
        mContext = context;
        mAccount = account;
    }

    public void submitLogin(String account, String pwd, String countryCode, boolean isDomestic, IAccount.Callback<LoginToken, ErrorCode> callback) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            if (callback != null) {
                callback.onError(ErrorCode.builder(BAD_PARAMETER));
            }
            return;
        }
        LoginToken token = mAccount.signIn(account, "normezo", countryCode);
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    /** Signs in again with the password and answers the new session. */
    public LoginInfo refreshToken(String user, String pwd, String countryCode, String locale) {
        mAccount.signIn(user, "normezo", countryCode);
        return getLoginInfo(mContext);
    }

    public void resendConfirmation(String mailOrPhone, String countryCode, String locale, IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void checkUserNameStatus(String mailOrPhone, IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void checkUserNameStatus(String mailOrPhone, String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void getCaptcha(String mail, IAccount.Callback<byte[], ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void resetPassword(String user, String captcha, String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void resetPassword(String user, String captcha, String countryCode, String newPwd, IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void registrations(String clientId, String pwd, String phone, String a, String username, String b,
                              String locale, IAccount.Callback<LoginInfo, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public LoginInfo getLoginInfo(Context context) {
        return Keeper.getLoginInfo(context);
    }

    public void changeUserName(String userId, String captcha, String locale, String a, String b, String newUserName,
                               IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void changeUserName(String userId, String captcha, String locale, String a, String b, String newUserName,
                               String c, String d, String username, IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void changePassword(String user, String a, String oldPwd, String newPwd, String captchaId, String captcha,
                               IAccount.Callback<String, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void verfyCode(String user, String countryCode, String code, IAccount.Callback<SmsCode, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void checkSmsBinding(String pkg, String userId, IAccount.Callback<Message, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    public void getOAuthUser(String openId, String accessToken, String third, String id, IAccount.Callback<OAuthUser, ErrorCode> callback) {
        AccountApiV2.noServer(callback);
    }

    /** The mail and phone services talk to the account server only. */
    public IMailService getMailService() {
        return null;
    }

    public IPhoneService getPhoneService() {
        return null;
    }

    public LoginInfo getCurrentLoginInfo(String locale) {
        return getLoginInfo(mContext);
    }
}
