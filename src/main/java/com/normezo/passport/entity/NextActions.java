package com.normezo.passport.entity;

/**
 * A step the account server asks the user to take: a link relation and its page.
 */
public class NextActions {
    /**
     * Set only by JSON parsing; no setter or constructor fills them.
     */
    private String rel;
    private String href;

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
