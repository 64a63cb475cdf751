package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.TestServer;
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

/** The "more" list: a channel's series (getSeriesBook) or one category alone (getCategoryBook). */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private ApiServer server;
    private DiscoverFragment discover;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        discover = openDiscover(openStore());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void channelMoreListsTheSeriesBooks() throws Exception {
        // A channel's "more" asks for the books of its series (type 0), as the slider holder does.
        discover.onItemInfo(202, "s202", 0, "Science Shelf");
        MoreFragment more = waitTop(discover, MoreFragment.class);
        waitFor(() -> more.adapter.getItemCount() == 2);
        assertEquals(Arrays.asList(104, 105), ids(more.adapter.getBooks()));
        assertEquals(Arrays.asList("Light and Matter", "Cells at Work"), rowTexts(more.recyclerView, R.id.tv_more_book_name));
    }

    @Test
    public void detailCategoryListsThatCategoryAlone() throws Exception {
        // On a book's page a tap on its category lists the books of that category only (type 1).
        discover.pushCollectFragment(101, 1, "ebookhub", "b101");
        BookDetailFragment detail = waitTop(discover, BookDetailFragment.class);
        waitFor(() -> detail.bookDetail != null);
        detail.getView().findViewById(R.id.tv_book_detail_book_category).performClick();
        MoreFragment more = waitTop(discover, MoreFragment.class);
        List<Integer> novels = inCategories(new HashSet<>(Arrays.asList(11)));
        waitFor(() -> more.adapter.getItemCount() == 20);
        assertEquals(novels.subList(0, 20), ids(more.adapter.getBooks()));
    }
}
