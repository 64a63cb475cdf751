package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.zjupress.aHsBsV1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.ApiServer;

/**
 * Job 8: the series app (app type 4) shows the book package of page type 5 over its blurred
 * cover; tapping the package shows its books in pages; the side menu opens the personal centre.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSetPagesTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.setAppType(4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The series of the first channel of page 5 (the one with the highest channel_order). */
    static int packageSeries() throws Exception {
        JSONArray channels = RecommendChannelsTest.byId(RecommendChannelsTest.data("pages.json"), "page_id", 5).getJSONArray("channel");
        JSONObject first = channels.getJSONObject(0);
        for (int i = 1; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("channel_order") > first.getInt("channel_order")) first = channels.getJSONObject(i);
        }
        return first.getJSONArray("series_ids").getInt(0);
    }

    @Test
    public void seriesAppShowsItsPackageAndThePackagesBooks() throws Exception {
        BookSetActivity bookSet = ChannelTestSupport.launch(BookSetActivity.class);
        BookSetPrimaryPageFragment primary = ChannelTestSupport.waitTop(bookSet.getFragmentManager(), BookSetPrimaryPageFragment.class);
        RecyclerView list = (RecyclerView) ((PullRefreshRecyclerView) primary.getView()
                .findViewById(R.id.ptr_rv_book_set_primary_page)).getRefreshView();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) == 1002);

        // The cover of the package, blurred, lies behind the list.
        ImageView blur = (ImageView) primary.getView().findViewById(R.id.iv_book_set_blur_bg);
        TestServer.waitFor(() -> blur.getDrawable() != null);
        assertEquals(View.VISIBLE, blur.getVisibility());

        // Tapping the package's cover shows its books in pages.
        ChannelTestSupport.row(list, 0).findViewById(R.id.iv_book_package_cover).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemViewType(0) == 1001);
        ViewPager pages = (ViewPager) ChannelTestSupport.row(list, 0).findViewById(R.id.vp_book_package);
        List<String> names = RecommendChannelsTest.bookNames(packageSeries());
        assertEquals(1, pages.getAdapter().getCount());
        RecyclerView firstPage = (RecyclerView) pages.getChildAt(0).findViewById(R.id.rv_package_content);
        assertEquals(names.size(), firstPage.getAdapter().getItemCount());
        assertTrue(ChannelTestSupport.texts(ChannelTestSupport.row(firstPage, 0)).contains(names.get(0)));

        // The side menu opens the personal centre in place of the page.
        bookSet.findViewById(R.id.btn_book_set_menu).performClick();
        BookSetMenuFragment menu = ChannelTestSupport.waitTop(bookSet.getFragmentManager(), BookSetMenuFragment.class);
        menu.getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        ChannelTestSupport.waitTop(bookSet.getFragmentManager(), PersonalFragment.class);
        assertTrue(primary.isHidden());
    }
}
