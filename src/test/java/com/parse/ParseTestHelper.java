package com.parse;

/**
 * Parse keeps static state across the tests of one sandbox; each test ends by dropping it.
 */
public class ParseTestHelper {

    public static void destroy() {
        Parse.destroy();
    }
}
