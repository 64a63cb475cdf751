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
import android.os.Looper;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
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
    public void memberLogsInAndThePersonalTabShowsIt() throws Exception {
        BookStoreActivity store = startStore();
        int guest = MyApplication.instance.user.id;

        logIn(store, openAccountLogin(store), "13800000001", "secret1");

        assertEquals(1001, MyApplication.instance.user.id);
        assertTrue(guest != 1001);
        TextView account = (TextView) store.findViewById(R.id.tv_personal_account);
        TestServer.waitFor(() -> account.getText().toString().equals("13800000001"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        BookStoreActivity store = startStore();
        Fragment login = openAccountLogin(store);
        String message = store.getString(R.string.sts_12025);

        type(login, R.id.et_login_account, "13800000001");
        tap(login, R.id.btn_login_login);
        assertTrue(shown(login, R.id.tv_lgoin_account_alert));
        assertEquals(message, text(login, R.id.tv_lgoin_account_alert));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shown(login, R.id.tv_lgoin_account_alert));

        type(login, R.id.et_login_password, "wrong-password");
        tap(login, R.id.btn_login_login);
        TestServer.waitFor(() -> shown(login, R.id.tv_lgoin_account_alert));
        assertEquals(message, text(login, R.id.tv_lgoin_account_alert));
        assertEquals(2, MyApplication.instance.user.type);
    }
}
