/*
 * Drives AppInitFlow's start-up steps against a stub server and records, in order, the local
 * broadcasts they send. Every action name carries TAG, which is stripped again on receipt. startUp
 * calls each step only after one more action has arrived, so its list holds four actions in step
 * order; ApiClientLoginTest also calls it. The tests check that order together with the stored
 * token, company, guest and app type. They also check that two fetchDeviceToken calls at different
 * times return equal arrays.
 */
package com.bravano.vvportal.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.model.BookInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppInitFlowTest {
    /**
     * Passed to every step; listen registers each action with this suffix and removes it on
     * receipt, so the assertions compare plain names.
     */
    private static final String TAG = "_test";
    /**
     * Stays null in a test that never starts the server, which is why tearDown checks it.
     */
    private ApiServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The start-up actions broadcast from now on, in order, without the tag. */
    private static List<String> listen() {
        // Marks external storage as mounted before any step runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Failure actions are registered too, and they count toward the list's size. A failing
        // step therefore still ends startUp's waits, and the order assertions then fail on its
        // name.
        for (String a : new String[]{"app_init_token_check_permission", "app_init_token_success", "app_init_member_success",
                "app_get_app_info_success", "app_get_app_info_fail", "app_init_server_fail", "app_init_net_fail"}) {
            filter.addAction(a + TAG);
        }
        LocalBroadcastManager.getInstance(MyApplication.instance).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction().replace(TAG, ""));
            }
        }, filter);
        return got;
    }

    /** Runs the start-up steps as the launcher does and returns the actions broadcast, in order. */
    public static List<String> startUp() throws Exception {
        List<String> got = listen();
        // The first step's broadcast is the permission check, which is the first action the test
        // expects.
        AppInitFlow.initToken(null, 3, TAG);
        TestServer.waitFor(() -> !got.isEmpty());
        // The current time is passed as this step's time argument.
        AppInitFlow.fetchDeviceToken(null, 3, System.currentTimeMillis(), TAG);
        TestServer.waitFor(() -> got.size() == 2);
        AppInitFlow.initMember(null, 3, TAG);
        TestServer.waitFor(() -> got.size() == 3);
        AppInitFlow.checkAppInfo(null, 3, TAG);
        TestServer.waitFor(() -> got.size() == 4);
        return got;
    }

    @Test
    public void startUpRegistersTheTokenStoresTheGuestAndReadsTheAppInfo() throws Exception {
        server = TestServer.start();
        List<String> got = startUp();
        assertEquals("app_init_token_check_permission", got.get(0));
        assertEquals("app_init_token_success", got.get(1));
        assertEquals("app_init_member_success", got.get(2));
        assertEquals("app_get_app_info_success", got.get(3));

        MyApplication app = MyApplication.instance;
        assertFalse(TextUtils.isEmpty(LocalDataStore.getInstance().getAppToken()));
        assertEquals(app.appInfo.token, LocalDataStore.getInstance().getAppToken());
        assertEquals(1, app.appInfo.companyId);
        BookInfo guest = LocalDataStore.getInstance().getCurrentMember();
        assertEquals(2, guest.type);
        assertTrue(guest.id > 0);
        assertEquals(guest.id, app.user.id);
        assertEquals(3, app.appInfo.appType);
    }

    @Test
    public void deviceTokensWrittenToTheirFilesAreReadBackTheSame() throws Exception {
        server = TestServer.start();
        List<String> got = listen();
        // The two fixed times are 99,999 ms apart, and equal arrays are still expected.
        String[] first = AppInitFlow.fetchDeviceToken(null, 3, 1700000000000L, TAG);
        String[] again = AppInitFlow.fetchDeviceToken(null, 3, 1700000099999L, TAG);
        // Each call adds one action; only the second is checked.
        TestServer.waitFor(() -> got.size() == 2);
        assertArrayEquals(first, again);
        assertEquals("app_init_token_success", got.get(1));
    }
}
