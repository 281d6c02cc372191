/*
 * Clears Parse's eventually queue and then destroys Parse, so the next test's application can set
 * Parse up again.
 */
package com.parse;

/** Parse's static state outlives a Robolectric test: the next Application would fail to initialize it. */
public class ParseReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
