package com.normezo.watch.companion.util;

import java.util.Locale;

/**
 * Number to text for logs and labels.
 */
public class NumberFormatter {

    /**
     * Rounds to the given decimals with a '.' separator whatever the locale: (5.234, 2) is "5.23".
     */
    public static String formatDouble2String(double value, int decimals) {
        // decimals must be 0 or more. Halves round up, so (5.5, 0) gives "6".
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
