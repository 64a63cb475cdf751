/*
 * Shows the category list of the discover tab, as a grid or a list, with pull-to-refresh and a
 * title bar. Data moves in two steps. requestCategoryData broadcasts get_category_data so the data
 * fragment reads the stored categories. loadData runs a ReloadTask on the app executor to fetch
 * them from the server. The results arrive as broadcasts at IndexEventReceiver, which is
 * registered in onCreate and unregistered in onDestroy. The tag field marks network requests, so
 * onDestroy can cancel the ones still pending.
 */
package com.bravano.vvportal.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ActionListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.customview.pullrefreshlayout.RefreshListener;
import com.bravano.vvportal.detail.fragment.ChildFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.decoration.GridDividerDecoration2;
import com.bravano.vvportal.adapter.CategoryAdapter;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.async.FragmentNavigator;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class DiscoverFragment extends ChildFragment implements RefreshListener, ViewerListener, ActionListener {
    /**
     * Unique per instance because the creation time is appended. It is used as the request tag for
     * ApiClient.getCategory and for cancelAll.
     */
    String tag;

    private PullRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;

    private DisplaySettings displaySettings;
    private int horizontalPadding;
    private int topPadding;

    /**
     * Declared as LinearLayoutManager, so it can also hold the GridLayoutManager subclass.
     * DiscoverScrollListener reads it to track rvPosition.
     */
    LinearLayoutManager layoutManager;
    private CategoryAdapter adapter;
    private IndexEventReceiver receiver;

    private int layoutMode;
    private GridDividerDecoration2 itemDecoration;

    private int titleBarHeight;
    private SuperTitleBar titleBar;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    /**
     * Refills the adapter with the data fragment's list. The list scrolls back to the saved
     * rvPosition when the broadcast asks for it or a reset is pending, and the pending reset is
     * cleared so it happens only once.
     */
    void handleCategoryData(Intent intent) {
        ArrayList categoryList = bookStoreActivity.getDataFragment().getRecommendList();

        adapter.setCategories(categoryList);

        if (intent.getBooleanExtra("bundle_key_whether_scroll_rv", false) || resetRvPosition) {
            resetRvPosition = false;
            recyclerView.scrollToPosition(rvPosition);
        }
    }

    private void bindViews(View view) {
        refreshView = (PullRefreshRecyclerView) view.findViewById(R.id.ptr_discover);
        recyclerView = (RecyclerView) refreshView.getRefreshView();
        titleBar = (SuperTitleBar) view.findViewById(R.id.stb_dis);
    }

    /**
     * With refresh true, ReloadTask fetches only if the cache has expired; with false it always
     * fetches. When offline nothing is queued, and the failure path stops the refresh at once.
     */
    void loadData(final boolean refresh) {
        if (ApiClient.isNetworkConnected()) {
            MyApplication.instance.executor.execute(new ReloadTask(this,refresh));
        } else {
            onLoadFailed();
        }
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    /**
     * Needs getResources, so it runs in onCreate. It must run before setupLayoutManager, which
     * removes and adds the itemDecoration built here.
     */
    private void initDisplayConfig() {
        displaySettings = new DisplaySettings(getResources(), false, false);

        int itemSpacing;

        if (DisplayUtil.isPad()) {
            itemSpacing = displaySettings.padItemSpacing;
            horizontalPadding = displaySettings.padHorizontalPadding;
        } else {
            itemSpacing = displaySettings.phoneItemSpacing;
            horizontalPadding = displaySettings.phoneHorizontalPadding;
        }

        // The grid's top padding is the title bar height plus the vertical padding, so the first
        // row starts below the title bar with a gap.
        topPadding = (int) getResources().getDimension(R.dimen.title_bar_height) + displaySettings.verticalPadding;

        titleBarHeight = (int) getResources().getDimension(R.dimen.title_bar_height);

        itemDecoration = new GridDividerDecoration2(MyApplication.instance, R.dimen.banner_small_divider, 0, -1, itemSpacing);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        setupLayoutManager();
    }

    private void setupLayoutManager() {
        // The layout comes from the app-wide categoryType: 2 selects the grid, and any other value
        // selects the list.
        layoutMode = MyApplication.instance.appInfo.categoryType;
        adapter = new CategoryAdapter(bookStoreActivity, displaySettings, this, this, layoutMode);

        recyclerView.setAdapter(adapter);
        // The decoration is removed before the grid branch adds it, so there is never more than
        // one copy, and the list mode has none.
        recyclerView.removeItemDecoration(itemDecoration);

        if (layoutMode == 2) {
            //网格模式
            layoutManager = new GridLayoutManager(bookStoreActivity, displaySettings.gridSpanCount);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(itemDecoration);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshView.getLayoutParams();
            // Only the right margin changes: the grid sets it to gridRightMargin and the list
            // resets it to 0. The other margins keep their layout values.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, displaySettings.gridRightMargin, layoutParams.bottomMargin);
            refreshView.setLayoutParams(layoutParams);

            recyclerView.setPadding(horizontalPadding, topPadding, horizontalPadding, displaySettings.verticalPadding);
        } else {
            //列表模式
            layoutManager = new LinearLayoutManager(bookStoreActivity);
            recyclerView.setLayoutManager(layoutManager);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            refreshView.setLayoutParams(layoutParams);

            // The list mode pads only by the title bar height at the top and leaves no bottom
            // padding.
            recyclerView.setPadding(horizontalPadding, titleBarHeight, horizontalPadding, 0);
        }
    }

    private void setupListeners() {
        refreshView.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new DiscoverScrollListener(this));

        titleBar.setTitleClickListener(new DiscoverTitleBarListener(this));
    }

    /**
     * Shows the network error and ends any running pull-to-refresh. ReloadTask and ReloadCallback
     * call it as well.
     */
    final void onLoadFailed() {
        bookStoreActivity.showNetworkError();
        stopRefresh();
    }

    /**
     * refreshView is bound only in onCreateView, so the null check covers calls that come before
     * the view exists.
     */
    private void stopRefresh() {
        if (null != refreshView) {
            refreshView.refreshComplete();
        }
    }

    private void registerReceiver() {
        receiver = new IndexEventReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("return_category_data");
        filter.addAction("refresh_category_data");
        filter.addAction("dis_index_success");
        filter.addAction("dis_index_fail");
        filter.addAction("login_success");
        filter.addAction("logout_success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    /**
     * Setting rvPosition to 0 before the request makes the scroll that follows go to the top.
     */
    final void resetAndReload() {
        rvPosition = 0;
        requestCategoryData(true, true);
        stopRefresh();
    }

    final void reload() {
        requestCategoryData(true, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bookStoreActivity.attachFragment(this);
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "frag_discover" + System.currentTimeMillis();
        // -1 matches no layout mode until setupLayoutManager reads the real one.
        layoutMode = -1;
        layoutType = R.id.frag_container_dis;
        initDisplayConfig();
        // The receiver is registered here, before any view exists, so broadcasts can reach the
        // fragment while its view is being rebuilt.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discover, container, false);
        restoreFromBundle(savedInstanceState);
        FragmentNavigator.refreshFragments(getChildFragmentManager(),
                childFragmentTags,
                this, this,
                this, this, this,
                this, this, this);

        bindViews(v);
        setupRecyclerView();
        setupListeners();
        // On a restore the first data requests are skipped.
        if (savedInstanceState == null) {
            // Reads the stored categories without scrolling the list.
            requestCategoryData(true, false);
            // The stored categories are asked for again from the server once they are out of date
            // (isCacheExpired(1)); dis_index_success then shows the fresh ones.
            loadData(true);
        }
        v.setOnTouchListener(new DiscoverTouchConsumer(this));
        return v;
    }

    @Override
    public void onDestroy() {
        // Pending category requests are cancelled by tag before the receiver is removed, so their
        // results no longer reach this fragment.
        MyApplication.instance.requestQueue.cancelAll(tag);

        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPull(float currentPullPercent) {

    }

    @Override
    public void onRefreshFinished() {

    }

    public void requestCategoryData(boolean whetherGetDBData, boolean whetherScrollRv) {
        Intent intent = new Intent("get_category_data");
        intent.putExtra("bundle_key_whether_get_db_data", whetherGetDBData);
        intent.putExtra("bundle_key_whether_scroll_rv", whetherScrollRv);
        BroadcastHelper.sendBroadcast(intent);
    }

    @Override
    public void onAction() {
        loadData(true);
        requestCategoryData(true, false);
        bookStoreActivity.reloadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter exists only after onCreateView. Redrawing it on each start picks up changes
        // made while the fragment was stopped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
