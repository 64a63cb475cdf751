/*
 * Checks what happens when one account is used both from the app and from a second client,
 * OtherDevice, against the same stub server. A login that finds the account busy elsewhere is
 * offered a release of the other device. When the other device releases the app's session, the
 * app's next request is refused: the app drops back to the guest and opens the forced login page
 * with a been-kicked alert. The alert helper polls the fragment manager until a dialog fragment
 * with the given tag is attached and its dialog is showing.
 */
package com.bravano.vvportal.dialog;

import static com.bravano.vvportal.dialog.AccountTestSupport.logIn;
import static com.bravano.vvportal.dialog.AccountTestSupport.loginDialog;
import static com.bravano.vvportal.dialog.AccountTestSupport.openAccountLogin;
import static com.bravano.vvportal.dialog.AccountTestSupport.page;
import static com.bravano.vvportal.dialog.AccountTestSupport.startStore;
import static com.bravano.vvportal.dialog.AccountTestSupport.tap;
import static com.bravano.vvportal.dialog.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.KeyEvent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.dialog.AccountTestSupport.OtherDevice;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DialogFragment alert(BookStoreActivity store, String tag) throws InterruptedException {
        // A one-element array lets the lambda hand the found fragment back.
        DialogFragment[] alert = new DialogFragment[1];
        TestServer.waitFor(() -> (alert[0] = (DialogFragment) store.getFragmentManager().findFragmentByTag(tag)) != null
                && alert[0].getDialog() != null && alert[0].getDialog().isShowing());
        return alert[0];
    }

    @Test
    public void accountLoggedInElsewhereIsOfferedToReleaseTheOtherDevice() throws Exception {
        OtherDevice phone = new OtherDevice();
        // Status 1 means the other device holds the session before the app tries to log in.
        assertEquals(1, phone.login("13800000001", "secret1").getInt("status"));
        BookStoreActivity store = startStore();
        Fragment login = openAccountLogin(store);
        type(login, R.id.et_login_account, "13800000001");
        type(login, R.id.et_login_password, "secret1");
        tap(login, R.id.btn_login_login);

        DialogFragment offer = alert(store, HostLoginCallback.TAG_KICK_MEMBER);
        // Until the offer is accepted, the app is still the guest.
        assertEquals(2, MyApplication.instance.user.type);
        Thread.sleep(600);
        offer.getDialog().findViewById(R.id.alert_dialog_btn_pos).performClick();

        TestServer.waitFor(() -> loginDialog(store) == null);
        assertEquals(1001, MyApplication.instance.user.id);
        // After the release, the other device's own request gets status 1215.
        assertEquals(1215, phone.getUserInfo(1001).getInt("status"));
    }

    @Test
    public void kickedSessionFallsBackToTheGuestAndShowsTheForcedLogin() throws Exception {
        BookStoreActivity store = startStore();
        logIn(store, openAccountLogin(store), "13800000001", "secret1");
        OtherDevice phone = new OtherDevice();
        // Now the app holds the session, so the phone is answered 1216 and then releases the app's
        // device.
        assertEquals(1216, phone.login("13800000001", "secret1").getInt("status"));
        assertEquals(1, phone.releaseDevice("13800000001", "secret1").getInt("status"));

        // The app's next request with its session (the Personal tab's member info) is refused.
        store.findViewById(R.id.tv_tab_bookshelf).performClick();
        store.findViewById(R.id.tv_tab_personal).performClick();

        // Both the forced-login page and the been-kicked alert must appear, and the user is back
        // to type 2.
        page(store, "frag_tag_force_login");
        alert(store, HostLoginCallback.TAG_BEEN_KICK);
        assertEquals(2, MyApplication.instance.user.type);

        // Guests may use this app, so back on the forced login closes it and the guest goes on.
        loginDialog(store).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestServer.waitFor(() -> loginDialog(store) == null);
    }

    @Test
    public void twoRefusedAnswersInARowOpenOneForcedLogin() throws Exception {
        BookStoreActivity store = startStore();
        logIn(store, openAccountLogin(store), "13800000001", "secret1");
        // Each answer that finds the session ended sends the kick, and two can arrive together.
        BroadcastHelper.sendKickOut();
        BroadcastHelper.sendKickOut();

        // Two kicks are sent in a row. A single back press then leaving no login dialog shows that
        // no second dialog was stacked.
        page(store, "frag_tag_force_login");
        loginDialog(store).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestServer.waitFor(() -> loginDialog(store) == null);
    }
}
