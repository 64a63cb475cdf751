/*
 * Runs the app's start-up steps against a stub server, which leave a guest as the current member,
 * and then logs in through ApiClient. A correct password must give status 1 from
 * ApiResponseParser.updateUser and make member 1001 current, both in memory and in LocalDataStore.
 * A wrong password gives 1110 and leaves the guest in both places.
 */
package com.bravano.vvportal.network;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.prefs.AppInitFlowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientLoginTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // startUp waits for the token, device token, member and app-info steps, so a guest exists
        // before any login.
        AppInitFlowTest.startUp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server's answer to a login; ResultListener.onFailure carries the answer text. */
    private static String login(String account, String password) throws InterruptedException {
        // The password is sent as its MD5 hex. The answer text arrives in onFailure, and onSuccess
        // stores a marker string so the wait still ends.
        String[] answer = new String[1];
        ApiClient.login("login_test", account, Md5Util.md5Hex(password), new ResultListener() {
            @Override
            public void onSuccess() {
                answer[0] = "request failed";
            }

            @Override
            public void onFailure(String response) {
                answer[0] = response;
            }
        });
        TestServer.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void accountLoginStoresTheMember() throws Exception {
        // updateUser parses the answer text and returns its status code.
        assertEquals(1, ApiResponseParser.updateUser(login("13800000001", "secret1")));
        assertEquals(1001, MyApplication.instance.user.id);
        // The stored member is polled until its id is 1001. Checked exceptions from LocalDataStore
        // become AssertionError inside the lambda.
        TestServer.waitFor(() -> {
            try {
                return LocalDataStore.getInstance().getCurrentMember().id == 1001;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Reader One", LocalDataStore.getInstance().getCurrentMember().nickname);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The guest's id is read before the login, so both the in-memory user and the stored
        // member can be compared with it afterwards.
        int guestId = MyApplication.instance.user.id;
        assertEquals(1110, ApiResponseParser.updateUser(login("13800000001", "wrong")));
        assertEquals(guestId, MyApplication.instance.user.id);
        assertEquals(guestId, LocalDataStore.getInstance().getCurrentMember().id);
    }
}
