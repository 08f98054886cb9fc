package com.normezo.watch.companion.util;

public final class NumUtil {
    private NumUtil() {
    }

    /**
     * @return def when the text is null or not a whole number
     */
    public static long toLong(String text, long def) {
        if (text == null) {
            return def;
        }
        try {
            // Surrounding whitespace is allowed, so " 42 " gives 42. "4.2" or a value past Long's
            // range gives def.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
