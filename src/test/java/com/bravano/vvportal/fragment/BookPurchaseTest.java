/*
 * Logs in as a member, opens Discover, pushes the detail page of book 104 and waits for its
 * detail. payFromDetail taps the page's buy button, waits for the pay dialog to show the price,
 * then taps the dialog's member buy button. Before that call each test sets how PayTask answers:
 * the default gives a cancel, and setAnswerPaidForTest(true) gives a paid result. The tests then
 * check the purchase records kept by PurchaseDbManager, the server's access log, the page's button
 * and the open fragments, and the paid test also checks the personal purchases list.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.CatalogueTestSupport.openDiscover;
import static com.bravano.vvportal.fragment.CatalogueTestSupport.waitFor;
import static com.bravano.vvportal.fragment.CatalogueTestSupport.waitTop;
import static com.bravano.vvportal.fragment.PersonalTestSupport.accessLog;
import static com.bravano.vvportal.fragment.PersonalTestSupport.call;
import static com.bravano.vvportal.fragment.PersonalTestSupport.openPersonal;
import static com.bravano.vvportal.fragment.PersonalTestSupport.page;
import static com.bravano.vvportal.fragment.PersonalTestSupport.settle;
import static com.bravano.vvportal.fragment.PersonalTestSupport.storeAsMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.dialog.PayDialogFragment;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Buying a book from its detail page with Alipay, as member 1002 who owns nothing. */
@RunWith(RobolectricTestRunner.class)
public class BookPurchaseTest {
    private ApiServer server;
    private BookStoreActivity store;
    private BookDetailFragment detail;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        store = storeAsMember("reader@example.com", "secret2");
        DiscoverFragment discover = openDiscover(store);
        discover.pushCollectFragment(104, 1, "ebookhub", "b104");
        detail = waitTop(discover, BookDetailFragment.class);
        waitFor(() -> detail.bookDetail != null);
    }

    @After
    public void tearDown() {
        // Reset so that a paid answer set by one test does not carry into the next.
        PayTask.setAnswerPaidForTest(false);
        server.stop();
    }

    private String buyButton() {
        return ((TextView) detail.getView().findViewById(R.id.btn_book_detail_free)).getText().toString();
    }

    /** Taps the page's buy button, waits for the pay dialog's price, then taps its buy button. */
    private void payFromDetail() throws Exception {
        // Precondition: the book is not bought yet, so the button offers to buy it.
        assertEquals(detail.getString(R.string.sts_13011), buyButton());
        // A real-time pause of just over a second; the main looper is not idled during it.
        Thread.sleep(1100);
        detail.getView().findViewById(R.id.btn_book_detail_free).performClick();
        PayDialogFragment[] pay = new PayDialogFragment[1];
        // The dialog is found by tag on the activity's fragment manager and counts as ready only
        // once its view shows the price of book 104.
        waitFor(() -> (pay[0] = (PayDialogFragment) store.getFragmentManager().findFragmentByTag("frag_tag_pay")) != null
                && pay[0].getView() != null
                && "¥18.50".contentEquals(((TextView) pay[0].getView().findViewById(R.id.tv_pay_item_price)).getText()));
        Thread.sleep(1100);
        pay[0].getView().findViewById(R.id.tv_pay_login_member_buy).performClick();
    }

    @Test
    public void cancelledPaymentLeavesTheBookLocked() throws Exception {
        payFromDetail();
        // The cancel shows this toast, which is the test's signal that the payment flow has ended.
        waitFor(() -> store.getString(R.string.sts_13035).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // the order is dropped, nothing was confirmed to the server and the book still sells
        assertEquals(0, PurchaseDbManager.getInstance().getAlipaySuccessList(1002).size());
        assertFalse(accessLog(server).contains("alipaySuccess"));
        // Status 1 here for member 1002 and book 104; the paid test waits for this same call to
        // give 2.
        assertEquals(1, PurchaseDbManager.getInstance().checkPurchaseStatus(1002, 104, 1, null));
        assertEquals(detail.getString(R.string.sts_13011), buyButton());
        // No payment progress dialog is left open after the cancel.
        assertNull(store.getFragmentManager().findFragmentByTag("frag_tag_pay_progress"));
    }

    @Test
    public void paidPaymentUnlocksTheBookAndListsItInPurchases() throws Exception {
        // Set before the taps so that the pay task started by the dialog answers paid.
        PayTask.setAnswerPaidForTest(true);
        payFromDetail();
        // the server recorded it: the page reads it back as bought, and the purchases hold it
        waitFor(() -> call(() -> PurchaseDbManager.getInstance().checkPurchaseStatus(1002, 104, 1, null)) == 2);
        // The page's category flag becomes 2 and its button stops offering to buy.
        waitFor(() -> detail.bookDetail.category.flag == 2 && !detail.getString(R.string.sts_13011).equals(buyButton()));
        // The success list read for member 1002 is empty after the paid flow, as after the cancel.
        assertEquals(0, PurchaseDbManager.getInstance().getAlipaySuccessList(1002).size());
        assertNull(store.getFragmentManager().findFragmentByTag("frag_tag_pay"));

        PersonalFragment personal = openPersonal(store);
        PersonalTestSupport.tap(personal.getView(), R.id.btn_personal_purchase);
        PersonalPurchaseFragment purchases = page(personal, "frag_personal_purchase");
        RecyclerView rv = PersonalTestSupport.list(purchases.getView(), R.id.ptr_purchase);
        // The purchases page fills asynchronously: one row, of view type 1.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.getAdapter().getItemViewType(0) == 1);
        // The row names book 104, the book that was bought.
        assertEquals("Light and Matter", PersonalTestSupport.text(PersonalTestSupport.holder(rv, 0).itemView, R.id.tv_purchase_book_name));
    }
}
