/*
 * Shows one category's books in a grid under a horizontal row of child categories. newInstance
 * stores the category in the arguments; onCreate reads them, builds volleyTag and registers
 * CategoryReceiver for "more_success" and "more_fail" plus that tag, and for login and logout.
 * onCreateView restores the paging state, binds views and starts loading page morePage through
 * LoadPageTask on the shared executor. CategoryReceiver adds each returned page and advances
 * morePage, while ScrollTouchListener and LoadMoreScrollListener share scrollingDown to call
 * loadMore at the end of the list. The adapter's items survive recreation through the cached list
 * of the activity's BookStoreDataFragment.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.prefs.RefreshCategoryTask;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.model.StatusInfo;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.adapter.CategoryChildAdapter;
import com.bravano.vvportal.adapter.SmallImageAdapter;
import com.bravano.vvportal.viewholder.CategoryChildListener;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

/**
 * Also serves as the child row's click listener, so selecting a child category reloads the grid.
 */
public class CategoryFragment extends BaseFragment implements CategoryChildListener {
    private static final String KEY_TAG = "tag";
    private static final String KEY_DATA = "data";
    private static final String KEY_FRAGMENT_VOLLEY_TAG = "key_frag_volley_tag";

    /**
     * Keys under which the paging state is saved and restored across recreation.
     */
    private static final String KEY_MORE_PAGE = "KEY_MORE_PAGE";
    private static final String KEY_MORE_DO_NOT_NEED = "KEY_MORE_DO_NOT_NEED";
    private static final String KEY_CATEGORY_POSITION = "KEY_CATEGORY_POSITION";

    private View rootView;
    /**
     * Set in onAttachContext and read by CategoryReceiver and the load tasks, which are in this
     * package.
     */
    BookStoreActivity activity;
    private CategoryInfo categoryInfo;
    private SuperTitleBar titleBar;
    private RecyclerView childList;
    RecyclerView bookList;
    private CategoryChildAdapter childAdapter;
    GridLayoutManager bookLayoutManager;
    SmallImageAdapter bookAdapter;
    private ViewerListener viewerListener;
    LoadListener loadListener;

    /**
     * spanCount comes from DisplaySettings and sizes the grid; getSpanCount computes a separate 2
     * or 1. categoryPosition indexes categoryInfo.items, and 0 means the whole category.
     */
    private int spanCount, categoryPosition;
    private DisplaySettings displaySettings;

    /**
     * Next page to request; while it is 0 the success handler replaces the items instead of
     * appending.
     */
    int morePage;
    /**
     * Written by ScrollTouchListener and read by LoadMoreScrollListener.
     */
    float lastTouchY;
    boolean scrollingDown;
    /**
     * Set when a page comes back empty and cleared only by resetBooks.
     */
    boolean noMoreData;
    /**
     * Blocks a second loadMore while one page is still loading.
     */
    boolean loadingMore;
    /**
     * Built from the time value passed to newInstance, so each instance gets its own tag; it
     * suffixes the receiver's actions and cancels requests in onDestroy, and it is saved so a
     * recreated fragment keeps matching them.
     */
    String volleyTag;

    private Handler handler;
    private Toast toast;
    private CategoryReceiver receiver;
    private ArrayList cachedList;

    public CategoryFragment() {
    }

    public static CategoryFragment newInstance(CategoryInfo categoryInfo, long timeInMillis) {
        Bundle args = new Bundle();
        args.putLong(KEY_TAG, timeInMillis);
        args.putSerializable(KEY_DATA, categoryInfo);

        // the first child entry stands for the whole category
        if (categoryInfo != null) {
            // An entry is added only if the first one does not already have startIndex -1, so
            // calling this twice with the same object adds one entry. Example: items [A(5), B(7)]
            // become [new(-1), A, B]. The insertion changes the caller's CategoryInfo itself.
            if (!categoryInfo.items.isEmpty()) {
                if (((StatusInfo) categoryInfo.items.get(0)).startIndex != -1) {
                    categoryInfo.items.add(0, new StatusInfo(-1, -1, MyApplication.instance.getResources().getString(R.string.sts_20003), -1, -1, -1));
                }
            } else {
                categoryInfo.items.add(0, new StatusInfo(-1, -1, MyApplication.instance.getResources().getString(R.string.sts_20003), -1, -1, -1));
            }
        }

        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Position 0 loads by categoryInfo.id, any other valid position by that entry's startIndex; an
     * out-of-range position loads nothing. Without a network only the error is shown.
     */
    private void loadBooks(int morePage) {
        if (ApiClient.isNetworkConnected()) {
            if (categoryPosition == 0) {
                loadPageData(morePage, categoryInfo.id, false);
            } else {
                StatusInfo info = null;
                if (categoryPosition >= 0 && categoryPosition < categoryInfo.items.size()) {
                    info = (StatusInfo) categoryInfo.items.get(categoryPosition);
                }
                if (info != null) {
                    loadPageData(morePage, info.startIndex, false);
                }
            }
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Every call in this class passes false, which LoadPageTask receives as reset.
     */
    private void loadPageData(final int morePage, final int categoryId, final boolean isForceLoading) {
        MyApplication.instance.executor.execute(new LoadPageTask(this, categoryId, morePage, isForceLoading));
    }

    private void readArguments(Bundle savedInstanceState) {
        long args_tag;
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryInfo = (CategoryInfo) bundle.getSerializable(KEY_DATA);
            args_tag = bundle.getLong(KEY_TAG);
        } else {
            // Without arguments the current time still yields a distinct tag.
            args_tag = System.currentTimeMillis();
        }
        initVolleyTag(savedInstanceState, args_tag);
    }

    private void initVolleyTag(final Bundle savedInstanceState, final long args_tag) {
        // A fresh start builds the tag, e.g. 1000 gives "frag_category_second_page1000"; after
        // recreation the saved tag is reused so pending broadcasts still match.
        if (savedInstanceState == null) {
            volleyTag = "frag_category_second_page" + args_tag;
        } else {
            volleyTag = savedInstanceState.getString(KEY_FRAGMENT_VOLLEY_TAG);
        }
    }

    private void bindViews(View rootView) {
        titleBar = (SuperTitleBar) rootView.findViewById(R.id.stb_category);
        childList = (RecyclerView) rootView.findViewById(R.id.rv_category_child);
        bookList = (RecyclerView) rootView.findViewById(R.id.rv_category_book);
    }

    /**
     * Skipped when getCurrentCategoryId gives -1; CategoryReceiver passes the adapter's item count
     * as the first argument.
     */
    void fetchBooks(final int morePage) {
        int spanCount = getSpanCount();
        int categoryId = getCurrentCategoryId();
        if (categoryId != -1)
            new RefreshCategoryTask().executeOnExecutor(MyApplication.instance.executor, morePage, categoryId, spanCount);
    }

    /**
     * On a fresh start the page, end flag and position keep their defaults 0, false and 0;
     * cachedList is read from the data fragment every time, including the first creation.
     */
    private void restoreState(final Bundle bundle) {
        if (bundle != null) {
            morePage = bundle.getInt(KEY_MORE_PAGE, 0);
            noMoreData = bundle.getBoolean(KEY_MORE_DO_NOT_NEED, false);
            categoryPosition = bundle.getInt(KEY_CATEGORY_POSITION, 0);
        }

        cachedList = activity.getDataFragment().getCachedList();
    }

    /**
     * Everything is skipped without a category. Selection comes before the adapters so the child
     * row sees the selected flags, and the adapters exist before loading starts so a result has
     * somewhere to go.
     */
    private void initViews() {
        if (categoryInfo != null) {
            rootView.setBackgroundColor(MyApplication.instance.theme.backgroundColor);

            titleBar.setTitle(categoryInfo.name);

            updateCategorySelection();
            setupChildList();
            setupBookList();
            loadBooks(morePage);
        }
    }

    /**
     * A restored position outside the list falls back to 0, then exactly one entry is marked
     * selected.
     */
    private void updateCategorySelection() {
        if (categoryPosition < 0 || categoryPosition >= categoryInfo.items.size()) {
            categoryPosition = 0;
        }
        int size = categoryInfo.items.size();
        for (int i = 0; i < size; i++) {
            ((StatusInfo) categoryInfo.items.get(i)).selected = (i == categoryPosition);
        }
    }

    /**
     * Uses the DisplaySettings span count, not getSpanCount.
     */
    private void setupBookList() {
        bookList.setHasFixedSize(true);
        bookLayoutManager = new GridLayoutManager(MyApplication.instance, spanCount);
        bookList.setLayoutManager(bookLayoutManager);
        bookAdapter = new SmallImageAdapter(activity, cachedList, displaySettings, spanCount, viewerListener);
        bookList.setAdapter(bookAdapter);
    }

    /**
     * The touch listener returns false, so the list still scrolls; the scroll listener reads the
     * direction that listener records.
     */
    private void setListeners() {
        //标题栏点击回调
        titleBar.setTitleClickListener(new TitleBarClickListener(this));

        bookList.setOnTouchListener(new ScrollTouchListener(this));

        bookList.addOnScrollListener(new LoadMoreScrollListener(this));
    }

    /**
     * The toast is kept so cancelToast can hide it once the page arrives; loadingMore is set
     * before the request so further scroll events do nothing.
     */
    final void loadMore() {
        if (ApiClient.isNetworkConnected()) {
            toast = Toast.makeText(getActivity(), R.string.sts_14036, Toast.LENGTH_SHORT);
            toast.show();
            setLoading();
            loadBooks(morePage);
        } else {
            activity.showNetworkError();
        }
    }

    private void setupChildList() {
        childList.setHasFixedSize(true);
        childList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        childAdapter = new CategoryChildAdapter(activity, categoryInfo, this);
        childList.setAdapter(childAdapter);
    }

    final void clearLoading() {
        loadingMore = false;
    }

    private void setLoading() {
        loadingMore = true;
    }

    final void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * The action names need volleyTag, so this must run after readArguments, as onCreate ensures.
     */
    private void registerReceiver() {
        receiver = new CategoryReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("more_success" + volleyTag);
        intentFilter.addAction("more_fail" + volleyTag);
        intentFilter.addAction("login_success");
        intentFilter.addAction("logout_success");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    final void refresh() {
        resetBooks();
    }

    /**
     * Resetting morePage to 0 makes the next success replace the items; the end flag is cleared so
     * scrolling can load again.
     */
    private void resetBooks() {
        morePage = 0;
        loadingMore = false;
        noMoreData = false;
        bookAdapter.clearItems();
        loadBooks(morePage);
    }

    /**
     * 2 for the whole category, 1 for any child entry.
     */
    public int getSpanCount() {
        return (categoryPosition == 0) ? 2 : 1;
    }

    @Override
    public void onChildCategoryClick(int position, boolean lastClicked, StatusInfo statusInfo) {
        // Tapping the selected entry again does nothing; otherwise the old and new rows are
        // flipped and redrawn, and the grid reloads from page 0.
        if (this.categoryPosition != position) {
            ((StatusInfo) categoryInfo.items.get(categoryPosition)).selected = false;
            childAdapter.notifyItemChanged(categoryPosition);
            categoryPosition = position;
            ((StatusInfo) categoryInfo.items.get(categoryPosition)).selected = true;
            childAdapter.notifyItemChanged(categoryPosition);
            resetBooks();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity, or this cast throws.
        activity = (BookStoreActivity) getActivity();
    }

    public void setCallbacks(ViewerListener viewerListener, LoadListener loadingListener) {
        this.viewerListener = viewerListener;
        this.loadListener = loadingListener;
    }

    /**
     * Follows the same rule as loadBooks: position 0 gives categoryInfo.id, a valid later position
     * gives its startIndex, anything else gives -1.
     */
    public int getCurrentCategoryId() {
        Object object = null;
        if (categoryPosition == 0) {
            object = categoryInfo;
        } else {
            if (categoryPosition > 0 && categoryPosition < categoryInfo.items.size()) {
                object = categoryInfo.items.get(categoryPosition);
            }
        }
        return (object != null) ? ((object instanceof CategoryInfo) ? ((CategoryInfo) object).id : ((StatusInfo) object).startIndex) : -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before registerReceiver, which needs the tag it sets.
        readArguments(savedInstanceState);
        handler = new Handler();
        displaySettings = new DisplaySettings(getResources(), false, false);
        spanCount = displaySettings.gridSpanCount;
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // Runs before initViews so the restored page and position drive the first load.
        restoreState(savedInstanceState);

        bindViews(rootView);
        initViews();
        setListeners();

        // Returning true from this listener keeps touches from reaching the views beneath the
        // fragment.
        rootView.setOnTouchListener(new ConsumeTouchListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels this fragment's pending requests by tag and drops posted messages before
        // unregistering.
        MyApplication.instance.requestQueue.cancelAll(volleyTag);
        handler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FRAGMENT_VOLLEY_TAG, volleyTag);
        outState.putInt(KEY_MORE_PAGE, morePage);
        outState.putBoolean(KEY_MORE_DO_NOT_NEED, noMoreData);
        outState.putInt(KEY_CATEGORY_POSITION, categoryPosition);

        // The adapter items go to the retained data fragment, since they are not put into the
        // bundle; restoreState reads them back.
        activity.getDataFragment().setCachedList(bookAdapter.getItems());
    }
}
