/*
 * Checks, under Robolectric and with no server, the rules the channel screens depend on. These are
 * how a list is cut into pages, how the big banner maps its looping positions back to series,
 * which row holder each channel type gets, when a channel title shows, how a QR link becomes a
 * BookListener, and what hint a pull-to-refresh drag shows. Each test builds its own Activity and
 * views, so no state passes between tests. Only the pull test needs its views attached, measured
 * and laid out before it drags.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.adapter.PullRefreshBookAdapter;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerAdapter;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.pager.PackageContentPagerAdapter;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.QrHelper;
import com.bravano.vvportal.viewholder.EmptyHolder;
import com.zjupress.aHsBsV1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the channel pages rest on: paging, the looping banner, row types, titles, QR links. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {

    /**
     * Returns the list 0, 1, …, n-1, so each item equals its index and a page's contents show at
     * once which slice was taken; n of 0 gives an empty list.
     */
    private static ArrayList<Integer> numbers(int n) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(i);
        return list;
    }

    @Test
    public void pagesHoldPageSizeItemsAndTheLastOneTheRest() {
        ArrayList<Integer> items = numbers(10);
        // Page 0 with size 4 is items 0 to 3; page 2 starts at 8 and is cut at the list's end,
        // leaving only 8 and 9; page 3 would start at 12, past the 10 items, and must give an
        // empty list rather than fail.
        assertEquals(Arrays.asList(0, 1, 2, 3), BookSetViews.getPageItems(0, 4, items));
        assertEquals(Arrays.asList(8, 9), BookSetViews.getPageItems(2, 4, items));
        assertTrue(BookSetViews.getPageItems(3, 4, items).isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Series series = new Series();
        series.mBooks = new ArrayList<>(numbers(13));
        PackageContentPagerAdapter pages = new PackageContentPagerAdapter(activity, 6, 3, 1, 1, null, 0, 0, 0, null);
        pages.setPackageData(series);
        // Thirteen books must give 3 pages, which is what pages of 6 give when rounded up (6 + 6 +
        // 1).
        assertEquals(3, pages.getCount());
        // Setting an empty book list on the same adapter must drop the count to 0, so the count
        // follows each setPackageData call.
        series.mBooks = new ArrayList<>();
        pages.setPackageData(series);
        assertEquals(0, pages.getCount());
    }

    @Test
    public void bigBannerLoopsOnlyOverMoreThanOneSeries() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BigBannerAdapter banner = new BigBannerAdapter(activity, null, false);
        ArrayList<Series> three = new ArrayList<>(Arrays.asList(new Series(), new Series(), new Series()));
        banner.setData(null, three, null, "c1");
        // With three series the real position repeats every 3 steps: initialPosition maps to
        // series 0, four steps on is 4 mod 3 = 1, and one step back wraps round to series 2.
        assertEquals(0, banner.getRealPosition(banner.initialPosition));
        assertEquals(1, banner.getRealPosition(banner.initialPosition + 4));
        assertEquals(2, banner.getRealPosition(banner.initialPosition - 1));
        // A count above the number of series is what lets the banner be swiped past its last
        // series back to the first.
        assertTrue(banner.getCount() > 3);

        // With a single series the looping is off: exactly one page, starting at position 0.
        banner.setData(null, new ArrayList<>(three.subList(0, 1)), null, "c1");
        assertEquals(1, banner.getCount());
        assertEquals(0, banner.initialPosition);
    }

    /**
     * The second constructor argument is the channel type, which the adapter later reports as that
     * row's view type; the other arguments are the same for every channel built here.
     */
    private static OrderInfo channel(int type) {
        return new OrderInfo(1, type, 1, "Channel", 1, 1, 2, "c1", "201", 1, new ArrayList(), new ArrayList(), 0, 0, 0, 0, "");
    }

    @Test
    public void emptyListsAndUnknownTypesGetThePlaceholderRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshRecyclerView refresh = new PullRefreshRecyclerView(activity);
        PullRefreshBookAdapter adapter = new PullRefreshBookAdapter(activity, refresh, false, false, false,
                new SparseIntArray(), null, null, null, null, null);
        RecyclerView list = (RecyclerView) refresh.getRefreshView();
        list.setLayoutManager(new LinearLayoutManager(activity));

        // With no data the adapter still reports one row, of view type -1, and that type gets an
        // EmptyHolder, so an empty list shows a placeholder row.
        assertEquals(1, adapter.getItemCount());
        assertEquals(-1, adapter.getItemViewType(0));
        assertTrue(adapter.onCreateViewHolder(list, -1) instanceof EmptyHolder);

        // Each channel becomes one row whose view type is its channel type; type 10 gets no holder
        // of its own and falls back to EmptyHolder, while type 4 builds a real holder.
        adapter.setData(new ArrayList<>(Arrays.asList(channel(10), channel(4))), true);
        assertEquals(2, adapter.getItemCount());
        assertEquals(Arrays.asList(10, 4), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1)));
        assertTrue(adapter.onCreateViewHolder(list, 10) instanceof EmptyHolder);
        RecyclerView.ViewHolder slider = adapter.onCreateViewHolder(list, 4);
        assertFalse(slider instanceof EmptyHolder);

        // "more" on a slider channel that holds no series does nothing
        adapter.onBindViewHolder(slider, 1);
        // The slider holder's title bar is the ctb_banner_slider view inside the row bound above.
        ChannelTitleBar bar = (ChannelTitleBar) slider.itemView.findViewById(R.id.ctb_banner_slider);
        // Sleeps 20 ms past MyApplication's clickInterval before calling onClick, so that interval
        // has run out; the test passes as long as binding and clicking throw nothing for a channel
        // whose series list is empty.
        Thread.sleep(MyApplication.instance.clickInterval + 20);
        bar.onClick(bar);
    }

    @Test
    public void channelTitlesShowOnlyForLevelTwoAndNotTheWordNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelTitleBar bar = new ChannelTitleBar(activity);
        TextView title = (TextView) bar.getChildAt(0);
        TextView second = (TextView) bar.getChildAt(1);

        // Level 2 with a title shows it and returns true; the second text is the word "null",
        // which counts as absent, so the second TextView is not shown.
        assertTrue(BookSetViews.setChannelTitle(2, "Featured", "null", bar, false));
        assertEquals("Featured", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(second.getVisibility() != View.VISIBLE);

        // Level 1 returns false and hides the title with GONE even though both texts are given and
        // the same bar had just shown it.
        assertFalse(BookSetViews.setChannelTitle(1, "Featured", "More books", bar, false));
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void qrLinksNameTheirItemAndUnknownLinksNameNone() {
        // The parameters are separated by '?' rather than '&' and each field is read from its own
        // key; the user id 9 comes from the second argument, and itemtype 7 must come out as
        // itemType 1.
        BookListener book = QrHelper.parseQrUrl("http://h/qr?itemid=102?itemtype=7?itemidentifier=b102?compyid=1?compyidentifier=ebookhub?opentype=1?code=AB12", 9);
        assertEquals(9, book.userId);
        assertEquals(102, book.itemId);
        assertEquals(1, book.itemType);
        assertEquals("b102", book.itemIdentifier);
        assertEquals(1, book.companyId);
        assertEquals("ebookhub", book.companyIdentifier);
        assertEquals(1, book.openType);
        assertEquals("AB12", book.code);

        // Here itemtype 2 stays 2, unlike 7 above.
        assertEquals(2, QrHelper.parseQrUrl("http://h/qr?itemid=201?itemtype=2", 9).itemType);
        // A well-formed link without these keys still yields a BookListener, with itemId left at
        // 0, while text that is no link yields null.
        assertEquals(0, QrHelper.parseQrUrl("http://www.example.org/about?lang=en", 9).itemId);
        assertNull(QrHelper.parseQrUrl("not a link", 9));
    }

    @Test
    public void aShortPullAsksToPullFurtherALongOneToRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshRecyclerView refresh = new PullRefreshRecyclerView(activity);
        PullRefreshBookAdapter adapter = new PullRefreshBookAdapter(activity, refresh, false, false, false,
                new SparseIntArray(), null, null, null, null, null);
        ((RecyclerView) refresh.getRefreshView()).setLayoutManager(new LinearLayoutManager(activity));
        ((RecyclerView) refresh.getRefreshView()).setAdapter(adapter);
        // The view is attached and laid out at 1080 x 1920 so the drag has a real height to move
        // over and the header hint exists to be found.
        activity.setContentView(refresh);
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 1080, 1920);
        TextView hint = (TextView) refresh.findViewById(R.id.tv_ptr_title);

        // A drag of 160 px, from y 100 to 260, must leave the hint at sts_14034; carrying on from
        // 260 to 1700 must turn it to sts_14032, so the hint follows how far the pull has gone.
        RecommendChannelsTest.drag(refresh, 100, 260);
        assertEquals(activity.getString(R.string.sts_14034), hint.getText().toString());
        RecommendChannelsTest.drag(refresh, 260, 1700);
        assertEquals(activity.getString(R.string.sts_14032), hint.getText().toString());
    }
}
