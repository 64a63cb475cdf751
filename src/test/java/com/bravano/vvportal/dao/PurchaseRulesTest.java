/*
 * Tests PurchaseDbManager.checkPurchaseStatus, which gives 2 for a bought item and 1 otherwise.
 * The first test saves rows directly for member 1004, with expiry times in seconds relative to
 * now. The second test runs the real sync, BookshelfWorker.loadShelfData against the server
 * replacement, after a login, and waits for the synced rows before it checks them.
 */
package com.bravano.vvportal.dao;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.async.BookshelfWorker;
import com.bravano.vvportal.fragment.ShelfTestSupport;
import com.bravano.vvportal.model.PurchaseRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ApiServer;

/** What counts as bought: a purchase holds until its expiry (device clock) and only for the app's company. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    /**
     * Only the book id, the buying company and the expiry vary between rows; the expiry is in
     * epoch seconds.
     */
    private static PurchaseRecord bought(int bookId, int buyCompanyId, long expirationTime) {
        return new PurchaseRecord(bookId, "b" + bookId, 1, "ebookhub", buyCompanyId, 1, 1700000000L, "", "", "", "",
                0.0, 0, 0, 0, expirationTime, null);
    }

    @Test
    public void expiryIsCheckedAgainstTheDeviceClockAndForTheAppCompany() throws Exception {
        MyApplication.instance.appInfo.companyId = 1;
        // In seconds, to match expirationTime: book 101 expires an hour from now, book 102 expired
        // a second ago, and book 103 was bought under company 2.
        long now = System.currentTimeMillis() / 1000L;
        PurchaseDbManager.getInstance().savePurchaseItems(new ArrayList<>(Arrays.asList(
                bought(101, 1, now + 3600), bought(102, 1, now - 1), bought(103, 2, now + 3600))), 1004);

        assertEquals(2, PurchaseDbManager.getInstance().checkPurchaseStatus(1004, 101, 1, null));
        assertEquals(1, PurchaseDbManager.getInstance().checkPurchaseStatus(1004, 102, 1, null));
        assertEquals(1, PurchaseDbManager.getInstance().checkPurchaseStatus(1004, 103, 1, null));
        // Member 1005 has no rows, so book 101 reads as not bought for that member.
        assertEquals(1, PurchaseDbManager.getInstance().checkPurchaseStatus(1005, 101, 1, null));
    }

    @Test
    public void serverPurchasesSyncedAsTheRulesSay() throws Exception {
        ApiServer server = TestServer.start();
        try {
            // The store is opened and a member logged in before the sync; the checks then read
            // member 1004's rows.
            ShelfTestSupport.startStore();
            ShelfTestSupport.login();
            BookshelfWorker.loadShelfData("test_purchases", null);
            PurchaseDbManager purchases = PurchaseDbManager.getInstance();
            // The condition waits for both kinds of synced rows: series 202 (type 2) bought, and
            // book 104 listed among the books of paid series. checkPurchaseStatus throws a checked
            // exception, so the lambda turns it into an AssertionError.
            TestServer.waitFor(() -> {
                try {
                    return purchases.checkPurchaseStatus(1004, 202, 2, null) == 2
                            && purchases.getPayedSeriesBookIds().contains("104");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // Passed as the last argument, so that book 104 counts as bought through its series.
            String seriesBooks = purchases.getPayedSeriesBookIds();
            // a book of the bought series counts as bought; an expired purchase and one made
            // under another company do not
            assertEquals(2, purchases.checkPurchaseStatus(1004, 104, 1, seriesBooks));
            assertEquals(1, purchases.checkPurchaseStatus(1004, 102, 1, seriesBooks));
            assertEquals(1, purchases.checkPurchaseStatus(1004, 103, 1, seriesBooks));
        } finally {
            server.stop();
        }
    }
}
