package com.dalsanex.quicklygrab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import leanserver.LeanCloudServer;

/**
 * Starts the LeanCloud server replacement once for the test JVM, and waits for work that the app
 * hands to other threads.
 */
public class TestSupport {
    private static LeanCloudServer server;

    public static synchronized LeanCloudServer server() {
        if (server == null) {
            try {
                server = new LeanCloudServer(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("leancloud.server", server.getUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
