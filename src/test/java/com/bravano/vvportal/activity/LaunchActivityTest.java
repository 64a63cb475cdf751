/*
 * Three Robolectric tests check which screen LaunchActivity opens after start-up: the store,
 * BookSetActivity when the server replacement reports app type 1, or a retry message when no
 * server runs. Each test builds its activity with setup(), then polls through TestServer.waitFor,
 * which idles the main looper so the launcher's network answers get handled. Only the tests that
 * start a server set the server field, and tearDown stops it.
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.bravano.vvportal.TestApplication;
import com.bravano.vvportal.TestServer;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

import stubserver.ApiServer;

/** The launcher runs the start-up against the server replacement and opens the app's main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LaunchActivityTest {
    /**
     * Stays null in serverDownShowsNetFailure, which never starts a server, so tearDown checks it
     * first.
     */
    private ApiServer server;

    /** The device has its external storage mounted, where the app keeps its device token. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * The lambda cannot assign a local, so it keeps the intent in a one-element array.
     * getNextStartedActivity takes the intent off Robolectric's queue, so the value seen when the
     * condition passes must be kept rather than asked for again.
     */
    private static Intent nextStarted(LaunchActivity launcher) throws InterruptedException {
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startOpensStoreWithRecommendChannels() throws Exception {
        server = TestServer.start();
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = nextStarted(launcher);
        assertEquals(BookStoreActivity.class.getName(), next.getComponent().getClassName());

        // The store is built from the launcher's own intent, so it gets whatever the launcher put
        // in it.
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class, next).setup().get();
        TestServer.waitFor(() -> {
            // The test passes once page 1 of the store's data fragment holds a nonempty list; null
            // means it has not loaded yet.
            ArrayList channels = store.getDataFragment().getPageData(1);
            return channels != null && !channels.isEmpty();
        });
    }

    @Test
    public void appTypeOneOpensBookSet() throws Exception {
        server = TestServer.start();
        // Set before the launcher is built, because setup() already sends the start-up request.
        server.setAppType(1);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(BookSetActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void serverDownShowsNetFailure() throws Exception {
        // No server is started here, so the start-up request fails; waitFor times out after thirty
        // seconds if the failure text never appears.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView message = (TextView) launcher.findViewById(R.id.tv_launch_message);
        String netFail = launcher.getString(R.string.start_net_fail);
        TestServer.waitFor(() -> netFail.equals(message.getText().toString()));
        assertEquals(android.view.View.VISIBLE, launcher.findViewById(R.id.btn_launch_retry).getVisibility());
    }
}
