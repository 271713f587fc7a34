/*
 * Provides a static null-safe equality test that delegates to the first argument's equals method.
 */
package com.cydanex.utils;

public class Comparators {
    /**
     * Null-safe equality: two nulls are equal, and null never equals an object.
     */
    public static boolean equalObjects(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
