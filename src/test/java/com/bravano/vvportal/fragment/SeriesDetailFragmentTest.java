/*
 * Before each test, opens the Discover screen against a stub server, pushes the page of series 203
 * and waits for its detail object and three list rows. Row 0 carries the series intro and the
 * add-to-shelf label, and rows 1 and 2 carry its books 103 and 104. The tests check the shown
 * books and intro, check that adding to the shelf switches the label and stores one shelf entry,
 * and check that tapping the last row opens book 104's detail page.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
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

import stubserver.ApiServer;

/** A series' page (getSeriesInfo): its books, adding it to the shelf, opening one of its books. */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailFragmentTest {
    private ApiServer server;
    private DiscoverFragment discover;
    private SeriesDetailFragment series;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        discover = openDiscover(openStore());
        // A channel's series opens its page with its identifier and name, as onPlayStop does.
        discover.pushPayFragment(203, "s203", "Poems and Physics");
        series = waitTop(discover, SeriesDetailFragment.class);
        list = (RecyclerView) series.getView().findViewById(R.id.rv_series_detail);
        // Three rows means the intro row plus one row per book of the two in the data.
        waitFor(() -> series.detailObj != null && list.getAdapter().getItemCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageShowsTheSeriesAndItsBooks() throws Exception {
        assertEquals(Arrays.asList(103, 104), ids(series.detailObj.series.mBooks));
        assertEquals(Arrays.asList("Short Poems of the Lake", "Light and Matter"), rowTexts(list, R.id.tv_more_book_name));
        TextView intro = (TextView) row(list, 0).findViewById(R.id.series_detail_series_intro);
        assertEquals("A sold set: one book of poems, one of physics.", intro.getText().toString());
    }

    @Test
    public void addToShelfPutsTheSeriesOnTheShelf() throws Exception {
        TextView add = (TextView) row(list, 0).findViewById(R.id.tv_series_add_col);
        // Before the tap the label reads sts_11011.
        assertEquals(series.getString(R.string.sts_11011), add.getText().toString());
        add.performClick();
        // The holder at position 0 is looked up anew on every poll, because the row may be bound
        // again after the add. The wait ends when it reads sts_11025.
        waitFor(() -> series.getString(R.string.sts_11025).equals(
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_series_add_col)).getText().toString()));
        // Type 2 marks a series on the shelf, and exactly one entry for series 203 and the current
        // member must exist.
        assertEquals(1, BookDao.getInstance().getShelfCount(203, 2, MyApplication.instance.user.id));
    }

    @Test
    public void aBookOfTheSeriesOpensItsPage() throws Exception {
        Thread.sleep(MyApplication.instance.clickInterval); // a tap this soon after the last one (even a previous test's) is dropped
        // Row 2 is book 104, the second book, because row 0 holds the intro.
        row(list, 2).performClick();
        BookDetailFragment detail = waitTop(discover, BookDetailFragment.class);
        waitFor(() -> detail.bookDetail != null);
        assertEquals(104, detail.bookDetail.category.id);
        assertEquals("Light and Matter", ((TextView) detail.getView().findViewById(R.id.tv_book_detail_book_name)).getText().toString());
    }
}
