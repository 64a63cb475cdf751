/*
 * Shows one series channel as a pull-to-refresh list and coordinates its loading through
 * broadcasts. onCreate builds a volleyTag from the argument tag and registers a RecDataReceiver
 * for actions carrying that tag plus app-wide ones. The view then asks for stored data with a
 * get_rec_data broadcast and starts a network load through ChannelLoadTask. Replies come back as
 * broadcasts that the receiver routes to sendRecRequest, handleRecIntent, onLoadError or
 * reloadData, while scroll position and page positions are shared with the helper listeners and
 * saved in the activity's data fragment under the volleyTag.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.customview.pullrefreshlayout.RefreshListener;
import com.bravano.vvportal.detail.fragment.PositionFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.adapter.PullRefreshBookAdapter;
import com.bravano.vvportal.viewholder.NewsActionListener;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class SeriesChannelFragment extends PositionFragment implements RefreshListener, SizeListener {

    ChannelReloadListener reloadListener;

    /**
     * These are derived from appInfo.appType in onCreateView (type 1, type 4, and type 3 or 5) and
     * are only passed on to the adapter.
     */
    private boolean isTypeOne;
    private boolean isTypeFour;
    private boolean isTypeThreeOrFive;

    private PullRefreshRecyclerView pullRefreshView;
    private RecyclerView recyclerView;
    private SuperTitleBar titleBar;
    private RecDataReceiver recReceiver;
    private PullRefreshBookAdapter adapter;

    /**
     * Made of the prefix frag_series_channel plus the argument tag. It suffixes the receiver's
     * actions, names this fragment's requests for cancelAll and keys the saved page positions, so
     * it must stay the same across recreation.
     */
    String volleyTag;
    BookStoreActivity activity;
    Series series;
    OrderInfo channel;

    /**
     * Int-keyed values passed to the adapter, written by onSizeChanged, and stored in the data
     * fragment across recreation.
     */
    private SparseIntArray pagePositions;

    /**
     * These three and newsActionListener are handed to the adapter when it is built, so
     * setListeners must run before onCreateView for them to reach it.
     */
    private ViewerListener viewerListener;
    private ItemInfoListener itemInfoListener;
    private DataLoadListener dataLoadListener;
    private NewsActionListener newsActionListener;
    LinearLayoutManager layoutManager;
    LoadListener dataListener;

    /**
     * The tag becomes part of volleyTag, so instances given different tags receive only their own
     * tagged broadcasts.
     */
    public static SeriesChannelFragment newInstance(OrderInfo channel, Series series, long tag) {
        Bundle args = new Bundle();
        args.putLong("tag", tag);
        args.putSerializable("series", series);
        args.putSerializable("channel", channel);
        SeriesChannelFragment fragment = new SeriesChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback tag, used only when no arguments were set.
        long tag = System.currentTimeMillis();
        Bundle bd = getArguments();
        if (null != bd) {
            series = (Series) bd.getSerializable("series");
            channel = (OrderInfo) bd.getSerializable("channel");
            tag = bd.getLong("tag");
        }
        // After recreation the saved tag is reused, so replies to requests sent earlier still
        // match the receiver's actions and the saved page positions are found.
        if (savedInstanceState == null) {
            volleyTag = "frag_series_channel" + tag;
        } else {
            volleyTag = savedInstanceState.getString("key_frag_volley_tag");
        }
        // The receiver is registered here and unregistered in onDestroy, so it lives across view
        // recreation and can receive broadcasts while no view exists.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_series_channel, container, false);

        isTypeOne = MyApplication.instance.appInfo.appType == 1;

        isTypeFour = MyApplication.instance.appInfo.appType == 4;

        isTypeThreeOrFive = MyApplication.instance.appInfo.appType == 3 ||
                MyApplication.instance.appInfo.appType == 5;

        // Without a series nothing is set up: there is no adapter, no listener and no request, and
        // the view fields stay null. onStart, onStop and stopRefreshing check for this.
        if (null != series) {

            restorePagePositions(savedInstanceState);

            bindViews(v);

            setupRecyclerView();

            bindListeners();

            // Stored data is requested first, so the list can fill while the network load in
            // loadData is still running.
            sendRecRequest(true, false, false);

            loadData();
        }

        v.setOnTouchListener(new ChannelTouchBlocker(this));

        v.setBackgroundColor(MyApplication.instance.theme.backgroundColor);

        return v;
    }

    private void restorePagePositions(Bundle savedInstanceState) {
        // Positions that onSaveInstanceState stored under the same volleyTag are taken back; an
        // empty array is used when none were stored.
        pagePositions = activity.getDataFragment().getSeriesPositions(volleyTag);

        if(null == pagePositions) {
            pagePositions = new SparseIntArray();
        }
    }

    private void bindViews(View v) {
        pullRefreshView = (PullRefreshRecyclerView) v.findViewById(R.id.ptr_series_channel);
        recyclerView = (RecyclerView) pullRefreshView.getRefreshView();
        titleBar = (SuperTitleBar) v.findViewById(R.id.stb_series_channel);
    }

    private void setupRecyclerView() {
        if (channel != null) {
            titleBar.setTitle(channel.title);
        }

        recyclerView.setHasFixedSize(true);

        // Kept in a field because ChannelScrollListener reads the last visible position from it.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // The listener references are passed by value here, so reassigning them later through
        // setListeners does not reach this adapter.
        adapter = new PullRefreshBookAdapter(activity, pullRefreshView, isTypeOne, isTypeFour, isTypeThreeOrFive, pagePositions, this, viewerListener, itemInfoListener, newsActionListener, dataLoadListener);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        pullRefreshView.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new ChannelScrollListener(this));

        titleBar.setTitleClickListener(new ChannelTitleBarListener(this));
    }

    private void loadData() {
        // When offline, the error path runs at once instead of queuing ChannelLoadTask.
        if (ApiClient.isNetworkConnected()) {
            MyApplication.instance.executor.execute(new ChannelLoadTask(this));
        } else {
            onLoadError();
        }
    }

    /**
     * Called from the receiver, ChannelLoadTask, ChannelLoadCallback and loadData. It shows the
     * network error and ends any pull refresh.
     */
    final void onLoadError() {
        activity.showNetworkError();
        stopRefreshing();
    }

    private void stopRefreshing() {
        // This clears the global flag that onRefresh sets. Both the error path and handleRecIntent
        // come through here.
        MyApplication.instance.isPullRefreshing = false;

        // pullRefreshView is null when no series was given, because bindViews is skipped in that
        // case.
        if (pullRefreshView != null) {
            pullRefreshView.refreshComplete();
        }
    }

    private void registerReceiver() {
        recReceiver = new RecDataReceiver(this);

        IntentFilter itf = new IntentFilter();
        itf.addAction("return_rec_data" + volleyTag);
        itf.addAction("rec_success" + volleyTag);
        itf.addAction("rec_fail" + volleyTag);

        itf.addAction("login_success");
        itf.addAction("logout_success");

        itf.addAction("quit_viewer");

        itf.addAction("update_item_success");
        itf.addAction("update_item_list_success");

        itf.addAction("has_get_book_detail");

        BroadcastHelper.registerReceiver(recReceiver, itf);
    }

    public void setListeners(LoadListener loadListener, ViewerListener viewerL, ItemInfoListener itemInfoL, DataLoadListener iDataLoadListener, ChannelReloadListener channelReloadListener, NewsActionListener newsActionListener) {
        this.newsActionListener = newsActionListener;
        this.reloadListener = channelReloadListener;
        this.dataListener = loadListener;
        this.viewerListener = viewerL;
        this.itemInfoListener = itemInfoL;
        this.dataLoadListener = iDataLoadListener;
    }

    /**
     * Asks for channel data with a local get_rec_data broadcast whose extras carry the three
     * flags, this volleyTag and series.id, so series must be set. The receiver calls it with
     * (true,false,false) after reader exit or item updates, with (true,true,false) after a network
     * success, and reloadData uses (true,true,true).
     */
    public void sendRecRequest(boolean hasDb, boolean whetherClearPagerPositionArray, boolean whetherScrollRv) {
        Intent itR = new Intent("get_rec_data");
        itR.putExtra("bundle_key_whether_get_db_data", hasDb);
        itR.putExtra("bundle_key_whether_clear_pager_position_array", whetherClearPagerPositionArray);
        itR.putExtra("bundle_key_whether_scroll_rv", whetherScrollRv);
        itR.putExtra("bundle_key_series_channel_volley_tag", volleyTag);
        itR.putExtra("bundle_key_page_data_id", series.id);
        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(itR);
    }

    void handleRecIntent(Intent intent) {
        boolean whetherClearPagerPositionArray = intent.getBooleanExtra("bundle_key_whether_clear_pager_position_array", false);
        boolean whetherScrollRv = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
        // The list content is read from the activity's data fragment by series id; the intent only
        // carries the flags.
        ArrayList seriesChannelAdapterList = activity.getDataFragment().getPageData(series.id);

        stopRefreshing();

        // Computed before setData changes the count. On the first fill the adapter is empty, so
        // there is no scroll even if one was asked for, unless resetRvPosition is set. Example: 12
        // items already shown with whetherScrollRv true gives scroll true.
        final boolean scroll = adapter.getItemCount() != 0 && whetherScrollRv;

        adapter.setData(seriesChannelAdapterList, whetherClearPagerPositionArray);

        // resetRvPosition is a one-shot request that is cleared here. rvPosition is the last
        // visible position recorded by ChannelScrollListener, so the list returns to where the
        // user was.
        if (scroll || resetRvPosition) {
            resetRvPosition = false;
            recyclerView.scrollToPosition(rvPosition);
        }
    }

    /**
     * Used after login or logout: it requests stored data with page positions cleared and a scroll
     * back to rvPosition.
     */
    void reloadData() {
        sendRecRequest(true, true, true);
    }

    @Override
    public void onPull(float offset) {

    }

    @Override
    public void onRefresh() {
        // Set before loading, so the refresh state is on while the request runs; stopRefreshing
        // clears it.
        MyApplication.instance.isPullRefreshing = true;

        //下载数据
        loadData();
    }

    @Override
    public void onRefreshFinished() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the tag lets onCreate rebuild the same action names. The page positions go to the
        // data fragment rather than into the bundle.
        savedInstanceState.putString("key_frag_volley_tag", volleyTag);
        activity.getDataFragment().putSeriesPositions(volleyTag, pagePositions);
    }

    @Override
    public void onDestroy() {
        // Volley requests tagged with this fragment's volleyTag are cancelled before the receiver
        // is removed.
        MyApplication.instance.requestQueue.cancelAll(volleyTag);
        BroadcastHelper.unregisterReceiver(recReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.resumeAll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            // stopAll runs before releaseAll; onStart calls resumeAll to undo them.
            adapter.stopAll();
            adapter.releaseAll();
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Stores w under key h in pagePositions, the array that was passed to the adapter and is
        // saved per volleyTag.
        pagePositions.put(h, w);
    }
}
