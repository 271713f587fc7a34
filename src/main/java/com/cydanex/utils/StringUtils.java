/*
 * Small stateless string helpers: trimming and padding with spaces, joining values with a
 * separator, turning a string into a URI, and formatting doubles, the last through one shared
 * formatter.
 */
package com.cydanex.utils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public class StringUtils {

    private static final String spacestring = "                                                  ";
    private static final DecimalFormat double8format = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US));

    /**
     * Strips trailing ' ' characters only, not tabs, and returns the same instance when there are
     * none.
     */
    public static String tailTrim(String st) {
        if (st == null || st.isEmpty()) {
            return st;
        }

        int p = st.length();
        while (p > 0 && st.charAt(p - 1) == ' ') {
            p--;
        }

        if (p == st.length()) {
            return st;
        } else {
            return st.substring(0, p);
        }
    }

    /**
     * Appends 50-space chunks, then prefixes the remainder: len 120 gives two chunks plus 20
     * spaces. A negative len makes substring throw.
     */
    public static String spaces(int len) {
        String st = new String();
        while (len >= spacestring.length()) {
            st += spacestring;
            len -= spacestring.length();
        }
        return spacestring.substring(0, len) + st;
    }

    /**
     * A string that is already len long or longer comes back unpadded.
     */
    public static String rightPad(String st, int len) {
        int pad = len - st.length();
        if (pad <= 0) {
            return st;
        }
        return st + spaces(pad);
    }

    /**
     * A null or empty collection yields the empty string.
     */
    public static <T> String merge(Collection<T> items, String seperator) {
        String res = new String();
        if (items != null && !items.isEmpty()) {
            boolean first = true;
            for (T t : items) {
                if (first) {
                    first = false;
                } else {
                    res += seperator;
                }
                res += t;
            }
        }

        return res;
    }

    public static String merge(String[] items, String seperator) {
        return merge(Arrays.asList(items), seperator);
    }

    public static URI uriFromString(String st) throws URISyntaxException {
        // Dropping the five characters "file:" keeps the leading slash, so File builds the URI
        // from a local path and escapes characters such as spaces.
        if (st.startsWith("file:/")) {
            return new File(st.substring(5)).toURI();
        } else {
            return new URI(st);
        }
    }

    /**
     * Prints at most eight fraction digits with a '.' separator, e.g. 2.0 becomes "2".
     */
    public static String double8decimals(double v) {
        // DecimalFormat keeps mutable state, so every use of the shared instance is synchronized.
        synchronized (double8format) {
            return double8format.format(v);
        }
    }

}
