/*
 * Drives the store's Discover page against the stub ApiServer. setUp opens Discover, waits for its
 * two categories and taps the first picture, so each test starts inside the CategoryFragment for
 * Literature. The tests check the cover requests in the server's access log, paging of 20 books at
 * a time as the list is dragged to its end, paging stopping after an empty page, and a child
 * category restarting the list. The server is started before each test and stopped after it.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.ApiServer;

/** Discover's categories (getCategory) and a category's paged books (getCategoryBook). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private ApiServer server;
    private CategoryFragment category;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        DiscoverFragment discover = openDiscover(openStore());
        // The pull-to-refresh wrapper holds the RecyclerView; view type -1 at row 0 is the
        // placeholder row, so the wait ends only once real category rows are there.
        RecyclerView list = (RecyclerView) ((PullRefreshRecyclerView) discover.getView().findViewById(R.id.ptr_discover)).getRefreshView();
        // Archive has no open book, so only Literature and Science are listed.
        waitFor(() -> list.getAdapter().getItemViewType(0) != -1 && list.getAdapter().getItemCount() == 2);
        // The server's display_style 2 shows the categories as pictures; a tap opens the category.
        row(list, 0).findViewById(R.id.iv_category_img).performClick();
        category = waitTop(discover, CategoryFragment.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The ids of the books the category adapter holds now, in adapter order.
     */
    private List<Integer> shown() {
        return ids(category.bookAdapter.getItems());
    }

    @Test
    public void eachCategoryPictureIsItsOwnCoverFromTheServer() throws Exception {
        // <image host>/<image dir>/<category id>/<the server's category_cover>, for Literature and Science
        waitFor(() -> {
            // Reading the access log can throw a checked exception, which the waitFor condition
            // cannot, so it is rethrown unchecked and fails the wait.
            try {
                String log = PersonalTestSupport.accessLog(server);
                return log.contains("/files/images/category/1/cover.png 200") && log.contains("/files/images/category/2/cover.png 200");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void categoryPagesContinueAsTheListScrolls() throws Exception {
        // Literature's books include those of its children 11 and 12, and there must be more than
        // one page of 20 for the scroll to matter.
        List<Integer> literature = inCategories(new HashSet<>(Arrays.asList(1, 11, 12)));
        assertTrue(literature.size() > 20);
        waitFor(() -> shown().size() == 20);
        assertEquals(literature.subList(0, 20), shown());

        dragToEnd(category.bookList);
        waitFor(() -> shown().size() == literature.size());
        assertEquals(literature, shown());
    }

    @Test
    public void anEmptyPageEndsPaging() throws Exception {
        waitFor(() -> shown().size() == 20);
        dragToEnd(category.bookList);
        // The first drag fetches page 2; the second gets an empty page, which sets noMoreData and
        // leaves morePage at 3.
        waitFor(() -> category.morePage == 2 && !category.loadingMore);
        dragToEnd(category.bookList);
        waitFor(() -> category.noMoreData && !category.loadingMore);
        assertEquals(3, category.morePage);

        // Once noMoreData is set, a further drag must fetch nothing: morePage stays 3 and no load
        // is left running.
        dragToEnd(category.bookList);
        settle();
        assertEquals(3, category.morePage);
        assertTrue(!category.loadingMore);
    }

    @Test
    public void choosingAChildCategoryStartsAgainWithItsBooks() throws Exception {
        waitFor(() -> shown().size() == 20);
        RecyclerView children = (RecyclerView) category.getView().findViewById(R.id.rv_category_child);
        // Entry 0 is the whole category; Poetry (12) is the second child.
        assertEquals(3, children.getAdapter().getItemCount());
        // Row 2 is Poetry; choosing it must replace the list with Poetry's books alone and start
        // paging again from page 1.
        row(children, 2).performClick();
        List<Integer> poetry = inCategories(new HashSet<>(Arrays.asList(12)));
        waitFor(() -> shown().equals(poetry));
        assertEquals(1, category.morePage);
    }
}
