/*
 * Changes a logged-in member's password through the Personal tab's edit-info screen and checks
 * each refusal before the change goes through. The helpers look views up on the whole activity
 * rather than on one fragment. view polls until an id is found and shown, click waits for that and
 * pauses before clicking, and submit fills the three password fields and commits. A second client,
 * OtherDevice, then logs in against the same stub server to show which password the server now
 * accepts.
 */
package com.bravano.vvportal.dialog;

import static com.bravano.vvportal.dialog.AccountTestSupport.logIn;
import static com.bravano.vvportal.dialog.AccountTestSupport.openAccountLogin;
import static com.bravano.vvportal.dialog.AccountTestSupport.startStore;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.dialog.AccountTestSupport.OtherDevice;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordDialogTest {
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

    private View view(int id) throws InterruptedException {
        // A one-element array carries the found view out of the lambda, which can only capture
        // effectively final locals.
        View[] v = new View[1];
        TestServer.waitFor(() -> (v[0] = store.findViewById(id)) != null && v[0].isShown());
        return v[0];
    }

    private void click(int id) throws InterruptedException {
        View v = view(id);
        Thread.sleep(600);
        v.performClick();
    }

    private void submit(String old, String password, String confirmation) throws InterruptedException {
        ((EditText) view(R.id.et_modify_old_password)).setText(old);
        ((EditText) view(R.id.et_modify_password_password)).setText(password);
        ((EditText) view(R.id.et_modify_password_confirm_password)).setText(confirmation);
        click(R.id.btn_modify_password_commit);
    }

    private String alert(int id) {
        TextView text = (TextView) store.findViewById(id);
        // A hidden alert reads as the empty string, so a comparison with an expected message
        // matches only while the alert is shown.
        return text.isShown() ? text.getText().toString() : "";
    }

    @Test
    public void memberChangesThePasswordAndTheChecksHold() throws Exception {
        logIn(store, openAccountLogin(store), "13800000001", "secret1");
        click(R.id.btn_personal_edit_info);
        click(R.id.rl_edit_info_modify_password);

        // A new password equal to the old one is refused with sts_12035 on the new-password alert.
        submit("secret1", "secret1", "secret1");
        assertEquals(store.getString(R.string.sts_12035), alert(R.id.tv_new_alert));
        // A correct old password with a differing confirmation gets sts_12015 on the same alert.
        // The four seconds on the looper clock that follow let that alert hide before the next
        // attempt.
        submit("secret1", "newpass1", "newpass2");
        assertEquals(store.getString(R.string.sts_12015), alert(R.id.tv_new_alert));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // A wrong old password is caught by the server, so its sts_12016 on the old-password alert
        // is polled for.
        submit("wrongpass", "newpass1", "newpass1");
        TestServer.waitFor(() -> store.getString(R.string.sts_12016).equals(alert(R.id.tv_mod_alert)));

        submit("secret1", "newpass1", "newpass1");
        TestServer.waitFor(() -> store.getString(R.string.sts_12052).equals(ShadowToast.getTextOfLatestToast()));
        OtherDevice phone = new OtherDevice();
        // The old password now gets status 1110, not the 1216 that the new password gets below.
        assertEquals(1110, phone.login("13800000001", "secret1").getInt("status"));
        // The new password is right; the session stays with the app, so the other device is offered a release.
        assertEquals(1216, phone.login("13800000001", "newpass1").getInt("status"));
    }
}
