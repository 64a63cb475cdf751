/*
 * Checks, against a stub API server, that tapping the banner page named after series 212 opens a
 * SeriesChannelFragment. From there the news row's "more" link opens a WebUrlFragment listing the
 * web items of series 211. The single test then opens the first item through a registered browser
 * activity and likes it. It checks the shown count, the member's news_praise row, the server's
 * access log and a fresh getPageData answer. The static helpers find views by text, read the log,
 * query the local database and dig the like count out of the answer JSON.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.network.ApiClient;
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
 * Job 2: a channel series opens its own page (getPageData with its id), its news list opens the
 * news' pages, and a like is stored (news_praise) and counted by the server (saveNewsLikeCnt).
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesChannelTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server; logged() reads
     * this server's access log.
     */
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
     * Depth-first search that checks a node before its children, and children in index order.
     * Returns the first TextView whose text equals the given text exactly, or null when none does.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the store, taps the page of the channel series in the top banner and returns its page. */
    static SeriesChannelFragment openChannelPage(BookStoreActivity store) throws Exception {
        // The row types must first match the expected types for channel 1, so that row 0, the
        // banner, is bound before it is searched.
        RecyclerView list = RecommendChannelsTest.recommendList(store);
        List<Integer> types = RecommendChannelsTest.channelTypes(1);
        TestServer.waitFor(() -> RecommendChannelsTest.rowTypes(list).equals(types));
        // The page to tap is recognised by the series_name of series 212 in series.json, compared
        // with each banner page's content description.
        String channelName = RecommendChannelsTest.byId(RecommendChannelsTest.data("series.json"), "series_id", 212)
                .getString("series_name");
        ViewPager banner = (ViewPager) ChannelTestSupport.row(list, 0).findViewById(R.id.vp_book_set_big_banner);
        View page = null;
        // Only pages the ViewPager currently holds as children are scanned, and a later match
        // overwrites an earlier one. If the named page is not among them, assertNotNull fails.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (channelName.equals(String.valueOf(banner.getChildAt(i).getContentDescription()))) page = banner.getChildAt(i);
        }
        assertNotNull(page);
        page.performClick();
        // The fragment that waitTop yields for SeriesChannelFragment on the store's fragment
        // manager is what callers get back.
        return ChannelTestSupport.waitTop(store.getFragmentManager(), SeriesChannelFragment.class);
    }

    @Test
    public void channelSeriesShowsItsPageAndItsNewsOpenAndCountLikes() throws Exception {
        BookStoreActivity store = ChannelTestSupport.launch(BookStoreActivity.class);
        SeriesChannelFragment channel = openChannelPage(store);
        // The rows live in the inner view of the pull-to-refresh wrapper, and they are read only
        // once their types equal channelTypes(212).
        RecyclerView rows = (RecyclerView) ((PullRefreshRecyclerView) channel.getView().findViewById(R.id.ptr_series_channel)).getRefreshView();
        List<Integer> types = RecommendChannelsTest.channelTypes(212);
        TestServer.waitFor(() -> RecommendChannelsTest.rowTypes(rows).equals(types));

        // The news row's "more" lists every web item of the news series.
        JSONArray webItems = RecommendChannelsTest.byId(RecommendChannelsTest.data("series.json"), "series_id", 211).getJSONArray("web");
        // The news row is located by view type 13 within the expected types, so its position
        // follows the order that channelTypes(212) gives.
        View newsRow = ChannelTestSupport.row(rows, types.indexOf(13));
        findByText(newsRow, store.getString(R.string.channel_more)).performClick();
        WebUrlFragment news = ChannelTestSupport.waitTop(store.getFragmentManager(), WebUrlFragment.class);
        RecyclerView items = (RecyclerView) news.getView().findViewById(R.id.rv_web_Url);
        // The list must hold one row per web item of series 211, and its first row must show the
        // first item's web_title.
        assertEquals(webItems.length(), items.getAdapter().getItemCount());
        JSONObject first = webItems.getJSONObject(0);
        View item = ChannelTestSupport.row(items, 0);
        assertTrue(ChannelTestSupport.texts(item).contains(first.getString("web_title")));

        // Opening a news item opens its page with the member's id.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registering a browser component with a VIEW, DEFAULT, http filter gives the news link's
        // intent a matching activity. The started intent is then read back from the shadow
        // activity.
        shadowOf(store.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(store.getPackageManager()).addIntentFilterForActivity(browser, web);
        item.findViewById(R.id.rl_news_content).performClick();
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The expected URL is web_access_url with ?userId= and the current member's id appended.
        // For example, a url ending /n/1 and member 1004 give /n/1?userId=1004.
        assertEquals(first.getString("web_access_url") + "?userId=" + MyApplication.instance.user.id, opened.getDataString());

        // A like shows at once, is stored for the member and is counted by the server.
        int likes = first.getInt("web_likes_cnt");
        item.findViewById(R.id.btn_news_up).performClick();
        // The new count and the selected state must show right after the click, before anything
        // from the server is waited for.
        assertEquals(String.valueOf(likes + 1), ((TextView) item.findViewById(R.id.tv_news_up)).getText().toString());
        assertTrue(item.findViewById(R.id.ib_news_up).isSelected());
        // optInt yields 0 when the item lacks web_service_id or web_service_type, so praised would
        // then look for a row with zeros.
        TestServer.waitFor(() -> praised(first.optInt("web_service_id"), first.optInt("web_service_type")));
        TestServer.waitFor(() -> logged(server, "saveNewsLikeCnt"));
        // The one-element array lets the anonymous listener hand the answer text out. onFailure
        // receives that text, while onSuccess leaves it null, so the wait ends only when onFailure
        // is called.
        String[] answer = new String[1];
        ApiClient.getPageData("test", 212, new ResultListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String text) {
                answer[0] = text;
            }
        });
        TestServer.waitFor(() -> answer[0] != null);
        // The item is found by its id in the fresh page answer; likesOf returns -1 when it is
        // absent, which fails this check.
        assertEquals(likes + 1, likesOf(answer[0], first.getInt("id")));
    }

    /**
     * Returns true when access.log in the server's log directory exists and any line contains the
     * path as a substring. A missing file counts as false, so waitFor keeps polling, and a read
     * error becomes an AssertionError.
     */
    static boolean logged(ApiServer server, String path) {
        try {
            java.io.File log = new java.io.File(server.logDir(), "access.log");
            return log.exists() && java.nio.file.Files.readAllLines(log.toPath()).stream().anyMatch(l -> l.contains(path));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts news_praise rows for the service id, service type and current member. Only exactly
     * one row passes, so two stored likes would fail too. The cursor is closed and the database
     * released in finally, even if getCount throws.
     */
    static boolean praised(int serviceId, int serviceType) {
        Cursor c = AppDatabase.getInstance().query("news_praise", null, "service_id = ? AND service_type = ? AND user_id = ?",
                new String[]{String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(MyApplication.instance.user.id)},
                null, null, null);
        try {
            return c.getCount() == 1;
        } finally {
            c.close();
            AppDatabase.getInstance().releaseDatabase();
        }
    }

    /** web_likes_cnt of web item id in a getPageData answer. */
    static int likesOf(String answer, int id) throws Exception {
        // Walks channel, then series, then web. A series without a web array is skipped through
        // optJSONArray, while a missing channel or series array throws. It returns the first
        // match's web_likes_cnt, or -1 when no web item has the id.
        JSONArray channels = new JSONObject(answer).getJSONArray("channel");
        for (int i = 0; i < channels.length(); i++) {
            JSONArray series = channels.getJSONObject(i).getJSONArray("series");
            for (int j = 0; j < series.length(); j++) {
                JSONArray web = series.getJSONObject(j).optJSONArray("web");
                for (int k = 0; web != null && k < web.length(); k++) {
                    if (web.getJSONObject(k).getInt("id") == id) return web.getJSONObject(k).getInt("web_likes_cnt");
                }
            }
        }
        return -1;
    }
}
