/*
 * Keeps server hosts, URLs and feature flags as mutable static fields, and picks production or
 * staging values each time a getter runs by reading isDebugMode. getDomain builds on
 * getAccountDomain, and getSearchDomain also stores its pick in SEARCH_SERVER_URL. Changing
 * isDebugMode affects later getter results without any reset.
 */
package com.normezo.passport;

import android.text.TextUtils;

/**
 * The SDK constant define
 */
public class Configs {
    public static String ID_SERVER_DN_PRODUCT = "account.vendor.example";
    public static String ID_SERVER_DN_STAGING = "account-staging.vendor.example";
    public static String ID_SERVER_INDEX_PRODUCT = "https://" + ID_SERVER_DN_PRODUCT + "/";
    public static String ID_SERVER_INDEX_STAGING = "https://" + ID_SERVER_DN_STAGING + "/";
    public static String ID_SERVER_HTTPS_PLACEHOLDER ="https://%s/";
    public static String SEARCH_SERVER_PRODUCT = ID_SERVER_INDEX_PRODUCT + "v1/client/search";
    public static String SEARCH_SERVER_TEST = ID_SERVER_INDEX_STAGING + "v1/client/search";
    public static String ID_SERVER_CN_PRODUCT = "https://account-cn.vendor.example/";
    public static String ID_SERVER_CN_TEST = "https://account-cn-staging.vendor.example/";
    public static String ID_SERVER_US_PRODUCT = "https://account-us.vendor.example/";
    public static String ID_SERVER_US_TEST = "https://account-us-staging.vendor.example/";
    public static String SEARCH_SERVER_URL = SEARCH_SERVER_PRODUCT;
    /** User server: */
    public static String USER_SERVER_PRODUCT = "https://api-user.vendor.example/";
    public static String USER_SERVER_STAGING = "https://api-user-staging.vendor.example/";
    // httpDNS 传过来的 IP 地址
    public static String httpDNSHost;
    /** SDK version */
    public static String SDK_VERSION = "v0.5.6";

    /**
     * None of the getters below read or switch this field, so it stays on the CN production URL
     * unless assigned elsewhere.
     */
    public static String ID_SERVER_URL = ID_SERVER_CN_PRODUCT;

    public static boolean supportSubEnable = false;
    public static boolean emailFaceSubscribe =true;
    public static boolean facebookForcePointToUs = false;
    public static boolean googleForcePointToUs = false;
    /**
     * AccountManager.setTestMode sets this flag; when true, every getter below returns the staging
     * value.
     */
    public static boolean isDebugMode = false;


    public static String getDomain() {
        String domain = Configs.getAccountDomain();
        if(!TextUtils.isEmpty(httpDNSHost)){
        domain += ("," + httpDNSHost);
        }
        PanLog.d("getDomain:" + domain);
        return domain;
    }

    public static String getAccountDomain(){
        if(isDebugMode){
            return ID_SERVER_DN_STAGING;
        }
        return ID_SERVER_DN_PRODUCT;
    }

    public static String getUserDomain(){
        if(isDebugMode){
            return USER_SERVER_STAGING;
        }
        return USER_SERVER_PRODUCT;
    }


    /**
     * The result depends only on isDebugMode, and it also overwrites SEARCH_SERVER_URL, so later
     * direct reads of that field see the same mode.
     */
    public static String getSearchDomain(String testDomain) {

        if(isDebugMode){
            SEARCH_SERVER_URL = SEARCH_SERVER_TEST;
        }else{
            SEARCH_SERVER_URL = SEARCH_SERVER_PRODUCT;
        }
        PanLog.d(SEARCH_SERVER_URL);
        return SEARCH_SERVER_URL;
    }
}
