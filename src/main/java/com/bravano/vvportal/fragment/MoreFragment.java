/*
 * Shows a paged grid of books for one id and type, loads pages on the shared executor and receives
 * the results through MoreDataReceiver. Launch arguments fix bookId, type, title and a tag. The
 * tag builds fragTag, which names the success and fail broadcasts this instance listens for and
 * labels its network requests for cancellation. pageIndex, loading and noMore track paging for the
 * package's scroll and refresh helpers, and the loaded list survives recreation through the host's
 * data fragment. The host must be a BookStoreActivity.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.MessageListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.adapter.MoreBookAdapter;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.RefreshCategoryTask;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
    //===================================FIELDS====================================
    //-----UI-----
    private Toast toast;
    private SuperTitleBar titleBar;
    private View emptyView; // 占位view
    RecyclerView recyclerView;
    private BroadcastReceiver receiver;
    //-----界面管理-----
    //--active
    BookStoreActivity activity;
    //--RecyclerView相关--
    private ArrayList items;
    GridLayoutManager layoutManager;
    MoreBookAdapter adapter;
    int pageIndex; // 页码-分页加载
    boolean pendingRefresh;
    boolean loading;//是否正在加载
    /**
     * Saved across recreation together with pageIndex.
     */
    boolean noMore;
    float lastY;
    //-----网络请求的tag标识-----
    String fragTag;
    //===========================固定值===========================
    //-----启动参数-----
    private String title;//title
    int bookId;
    int type; // 决定加载哪种数据
    String identifier;
    //-----Item View Data Source-----
    MessageListener bookSource;
    /**
     * Passed to the adapter in initAdapter, so setSources must be called before the view is
     * created.
     */
    private DocListener dataHolder;
    LoadListener listener;
    //=================================LIFE CIRCLE=================================
    //------public------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //----获取启动界面传来的数据
        Bundle bundle = getArguments();
        long tag;
        // Without arguments bookId is -1, which makes initAdapter skip the first load, and the tag
        // falls back to the current time.
        if (null != bundle) {
            bookId = bundle.getInt("id");
            type = bundle.getInt("type");
            title = bundle.getString("title");
            identifier = bundle.getString("identifier");
            tag = bundle.getLong("tag");
        } else {
            bookId = -1;
            type = -1;
            title = "";
            identifier = "";
            tag = System.currentTimeMillis();
        }
        //----网络标识
        fragTag = "frag_more" + tag;
        //----注册广播
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化View
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Must come before initAdapter, because it restores pageIndex and takes items from the
        // host's data fragment for the adapter.
        restoreState(savedInstanceState);
        initViews(view);
        //初始化标题和RV数据、Adapter
        initAdapter();
        setListeners();
        //拦截触摸
        view.setOnTouchListener(new MoreTouchListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter exists by now because onCreateView runs before onStart.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Cancels every queued request labelled with this instance's fragTag.
        MyApplication.instance.requestQueue.cancelAll(fragTag);
        //解除广播
        BroadcastHelper.unregisterReceiver(receiver);
        //结束
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //界面保存
        outState.putInt("KEY_MORE_PAGE", pageIndex);
        outState.putBoolean("KEY_MORE_DO_NOT_NEED", noMore);
        // Hands the current books to the host's data fragment, where restoreState reads them back
        // as items.
        activity.getDataFragment().setCachedList(adapter.getBooks());
    }
    //-----protected-----
    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity; restoreState, the layout manager and the adapter
        // all depend on it.
        activity = (BookStoreActivity) getActivity();
    }
    //=================================OVERRIDE====================================
    //=============================IMPLEMENTS(接口)================================
    //=========================SETTER/GETTER(构造函数)=============================
    public static MoreFragment newInstance(int bookId, String identifier, int type, String title, long tag) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putInt("id", bookId);
        args.putString("identifier", identifier);
        args.putInt("type", type);
        args.putString("title", title);
        args.putLong("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView, because initAdapter passes dataHolder to the adapter.
     */
    public void setSources(MessageListener bookSource, DocListener dataHolder, LoadListener listener) {
        this.bookSource = bookSource;
        this.dataHolder = dataHolder;
        this.listener = listener;
    }
    //======================CLICK LISTENERS(onClick+在xml设置的)===================
    // implements View.OnClickListener
    @Override
    public void onClick(View view) {
        if (ScreenUtil.isFrequentCall())
            return;
        switch (view.getId()) {
            //重新拉取一遍数据
            case R.id.rl_book_detail_cry:
                // Tapping the empty placeholder reloads from page 0 when online and hides the
                // placeholder first.
                if (ApiClient.isNetworkConnected()) {
                    activity.showToast(R.string.sts_14036);
                    emptyView.setVisibility(View.GONE);
                    resetAndReload();
                } else {
                    activity.showNetworkError();
                }
                break;
        }
    }
    //=================================PUBLIC======================================
    //================================PRIVATE======================================
    //---重置所有数据并重新加载
    private void resetAndReload() {
        // Clearing loading and noMore lets paging start again, and the adapter is emptied before
        // page 0 loads.
        pageIndex = 0;
        loading = false;
        noMore = false;
        adapter.clearBooks();
        loadCurrentPage(pageIndex);
    }
    //初始化标题、LayoutManager和adapter
    private void initAdapter() {
        updateTitle();
        layoutManager = BookSetViews.createGridLayoutManager((Context) activity);
        adapter = new MoreBookAdapter(activity, items, dataHolder);

        //一些初始化操作
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // After recreation pageIndex may have been restored to a later page, and that page is the
        // one loaded.
        if (bookId != -1) {
            loadCurrentPage(pageIndex);
        }
    }
    //按type加载对应页
    private void loadCurrentPage(int page) {
        if (ApiClient.isNetworkConnected()) {
            // Type 0 loads books by page. Types 1 and 2 load items with isNewRecBook set to true
            // and false. Any other type loads nothing.
            if (type == 0) {
                loadBookPage(page);
            } else if (type == 1) {
                loadPage(page, true);
            } else if (type == 2) {
                loadPage(page, false);
            }
        } else {
            // When offline this goes straight to finishLoad, which shows the placeholder on page
            // 0.
            finishLoad();
        }
    }
    //按书籍加载
    private void loadBookPage(final int pageIndex) {
        MyApplication.instance.executor.execute(new PageLoadRunnable(this, pageIndex));
    }
    //按标志加载
    private void loadPage(int page, boolean isNewRecBook) {
        MyApplication.instance.executor.execute(new ItemLoadRunnable(this, page, isNewRecBook));
    }
    //---更新标题---
    private void updateTitle() {
        titleBar.setTitle(title);
    }
    //---初始化列表的监听---
    private void initScrollListeners() {
        recyclerView.setOnTouchListener(new TouchDirectionListener(this));
        recyclerView.addOnScrollListener(new LoadMoreScrollListener2(this));
    }
    //初始化监听
    private void setListeners() {
        initScrollListeners();
        emptyView.setOnClickListener(this);
        titleBar.setTitleClickListener(new MoreTitleBarListener(this));
    }
    //注册广播
    private void registerReceiver() {
        receiver = new MoreDataReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Action names include fragTag, so fragTag must be set before this runs. With tag 42 the
        // success action is 'more_successfrag_more42', so each instance hears only its own
        // results.
        filter.addAction("more_success" + fragTag);
        filter.addAction("more_fail" + fragTag);
        filter.addAction("login_success");
        filter.addAction("logout_success");

        BroadcastHelper.registerReceiver(receiver, filter);
    }
    //初始化控件的映射对象
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_more);
        emptyView = view.findViewById(R.id.rl_book_detail_cry);
        titleBar = (SuperTitleBar) view.findViewById(R.id.stb_more);
    }
    //恢复界面数据
    private void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            pageIndex = savedInstanceState.getInt("KEY_MORE_PAGE", 0);
            noMore = savedInstanceState.getBoolean("KEY_MORE_DO_NOT_NEED", false);
        }

        items = activity.getDataFragment().getCachedList();
    }
    //标记加载结束
    final void clearLoading() {
        loading = false;
    }
    //标记正在加载
    private void markLoading() {
        loading = true;
    }
    //执行刷新任务
    final void load(int nextPageIndex) {
        // Runs the category task on the shared executor with the page, bookId and type, in that
        // order.
        new RefreshCategoryTask().executeOnExecutor(MyApplication.instance.executor, nextPageIndex, bookId, type);
    }
    //重新获取
    final void refresh() {
        resetAndReload();
    }
    //加载结束
    final void finishLoad() {
        // pageIndex 0 shows the empty placeholder. Any other page shows the network error instead.
        if (pageIndex == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.showNetworkError();
        }
        // Clears loading so that a later scroll or retry can start another load.
        clearLoading();
    }
    //重试加载
    final void retryLoad() {
        if (ApiClient.isNetworkConnected()) {
            // The toast is kept in a field so that cancelToast can hide it later.
            toast = Toast.makeText(getActivity(), R.string.sts_14036, Toast.LENGTH_SHORT);
            toast.show();
            // loading is set before the request starts, so it is already true while the page is
            // fetched.
            markLoading();
            loadCurrentPage(pageIndex);
        } else {
            activity.showNetworkError();
        }
    }
    final void cancelToast() {
        // toast stays null until retryLoad has shown one.
        if (toast != null) {
            toast.cancel();
        }
    }
    //================================INNER CLASS==================================

}
