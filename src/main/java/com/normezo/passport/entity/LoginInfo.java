/*
 * Plain holder of the signed-in account's user id, provider, tokens and country code, set by the
 * constructor as public fields. The user Keeper stores it as JSON with Gson, so the field names
 * become the stored keys.
 */
package com.normezo.passport.entity;

/**
 * The signed-in account as the SDK keeps it.
 */
public class LoginInfo {
    public String userId;
    public String provider;
    public String accessToken;
    public String appToken;
    public String loginToken;
    public String countryCode;

    public LoginInfo(String userId, String provider, String accessToken, String appToken,
                     String loginToken, String countryCode) {
        this.userId = userId;
        this.provider = provider;
        this.accessToken = accessToken;
        this.appToken = appToken;
        this.loginToken = loginToken;
        this.countryCode = countryCode;
    }
}
