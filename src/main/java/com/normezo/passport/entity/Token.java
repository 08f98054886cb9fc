/*
 * Pairs an access token with a provider name, both public fields set by the constructor, with a
 * getter for the provider.
 */
package com.normezo.passport.entity;

public class Token {
    public String accessToken;
    public String provider;

    public Token(String accessToken, String provider) {
        this.accessToken = accessToken;
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
