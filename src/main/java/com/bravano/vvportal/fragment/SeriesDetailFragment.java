/*
 * Shows one series' detail in a grid and drives its collect, purchase and reload actions. onCreate
 * reads the series arguments, builds a volleyTag and registers a DetailDataReceiver, and
 * onCreateView builds the grid and then either requests the detail or redraws the saved one.
 * Requests go through DetailLoader tagged with the volleyTag and a worker flag. Their results
 * return as broadcasts that the receiver routes to handleDetailIntent, setSpanByMode,
 * showEmptyView, onPaySuccess and reloadData, and detailObj is the shared state that showDetail
 * draws, or that makes it show the retry view when null.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.async.DetailLoader;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.MessageListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.model.BookWorkerData;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.adapter.SeriesDetailAdapter;
import com.bravano.vvportal.viewholder.SeriesActionListener;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

public class SeriesDetailFragment extends BaseFragment
        implements View.OnClickListener, SeriesActionListener {

    /**
     * Grid column count: 1 on phones, 2 or 3 on pads. DetailGridSpanLookup uses it as the full-row
     * width.
     */
    int spanCount;
    private DetailDataReceiver detailReceiver;

    SeriesDetailAdapter adapter;

    BookStoreActivity activity;

    int seriesId;
    private String title;
    private String identifier;
    /**
     * Set when a purchase arrives without a detail request. The receiver reloads on the next
     * quit_viewer and resets it.
     */
    boolean purchased;

    String volleyTag;

    /**
     * The last loaded detail, kept across recreation in the bundle. It stays null until a response
     * with status 1 arrives.
     */
    BookWorkerData detailObj;
    /**
     * The collect view made unclickable by onCollectClick, kept so that a failed collect can
     * re-enable it; cleared in onDestroy.
     */
    View clickedView;

    //listener
    private DocListener dataListener;
    MessageListener reloadListener;
    LoadListener pageListener;

    private RecyclerView recyclerView;
    private View emptyView;
    private SuperTitleBar titleBar;

    public static SeriesDetailFragment newInstance(int seriesId, String identifier, String seriesName, long tag) {
        SeriesDetailFragment fragment = new SeriesDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", seriesId);
        bundle.putString("identifier", identifier);
        bundle.putString("title", seriesName);
        bundle.putLong("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long tag;
        Bundle bd = getArguments();
        if (null != bd) {
            seriesId = bd.getInt("id");
            identifier = bd.getString("identifier");
            title = bd.getString("title");
            tag = bd.getLong("tag");
        } else {
            // Without arguments seriesId is -1, which onCreateView treats as no series, so nothing
            // is requested.
            seriesId = -1;
            identifier = "";
            title = "";
            tag = System.currentTimeMillis();
        }
        if (savedInstanceState == null) {
            volleyTag = "frag_book_detail" + tag;
        } else {
            // The restored tag keeps the receiver's action names matching requests sent before
            // recreation.
            volleyTag = savedInstanceState.getString("key_frag_volley_tag");
        }
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_series_detail, container, false);

        // This must run before the request or redraw below, because those read detailObj.
        restoreDetail(savedInstanceState);

        bindViews(v);

        setupRecyclerView();

        bindListeners();

        //获取书籍详情
        if (seriesId != -1) {
            // On first creation the detail is fetched. After recreation the saved detailObj is
            // redrawn without a request, or the empty view is shown if none was saved.
            if (savedInstanceState == null) {
                requestDetail();
            } else {
                showDetail();
            }
        }

        v.setOnTouchListener(new DetailTouchBlocker(this));


        return v;
    }

    private void setupRecyclerView() {
        showTitle();

        spanCount = 1;

        if(DisplayUtil.isPad()) {
            // Example: a pad in landscape gets 3 columns and in portrait 2; any other device keeps
            // 1.
            spanCount = DisplayUtil.isLandscape() ? 3 : 2;
        }

        GridLayoutManager manager = new GridLayoutManager(activity, spanCount);

        manager.setSpanSizeLookup(new DetailGridSpanLookup(this));

        // The adapter starts without a series, and showDetail fills it through setSeries once
        // detailObj exists. dataListener is passed now, so setListeners must come before
        // onCreateView.
        adapter = new SeriesDetailAdapter(activity, null, dataListener, this);

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(adapter);

    }

    void setSpanByMode(int mode) {
        // detailObj must already be loaded. Mode 1 is set after a collect or add success and 0
        // after a removal, and showDetail then redraws.
        detailObj.level = mode;
        showDetail();
    }

    void handleDetailIntent(Intent intent) {
        BookWorkerData d = (BookWorkerData) intent.getSerializableExtra("key_worker_data");
        // Only status 1 replaces detailObj; any other status leaves the current detail shown.
        if (d.status == 1) {
            detailObj = d;
            showDetail();
        }
    }

    private void restoreDetail(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            detailObj = (BookWorkerData) savedInstanceState.getSerializable("KEY_DETAIL_OBJ");
        }
    }

    private void bindListeners() {
        emptyView.setOnClickListener(this);

        titleBar.setTitleClickListener(new DetailTitleBarListener(this));
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_series_detail);

        emptyView = v.findViewById(R.id.rl_book_detail_cry);

        titleBar = (SuperTitleBar) v.findViewById(R.id.stb_series_detail);
    }

    private void showTitle() {
        titleBar.setTitle(title);
    }

    private void showDetail() {
        // With no detail yet, the retry view is shown instead of an empty grid.
        if (detailObj == null) {
            showEmptyView();
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.setSeries(detailObj);
        }
    }

    private void requestDetail() {
        // Both a network connection and a signed-in user are needed, otherwise the retry view is
        // shown. The user id travels as the callback's flag.
        if (ApiClient.isNetworkConnected() && MyApplication.instance.user != null) {
            int userId = MyApplication.instance.user.id;
            DetailLoader.queueSimpleRequest(false, seriesId, identifier, volleyTag, new DetailLoadCallback(this, userId));
        } else {
            showEmptyView();
        }
    }

    final void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void registerReceiver() {
        detailReceiver = new DetailDataReceiver(this);
        //intent filter
        IntentFilter itf = new IntentFilter();
        itf.addAction("detail_success" + volleyTag);
        itf.addAction("detail_fail" + volleyTag);

        itf.addAction("login_success");
        itf.addAction("logout_success");

        itf.addAction("series_detail_del_coll_success");
        itf.addAction("series_detail_add_coll_success");

        itf.addAction("pay_frag_get_series_success");

        itf.addAction("series_pay_success");

        itf.addAction("has_got_purchase");

        itf.addAction("quit_viewer");

        BroadcastHelper.registerReceiver(detailReceiver, itf);
    }

    final void onPaySuccess() {
        // Marks the series as bought (flag 2, level 1), takes the author as the new title, and
        // redraws both.
        detailObj.series.flag = 2;
        detailObj.level = 1;
        title = detailObj.series.author;
        showTitle();
        showDetail();
    }

    final void reloadData() {
        requestDetail();
    }

    private void onBuyClicked() {
        if (ApiClient.isNetworkConnected()) {
            // Starts the purchase with type 2 and the series fields from detailObj, which must
            // already be loaded.
            activity.startPurchase(detailObj.series.id, 2
                    , detailObj.series.type, detailObj.series.author, detailObj.series.code, detailObj.series.name, detailObj.series.subtitle, detailObj.series.thumb);
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        switch (v.getId()) {
            // 重试
            case R.id.rl_book_detail_cry:
                // Retry: with a network the empty view is hidden and the detail is requested
                // again; offline, only the network error is shown.
                if (ApiClient.isNetworkConnected()) {
                    activity.showToast(R.string.sts_14036);
                    emptyView.setVisibility(View.GONE);
                    requestDetail();
                } else {
                    activity.showNetworkError();
                }
                break;
        }
    }

    @Override
    public void onCollectClick(View v) {
        // Without a signed-in user nothing happens. Otherwise the view stays unclickable until a
        // flag-22 failure broadcast re-enables it.
        if (MyApplication.instance.user != null) {
            clickedView = v;
            v.setClickable(false);
            DetailLoader.queueAddBook(volleyTag, 22,
                    MyApplication.instance.user.id, seriesId,
                    2,
                    detailObj.series.code, detailObj.series.subtitle, detailObj.series.name);
        }
    }

    @Override
    public void onFreeClick(View v, BookWorkerData detailObj, int action) {
        // Action 2 starts a purchase. Any other action opens the series using the fragment's own
        // detailObj rather than the argument.
        if (action == 2) {
            onBuyClicked();
        } else {
            activity.openSeries(this.detailObj.series.id, this.detailObj.series.flag);
        }
    }

    public void setListeners(DocListener docLoadListener, MessageListener reloadListener, LoadListener pageLoadListener) {
        dataListener = docLoadListener;
        this.reloadListener = reloadListener;
        pageListener = pageLoadListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // detailObj goes into the bundle, so onCreateView can redraw it without a new request.
        outState.putSerializable("KEY_DETAIL_OBJ", detailObj);
        outState.putString("key_frag_volley_tag", volleyTag);
    }

    @Override
    public void onDestroy() {
        // Pending requests tagged with volleyTag are cancelled, the receiver is removed and the
        // held view is released.
        MyApplication.instance.requestQueue.cancelAll(volleyTag);
        BroadcastHelper.unregisterReceiver(detailReceiver);
        clickedView = null;
        super.onDestroy();
    }
}
