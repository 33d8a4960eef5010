package com.norriro.smart.sdk.android.internal.utils;

/**
 * The utility class to make sure statisfying preconditions.
 * 
 */
public class Precondition {

    /**
     * Check for null argument
     * 
     * @param arg
     * @param name
     */
    public static void assertParamNotNull(Object arg, String name) {
        // A null argument raises NullPointerException naming the parameter; the string check
        // raises IllegalArgumentException only for the empty case.
        if (arg == null) {
            throw new NullPointerException(String.format(
                    "The parameter '%s' is null.", name));
        }
    }

    /**
     * Check for null or empty argument
     * 
     * @param arg
     * @param name
     */
    public static void assertStringNotNullOrEmpty(String arg, String name) {
        assertParamNotNull(arg, name);

        // Only length zero fails; a whitespace-only string passes.
        if (arg.length() == 0) {
            throw new IllegalArgumentException(String.format(
                    "The parameter '%s' is null or empty.", name));
        }
    }

}
