/* Stand-in for the publisher SDK's string helper. */
package com.ms.sdk.utils;

public class StringUtils {
    /** The value's text with surrounding white space removed; "" for null. */
    public static String getVaildString(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }
}
