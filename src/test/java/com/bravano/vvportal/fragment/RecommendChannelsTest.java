/*
 * Checks the Recommend tab's list and its pull-to-refresh behaviour against the stub server's JSON
 * data. The expected rows come straight from the data files: channelTypes orders a page's channels
 * as the store should, and bookNames and byId pick out texts that a row must show. The first test
 * waits until the list's view types match that order, then lays out every row to check that none
 * is an EmptyHolder. The second test drags the pull-to-refresh view with synthetic touch events
 * and counts getPageData lines in the access log to see the reload. It compares window tops to
 * check that the list ends flush with its container.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.viewholder.EmptyHolder;
import com.zjupress.aHsBsV1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

/** Job 1: the Recommend tab shows the channels of page 1, every channel type with its items. */
@RunWith(RobolectricTestRunner.class)
public class RecommendChannelsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a whole JSON array file from the server's data directory as UTF-8.
     */
    static JSONArray data(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(TestServer.dataDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Linear search for the first object whose key equals id; a missing id fails the test instead
     * of returning null.
     */
    static JSONObject byId(JSONArray array, String key, int id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt(key) == id) return array.getJSONObject(i);
        }
        throw new AssertionError("no " + key + " " + id);
    }

    /** The channel types of a page, in the order the store shows them (channel_order, highest first). */
    static List<Integer> channelTypes(int pageId) throws Exception {
        JSONArray channels = byId(data("pages.json"), "page_id", pageId).getJSONArray("channel");
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) sorted.add(channels.getJSONObject(i));
        // Sorts descending by channel_order: for example, orders 3 and 7 put 7 first. optInt
        // counts a missing order as 0, and List.sort is stable, so ties keep their order in the
        // file.
        sorted.sort((a, b) -> Integer.compare(b.optInt("channel_order"), a.optInt("channel_order")));
        List<Integer> types = new ArrayList<>();
        for (JSONObject c : sorted) types.add(c.getInt("channel_type_id"));
        return types;
    }

    /** The names of a series' books, from the server's data. */
    static List<String> bookNames(int seriesId) throws Exception {
        JSONArray ids = byId(data("series.json"), "series_id", seriesId).getJSONArray("book_ids");
        JSONArray books = data("books.json");
        List<String> names = new ArrayList<>();
        // Names follow the series' book_ids order, each looked up in books.json.
        for (int i = 0; i < ids.length(); i++) names.add(byId(books, "book_id", ids.getInt(i)).getString("book_name"));
        return names;
    }

    static RecyclerView recommendList(BookStoreActivity store) throws InterruptedException {
        ProfileFragment rec = ChannelTestSupport.waitTop(store.getFragmentManager(), ProfileFragment.class);
        return (RecyclerView) ((PullRefreshRecyclerView) rec.getView().findViewById(R.id.ptr_recommend)).getRefreshView();
    }

    /**
     * One entry per adapter position, read from the view types without laying any row out.
     */
    static List<Integer> rowTypes(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }

    @Test
    public void recommendShowsEveryChannelTypeOfPageOneWithItsItems() throws Exception {
        List<Integer> expected = channelTypes(1);
        BookStoreActivity store = ChannelTestSupport.launch(BookStoreActivity.class);
        RecyclerView list = recommendList(store);
        TestServer.waitFor(() -> rowTypes(list).equals(expected));

        // These fifteen types must all be among page 1's channels, so the per-row check below
        // covers each of them.
        List<Integer> built = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 1001, 1002));
        assertTrue(expected.containsAll(built));
        for (int i = 0; i < expected.size(); i++) {
            View row = ChannelTestSupport.row(list, i);
            assertNotNull("row " + i, row);
            assertFalse("row " + i, list.getChildViewHolder(row) instanceof EmptyHolder);
        }
        // The slider (type 4) lists the books of its series; the news row its web items.
        List<String> slider = ChannelTestSupport.texts(ChannelTestSupport.row(list, expected.indexOf(4)));
        // indexOf picks the first row of the slider type; that row's texts must include every book
        // name of series 201.
        assertTrue(slider.toString(), slider.containsAll(bookNames(201)));
        List<String> news = ChannelTestSupport.texts(ChannelTestSupport.row(list, expected.indexOf(13)));
        assertTrue(news.toString(), news.contains(byId(data("series.json"), "series_id", 211).getJSONArray("web")
                .getJSONObject(0).getString("web_title")));
        // It shows two of the series' three web items, so it offers "more".
        assertTrue(news.toString(), news.contains(store.getString(R.string.channel_more)));
    }

    static long pageRequests(ApiServer server) throws Exception {
        File log = new File(server.logDir(), "access.log");
        // Counts the log lines mentioning getPageData; before the first request there is no log
        // file, and the count is 0.
        return log.exists() ? Files.readAllLines(log.toPath()).stream().filter(l -> l.contains("getPageData")).count() : 0;
    }

    static void drag(View target, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        // Moves go in 40-pixel steps from fromY + 40 for as long as they don't pass toY. From 100
        // to 1500 that gives 35 moves, the last at 1500. Each move is timed t + y, so time
        // advances with distance.
        for (float y = fromY + 40; y <= toY; y += 40) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
    }

    /**
     * Lifting is kept separate from drag so the hint can be read while the view is still pulled
     * down.
     */
    static void release(View target, float y) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));
    }

    @Test
    public void pullingTheListDownLoadsPageOneAgain() throws Exception {
        BookStoreActivity store = ChannelTestSupport.launch(BookStoreActivity.class);
        RecyclerView list = recommendList(store);
        List<Integer> expected = channelTypes(1);
        TestServer.waitFor(() -> rowTypes(list).equals(expected));
        long before = pageRequests(server);

        // The pull-to-refresh view is the list's grandparent, and the touches go to it rather than
        // to the list.
        PullRefreshRecyclerView refresh = (PullRefreshRecyclerView) list.getParent().getParent();
        // no blank band between the title bar and the list
        assertEquals(windowTop(refresh), windowTop(list));
        TextView hint = (TextView) refresh.findViewById(R.id.tv_ptr_title);
        // A 1400-pixel pull, after which the hint must already show its pulled text before the
        // finger is lifted.
        drag(refresh, 100, 1500);
        assertEquals(store.getString(R.string.sts_14032), hint.getText().toString());
        release(refresh, 1500);
        // pageRequests throws a checked exception, which is rethrown unchecked so it can serve as
        // a waitFor condition; the count must exceed the one taken before the pull.
        TestServer.waitFor(() -> {
            try {
                return pageRequests(server) > before;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        TestServer.waitFor(() -> rowTypes(list).equals(expected));
        // Three settle passes give pending layout and animation work time to run before the tops
        // are compared.
        for (int i = 0; i < 3; i++) CatalogueTestSupport.settle();
        assertEquals(windowTop(refresh), windowTop(list));
        // the next layout pass leaves it there
        list.requestLayout();
        CatalogueTestSupport.settle();
        assertEquals(windowTop(refresh), windowTop(list));
    }

    static int windowTop(View view) {
        int[] at = new int[2];
        // getLocationInWindow fills x at index 0 and y at index 1; only y is compared.
        view.getLocationInWindow(at);
        return at[1];
    }
}
