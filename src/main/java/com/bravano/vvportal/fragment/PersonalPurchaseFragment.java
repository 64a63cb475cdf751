/*
 * Shows the signed-in user's purchase records in a pull-to-refresh grid and keeps them current
 * through local broadcasts. onCreate registers PurchaseReceiver and a Handler. onCreateView binds
 * the views, builds the adapter and grid layout, broadcasts per_get_purchase, and starts a network
 * load on the shared executor through PurchaseLoadRunnable. Lists arrive as per_return_purchase
 * broadcasts and are applied by handleDataIntent, while download broadcasts update single rows.
 * The adapter calls back into this fragment for cover, expired-cover and download clicks.
 * onDestroy cancels tagged requests, unregisters the receiver and drops pending handler messages.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.customview.pullrefreshlayout.RefreshListener;
import com.bravano.vvportal.detail.fragment.PositionFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.PurchaseRecord;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.adapter.PurchaseAdapter;
import com.bravano.vvportal.viewholder.HeightProvider;
import com.bravano.vvportal.viewholder.PurchaseBookListener;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.db.BookShelfTasks;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

/**
 * Serves as the refresh listener, as the adapter's height provider and as its purchase-item click
 * listener. rvPosition and resetRvPosition come from PositionFragment and are shared with
 * PurchaseScrollListener.
 */
public class PersonalPurchaseFragment extends PositionFragment
        implements RefreshListener, HeightProvider, PurchaseBookListener {
    private RecyclerView recyclerView;
    private PullRefreshRecyclerView refreshView;
    private PurchaseReceiver receiver;
    /**
     * Per-instance request tag, made unique by the creation time, so that onDestroy cancels only
     * this fragment's requests.
     */
    String tag;
    private View rootView;
    PasswordHostActivity activity;
    private boolean showTitle;
    private PopupFragmentTitle titleBar;
    private View contentContainer;
    /**
     * Read from the arguments and cleared by the first loadData, so only the first load skips the
     * cache check.
     */
    private boolean forceGetData;
    LoadListener loadListener;
    PurchaseAdapter adapter;
    /**
     * Column count of the grid, also read by PurchaseSpanSizeLookup so that type 0 rows fill a
     * whole row.
     */
    int spanCount;
    GridLayoutManager layoutManager;
    private View returnButton;
    /**
     * Created in onCreate and handed to the adapter; PurchaseHandlerCallback turns its messages
     * into single-row refreshes.
     */
    private Handler handler;

    public PersonalPurchaseFragment() {

    }

    /**
     * onCreate reads these arguments back under the same keys; if there are no arguments, both
     * flags stay false.
     */
    public static PersonalPurchaseFragment newInstance(boolean forceGetData, boolean showTitle) {
        Bundle args = new Bundle();
        args.putBoolean("forceGetData", forceGetData);
        args.putBoolean("KEY_SHOW_TITLE", showTitle);

        PersonalPurchaseFragment fragment = new PersonalPurchaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies a list broadcast: it ends any running pull-refresh, then passes the two serialized
     * lists to the adapter. The scroll flag or a pending resetRvPosition restores the saved
     * rvPosition, and the reset flag is cleared so it takes effect only once.
     */
    void handleDataIntent(Intent intent) {
        completeRefresh();
        ArrayList data = (ArrayList) intent.getSerializableExtra("key_data_frag_data");
        ArrayList batch_data = (ArrayList) intent.getSerializableExtra("key_data_frag_data_2");
        boolean keepPosition = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
        adapter.setItems(data, batch_data);

        if (keepPosition || resetRvPosition) {
            resetRvPosition = false;
            recyclerView.scrollToPosition(rvPosition);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    private void bindViews(View rootView) {
        refreshView = (PullRefreshRecyclerView) rootView.findViewById(R.id.ptr_purchase);
        contentContainer = rootView.findViewById(R.id.ptr_parent);
        recyclerView = (RecyclerView) refreshView.getRefreshView();
        titleBar = (PopupFragmentTitle) rootView.findViewById(R.id.pft_purchase);
        returnButton = rootView.findViewById(R.id.btn_popup_frag_return);
    }

    /**
     * Common end of a load: stops the refresh spinner and shows the network error only when
     * needFinish is true, so the first silent load stays quiet while pull-refresh reports a
     * failure.
     */
    void handleLoadDone(boolean needFinish) {
        completeRefresh();
        if (needFinish) {
            activity.showNetworkError();
        }
    }

    final void reloadData() {
        sendGetPurchaseBroadcast(false);
    }

    final void sendGetPurchaseBroadcast(boolean moveToTop) {
        Intent intent = new Intent("per_get_purchase");
        intent.putExtra("bundle_key_whether_scroll_rv", moveToTop);
        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    /**
     * Trace: newInstance(true, …), then onCreateView calls loadData(true, false). forceGetData
     * turns needDatabase false, so PurchaseLoadRunnable fetches without checking the cache. Later
     * calls with true fetch only when cache slot 5 has expired.
     */
    private void loadData(boolean needDatabase, boolean needFinish) {
        // When offline or signed out, no request is made and the load simply ends the way a
        // failure would.
        if (!ApiClient.isNetworkConnected() || MyApplication.instance.user == null) {
            handleLoadDone(needFinish);
            return;
        }
        int userId = MyApplication.instance.user.id;
        needDatabase = !forceGetData && needDatabase;
        // Consumed here so that every later load follows the cache rule.
        forceGetData = false;
        MyApplication.instance.executor.execute(new PurchaseLoadRunnable(this, needDatabase, userId, needFinish));
    }

    private void setupViews() {
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);

            // Without a title bar, the content container's margins are zeroed so it takes the
            // freed space.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
            rlp.setMargins(0, 0, 0, 0);
            contentContainer.setLayoutParams(rlp);
        }

        returnButton.setOnClickListener(new PurchaseBackClickListener(this));

        // Phones always get one column; tablets get two in landscape and one in portrait.
        spanCount = 1;
        if (DisplayUtil.isPad()) {
            spanCount = DisplayUtil.isLandscape() ? 2 : 1;
        }
        adapter = new PurchaseAdapter(activity, handler, this, this);
        layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanSizeLookup(new PurchaseSpanSizeLookup(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshView.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new PurchaseScrollListener(this));
    }

    private void completeRefresh() {
        if (refreshView != null) refreshView.refreshComplete();
    }

    /**
     * Registered in onCreate, before any view exists, and unregistered in onDestroy, so broadcasts
     * reach the fragment for its whole life.
     */
    private void registerReceiver() {
        receiver = new PurchaseReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("personal_buy_list_success");
        intentFilter.addAction("personal_buy_list_fail");
        intentFilter.addAction("per_return_purchase");

        intentFilter.addAction("alipay_success_to_purchase");
        intentFilter.addAction("download_start");
        intentFilter.addAction("download_stop");

        intentFilter.addAction("download_error");
        intentFilter.addAction("download_ok");

        intentFilter.addAction("has_got_purchase");
        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("update_item_success");
        intentFilter.addAction("update_item_list_success");

        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    @Override
    public int getAvailableHeight() {
        // Meaningful only after onCreateView has set rootView and layout has run; before layout
        // the height is 0.
        return rootView.getHeight();
    }

    @Override
    public void onPull(float alphaPercent) {

    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a PasswordHostActivity, or the cast throws; every dialog and navigation
        // call below goes through this reference.
        activity = (PasswordHostActivity) getActivity();
    }

    @Override
    public void onCoverClick(View v, PurchaseRecord item, int pos) {
        // Type 1 records open straight in the viewer. Any other record opens the detail page, and
        // the company identifiers are passed only when the host is a BookStoreActivity.
        if (item.type == 1) {
            BookTaskManager.getInstance().openViewer(activity, item.id, true, item.companyId, item.companyIdentifier, item.identifier, item.goodsType);
        } else {
            if(activity instanceof BookStoreActivity) {
                ((BookStoreActivity)activity).openBookDetail(item.id, 2, item.companyId, item.companyIdentifier, item.identifier);
            } else {
                activity.openBookDetail(item.id, 2);
            }
        }
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onDownloadClick(View v, PurchaseRecord item, int pos) {
        // Uses the same offline or signed-out guard as loadData, but shows the error at once
        // because the user acted.
        if (!ApiClient.isNetworkConnected() || MyApplication.instance.user == null) {
            activity.showNetworkError();
            return;
        }
        // Starts the download and adds the item to the user's shelf in the background; download
        // broadcasts then update the row's status.
        BookTaskManager.getInstance().loadBook(item.id, item.type, item.goodsType);
        BookShelfTasks.addBookAsync(MyApplication.instance.user.id, item.id, item.type, item.companyId, item.companyIdentifier, item.identifier, null);
    }

    @Override
    public void onExpiredCoverClick(View v, PurchaseRecord item, int pos) {
        // Records without an attached item, or with an item of another type, do nothing.
        if (item.item != null) {
            if (item.item instanceof BookItem) {
                BookItem book = (BookItem) item.item;
                // State 2 behaves like a normal cover click, state 1 shows the removed notice, and
                // any other state shows the purchase-state dialog.
                int bookStatus = BookSetViews.getBookActionState(book.chargeType, 1, 0);

                if (bookStatus == 2) {
                    onCoverClick(v, item, pos);
                } else if (bookStatus == 1) {
                    activity.showBookRemoved();
                } else {
                    activity.showBookStateDialog(item.id, item.type, item.name, item.price, item.identifier, item.companyId, item.companyIdentifier, item.validPeriod);
                }
            } else if (item.item instanceof Series) {
                Series batch = (Series) item.item;

                // A series with sell status 1 and a positive price shows the dialog; any other
                // series opens like a normal cover.
                if (batch.sellStatus == 1 && batch.price > 0) {
                    activity.showBookStateDialog(item.id, item.type, item.name, item.price, item.identifier, item.companyId, item.companyIdentifier, item.validPeriod);
                } else {
                    onCoverClick(v, item, pos);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // needDatabase false makes the fetch ignore the cache, and needFinish true reports a
        // failure to the user.
        loadData(false, true);
    }

    @Override
    public void onRefreshFinished() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = "frag_purchase" + System.currentTimeMillis();

        Bundle bundle = getArguments();
        if (bundle != null) {
            forceGetData = bundle.getBoolean("forceGetData", false);
            showTitle = bundle.getBoolean("KEY_SHOW_TITLE");
        }
        // The receiver and handler must exist before onCreateView, because the adapter built there
        // takes the handler.
        registerReceiver();
        handler = new Handler(new PurchaseHandlerCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        restoreState(savedInstanceState);
        // bindViews must run before setupViews, which uses the bound views. The broadcast asks for
        // the current list while loadData refreshes it from the network.
        bindViews(rootView);
        setupViews();
        sendGetPurchaseBroadcast(false);
        loadData(true, false);
        // Returning true consumes touches that reach the root view, so they stop at this fragment.
        rootView.setOnTouchListener(new PurchaseTouchListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        MyApplication.instance.requestQueue.cancelAll(tag);
        BroadcastHelper.unregisterReceiver(receiver);
        // Drops queued row refreshes so they cannot reach the adapter after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws every row on return, since item states may have changed while the fragment was
        // stopped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
