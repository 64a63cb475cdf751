/*
 * Opens the share dialog through DialogHelper and checks that, with WeChat and Weibo left
 * unconfigured, only the close button is visible. The dialog fragment is found by its tag and
 * polled until its dialog shows. Closing it must remove the fragment and leave the WeChat stub
 * with nothing sent.
 */
package com.bravano.vvportal.dialog;

import static com.bravano.vvportal.dialog.AccountTestSupport.startStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.async.DialogHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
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
    public void shareOffersOnlyTheConfiguredChannels() throws Exception {
        BookStoreActivity store = startStore();
        // The call must return true before the dialog is looked for; the cover URL, text, title
        // and numbers are sample values for book 101.
        assertTrue(DialogHelper.showShareDialog("http://api.ebookhub.example/files/covers/101.png", "A book about things",
                "Book One", store.getFragmentManager(), 101, 1, 0, 0L));
        ShareDialogFragment[] share = new ShareDialogFragment[1];
        // The fragment is attached asynchronously, so the tag lookup and the showing check are
        // polled together.
        TestServer.waitFor(() -> (share[0] = (ShareDialogFragment) store.getFragmentManager().findFragmentByTag("frag_vvp_share")) != null
                && share[0].getDialog() != null && share[0].getDialog().isShowing());
        Dialog dialog = share[0].getDialog();

        // WeChat and Weibo are not configured (their app ids are "-1"): only closing is offered.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_share_weixin_friend).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_share_weixin_group).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_share_weibo).getVisibility());
        Thread.sleep(600);
        dialog.findViewById(R.id.btn_share_dismiss).performClick();
        TestServer.waitFor(() -> store.getFragmentManager().findFragmentByTag("frag_vvp_share") == null);
        // No message reached the WeChat stub, since no share channel was offered and closing sends
        // nothing.
        assertTrue(WXAPIFactory.sent().isEmpty());
    }
}
