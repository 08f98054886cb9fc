package com.normezo.passport.entity;

/**
 * Account server entity; the app reads none of its fields.
 */
public class HttpDNS {
}
