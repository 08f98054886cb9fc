package com.normezo.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.volley.VolleyLog;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.HttpDNS;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.OAuthUser;
import com.normezo.passport.entity.Profile;
import com.normezo.passport.entity.SmsCode;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.UserInfo;
import com.normezo.passport.entity.UserRegion;
import com.normezo.passport.net.WebAPI;
import com.normezo.passport.user.AccountService;
import com.normezo.passport.user.IMailService;
import com.normezo.passport.user.IPhoneService;
import com.normezo.passport.v2.impl.AccountApiV2;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Entry point of the account SDK.
 *
 */
public class AccountManager {

    /**
     * Volatile so the double-checked lock in getDefault publishes a fully built instance to other
     * threads.
     */
    private static volatile AccountManager mDefaultInstance;
    private Context mContext;
    private AccountApiV2 mAccount;
    private AccountService mAccountService;

    private AccountManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // after it is destroyed.
        mContext = context.getApplicationContext();
        // Runs before AccountApiV2 is built, so the cached account state has been checked before
        // the API reads it.
        Keeper.compatCheck(mContext);
        mAccount = new AccountApiV2(mContext);
        // The service shares the same AccountApiV2, so both see one token and login state.
        mAccountService = new AccountService(mContext,mAccount);
        PanLog.init(mContext);
    }

    /**
     * The first caller's context creates the instance; later calls ignore their context argument
     * and return the same object.
     */
    public static AccountManager getDefault(Context context) {
        if(mDefaultInstance == null) {
            synchronized (AccountManager.class) {
                if(mDefaultInstance == null) {
                    // A second null check inside the lock stops two threads that both passed the
                    // first check from each creating an instance.
                    mDefaultInstance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return mDefaultInstance;
    }

    /**
     * Refresh the token synchronously. Please don't call this method in main thread,
     * otherwise, please use asyncRefreshToken() to refresh token
     *
     * @return The object is {@link Token}
     */
    public Token syncRefreshToken() {
        // The blocking token fetch may run only off the main looper; on a thread with no looper,
        // myLooper() is null, which is not the main looper, so the call is allowed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PanLog.d("###syncRefreshToken");
            return mAccount.getToken(true);
        } else {
            // Fails fast instead of blocking the UI thread on a network refresh.
            throw new RuntimeException("Please don't call in the UI thread");
        }
    }

    /**
     * Refresh the token synchronously. Please don't call this method in main thread.
     *
     * @param callback
     */
    public void syncRefreshToken(IAccount.Callback<Token, ErrorCode> callback) {
        // Same main-thread guard as the other synchronous refresh; the callback is invoked on the
        // calling worker thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PanLog.d("###syncRefreshToken --> callback");
            mAccount.getInnerToken(true, callback);
        } else {
            throw new RuntimeException("Please don't call in the UI thread");
        }
    }

    /**
     * Refresh the token in asynchronous, it can be called in main thread.
     *
     * @param callback
     */
    public void asyncRefreshToken(IAccount.Callback<Token, ErrorCode> callback) {
        // Logs the same tag as the synchronous variant, so log lines alone do not tell the two
        // apart.
        PanLog.d("###syncRefreshToken");
        refreshToken(callback);
    }

    /**
     * If the token was expired,please call the method to refresh it.
     *
     * @param callback
     */
    public void refreshToken(IAccount.Callback<Token, ErrorCode> callback) {
        PanLog.d("###refreshToken");
        // The true flag forces a refresh; getToken(callback) passes false to use the current
        // token.
        mAccount.getToken(true, callback);
    }

    /**
     * Get the current token and return the object.
     *
     * @return Token
     */
    public Token getToken() {
        PanLog.d("###getToken and return token object");
        return mAccount.getToken();
    }

    /**
     * Get the current token and return in {@link IAccount.Callback}
     *
     * @param callback
     */
    public void getToken(IAccount.Callback<Token, ErrorCode> callback) {
        PanLog.d("###getToken and callback");
        // The false flag means no forced refresh, unlike refreshToken.
        mAccount.getToken(false, callback);
    }

    /**
     * Call this to check the login state.
     * @param callback
     */
    public void checkLogin(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###checkLogin");
        mAccount.checkLogin(callback);
    }

    /**
     * Call this to check the account region
     * @param mContext
     * @param userId
     * @param callback
     */
    public void checkUserTransferCountry(Context mContext, String userId, IAccount.Callback<UserRegion, ErrorCode> callback) {
        mAccount.checkUserTransferCountry(mContext,userId, callback);
    }


    public void checkUserTransferCountry(Context context, String userId, String ak, String sk,IAccount.Callback<UserRegion, ErrorCode> callback) {
        mAccount.checkUserTransferCountry(context,userId, ak,sk,callback);
    }

    /**
     * start google/facebook/etc... depends on what you give with a custom <code>Activity</code>.
     *
     * @param activity
     * @param provider
     * @param callback
     */
    public void login(Activity activity, String provider, IAccount.Callback<LoginToken, ErrorCode> callback) {
        // A null locale falls back to the device country in the full overload, and the US-server
        // flag defaults to true.
        login(activity, provider, null, true, callback);
    }

    /**
     * start google/facebook/etc... depends on what you give with a custom <code>Activity</code>.
     * @param activity
     * @param provider
     * @param locale
     * @param callback
     */
    public void login(Activity activity,String provider,String locale, IAccount.Callback<LoginToken, ErrorCode> callback) {
        login(activity, provider, locale, true, callback);
    }

    public void login(Activity activity,String provider,boolean isUSServer, IAccount.Callback<LoginToken, ErrorCode> callback) {
        login(activity, provider, null, isUSServer, callback);
    }

    /**
     * @param activity
     * @param provider
     * @param locale
     * @param isUSServer
     * @param callback
     */
    public void login(Activity activity,String provider,String locale,boolean isUSServer, IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###login");
        // get() is called right away on a WeakReference to a strongly held parameter, so it yields
        // the activity passed in and is null only when activity itself is null.
        Activity refActivity = new WeakReference<Activity>(activity).get();
        // A null activity is reported as C020004 when a callback is given; without a callback the
        // call ends silently.
        if (refActivity == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[login] activity ref is null");
            return;
        }

        //fall back to the default country when locale is empty
        if(TextUtils.isEmpty(locale)) {
            // Uses the device country, for example "US" for an en_US default locale; this can be
            // an empty string when the locale has no country.
            locale = Locale.getDefault().getCountry();
        }
        // refActivity is non-null here, so the provider login always gets a live Activity.
        mAccount.login(refActivity,provider,locale,isUSServer,callback);
    }

    /**
     * Start account login with password.
     *
     * @param account
     * @param password
     * @param callback
     */
    public void login(String account, String password, IAccount.Callback<LoginToken,ErrorCode> callback) {
        PanLog.d("###login");
        mAccountService.submitLogin(account, password, null,true, callback);
    }

    /**
     * Start account login with password.
     *
     * @param account
     * @param password
     * @param countryCode
     * @param callback
     */
    public void login(String account, String password,String countryCode, IAccount.Callback<LoginToken,ErrorCode> callback) {
        PanLog.d("###login");
        mAccountService.submitLogin(account, password,countryCode,true, callback);
    }

    /**
     * Start account login with password.
     *
     * @param account
     * @param password
     * @param countryCode
     * @param isDomestic
     * @param callback
     */
    public void login(String account, String password,String countryCode,boolean isDomestic, IAccount.Callback<LoginToken,ErrorCode> callback) {
        PanLog.d("###login");
        mAccountService.submitLogin(account, password,countryCode,isDomestic, callback);
    }


    /**
     * Defaults to a domestic login with isLogin true.
     */
    public void loginIdV2(Context context,String idt,String idtoken,String countryCode,IAccount.Callback<LoginToken,ErrorCode> callback){
        loginIdV2(context,idt,idtoken,countryCode,true,true,callback);
    }

    public void loginIdV2(Context context,String idt,String idtoken,String countryCode,boolean isDomestic,IAccount.Callback<LoginToken,ErrorCode> callback){
        loginIdV2(context,idt,idtoken,countryCode,isDomestic,true,callback);
    }
    /**
     * Start phone or mail login by <code>idtoken</code> and <code>idt</code> parameters.
     *
     * @param context
     * @param idt
     * @param idtoken
     * @param countryCode
     * @param isDomestic
     * @param isLogin
     * @param callback
     */
    public void loginIdV2(Context context,String idt,String idtoken,String countryCode,boolean isDomestic,boolean isLogin,IAccount.Callback<LoginToken,ErrorCode> callback){

        // An empty or null country code is replaced by the device country, as in the Activity
        // login path.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }


        String provider ;
        // Only "normezo_phone" keeps its own provider; every other idt, including "normezo", maps to
        // "normezo".
        if(TextUtils.equals(idt, "normezo_phone")){
            provider = "normezo_phone" ;
        }else{
            provider = "normezo" ;
        }
        // Only the two known idt values reach the server; anything else, including null, gets
        // C030005 without a network call.
        if(TextUtils.equals(idt,"normezo") || TextUtils.equals(idt,"normezo_phone")){
            // The grant type is always "access_token"; isLogin is false when this is reached from
            // registerIdV2.
            mAccount.loginV2(context,idt, "access_token",provider,idtoken,countryCode,isDomestic,isLogin,callback);
        }else{
            // callback is used here without a null check, unlike the Activity-based paths.
            callback.onError(ErrorCode.builder("C030005"));
        }


    }

    /**
     * Start phone or mail registration by <code>idtoken</code> and <code>idt</code> parameters.
     *
     * @param context
     * @param idt
     * @param idtoken
     * @param countryCode
     * @param callback
     */
    public void registerIdV2(Context context,String idt,String idtoken,String countryCode,IAccount.Callback<LoginToken,ErrorCode> callback){
        // Registration is the same call as login with isLogin set to false, and it always uses the
        // domestic server.
        loginIdV2(context,idt,idtoken,countryCode,true,false,callback);
    }



    /**
     * Start registration or login session, The <code>Activity</code> object's will be auto captured.
     *
     * @param activity
     * @param account
     * @param callback
     */
    public void registration(Activity activity, String account, IAccount.Callback<LoginToken,ErrorCode> callback) {
      // A null locale falls back to the device country in the full overload.
      registration(activity, account, null, callback);
    }

    /**
     * Start registration or login session, The <code>Activity</code> object's will be auto captured.
     *
     * @param activity
     * @param account
     * @param locale
     * @param callback
     */
    public void registration(Activity activity, String account, String locale,IAccount.Callback<LoginToken,ErrorCode> callback) {
        PanLog.d("###registration");
        Activity refActivity = new WeakReference<Activity>(activity).get();
        if (refActivity == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[registration] activity ref is null");
            return;
        }
        if(TextUtils.isEmpty(locale)) {
            locale = Locale.getDefault().getCountry();
        }
        // The flags passed are always true and false; only the locale varies between the
        // registration overloads.
        mAccount.regLogin(refActivity, account, locale, true, false, callback);
    }




    /**
     * refreshToken
     * @param userName
     * @param password
     * @param countryCode
     * @param locale
     * @return
     */
    public LoginInfo refreshToken(String userName,String password,String countryCode,String locale){
        // Synchronous call that returns the LoginInfo directly instead of through a callback.
        return mAccountService.refreshToken(userName,password,countryCode,locale);
    }

    /**
     * reSendConfirmationEmail
     * @param mailOrPhone
     * @param callback
     */
    public void resendConfirmation(String mailOrPhone, IAccount.Callback<String, ErrorCode> callback) {
        // Null country code and locale are passed on for the service to resolve.
        mAccountService.resendConfirmation(mailOrPhone,null,null, callback);
    }
    /**
     * reSendConfirmationEmail
     * @param mailOrPhone
     * @param countryCode
     * @param callback
     */
    public void resendConfirmation(String mailOrPhone,String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resendConfirmation(mailOrPhone,countryCode,null, callback);
    }

    /**
     * reSendConfirmationEmail
     * @param mailOrPhone
     * @param countryCode
     * @param locale
     * @param callback
     */
    public void resendConfirmation(String mailOrPhone, String countryCode, String locale, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resendConfirmation(mailOrPhone,countryCode,locale, callback);
    }
    /**
     *  check mailOrPhone status should invoke before reset password
     * @param mailOrPhone
     * @param callback
     */
    public void checkUserNameStatus(String mailOrPhone, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.checkUserNameStatus(mailOrPhone,callback);
    }

    /**
     * check mailOrPhone status should invoke before reset password
     * @param mailOrPhone
     * @param countryCode
     * @param callback
     */
    public void checkUserNameStatus(String mailOrPhone,String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.checkUserNameStatus(mailOrPhone,countryCode,callback);
    }


    /**
     * get Captcha
     * @param mail
     * @param callback
     */
    public void getCaptcha(String mail, IAccount.Callback<byte[], ErrorCode> callback) {
        mAccountService.getCaptcha(mail,callback);
    }

    /**
     * reset password, should be after  checkUserNameStatus
     * @param userName
     * @param callback
     */
    public void resetPassword(String userName, IAccount.Callback<String, ErrorCode> callback) {
        // No captcha and no country code are sent; the captcha overloads fill these in.
        mAccountService.resetPassword(userName, null, null, callback);
    }

    /**
     * reset password, should be after  checkUserNameStatus
     * @param userName
     * @param countryCode
     * @param callback
     */
    public void resetPassword(String userName, String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resetPassword(userName, null, countryCode, callback);
    }

    /**
     * reset password Captcha, should be after  checkUserNameStatus
     * @param userName
     * @param captcha
     * @param countryCode
     * @param callback
     */
    public void resetPassword(String userName, String captcha,String countryCode, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resetPassword(userName, captcha, countryCode, callback);
    }

    /**
     * reset password Captcha, should be after  checkUserNameStatus
     * @param userName
     * @param captcha
     * @param countryCode
     * @param newPassword
     * @param callback
     */
    public void resetPassword(String userName, String captcha,String countryCode, String newPassword,IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resetPassword(userName, captcha, countryCode, newPassword, callback);
    }

    /**
     * registration service to support phone & mail registration, should after checkUserNameStatus
     * @param client_id
     * @param password
     * @param phone
     * @param username
     * @param locale
     *
     * @param callback
     */
    public void registrations(String client_id, String password, String phone,String username, String locale, IAccount.Callback<LoginInfo, ErrorCode> callback){
        // The two null arguments are fields that this overload does not expose.
        mAccountService.registrations(client_id, password, phone,null, username, null, locale, callback);
    }

    /**
     * Get the current HttpDNS lists.
     *
     * @param context
     * @return can be empty if there is no.
     */
    public List<HttpDNS> getHttpDNS(Context context) {
        // Synchronizes on this instance, so concurrent readers of the cached token here are
        // serialized.
        synchronized (this) {
            LoginToken login = Keeper.getTokenCache(context);
            if (login == null) {
                // When there is no cached login the result is an empty immutable list, never null.
                return Collections.emptyList();
            } else {
                // Returns whatever list the cached token holds, which may be null if the token has
                // no domains.
                return login.getDomains();
            }
        }
    }

    /**
     * Return current loginInfo.
     *
     * @param context
     * @return null if not login.
     */
    public LoginInfo getLoginInfo(Context context) {
        return mAccountService.getLoginInfo(context);
    }

    /**
     * Call this method to set loginInfo
     *
     * @param context
     * @param info
     * @return
     */
    public boolean setLoginInfo(Context context, LoginInfo info) {
        // Uses the Keeper in the user package, not the Keeper in this package that holds the token
        // cache.
        return com.normezo.passport.user.Keeper.setLoginInfo(context, info);
    }

    /**
     * You can get the value after <code>login</code> or <code>registration</code>.
     *
     * @return null if Not invoking <code>login</code> or <code>registration</code>.
     */
    public String getAccessToken() {
        PanLog.d("###getAccessToken");
        return mAccount.getAccessToken();
    }

    /**
     * unify method to start login and registration.
     * @param activity
     * @param name
     * @param callback
     */
    public void loginWithoutRef(Activity activity,String name,IAccount.Callback<LoginToken, ErrorCode> callback){
        PanLog.d("###login");
        // Unlike login, the activity is passed without a null check, and the locale is always the
        // device country.
        mAccount.login(activity,name,Locale.getDefault().getCountry(),true,callback);
    }

    /**
     * unify method to start login and registration.
     * @param activity
     * @param name
     * @param locale
     * @param callback
     */
    public void loginWithoutRef(Activity activity,String name,String locale, IAccount.Callback<LoginToken, ErrorCode> callback){
        PanLog.d("###login");
        // The locale is passed as given; an empty value is not replaced by the device country
        // here.
        mAccount.login(activity,name,locale,true,callback);
    }

    /**
     * unify method to start login and registration.
     * @param activity
     * @param name
     * @param locale
     * @param isDomestic
     * @param callback
     */
    public void loginWithoutRef(Activity activity,String name,String locale,boolean isDomestic, IAccount.Callback<LoginToken, ErrorCode> callback){
        PanLog.d("###loginWithoutRef");
        mAccount.login(activity,name,locale,isDomestic,callback);
    }

    /**
     * unify method to start login and registration.
     * @param mActivity
     * @param name
     * @param callback
     */
    public void registrationWithoutRef(Activity mActivity,String name,IAccount.Callback<LoginToken, ErrorCode> callback){
        PanLog.d("###registrationWithoutRef");
        // No null check on the activity and no empty-locale fallback, unlike registration.
        mAccount.regLogin(mActivity, name,Locale.getDefault().getCountry(), true, false, callback);
    }

    /**
     * unify method to start login and registration.
     * @param mActivity
     * @param name
     * @param locale
     * @param callback
     */
    public void registrationWithoutRef(Activity mActivity,String name,String locale,IAccount.Callback<LoginToken, ErrorCode> callback){

        PanLog.d("###registrationWithoutRef");
        mAccount.regLogin(mActivity, name,locale, true, false, callback);
    }




    /**
     * Please careful if you want to change UserName
     * !!!!!!!!!!!!!!!!!!
     * it would cause account error and user can't synchronize data automatically.
     *
     * changeUserName
     * @param user_id
     * @param captcha
     * @param locale
     * @param newUserName
     */
    public void changeUserName(String user_id, String captcha,String locale, String newUserName, IAccount.Callback<String, ErrorCode> callback){
        // The old username is passed as null; the overload below supplies it.
        mAccountService.changeUserName(user_id,captcha,locale,null,null,newUserName,callback);
    }

    public void changeUserName(String user_id, String captcha,String locale, String username, String newUserName,IAccount.Callback<String, ErrorCode> callback){
        // Routes to a longer service overload whose final argument carries the current username.
        mAccountService.changeUserName(user_id, captcha, locale, null, null, newUserName, null, null, username, callback);
    }


    /**
     * changePassword
     * @param userName
     * @param newPwd
     * @param callback
     * @param captcha
     */
    public void changePassword(String userName, String newPwd, IAccount.Callback<String, ErrorCode> callback, String captcha) {
        // Changes the password with a captcha in place of the old password; the old-password slot
        // is null.
        mAccountService.changePassword(userName, null, null, newPwd, null, captcha, callback);
    }

    /**
     * changePassword
     * @param userName
     * @param oldPwd
     * @param newPwd
     * @param callback
     */
    public void changePassword(String userName, String oldPwd, String newPwd, IAccount.Callback<String, ErrorCode> callback) {
        // Sends the old password without a captcha id or captcha.
        mAccountService.changePassword(userName, null, oldPwd, newPwd, null, null, callback);
    }

    /**
     * changePassword
     * @param userName
     * @param oldPwd
     * @param newPwd
     * @param callback
     * @param captcha
     */
    public void changePassword(String userName, String oldPwd, String newPwd, IAccount.Callback<String, ErrorCode> callback, String captcha) {
        mAccountService.changePassword(userName, null, oldPwd, newPwd, null, captcha, callback);
    }

    /**
     * changePassword
     * @param userName
     * @param oldPwd
     * @param newPwd
     * @param captcha_id
     * @param callback
     */
    public void changePassword(String userName, String oldPwd, String newPwd, String captcha_id, IAccount.Callback<String, ErrorCode> callback) {
        // Here the captcha id goes in the fifth slot and the captcha value is null, the reverse of
        // the overload above.
        mAccountService.changePassword(userName, null, oldPwd, newPwd, captcha_id, null, callback);
    }



    /**
     * Verify the sms code
     * @param mUserName
     * @param mCountryCode
     * @param code
     * @param callback
     */
    public void verfyCode(String mUserName,String mCountryCode,String code, IAccount.Callback<SmsCode, ErrorCode> callback) {
        mAccountService.verfyCode(mUserName,mCountryCode,code,callback);
    }

    /**
     * check DeviceToken Binding
     * @param packageName
     * @param userId
     */
    public void checkSmsBinding(String packageName, String userId, IAccount.Callback<Message,ErrorCode> callback){
        mAccountService.checkSmsBinding(packageName,userId,callback);
    }


    /**
     * Bind third platform account
     * @param activity
     * @param thirdPartyName
     * @param callback
     */
    public void bindAccount(Activity activity, String thirdPartyName,  IAccount.Callback<BindResult, ErrorCode> callback){
        bindAccount(activity,thirdPartyName,null,null,callback);
    }

    public void bindAccount(Activity activity, String thirdPartyName, String name, IAccount.Callback<BindResult, ErrorCode> callback){
        bindAccount(activity, thirdPartyName,null, name, callback);
    }

    public void bindAccount(Activity activity, String thirdPartyName, String id, String name, IAccount.Callback<BindResult, ErrorCode> callback){
        // The WeakReference here only serves the null check; the strong activity is what gets
        // passed on.
        WeakReference<Activity> ref = new WeakReference<Activity>(activity);
        // A null activity gets C020004 on a non-null callback and stops before any bind request.
        if (ref.get() == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[bindAccount] activity ref is null");
            return;
        }

        mAccount.bindAccount(activity, thirdPartyName, id, name, callback);
    }

    /**
     * Unbind third platform account
     *
     * @param thirdPartyName
     * @param id
     * @param callback
     */
    public void unbindAccount(String thirdPartyName, String id,IAccount.Callback<String, ErrorCode> callback) {
        mAccount.unbindAccount(thirdPartyName, id, callback);
    }

    /**
     * Get the third party accounts bound to the account
     *
     * @param callback
     */
    public void listAccount(IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        // The default is a forced refresh instead of a cached list.
        listAccount(true, callback);
    }

    /**
     *
     * @param forceFresh
     * @param callback
     */
    public void listAccount(boolean forceFresh, IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        mAccount.listAccount(forceFresh, callback);
    }

    /**
     * Get third party account profile
     * @param openId
     * @param accessToken
     * @param third
     * @param id
     * @param callback
     */
    public void getOAuthUser(String openId, String accessToken,String third, String id, IAccount.Callback<OAuthUser, ErrorCode> callback) {
        mAccountService.getOAuthUser(openId,accessToken,third,id,callback);
    }

    /**
     * Pass in the login result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PanLog.d("###onActivityResult");
        // Must be forwarded from the host Activity, or third-party login results are never
        // delivered.
        mAccount.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logout from the server.
     */
    public void logout(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###logout");
        // Reload defaults to true.
        logout(callback, true);
    }

    /**
     * Logout from the server.
     */
    public void logout(IAccount.Callback<String, ErrorCode> callback,boolean reload) {
        PanLog.d("###logout " + reload);
        mAccount.logout(callback, reload);
    }
    public void logout(FragmentActivity activity,IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###logout");
        logout(activity,callback, true);
    }

    /**
     * Logout from the server.
     */
    public void logout(FragmentActivity activity,IAccount.Callback<String, ErrorCode> callback,boolean reload) {
        PanLog.d("###logout " + reload);
        mAccount.logout(activity,callback, reload);
    }

    /**
     * Logout locally without contacting the server.
     */
    public void offlineLogout() {
        PanLog.d("###offlineLogout");
        // Clears local login state only; no server request is made.
        mAccount.offlineLogout();
    }

    public void offlineLogout(FragmentActivity activity) {
        PanLog.d("###offlineLogout");
        mAccount.offlineLogout(activity);
    }

    public void relogin(IAccount.Callback<LoginToken, ErrorCode> callback) {
        PanLog.d("###relogin");
        mAccount.relogin(callback);
    }

    public void verifyAccessToken(String accessToken, IAccount.Callback<TokenInfo, ErrorCode> callback) {
        PanLog.d("###verifyAccessToken");
        mAccount.verifyAccessToken(accessToken, callback);
    }

    /**
     * Get the user info
     *
     * @return  null when not login, otherwise not null
     */
    public UserInfo getUserInfo() {
        PanLog.d("###getUserInfo");
        return mAccount.getUserInfo();
    }

    /**
     * Get the user current profile
     *
     */
    public Profile getProfile() {
        return mAccount.getProfile();
    }

    /**
     * Get the user new profile
     *
     */
    public Profile getProfile(String userId, String appToken) {
        return mAccount.getProfile(userId, appToken);
    }

    /**
     * Get the user new profile
     *
     * @param callback
     */
    public void getProfile( IAccount.Callback<Profile, ErrorCode> callback) {
        mAccount.getProfile(callback);
    }

    /**
     * Get the user new profile
     *
     * @param userId
     * @param appToken
     * @param callback
     */
    public void getProfile(String userId, String appToken,
                           IAccount.Callback<Profile, ErrorCode> callback) {
        mAccount.getProfile(userId, appToken, callback);
    }

    /**
     * Return the current region that the user follows
     *
     * @return null when not login
     */
    public String getCurrentRegion() {
        PanLog.d("###getCurrentRegion");
        return mAccount.getCurrentRegion();
    }

    /**
     * The current user's id.
     *
     * @return null when not login
     */
    public String getCurrentUid() {
        PanLog.d("###getCurrentUid");
        return mAccount.getCurrentUid();
    }

    /**
     * Return the login provider of the local token, "mi" is reported as "xiaomi".
     *
     * @return the provider, or "unkown" when there is none
     */
    public String getProvider() {
        PanLog.d("###getProvider");
        // Reads only the locally stored token; no network call is made.
        Token token = mAccount.getLocalToken();

        // This exact spelling is returned when there is no token or provider; callers comparing
        // strings must match it.
        String provider = "unkown";

        // A missing token and an empty provider are treated the same.
        if(null == token || TextUtils.isEmpty(token.getProvider())) {
            return provider;
        }

        provider = token.getProvider();

        // Maps "mi" to "xiaomi"; all other providers are returned unchanged.
        if(TextUtils.equals("mi", provider)) {
            provider = "xiaomi";
        }

        return provider;
    }



    /**
     * Return current country code
     *
     * @return null when not login
     */
    public String getCountryCode() {
        PanLog.d("###getCountryCode");
        return mAccount.getCountryCode();
    }

    public boolean isLogin() {
        PanLog.d("###isLogin");
        return mAccount.isLogin();
    }

    /**
     * Make change to test mode or publish mode. By default, publish mode
     * is enabled.
     */
    public void setTestMode(boolean enable) {
        // Flips a global static flag, so it switches the domain chosen by every later Configs
        // lookup for the whole process.
        Configs.isDebugMode = enable;
        PanLog.d("setTestMode " + enable);
    }

    /**
     * enable log file for debug.
     */
    public void setLogFileEnable(boolean enable) {
        PanLog.d("###setLogFileEnable " + enable);
        // init runs before the flag is set, so the logger is ready once file logging is enabled.
        PanLog.init(mContext);
        PanLog.ENABLE_LOG_FILE = enable;
        // Also toggles Volley's global debug logging, which affects every Volley user in the app.
        VolleyLog.DEBUG = enable;
    }

    public Context getContext() {
        return mContext;
    }

    public IMailService getMailService(){
        return mAccountService.getMailService();
    }
    public IPhoneService getPhoneService(){
        return mAccountService.getPhoneService();
    }

    /**
     * Return debug info for debug.
     */
    public String debugInfo() {
        // All three values stay null when there is no cached token or no token info, and print as
        // "null".
        String appToken = null;
        String loginToken = null;
        String userId = null;
        LoginToken localToken = Keeper.getTokenCache(mContext);
        if(null != localToken) {
            TokenInfo tokenInfo = localToken.getTokenInfo();
            if(null != tokenInfo) {
                appToken = tokenInfo.getAppToken();
                loginToken = tokenInfo.getLoginToken();
                userId = tokenInfo.getUserId();
            }
        }
        StringBuilder builder = new StringBuilder();
        // The two Chinese labels mark the test and production environments; the second line shows
        // whether the log file is on or off.
        builder.append("\n[EnvMode] ").append(Configs.isDebugMode ? "测试环境" : "生产环境");
        builder.append("\n[Log] ").append(PanLog.ENABLE_LOG_FILE ? "已打开" : "已关闭");
        builder.append("\n[IDLogin] ").append(WebAPI.getIdUrlIndex(true));
        builder.append("\n[IDReg] ").append(WebAPI.getIdUrlIndex(false));
        // An empty path gives the base identity host for the current context.
        builder.append("\n[IDHost] ").append(WebAPI.getIdUrl(mContext, ""));
        builder.append("\n[UserHost] ").append(Configs.getUserDomain());
        builder.append("\n[UID] ").append(userId);
        // Calls the public getters, so each adds its own log line while the report is built.
        builder.append("\n[UserInfo] ").append(getUserInfo());
        builder.append("\n[Provider] ").append(getProvider());
        builder.append("\n[AppToken] ").append(appToken);
        builder.append("\n[Locale Country] ").append(Locale.getDefault().getCountry());
        builder.append("\n[Region] ").append(getCurrentRegion());
        builder.append("\n[CountryCode] ").append(getCountryCode());
        builder.append("\n[LoginToken] ").append(loginToken);
        builder.append("\n[Version] ").append(Configs.SDK_VERSION);
        return builder.toString();
    }

    public LoginInfo getCurrentLoginInfo(String locale){
        return mAccountService.getCurrentLoginInfo(locale);
    }

}
