/*
 * Answers region questions either from a given country code or from the country of the Context's
 * current configuration locale. Each Context overload reads that locale and delegates to the
 * String overload. Matching ignores case, so "cn" and "CN" count alike.
 */
package com.normezo.watch.util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Region checks on a country code, or on the device locale's country.
 */
public final class I18nUtil {
    /**
     * Upper-case ISO country codes. isEU upper-cases its input before the lookup, so "de" matches
     * "DE".
     */
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO",
            "SK", "SI", "ES", "SE");

    private I18nUtil() {
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static String getLocaleCountry(Context context) {
        return locale(context).getCountry();
    }

    public static boolean isZh(Context context) {
        return "zh".equalsIgnoreCase(locale(context).getLanguage());
    }

    public static boolean isCN(Context context) {
        return isCN(getLocaleCountry(context));
    }

    public static boolean isCN(String country) {
        return "CN".equalsIgnoreCase(country);
    }

    public static boolean isOversea(Context context) {
        return isOversea(getLocaleCountry(context));
    }

    public static boolean isOversea(String country) {
        // Any country other than CN counts as overseas, including an empty string and null,
        // because equalsIgnoreCase(null) is false.
        return !isCN(country);
    }

    public static boolean isEU(Context context) {
        return isEU(getLocaleCountry(context));
    }

    public static boolean isEU(String country) {
        // The null check is needed because toUpperCase would throw on null. Locale.US keeps the
        // upper-casing independent of the device language.
        return country != null && EU.contains(country.toUpperCase(Locale.US));
    }

    public static boolean isUS(Context context) {
        return isUS(getLocaleCountry(context));
    }

    public static boolean isUS(String country) {
        return "US".equalsIgnoreCase(country);
    }
}
