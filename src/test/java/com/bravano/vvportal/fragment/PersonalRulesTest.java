/*
 * Checks the personal centre's input rules end to end against the stub server that is started
 * before each test and stopped after it. Each test logs a member in through PersonalTestSupport
 * and opens the Personal tab. It then reaches a page by tapping its entry and waiting for that
 * page by tag in the tab's child fragment manager. Whether a request was sent is read from the
 * server's access log, using only the part written after a recorded length so that login and
 * earlier traffic don't count. Refusals are checked through the latest toast or an alert text, and
 * settle gives a background request time to appear before its absence is asserted.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.PersonalTestSupport.accessLog;
import static com.bravano.vvportal.fragment.PersonalTestSupport.call;
import static com.bravano.vvportal.fragment.PersonalTestSupport.list;
import static com.bravano.vvportal.fragment.PersonalTestSupport.openPersonal;
import static com.bravano.vvportal.fragment.PersonalTestSupport.page;
import static com.bravano.vvportal.fragment.PersonalTestSupport.settle;
import static com.bravano.vvportal.fragment.PersonalTestSupport.storeAsMember;
import static com.bravano.vvportal.fragment.PersonalTestSupport.tap;
import static com.bravano.vvportal.fragment.PersonalTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.dialog.ModifyNickNameDialog;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.prefs.AppPrefs;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

/** The rules the personal centre's jobs rest on: nickname and code checks, message paging, cache clearing. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nicknameMustBeNonEmptyWithoutSpacesAndAtMost42Characters() throws Exception {
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        PersonalFragment personal = openPersonal(store);
        tap(personal.getView(), R.id.btn_personal_edit_info);
        tap(page(personal, "frag_personal_edit_info").getView(), R.id.rl_edit_info_nick_name);
        ModifyNickNameDialog nick = page(personal, "frag_personal_mod_nick_name");
        EditText input = (EditText) nick.getView().findViewById(R.id.et_modify_nick_name);
        // Length of the log before any commit; substring(logStart) later holds only the requests
        // made by the commits below.
        int logStart = accessLog(server).length();

        // Three refused names, paired by index with the message each must raise. The empty name
        // and the one holding a space share one message. The third, 43 copies of 'a' made from a
        // zeroed char array, is one over the 42-character limit and gets its own.
        String[] refused = {"", "Night Owl", new String(new char[43]).replace('\0', 'a')};
        int[] message = {R.string.sts_15019, R.string.sts_15019, R.string.sts_15012};
        for (int i = 0; i < refused.length; i++) {
            input.setText(refused[i]);
            tap(nick.getView(), R.id.btn_modify_nick_name_commit);
            assertEquals(store.getString(message[i]), ShadowToast.getTextOfLatestToast());
        }
        // Waits half a second so that a request sent in the background would have reached the log
        // before its absence is checked; the dialog must also still be showing.
        settle();
        assertFalse(accessLog(server).substring(logStart).contains("/saveUserInfo"));
        assertTrue(nick.isAdded());
    }

    @Test
    public void activationCodeMustBeGivenKnownAndUnused() throws Exception {
        BookStoreActivity store = storeAsMember("reader@example.com", "secret2");
        PersonalFragment personal = openPersonal(store);
        tap(personal.getView(), R.id.btn_personal_activate);
        ActivateFragment activate = page(personal, "frag_personal_activate");
        View v = activate.getView();
        // Marks the log so that the check below sees only requests made by the empty commit.
        int logStart = accessLog(server).length();

        // An empty code is refused on the page itself through the alert text, and no /active
        // request is sent.
        tap(v, R.id.btn_activate_commit);
        assertEquals(store.getString(R.string.sts_16015), text(v, R.id.tv_activate_alert));
        assertFalse(accessLog(server).substring(logStart).contains("/active"));

        ((EditText) v.findViewById(R.id.et_activate)).setText("ACT-000-NONE");
        // For a code the server doesn't know, the alert appears only after the request returns,
        // hence the wait rather than an immediate assert.
        tap(v, R.id.btn_activate_commit);
        TestServer.waitFor(() -> store.getString(R.string.sts_16008).equals(text(v, R.id.tv_activate_alert)));

        // a code is good once: after it was redeemed it is refused like an unknown one
        ((EditText) v.findViewById(R.id.et_activate)).setText("ACT-104-AAAA");
        // Redeeming the code moves the centre to the purchase page; waiting for that page confirms
        // the redemption before the same code is tried again from a newly opened activation page.
        tap(v, R.id.btn_activate_commit);
        page(personal, "frag_personal_purchase");
        tap(personal.getView(), R.id.btn_personal_activate);
        ActivateFragment again = page(personal, "frag_personal_activate");
        ((EditText) again.getView().findViewById(R.id.et_activate)).setText("ACT-104-AAAA");
        tap(again.getView(), R.id.btn_activate_commit);
        TestServer.waitFor(() -> store.getString(R.string.sts_16008).equals(text(again.getView(), R.id.tv_activate_alert)));
    }

    @Test
    public void messagesAreFetchedOnlyAfterTheLastFetch() throws Exception {
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        // the last fetch was between the sending of messages 402 and 403
        AppPrefs.setMsgTime(1001, 1700000250L);
        PersonalFragment personal = openPersonal(store);
        // With the last fetch time set before opening, the tab's message count must settle at 2.
        TestServer.waitFor(() -> "2".equals(text(personal.getView(), R.id.tv_personal_message_count)));
        tap(personal.getView(), R.id.btn_personal_message);
        MessageFragment messages = page(personal, "frag_personal_message");
        RecyclerView rv = list(messages.getView(), R.id.ptr_message);
        // The message page lists the same two messages once loaded, with view type 1 at the first
        // row, and the request carried the stored time.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getAdapter().getItemViewType(0) == 1);
        assertTrue(accessLog(server).contains("time=1700000250"));

        // pulling again asks only for what came after the server's time of the last answer
        int logStart = accessLog(server).length();
        // onRefresh is called directly instead of dragging the list.
        messages.onRefresh();
        // call wraps accessLog's checked exception so that it can run inside the waitFor
        // condition.
        TestServer.waitFor(() -> call(() -> accessLog(server).substring(logStart)).contains("/getMessage"));
        settle();
        // After the new fetch the list still holds two rows, and the stored time was not sent
        // again.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertFalse(accessLog(server).substring(logStart).contains("time=1700000250"));
    }

    @Test
    public void clearingTheCacheDeletesDownloadedBooks() throws Exception {
        PersonalTestSupport.mountStorage();
        // 1572864 bytes is 1.5 × 1048576, which the settings page must show as (1.50M).
        File page = new File(FileCacheHelper.getBookDir(), "101/g_1.cdhh");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(new byte[1572864]);
        }
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        PersonalFragment personal = openPersonal(store);
        tap(personal.getView(), R.id.btn_personal_setting_phone);
        SettingFragment settings = page(personal, "frag_personal_setting");
        TestServer.waitFor(() -> "(1.50M)".equals(text(settings.getView(), R.id.tv_setting_cache_size)));

        tap(settings.getView(), R.id.tv_setting_cache_clear);
        // The confirm dialog is found by tag in the tab's child manager; the cast fixes page's
        // type parameter so its view can be reached.
        View alert = ((android.app.DialogFragment) page(personal, "frag_personal_clear_cache")).getView();
        tap(alert, R.id.alert_dialog_btn_pos);
        // The size reads (0.00M) right after confirming, while the file's removal is waited for,
        // so the deletion may finish later than the label changes.
        assertEquals("(0.00M)", text(settings.getView(), R.id.tv_setting_cache_size));
        TestServer.waitFor(() -> !page.exists());
    }
}
