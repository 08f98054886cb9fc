/*
 * Holds an app token, a login token and a user id as public fields with getters. Keeper drops a
 * cached LoginToken that has no TokenInfo.
 */
package com.normezo.passport.entity;

public class TokenInfo {
    public String appToken;
    public String loginToken;
    public String userId;

    public TokenInfo(String appToken, String loginToken, String userId) {
        this.appToken = appToken;
        this.loginToken = loginToken;
        this.userId = userId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getUserId() {
        return userId;
    }
}
