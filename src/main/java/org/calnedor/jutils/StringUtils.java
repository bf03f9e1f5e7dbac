package org.calnedor.jutils;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True when s is not null and not blank. */
    public static boolean isStringValid(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
