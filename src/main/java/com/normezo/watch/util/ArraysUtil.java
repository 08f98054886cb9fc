/*
 * Null-tolerant helpers that test, join and print lists and arrays for log output.
 * toString(byte[], boolean) dumps bytes in numbered rows of 24, and toStringHex is its hex form.
 */
package com.normezo.watch.util;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public final class ArraysUtil {
    private static final String TAG = "Util-Arrays";

    /**
     * Values per dump row; the half value adds a tab before the 13th value of each row.
     */
    private static final byte BYTES_STRING_COLUMNS = 24;
    private static final byte BYTES_STRING_COLUMNS_HALF = BYTES_STRING_COLUMNS / 2;

    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Wraps each element in opening and close and puts delimiter between them: [1, 2] with "'",
     * "'" and "," gives "'1','2'". An empty array gives "".
     */
    public static String join(Object[] array, CharSequence opening, CharSequence close, CharSequence delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean isFirstPerformed = true;
        for (Object obj : array) {
            if (isFirstPerformed) {
                isFirstPerformed = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(opening).append(obj).append(close);
        }

        String result = sb.toString();
        Log.d(TAG, toString(array) + " -> \"" + result + '"');
        return result;
    }

    public static String toString(List<?> list) {
        return list == null ? "null" : Arrays.toString(list.toArray()) + ", Size : " + list.size();
    }

    public static String toString(byte[] bytes, boolean hex) {
        if (bytes == null) {
            return "null";
        } else {
            int maxIndex = bytes.length - 1;
            // The early return is needed because the loop reads bytes[0] before it checks for the
            // end.
            if (maxIndex == -1) {
                return "[]";
            } else {
                StringBuilder sb = new StringBuilder();
                DecimalFormat qFormat = (DecimalFormat) DecimalFormat.getInstance();
                qFormat.applyPattern("0000");
                int aByte;
                String hexStr;
                DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                format.applyPattern("000");
                // The header shows the length and the array's default Object.toString, not its
                // contents.
                sb.append("<L : ").append(bytes.length).append(", ").append(bytes.toString());

                // No loop condition: the loop ends only by returning after index maxIndex.
                for (int i = 0; ; ++i) {
                    if (i % BYTES_STRING_COLUMNS == 0) {
                        sb.append('\n').append('\t');
                        // Each row begins on a new tabbed line with a four-digit row number
                        // counted from 1, so index 24 opens row 0002.
                        sb.append(qFormat.format(i / BYTES_STRING_COLUMNS + 1)).append('\t');
                    } else {
                        sb.append(' ');
                        if (i % BYTES_STRING_COLUMNS_HALF == 0) {
                            sb.append('\t');
                        }
                    }

                    if (hex) {
                        // Masking with 255 prints bytes unsigned and single hex digits get a
                        // leading zero, so {0x0A, (byte) 0xFF} prints "0a ff" in hex and "010 255"
                        // in decimal.
                        hexStr = Integer.toHexString(bytes[i] & 255);
                        if (hexStr.length() == 1) {
                            sb.append('0');
                        }
                        sb.append(hexStr);
                    } else {
                        aByte = bytes[i] & 255;
                        sb.append(format.format(aByte));
                    }

                    if (i == maxIndex) {
                        return sb.append('>').toString();
                    }
                }
            }
        }
    }

    public static String toString(Object[] array) {
        return Arrays.toString(array) + (array != null ? ", Size: " + array.length : "");
    }

    public static String toStringHex(byte[] bytes) {
        return toString(bytes, true);
    }
}
