package com.bravano.vvportal;

import java.lang.reflect.Field;

/**
 * The application under Robolectric (src/test/resources/robolectric.properties). Robolectric makes
 * a new application, with new files, for each test in one JVM, while the app's process-wide
 * singletons (databases, preferences, the local broadcast manager) would keep the first test's;
 * each start clears them first, as a new process of the app would find them.
 */
public class TestApplication extends MyApplication {

    private static final String[][] SINGLETONS = {
            {"com.bravano.vvportal.database2.AppDatabase", "instance"},
            {"com.bravano.vvportal.database2.DatabaseManager2", "instance"},
            {"com.bravano.vvportal.database2.ExtraDatabase", "instance"},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
            {"com.bravano.vvportal.download.DownloadQueueManager", "instance"},
            {"com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory", "controller"},
            {"com.bravano.vvportal.viewer.pdf.mediacontroll.model.AudioPlaybackManager", "instance"},
    };

    @Override
    public void onCreate() {
        // The previous test's background work (a login finishing, a save) ends against that
        // test's application, not this one, as it would with its process.
        MyApplication previous = MyApplication.instance;
        if (previous != null && previous.executor != null) {
            previous.requestQueue.stop();
            previous.executor.shutdown();
            try {
                previous.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            // and so does its download worker, which would otherwise go on in this test's queue
            Object queue = get(com.bravano.vvportal.download.DownloadQueueManager.class, "instance", null);
            Thread worker = queue == null ? null : (Thread) get(queue.getClass(), "downloadThread", queue);
            if (worker != null) {
                ((com.bravano.vvportal.download.DownloadThread) worker).cancel();
                worker.join(10000);
            }
            for (String[] s : SINGLETONS) set(s[0], s[1], null);
            // the double-tap guard's last tap time, which a new process reads again from its preferences
            set("com.bravano.vvportal.helper.ScreenUtil", "lastCallTime", 0L);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        try {
            set("com.bravano.vvportal.prefs.AppPrefs", "prefs", getSharedPreferences("com.bravano.vvportal", 0));
            set("com.bravano.vvportal.prefs.ThemePrefs", "prefs", getSharedPreferences("com.bravano.vvportal.theme", 0));
            set("com.bravano.vvportal.async.EpubSettings", "editor", getSharedPreferences("epubSetting", 0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Class<?> c, String fieldName, Object owner) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(fieldName);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(String className, String fieldName, Object value) throws ReflectiveOperationException {
        Class<?> c;
        try {
            c = Class.forName(className, false, TestApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        Field f = c.getDeclaredField(fieldName);
        f.setAccessible(true);
        f.set(null, value);
    }
}
