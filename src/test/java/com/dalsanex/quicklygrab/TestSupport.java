package com.dalsanex.quicklygrab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** A REST call to the server replacement, as an admin makes it; returns the answer's text. */
    public static String rest(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().getUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
