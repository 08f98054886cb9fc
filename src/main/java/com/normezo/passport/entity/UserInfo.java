/*
 * Wraps a user id, which toString prints as UserInfo{userId=...}.
 */
package com.normezo.passport.entity;

public class UserInfo {
    public String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + "}";
    }
}
