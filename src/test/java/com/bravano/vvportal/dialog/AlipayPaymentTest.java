package com.bravano.vvportal.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.alipay.AlipayHelper;
import com.bravano.vvportal.async.BookshelfWorker;
import com.bravano.vvportal.async.LoginWorker;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.model.AlipayOrder;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;

import stubserver.ApiServer;

/**
 * Orders and their confirmation, as member 1002 (owns nothing): what can be bought, a paid order
 * whose confirmation did not reach the server, an order string signed with a key that is not the
 * order's.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest {
    private static final int MEMBER = 1002;
    private ApiServer server;
    private BookStoreActivity store;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        store = AccountTestSupport.startStore();
        ApiClient.login(null, "reader@example.com", Md5Util.md5Hex("secret2"), new ResultListener() {
            @Override
            public void onSuccess() {
                throw new AssertionError("login request failed");
            }

            @Override
            public void onFailure(String answer) {
                LoginWorker.loginAsync(answer, "reader@example.com", "secret2");
            }
        });
        TestServer.waitFor(() -> MyApplication.instance.user != null && MyApplication.instance.user.id == MEMBER);
    }

    @After
    public void tearDown() {
        PayTask.setAnswerPaidForTest(false);
        server.stop();
    }

    /** Asks the server for an order as the pay dialog's buy button does; null when none was placed. */
    private AlipayOrder order(int id, int type) throws Exception {
        Object[] answer = new Object[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent.hasExtra("key_alipay_entity") ? intent.getSerializableExtra("key_alipay_entity") : "failed";
            }
        };
        IntentFilter filter = new IntentFilter("acton_alipay_alipay_success");
        filter.addAction("alipay_alipay_fail");
        BroadcastHelper.registerReceiver(receiver, filter);
        AlipayHelper.requestAlipayOrder("test_pay", id, type, store.getFragmentManager(), "frag_tag_pay_progress",
                "ebookhub", "b" + id, 1, "", 1, 0);
        TestServer.waitFor(() -> answer[0] != null);
        BroadcastHelper.unregisterReceiver(receiver);
        return answer[0] instanceof AlipayOrder ? (AlipayOrder) answer[0] : null;
    }

    /** Pays the order as the pay dialog's task does, in the store, and nothing after it. */
    private void pay(AlipayOrder order) {
        PayDialogFragment dialog = PayDialogFragment.newInstance(order.id, order.type, 1, 1, "ebookhub", "b" + order.id,
                order.name, "test_pay", "frag_tag_pay_progress", "", false);
        dialog.activity = store;
        new AlipayPayTask(dialog, order).run();
    }

    private String accessLog() throws Exception {
        File log = new File(server.logDir(), "access.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The member's orders paid with Alipay that the server has not confirmed yet. */
    private static int paidWaiting() {
        try {
            return PurchaseDbManager.getInstance().getAlipaySuccessList(MEMBER).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean bought(int id, int type) {
        try {
            return PurchaseDbManager.getInstance().checkPurchaseStatus(MEMBER, id, type, null) == 2;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void paidOrderLeftUnconfirmedIsRecordedAtTheNextPurchaseSync() throws Exception {
        AlipayOrder order = order(104, 1);
        // payed 1: placed for an item the member does not own
        assertEquals(1, order.status);
        assertEquals(18.5, order.price, 0);
        PayTask.setAnswerPaidForTest(true);
        // Alipay takes the money, then the app stops before it tells the server
        pay(order);
        assertEquals(1, paidWaiting());

        BookshelfWorker.loadShelfData("test_sync", null);
        TestServer.waitFor(() -> bought(104, 1) && paidWaiting() == 0);
        // bought now: a new order is refused as a duplicate (status 2)
        assertEquals(2, order(104, 1).status);
    }

    @Test
    public void orderSignedWithAnotherKeyIsNotRecorded() throws Exception {
        int logStart = accessLog().length();
        AlipayOrder order = order(105, 1);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        order.signKey = Base64.encodeToString(g.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        PayTask.setAnswerPaidForTest(true);
        pay(order);

        AlipayHelper.recordPurchase(null, order.orderNo, order.id, order.type, order.memberId);
        TestServer.waitFor(() -> {
            try {
                return accessLog().substring(logStart).contains("/alipaySuccess");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String log = accessLog().substring(logStart);
        assertTrue(log, log.matches("(?s).*/alipayNotify [^\\n]*-> status 4016\\n.*/alipaySuccess [^\\n]*-> status 4016\\n.*"));
        // the order stays paid and waiting, and the server still sells the book to the member
        assertEquals(1, paidWaiting());
        assertEquals(1, order(105, 1).status);
    }

    @Test
    public void onlyWhatIsForSaleIsOffered() throws Exception {
        // the server places orders for a paid book and a paid series, not for free ones
        assertNull(order(101, 1));
        assertNull(order(201, 2));
        assertEquals(15.0, order(203, 2).price, 0);

        // the pay dialog turns a free book away
        store.startPurchase(101, 1, 1, "Autumn River", 1, "b101", "ebookhub", "");
        TestServer.waitFor(() -> store.getString(R.string.sts_13030).equals(ShadowToast.getTextOfLatestToast()));
        store.getFragmentManager().executePendingTransactions();
        assertNull(store.getFragmentManager().findFragmentByTag("frag_tag_pay"));

        // and prices a paid series
        store.startPurchase(203, 2, -1, "Poems and Physics", 1, "s203", "ebookhub", "");
        PayDialogFragment[] pay = new PayDialogFragment[1];
        TestServer.waitFor(() -> (pay[0] = (PayDialogFragment) store.getFragmentManager().findFragmentByTag("frag_tag_pay")) != null
                && pay[0].getView() != null
                && "¥15.00".contentEquals(((TextView) pay[0].getView().findViewById(R.id.tv_pay_item_price)).getText()));
        assertNotNull(pay[0]);
    }
}
