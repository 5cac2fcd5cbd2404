package com.branezo.tourist;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import tdgl.BackendServer;

/**
 * The backend stand-in for the tests: started once per JVM on the address that surefire gives the app
 * (system property tourist.baseurl), and a wait for the app's replies, which arrive on okhttp's threads
 * and are handed to the main looper.
 */
public final class TestBackend {
    public static BackendServer server;

    public static void start() {
        if (server != null) {
            return;
        }
        try {
            server = BackendServer.start(URI.create(System.getProperty("tourist.baseurl")).getPort());
        } catch (BindException e) {
            // already serving, started from another Robolectric sandbox
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the app");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
