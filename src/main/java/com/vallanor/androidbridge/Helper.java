/*
 * Null-safe emptiness check: true for null or a zero-length string.
 */
package com.vallanor.androidbridge;

public class Helper {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
