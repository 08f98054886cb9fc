package com.normezo.passport.entity;

import java.util.List;

/**
 * What a sign-in answers: the account's tokens and the hosts it may reach by address.
 */
public class LoginToken {
    /**
     * Null when read from a cache that lacks token info; Keeper.compatCheck drops such a cache.
     */
    public TokenInfo tokenInfo;
    public List<HttpDNS> domains;

    public LoginToken(TokenInfo tokenInfo, List<HttpDNS> domains) {
        this.tokenInfo = tokenInfo;
        this.domains = domains;
    }

    public List<HttpDNS> getDomains() {
        return domains;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }
}
