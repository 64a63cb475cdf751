/*
 * Drives the QQ choice on the login dialog's first page against a Tencent stub, which signInAs
 * primes with an open id and a profile. A known open id logs straight in, and an unprimed stub
 * ends in the failure toast. An open id the server does not know goes to the phone-binding page
 * first, and the member is then created with the QQ profile's details. tearDown signs the stub out
 * before stopping the server so that no sign-in carries into the next test.
 */
package com.bravano.vvportal.dialog;

import static com.bravano.vvportal.dialog.AccountTestSupport.loginDialog;
import static com.bravano.vvportal.dialog.AccountTestSupport.openLogin;
import static com.bravano.vvportal.dialog.AccountTestSupport.page;
import static com.bravano.vvportal.dialog.AccountTestSupport.smsCode;
import static com.bravano.vvportal.dialog.AccountTestSupport.startStore;
import static com.bravano.vvportal.dialog.AccountTestSupport.tap;
import static com.bravano.vvportal.dialog.AccountTestSupport.text;
import static com.bravano.vvportal.dialog.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;

import android.app.Fragment;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.tencent.tauth.Tencent;
import com.zjupress.aHsBsV1.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private ApiServer server;
    private BookStoreActivity store;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        store = startStore();
    }

    @After
    public void tearDown() {
        Tencent.signOut();
        server.stop();
    }

    private static JSONObject profile(String nickname) throws Exception {
        // The fields the binding test checks afterwards: the nickname, plus gender and province
        // given as text. The picture URL is empty.
        return new JSONObject().put("nickname", nickname).put("gender", "Female").put("province", "Zhejiang")
                .put("figureurl_qq_2", "");
    }

    /** The login dialog's first page, then its QQ choice (the first one). */
    private Fragment tapQq() throws Exception {
        openLogin(store);
        Fragment main = page(store, "frag_tag_main_login");
        tap(main, R.id.btn_third_login_1);
        return main;
    }

    @Test
    public void qqMemberLogsIn() throws Exception {
        Tencent.signInAs("qq-openid-1003", profile("QQ Reader"));
        tapQq();

        TestServer.waitFor(() -> loginDialog(store) == null);
        assertEquals(1003, MyApplication.instance.user.id);
    }

    @Test
    public void cancelledQqSignInReportsTheFailure() throws Exception {
        // There is no signInAs here, so the stub's sign-in does not succeed.
        Fragment main = tapQq();

        TestServer.waitFor(() -> store.getString(R.string.sts_12009).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, MyApplication.instance.user.type);
        // The QQ button takes taps again after the failure.
        assertEquals(true, main.getView().findViewById(R.id.btn_third_login_1).isClickable());
    }

    @Test
    public void newQqUserBindsAPhoneFirst() throws Exception {
        Tencent.signInAs("qq-openid-new", profile("New Reader"));
        tapQq();

        Fragment bind = page(store, "frag_tag_register_one");
        // The same register-one page serves binding, with its button labelled sts_12012.
        assertEquals(store.getString(R.string.sts_12012), text(bind, R.id.btn_register_register));
        type(bind, R.id.et_register_account, "13900000005");
        tap(bind, R.id.tv_register_get_code);
        type(bind, R.id.et_register_code, smsCode(server, "13900000005"));
        tap(bind, R.id.btn_register_register);

        TestServer.waitFor(() -> loginDialog(store) == null);
        assertEquals("13900000005", MyApplication.instance.user.account);
        assertEquals("New Reader", MyApplication.instance.user.nickname);
        // The profile's text values come out as numbers: "Female" as gender 2 and "Zhejiang" as
        // province 11.
        assertEquals(2, MyApplication.instance.user.gender);
        assertEquals(11, MyApplication.instance.user.province);
    }
}
