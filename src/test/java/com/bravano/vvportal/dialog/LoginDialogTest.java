/*
 * Drives the book store's account login under Robolectric against a stub API server that is
 * started before each test and stopped after it. Each test opens the store and reaches the login
 * page through the shared account helpers. It then checks the result on the shared MyApplication
 * user, on the visible alert text or, for a bought book, on the reader opened after the login.
 * Server answers arrive asynchronously, so results that depend on them are polled with waitFor
 * rather than asserted at once.
 */
package com.bravano.vvportal.dialog;

import static com.bravano.vvportal.dialog.AccountTestSupport.logIn;
import static com.bravano.vvportal.dialog.AccountTestSupport.openAccountLogin;
import static com.bravano.vvportal.dialog.AccountTestSupport.shown;
import static com.bravano.vvportal.dialog.AccountTestSupport.startStore;
import static com.bravano.vvportal.dialog.AccountTestSupport.tap;
import static com.bravano.vvportal.dialog.AccountTestSupport.text;
import static com.bravano.vvportal.dialog.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.fragment.BookDetailFragment;
import com.bravano.vvportal.fragment.CatalogueTestSupport;
import com.bravano.vvportal.fragment.DiscoverFragment;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.BookActivityTest;
import com.bravano.vvportal.viewer.activity.ViewerLoadingActivity;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Started here and stopped in tearDown, so every test talks to a freshly started server.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void memberLogsInAndThePersonalTabShowsIt() throws Exception {
        BookStoreActivity store = startStore();
        // The guest's id is read before logging in. The check below that it differs from 1001 is
        // what lets the id change prove the login took effect.
        int guest = MyApplication.instance.user.id;

        logIn(store, openAccountLogin(store), "13800000001", "secret1");

        assertEquals(1001, MyApplication.instance.user.id);
        assertTrue(guest != 1001);
        TextView account = (TextView) store.findViewById(R.id.tv_personal_account);
        // The account label is filled in only after the store reacts to the login, so it is polled
        // rather than read once.
        TestServer.waitFor(() -> account.getText().toString().equals("13800000001"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        BookStoreActivity store = startStore();
        Fragment login = openAccountLogin(store);
        // The same sts_12025 text is expected for the refused empty password and for the server's
        // refusal of the wrong one.
        String message = store.getString(R.string.sts_12025);

        type(login, R.id.et_login_account, "13800000001");
        // Only the account is filled in, and the alert is asserted straight after the tap with no
        // polling.
        tap(login, R.id.btn_login_login);
        assertTrue(shown(login, R.id.tv_lgoin_account_alert));
        assertEquals(message, text(login, R.id.tv_lgoin_account_alert));

        // Advancing the main looper's clock by four seconds lets the alert hide. It must be gone
        // here so the later shown check cannot pass on this old alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shown(login, R.id.tv_lgoin_account_alert));

        type(login, R.id.et_login_password, "wrong-password");
        tap(login, R.id.btn_login_login);
        // This refusal comes back from the server, so the alert is polled for.
        TestServer.waitFor(() -> shown(login, R.id.tv_lgoin_account_alert));
        assertEquals(message, text(login, R.id.tv_lgoin_account_alert));
        // A refused login leaves the user type at 2, the value the tests read while no member is
        // logged in.
        assertEquals(2, MyApplication.instance.user.type);
    }

    @Test
    public void aBookBoughtOpensWholeRightAfterTheLogin() throws Exception {
        BookStoreActivity store = startStore();
        logIn(store, openAccountLogin(store), "13800000001", "secret1");

        // Discover, the bought book's page (the Bookshelf tab never opened), Read
        DiscoverFragment discover = CatalogueTestSupport.openDiscover(store);
        discover.pushCollectFragment(ViewerTestSupport.BOUGHT_PDF, 1, "ebookhub", "b107");
        BookDetailFragment detail = CatalogueTestSupport.waitTop(discover, BookDetailFragment.class);
        TextView read = (TextView) detail.getView().findViewById(R.id.btn_book_detail_free);
        // Waits until the Read button is visible and labelled, and its label is no longer
        // sts_13011, so the click is not made on that earlier label.
        CatalogueTestSupport.waitFor(() -> read.isShown() && read.length() > 0 && !store.getString(R.string.sts_13011).contentEquals(read.getText()));
        // A real-time pause before the click, like the pauses the other tests in this package make
        // before performClick.
        Thread.sleep(1100);
        read.performClick();
        // Read starts the loading activity. Its intent is taken from the shadow and used to build
        // that activity, and openReader then yields the reader from it.
        Intent loading = shadowOf(store).getNextStartedActivity();
        BookActivity reader = BookActivityTest.openReader(Robolectric.buildActivity(ViewerLoadingActivity.class, loading).setup()).get();
        // Whole access means the book is not a trial and its readable page count equals its page
        // count.
        assertFalse(reader.bookState.isTrial);
        assertEquals(reader.bookState.pageCount, reader.bookState.readablePageCount);
    }
}
