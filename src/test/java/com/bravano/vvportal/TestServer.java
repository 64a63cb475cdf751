package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** Starts the server replacement on port 80 and waits for the app's answers on the main looper. */
public final class TestServer {

    private TestServer() {
    }

    public static File dataDir() {
        String set = System.getProperty("apiserver.dataDir");
        if (set != null) return new File(set);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/api-server/data");
            if (data.isDirectory()) return data;
        }
        return new File("stubs/api-server/data");
    }

    /** Each server gets its own log dir, so a test reads only its own server's SMS codes and access log. */
    public static ApiServer start() throws Exception {
        return ApiServer.start(80, dataDir(), new File(ApiServer.defaultLogDir(), "server-" + System.nanoTime()));
    }

    /** Idles the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
