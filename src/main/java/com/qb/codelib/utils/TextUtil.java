/*
 * Blank test for optional ad fields: null, "" and "  " all count as absent.
 */
package com.qb.codelib.utils;

public class TextUtil {

    /**
     * null or blank
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean notNull(String str) {
        return !isNull(str);
    }
}
