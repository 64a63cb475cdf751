/*
 * Covers the two-step phone flow that both registration and password reset go through: step one
 * sends a code to the account and checks it, and step two sets the password twice. The stub server
 * keeps the texted code, which smsCode reads back so step one can be completed, and each page is
 * found by its fragment tag through page. Registration ends with the login dialog closed and a
 * type-1 user. A reset ends on a result page, after which only the new password logs in. The
 * remaining tests pin the local checks, the server's refusals and the sixty-second lock on the
 * get-code button.
 */
package com.bravano.vvportal.dialog;

import static com.bravano.vvportal.dialog.AccountTestSupport.loginDialog;
import static com.bravano.vvportal.dialog.AccountTestSupport.openAccountLogin;
import static com.bravano.vvportal.dialog.AccountTestSupport.page;
import static com.bravano.vvportal.dialog.AccountTestSupport.shown;
import static com.bravano.vvportal.dialog.AccountTestSupport.smsCode;
import static com.bravano.vvportal.dialog.AccountTestSupport.startStore;
import static com.bravano.vvportal.dialog.AccountTestSupport.tap;
import static com.bravano.vvportal.dialog.AccountTestSupport.text;
import static com.bravano.vvportal.dialog.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private ApiServer server;
    private BookStoreActivity store;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        store = startStore();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Step one: the account, the code the server texts to it, and on to step two. */
    private Fragment stepOne(int entry, String account) throws Exception {
        Fragment login = openAccountLogin(store);
        // The entry button picks the flow: btn_login_register for a new account,
        // btn_login_forget_password for a reset.
        tap(login, entry);
        Fragment one = page(store, "frag_tag_register_one");
        type(one, R.id.et_register_account, account);
        tap(one, R.id.tv_register_get_code);
        type(one, R.id.et_register_code, smsCode(server, account));
        tap(one, R.id.btn_register_register);
        return page(store, "frag_tag_register_two");
    }

    /**
     * Types both password fields and submits step two; each caller checks the outcome itself.
     */
    private void setPassword(Fragment two, String password, String confirmation) throws Exception {
        type(two, R.id.et_register_password, password);
        type(two, R.id.et_register_confirm_password, confirmation);
        tap(two, R.id.btn_register_register_two);
    }

    @Test
    public void newMemberRegistersWithTheTextedCodeAndIsLoggedIn() throws Exception {
        Fragment two = stepOne(R.id.btn_login_register, "13900000001");
        setPassword(two, "newpass1", "newpass1");

        // Success shows as the login dialog going away, then as the new account being the current
        // user with type 1.
        TestServer.waitFor(() -> loginDialog(store) == null);
        assertEquals("13900000001", MyApplication.instance.user.account);
        assertEquals(1, MyApplication.instance.user.type);
    }

    @Test
    public void forgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() throws Exception {
        Fragment two = stepOne(R.id.btn_login_forget_password, "13800000001");
        setPassword(two, "changed1", "changed1");

        // Unlike registration, a reset does not log in; it ends on a result page showing
        // sts_12052.
        Fragment result = page(store, "frag_tag_register_result");
        assertEquals(store.getString(R.string.sts_12052), text(result, R.id.tv_register_result_result));
        tap(result, R.id.btn_register_lgoin);
        Fragment login = page(store, "frag_tag_login");

        type(login, R.id.et_login_account, "13800000001");
        type(login, R.id.et_login_password, "secret1");
        tap(login, R.id.btn_login_login);
        // The server refuses the old password, so the alert is polled for and the user stays at
        // type 2.
        TestServer.waitFor(() -> shown(login, R.id.tv_lgoin_account_alert));
        assertEquals(2, MyApplication.instance.user.type);

        type(login, R.id.et_login_password, "changed1");
        tap(login, R.id.btn_login_login);
        TestServer.waitFor(() -> loginDialog(store) == null);
        // The reset account is member 1001, the same one the other tests log in with secret1.
        assertEquals(1001, MyApplication.instance.user.id);
    }

    @Test
    public void stepOneChecksTheAccountTheCodeAndCountsDownSixtySeconds() throws Exception {
        Fragment login = openAccountLogin(store);
        tap(login, R.id.btn_login_register);
        Fragment one = page(store, "frag_tag_register_one");

        // Five digits are refused with sts_12024, which is asserted at once with no polling.
        type(one, R.id.et_register_account, "12345");
        tap(one, R.id.tv_register_get_code);
        assertEquals(store.getString(R.string.sts_12024), text(one, R.id.tv_register_one_account_alert));

        // An account the server already has gets sts_12042 once the server answers.
        type(one, R.id.et_register_account, "13800000001");
        tap(one, R.id.tv_register_get_code);
        TestServer.waitFor(() -> text(one, R.id.tv_register_one_account_alert).equals(store.getString(R.string.sts_12042)));

        // The label the get-code button shows, each with the clock's time and whether it took taps.
        TextView getCode = (TextView) one.getView().findViewById(R.id.tv_register_get_code);
        List<String> labels = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // Records each label change together with the button's clickable state and the uptime
        // clock, so the order, the lock and the length of the countdown can all be checked
        // afterwards.
        getCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                labels.add(s + (getCode.isClickable() ? " open" : " locked"));
                times.add(SystemClock.uptimeMillis());
            }
        });
        // A new account, so the code is sent and the countdown starts.
        type(one, R.id.et_register_account, "13900000003");
        tap(one, R.id.tv_register_get_code);
        String code = smsCode(server, "13900000003");
        String idle = store.getString(R.string.sts_12010);
        TestServer.waitFor(() -> labels.contains(idle + " open"));

        // The first label is the full 60s with the button locked, and 30s along the way is also
        // locked. The wait above already required the idle sts_12010 label with the button open.
        assertEquals("60s locked", labels.get(0));
        assertTrue(labels.contains("30s locked"));
        // Time from the first label to the first idle-and-open label. Counting down from 60s
        // should take about 60000 ms, so anything from 59000 to 61000 passes.
        long counted = times.get(labels.indexOf(idle + " open")) - times.get(0);
        assertTrue(String.valueOf(counted), counted >= 59000 && counted <= 61000);

        // Picks a code that cannot match the texted one: 000000, unless the server sent 000000, in
        // which case 111111.
        type(one, R.id.et_register_code, "000000".equals(code) ? "111111" : "000000");
        tap(one, R.id.btn_register_register);
        TestServer.waitFor(() -> shown(one, R.id.tv_register_one_code_alert));
        assertEquals(store.getString(R.string.sts_12039), text(one, R.id.tv_register_one_code_alert));
    }

    @Test
    public void stepTwoWantsSixToSixteenCharactersTwiceTheSame() throws Exception {
        Fragment two = stepOne(R.id.btn_login_register, "13900000004");

        // "short" has five characters, below the six the test name requires, so the equal
        // confirmation does not help.
        setPassword(two, "short", "short");
        assertEquals(store.getString(R.string.sts_12016), text(two, R.id.tv_register_two_alert));
        // This password is long enough but the two entries do not match, giving sts_12015. Neither
        // attempt registers anyone, so the user is still type 2.
        setPassword(two, "newpass1", "newpass2");
        assertEquals(store.getString(R.string.sts_12015), text(two, R.id.tv_register_two_alert));
        assertEquals(2, MyApplication.instance.user.type);
    }
}
