/*
 * Opens the store's Discover tab against a fresh stub server, pushes the detail page of book 102
 * and waits until the page holds its loaded detail, so each test starts from a filled page. The
 * tests then read the page's views and fields, tap its buttons, or push a second page for a book
 * the server does not know.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDao;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

/** A book's page (getBookInfo) with its related books; adding it to the shelf; sharing it. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailFragmentTest {
    private ApiServer server;
    private DiscoverFragment discover;
    /**
     * The page of book 102 opened in setUp; the last test tells a newer page apart from this one.
     */
    private BookDetailFragment detail;

    @Before
    public void setUp() throws Exception {
        // Started before the store opens, so the requests the launcher, store and page make during
        // setUp reach it.
        server = TestServer.start();
        // openStore waits for the launcher to start the store and builds the store from that
        // intent; openDiscover taps the tab and waits until the tab's fragment has a view.
        discover = openDiscover(openStore());
        // A book of a list opens its page with its company and identifiers, as onDocument does.
        discover.pushCollectFragment(102, 1, "ebookhub", "b102");
        // waitTop searches the tab's child fragment managers, nested ones too, for the newest page
        // of this class that has a view and is not being removed.
        detail = waitTop(discover, BookDetailFragment.class);
        // The page appears before its data arrives, so reading its views any earlier could find
        // them empty.
        waitFor(() -> detail.bookDetail != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        // Throws if the id is missing from the page or its view is not a TextView.
        return ((TextView) detail.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheBookAndBooksOfItsCategory() throws Exception {
        assertEquals("The Glass Orchard", text(R.id.tv_book_detail_book_name));
        assertEquals("Ana Souza", text(R.id.tv_book_detail_author));
        // A paid book not bought offers to buy it.
        assertEquals(detail.getString(R.string.sts_13011), text(R.id.btn_book_detail_free));
        // Only visible tag views are collected, in layout order, so a hidden tag or a changed
        // order fails the check.
        assertEquals(Arrays.asList("novel", "family"), texts(detail.getView().findViewById(R.id.book_detail_flow_layout), R.id.book_detail_book_mark));

        // Related: up to six other open books of the same category.
        List<Integer> novels = inCategories(new java.util.HashSet<>(Arrays.asList(11)));
        // Removal by value; remove(102) would remove the element at index 102.
        novels.remove(Integer.valueOf(102));
        // subList fails if fewer than six books remain, and the related books must come in
        // books.json's order.
        assertEquals(novels.subList(0, 6), ids(detail.bookDetail.books));
        ViewPager pager = (ViewPager) detail.getView().findViewById(R.id.pager_book_detail);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void addToShelfPutsTheBookOnTheShelf() throws Exception {
        TextView add = (TextView) detail.getView().findViewById(R.id.btn_book_detail_add_collection);
        assertEquals(detail.getString(R.string.sts_11011), add.getText().toString());
        add.performClick();
        // The label changes only after asynchronous work, so the test polls instead of asserting
        // at once.
        waitFor(() -> detail.getString(R.string.sts_11025).equals(add.getText().toString()));
        assertFalse(add.isClickable());
        // Counted for book 102 with the same second argument, 1, that setUp passed to
        // pushCollectFragment.
        assertEquals(1, BookDao.getInstance().getShelfCount(102, 1, MyApplication.instance.user.id));
    }

    @Test
    public void shareOpensTheShareDialog() throws Exception {
        detail.getView().findViewById(R.id.btn_share_book_detail).performClick();
        // Ten rounds of idling the main looper let the dialog's fragment transaction run.
        settle();
        assertNotNull(detail.getFragmentManager().findFragmentByTag("frag_vvp_share"));
    }

    @Test
    public void theCoverOfAPageWhoseBookDidNotLoadDoesNothing() throws Exception {
        // The server knows no book 9999: its page gets no detail.
        discover.pushCollectFragment(9999, 1, "ebookhub", "b9999");
        BookDetailFragment[] missing = new BookDetailFragment[1];
        // Until the new page has a view, top still returns the first page, so the loop also
        // requires a page other than detail.
        waitFor(() -> (missing[0] = top(discover, BookDetailFragment.class)) != null && missing[0] != detail);
        // Lets the failed detail request and its callbacks finish before the tap.
        settle();
        // The tap must not throw while the page has no detail.
        missing[0].getView().findViewById(R.id.iv_book_detail_book).performClick();
        settle();
        assertNull(missing[0].bookDetail);
    }
}
