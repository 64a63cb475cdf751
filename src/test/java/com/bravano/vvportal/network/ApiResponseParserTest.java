/*
 * Exercises ApiResponseParser's status handling without network calls. Before each test a local
 * receiver is registered that records been_kick and book_invalid actions in arrival order. The
 * tests cover session expiry 1215, where checkStatus with false keeps the member and
 * checkStatusOnly falls back to the stored guest and sends been_kick. They also cover the
 * invalid-book 4012 broadcast, status 1216 and other error codes when parsing a user, and
 * parseAppConfig's handling of app type 3.
 */
package com.bravano.vvportal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.model.BookInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseParserTest {
    /**
     * Member 1001 as JSON, reused in both 1216 answers; its user_pn is expected back as the parsed
     * account.
     */
    private static final String USER = "{\"user_id\":1001,\"user_type\":1,\"user_identifier\":\"m1001\","
            + "\"user_login_token\":\"tok\",\"user_nickname\":\"Reader One\",\"user_pn\":\"13800000001\"}";
    /**
     * assertEquals(1, actions.size()) relies on this list holding only the broadcasts received
     * during the current test.
     */
    private final List<String> actions = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter("been_kick");
        filter.addAction("book_invalid");
        LocalBroadcastManager.getInstance(MyApplication.instance).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Turns checked exceptions from LocalDataStore into AssertionError, so this check can run
     * inside a waitFor lambda.
     */
    private static boolean currentMemberIs(int id) {
        try {
            return LocalDataStore.getInstance().getCurrentMember().id == id;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void expiredSession1215LogsOutToTheGuestAndKicksOnlyWhereHandled() throws Exception {
        LocalDataStore store = LocalDataStore.getInstance();
        // Guest 7 (type 2) is saved first as the member to fall back to; member 1001 is then
        // stored and made current.
        store.saveMember(new BookInfo(7, 2, 0, 0L, 0d, "g7", "", "", "", "", "", "", 0, 1, 0L));
        BookInfo member = new BookInfo(1001, 1, 1, 0L, 0d, "m1001", "tok", "Reader One", "13800000001",
                "13800000001", "", "", 11, 1, 0L);
        store.upsertMember(member);
        MyApplication.instance.user = member;

        // With false, checkStatus returns the code but leaves member 1001 in place.
        assertEquals(1215, ApiResponseParser.checkStatus(new JSONObject("{\"status\":1215}"), false));
        assertEquals(1001, MyApplication.instance.user.id);

        // checkStatusOnly switches the in-memory user to 7 before returning. The stored member and
        // the broadcast are waited for. A size of 1 shows that checkStatus above sent no
        // been_kick.
        assertEquals(1215, ApiResponseParser.checkStatusOnly("{\"status\":1215}"));
        assertEquals(7, MyApplication.instance.user.id);
        TestServer.waitFor(() -> actions.contains("been_kick") && currentMemberIs(7));
        assertEquals(1, actions.size());
    }

    @Test
    public void invalidBook4012IsBroadcastEvenWithoutExpiryHandling() throws Exception {
        // The answer carries no book id, so the result is -1, yet book_invalid must still be
        // broadcast.
        assertEquals(-1, ApiResponseParser.parseFirstBookId("{\"status\":4012,\"errorMessage\":{\"book_id\":4012}}"));
        TestServer.waitFor(() -> actions.contains("book_invalid"));
    }

    @Test
    public void loginElsewhere1216KeepsTheUserAndOtherFailuresGiveTheErrorCode() throws Exception {
        // The result pairs the parsed user at index 0 with the status at index 1; for 1216 the
        // user is still parsed.
        Object[] kicked = ApiResponseParser.parseUserWithStatus(("{\"status\":1216,\"user\":" + USER + "}").getBytes("UTF-8"));
        assertEquals(1216, kicked[1]);
        assertEquals(1001, ((BookInfo) kicked[0]).id);
        assertEquals("13800000001", ((BookInfo) kicked[0]).account);

        // An answer without a user gives null at index 0 and keeps its status, 4013.
        Object[] bind = ApiResponseParser.parseUserWithStatus("{\"status\":4013,\"errorMessage\":{\"thirdUserToken\":4013}}".getBytes("UTF-8"));
        assertNull(bind[0]);
        assertEquals(4013, bind[1]);

        MyApplication.instance.user = null;
        // For 1216, updateUser returns the code and leaves the user unset.
        assertEquals(1216, ApiResponseParser.updateUser("{\"status\":1216,\"user\":" + USER + "}"));
        assertNull(MyApplication.instance.user);
        // Both answers carry status 1110, but only the one with an errorMessage entry gives 1110;
        // the other gives -1.
        assertEquals(1110, ApiResponseParser.updateUser("{\"status\":1110,\"errorMessage\":{\"account\":1110}}"));
        assertEquals(-1, ApiResponseParser.updateUser("{\"status\":1110}"));
    }

    @Test
    public void appTypeThreeNeedsItsPageShowType() throws Exception {
        // The config string is left without its closing brace, so each call can append
        // page_show_type or just close it.
        String config = "{\"status\":1,\"app_type_id\":3,\"app_scanning_status\":1,\"app_message_status\":1,\"app_backcolor\":\"#ffffff\"";
        // With app_type_id 3 and page_show_type 0, parsing returns 1 but appType becomes 5.
        assertEquals(1, ApiResponseParser.parseAppConfig(config + ",\"page_show_type\":0}"));
        assertEquals(5, MyApplication.instance.appInfo.appType);
        // Without page_show_type the result is Integer.MIN_VALUE, and appType still reads 5
        // afterwards.
        assertEquals(Integer.MIN_VALUE, ApiResponseParser.parseAppConfig(config + "}"));
        assertEquals(5, MyApplication.instance.appInfo.appType);
        // Only page_show_type 1 leaves appType at 3.
        assertTrue(ApiResponseParser.parseAppConfig(config + ",\"page_show_type\":1}") == 1
                && MyApplication.instance.appInfo.appType == 3);
    }
}
