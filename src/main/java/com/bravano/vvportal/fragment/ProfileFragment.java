/*
 * Shows recommendation page 1 as a pull-to-refresh list inside the book store activity and keeps
 * it current through local broadcasts. onCreate registers ProfileReceiver. onCreateView restores
 * pager positions, rebinds child fragments, builds the adapter and, on a fresh start, broadcasts
 * get_rec_data. Replies arrive as return_rec_data, and handleDataIntent reads the page from the
 * activity's data fragment; pull-refresh and reloadPage fetch from the network through
 * ProfileLoadRunnable. positionArray is shared with the adapter, filled by onSizeChanged and saved
 * to the data fragment in onSaveInstanceState.
 */
package com.bravano.vvportal.fragment;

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
import com.bravano.vvportal.callback.PageRefreshListener;
import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.customview.pullrefreshlayout.RefreshListener;
import com.bravano.vvportal.detail.fragment.ChildFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.async.FragmentNavigator;
import com.bravano.vvportal.adapter.PullRefreshBookAdapter;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class ProfileFragment extends ChildFragment
        implements RefreshListener, SizeListener, PageRefreshListener {
    private PullRefreshBookAdapter adapter;
    private RecyclerView recyclerView;
    String tag;
    private ProfileReceiver receiver;
    private PullRefreshRecyclerView refreshView;
    private SuperTitleBar titleBar;
    /**
     * One instance is shared by the adapter, onSizeChanged and the data fragment; it is created or
     * restored in initPagerPositions before the adapter is built.
     */
    private SparseIntArray positionArray;
    LinearLayoutManager layoutManager;
    public ProfileFragment() {

    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * The list comes from page 1 of the activity's data fragment, not from the intent; the intent
     * carries only the reset and scroll flags.
     */
    void handleDataIntent(Intent intent) {
        boolean needReset = intent.getBooleanExtra("bundle_key_whether_clear_pager_position_array", false);
        boolean scrollToTop = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);

        ArrayList data = bookStoreActivity.getDataFragment().getPageData(1);
        finishRefresh();

        // Counted before setData, so the first delivery into an empty list never scrolls: a count
        // of 0 with scrollToTop true gives false.
        boolean needMoveTop = adapter.getDataCount() == 0 ? false : scrollToTop;
        adapter.setData(data, needReset);

        if (needMoveTop || resetRvPosition) {
            resetRvPosition = false;
            recyclerView.scrollToPosition(rvPosition);
        }
    }

    private void bindViews(View rootView) {
        refreshView = (PullRefreshRecyclerView) rootView.findViewById(R.id.ptr_recommend);
        recyclerView = (RecyclerView) refreshView.getRefreshView();
        titleBar = (SuperTitleBar) rootView.findViewById(R.id.stb_rec);
    }

    /**
     * Fails at once when offline. Otherwise ProfileLoadRunnable runs on the shared executor and
     * fetches when needDatabase is false or cache slot 0 has expired.
     */
    private void fetchData(boolean needDatabase) {
        if (!ApiClient.isNetworkConnected()) {
            handleFetchFailure();
            return;
        }

        MyApplication.instance.executor.execute(new ProfileLoadRunnable(this, needDatabase));
    }

    /**
     * Also reached from ProfileLoadCallback, from ProfileReceiver on rec_fail, and from the
     * executor thread on an exception.
     */
    final void handleFetchFailure() {
        bookStoreActivity.showNetworkError();
        finishRefresh();
    }

    private void finishRefresh() {
        // Clears the application-wide flag set by onRefresh before stopping the spinner.
        MyApplication.instance.recRefreshing = false;
        if (refreshView != null) refreshView.refreshComplete();
    }

    /**
     * A scanned QR link's item is ready (qr_worker_success): a series opens its detail page, any
     * other item the book detail page.
     */
    void openScannedItem(Intent intent) {
        BookListener entity = (BookListener) intent.getSerializableExtra("bundle_key_qr_entity");
        // An intent without the entity extra is ignored.
        if (entity == null) return;
        if (entity.itemType == 2) {
            pushPayFragment(entity.itemId, entity.itemIdentifier, "");
        } else {
            pushCollectFragment(entity.itemId, entity.companyId, entity.companyIdentifier, entity.itemIdentifier);
        }
    }

    /**
     * Used on login and logout: re-reads stored data, clears pager positions and scrolls to
     * rvPosition.
     */
    final void reloadAll() {
        sendRecRequest(true, true, true);
    }

    @Override
    public void onPull(float alphaPercent) {

    }

    public void updateRedDot(int downLevel) {
        BookSetViews.setRedDot(this.titleBar, downLevel);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Stores w under key h in the shared positionArray.
        positionArray.put(h, w);
    }

    /**
     * send broadcast to load recommend data
     *
     * @param needDatabase need read database
     * @param moveToTop    whether move to top
     */
    public void sendRecRequest(boolean needDatabase, boolean needReset, boolean moveToTop) {
        Intent intent = new Intent("get_rec_data");

        intent.putExtra("bundle_key_whether_get_db_data", needDatabase);
        // needReset becomes the flag that handleDataIntent passes to adapter.setData, and page id
        // 1 matches the page it reads.
        intent.putExtra("bundle_key_whether_clear_pager_position_array", needReset);
        intent.putExtra("bundle_key_whether_scroll_rv", moveToTop);
        intent.putExtra("bundle_key_page_data_id", 1);
        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    @Override
    public void reloadPage() {
        // Re-reads stored data, then fetches only if cache slot 0 has expired, and lets the
        // activity react.
        sendRecRequest(true, false, false);
        fetchData(true);
        bookStoreActivity.onRecReload();
    }

    @Override
    public void onRefresh() {
        // The flag stays set until finishRefresh; needDatabase false makes the fetch skip the
        // cache check.
        MyApplication.instance.recRefreshing = true;
        fetchData(false);
    }

    @Override
    public void onRefreshFinished() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the host so the activity can reach it.
        bookStoreActivity.setRecFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "frag_recommend" + System.currentTimeMillis();
        layoutType = R.id.frag_container_rec;
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        // Positions must be ready before setupAdapter, which takes positionArray.
        initPagerPositions(savedInstanceState);
        // Reattaches the child fragments found under childFragmentTags, with this fragment as each
        // of their listeners.
        FragmentNavigator.refreshFragments(getChildFragmentManager(), childFragmentTags, this,
                this, this, this, this,
                this, this, this);
        bindViews(rootView);
        setupAdapter();
        setupListeners();
        // After a restore, the data request is skipped; a fresh view asks for the stored page
        // data.
        if (savedInstanceState == null) {
            sendRecRequest(true, false, false);
        }
        // Returning true consumes touches that reach the root view, so they stop at this fragment.
        rootView.setOnTouchListener(new ProfileTouchListener(this));
        rootView.setBackgroundColor(MyApplication.instance.theme.backgroundColor);
        return rootView;
    }

    @Override
    public void onDestroy() {
        MyApplication.instance.requestQueue.cancelAll(tag);
        BroadcastHelper.unregisterReceiver(receiver);
        // releaseAll pairs with resumeAll in onStart and stopAll in onStop.
        if (adapter != null) adapter.releaseAll();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The positions are kept in the data fragment rather than in outState.
        bookStoreActivity.getDataFragment().setPagerPositions(positionArray);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.resumeAll();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.stopAll();
    }

    private void initPagerPositions(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        positionArray = bookStoreActivity.getDataFragment().getPagerPositions();
        // When no positions were saved, the array starts empty.
        if (positionArray == null) {
            positionArray = new SparseIntArray();
        }
    }

    private void setupAdapter() {
        titleBar.init();
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(bookStoreActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PullRefreshBookAdapter(bookStoreActivity, refreshView, isModeOne, isModeFour,
                isModeThreeOrFive, positionArray, this, this, this, this, this);
        recyclerView.setAdapter(adapter);
    }

    private void setupListeners() {
        refreshView.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new ProfileScrollListener(this));
        titleBar.setTitleClickListener(new ProfileTitleBarListener(this));
    }

    private void registerReceiver() {
        receiver = new ProfileReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("return_rec_data");
        intentFilter.addAction("rec_success");
        intentFilter.addAction("rec_fail");
        intentFilter.addAction("has_get_book_detail");

        intentFilter.addAction("login_success");
        intentFilter.addAction("logout_success");
        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("update_item_success");
        intentFilter.addAction("update_item_list_success");
        intentFilter.addAction("qr_worker_success");
        intentFilter.addAction("qr_worker_fail");

        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }
}
