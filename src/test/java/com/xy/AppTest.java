package com.xy;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test of the running app: the API stand-in is up, with the API setting pointing at it, before
 * Robolectric creates MyApp (which asks it for the SDK config), and stopped after the class.
 */
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, before any test's app is created, so the app always finds the
        // server up.
        AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }
}
