/*
 * Called by AppTest after every test, and before a test re-initialises Parse with another
 * application id. Clears the plugin registries and the eventually queue.
 */
package com.parse;

/**
 * Robolectric creates the Application, and so initialises Parse, before every test in one class
 * loader: this clears Parse's static state after a test so that the next initialisation succeeds.
 */
public final class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        Parse.eventuallyQueue = null;
    }
}
