/*
 * Shows the book-set list in a pull-to-refresh RecyclerView, and for single and series app types a
 * blurred cover behind it. Page data is loaded through ApiClient on the app executor. refreshData
 * then fetches the buy list when online, asks the activity to reset its book-set data, and
 * broadcasts get_book_set_data. The reply, return_book_set_data, reaches BookSetReceiver, and
 * handleIntent reloads the adapter, records purchased books and loads the blur. The blur is looked
 * up in stages: the data fragment's keyed bitmap, the disk ".blur" entry, the cover in the memory
 * cache, then the disk cache, then the network, and each fresh result is cached for later lookups.
 * pagerPosition and pagerPositions survive recreation through the saved bundle and the activity's
 * data fragment.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookSetDataCallback;
import com.bravano.vvportal.activity.BookSetPageCallback;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.customview.pullrefreshlayout.RefreshListener;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.detail.fragment.PositionFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.adapter.BookSetAdapter;
import com.bravano.vvportal.viewholder.BookPackageListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.ContentLoader;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

/**
 * The fragment is its own listener for the activity's data and page callbacks, pull-refresh,
 * viewer, pager size and package events, and it is handed to the adapter as three of those
 * listeners.
 */
public class BookSetPrimaryPageFragment extends PositionFragment implements BookSetDataCallback, BookSetPageCallback, RefreshListener, ViewerListener, SizeListener, BookPackageListener {

    // UI组件
    BookSetActivity activity;
    private View blurMask;
    private PullRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    private BookSetAdapter adapter;
    private ImageView blurBackground;
    private BookSetReceiver receiver;

    // 临时数据
    // 购买列表请求失败后，忽略下一次 has_got_purchase 广播
    boolean skipPurchaseRefresh;
    /**
     * Index of the shown book in the first series for single apps; getCurrentBook clamps it to the
     * last index and saves it back.
     */
    private int pagerPosition;
    /**
     * Maps a pager position to the size reported through onSizeChanged; it is kept in the data
     * fragment so it outlives this view.
     */
    private SparseIntArray pagerPositions;
    /**
     * Raw list from the activity's data fragment; every element is read as an OrderInfo.
     */
    private ArrayList bookSetList;
    /**
     * Set once in onCreate from the app type: 1 is single, 4 is series, and 3 or 5 is book.
     */
    private boolean isSingleApp, isSeriesApp, isBookApp;
    LinearLayoutManager layoutManager;

    /**
     * Static receiver holding an explicit fragment reference; it maps each registered action onto
     * a load or refresh step.
     */
    private static class BookSetReceiver extends BroadcastReceiver {
        final BookSetPrimaryPageFragment mFragment;

        BookSetReceiver(BookSetPrimaryPageFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive once the helper reports the activity destroyed are dropped
            // without touching the fragment.
            if (BroadcastHelper.isActivityDestroyed(mFragment.activity)) return;

            final BookSetPrimaryPageFragment fragment = mFragment;
            final String action = intent.getAction();
            switch (action) {
                case "get_page_data_success":
                case "get_page_data_fail":
                    // Success and failure of page data both go on to the buy-list step, so the
                    // list is reloaded even when the page request fails.
                    fragment.refreshData();
                    break;
                case "get_buy_list_success":
                    // A fresh buy list resets to the first page; a failed one keeps the current
                    // page.
                    fragment.requestBookSetData(true, true, false);
                    break;
                case "get_buy_list_fail":
                    fragment.requestBookSetData(true, false, false);
                    break;
                case "return_book_set_data":
                    fragment.handleIntent(intent);
                    break;
                case "download_ok":
                case "update_item_success":
                case "series_pay_success":
                case "book_pay_success":
                    fragment.requestBookSetData(true, false, false);
                    break;
                case "quit_viewer":
                    fragment.reloadAfterViewer();
                    break;
                case "login_success":
                    // Login fetches page data unconditionally (refresh false), whether or not the
                    // cache has expired.
                    fragment.loadBookSetData(false);
                    break;
                case "logout_success":
                    // Logout resets to the first page and also restores the scroll position once
                    // the list is rebuilt.
                    fragment.requestBookSetData(true, true, true);
                    break;
                case "has_got_purchase":
                    if(!fragment.skipPurchaseRefresh) {
                        fragment.requestBookSetData(true, false, false);
                    } else {
                        fragment.skipPurchaseRefresh = false;
                    }
                    break;
            }
        }
    }

    /**
     * The list is read first because refreshList, recordPurchasedBooks and loadBlurFromCover all
     * use bookSetList; the two extras match the keys set in requestBookSetData.
     */
    private void handleIntent(Intent intent) {
        bookSetList = activity.getDataFragment().getBookSetList();
        resetRefreshState();
        refreshList(intent.getBooleanExtra("bundle_key_whether_clear_pager_position_array", false), intent.getBooleanExtra("bundle_key_whether_scroll_rv", false));
        recordPurchasedBooks();
        loadBlurFromCover();
    }

    /**
     * The null check covers calls that arrive before initViews has found the view.
     */
    private void setBlurBackground(Bitmap source) {
        if (blurBackground != null) {
            blurBackground.setImageBitmap(source);
        }
    }

    /**
     * With no saved bundle the page starts at 0; otherwise the saved page is restored.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            pagerPosition = 0;
        }
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt("bundle_key_single_pager_position", 0);
        }

        // A new empty array is used when the data fragment holds none, so later put calls never
        // hit null.
        pagerPositions = activity.getDataFragment().getPagerPositions();

        if (pagerPositions == null) {
            pagerPositions = new SparseIntArray();
        }
    }

    /**
     * recyclerView is the refresh layout's inner view, so the adapter and scroll listener work
     * inside the pull-refresh container.
     */
    private void initViews(View contentView) {
        blurBackground = (ImageView) contentView.findViewById(R.id.iv_book_set_blur_bg);
        refreshLayout = (PullRefreshRecyclerView) contentView.findViewById(R.id.ptr_rv_book_set_primary_page);
        recyclerView = (RecyclerView) refreshLayout.getRefreshView();
        blurMask = contentView.findViewById(R.id.iv_book_set_blur_mask);
    }
    /**
     * Second blur stage: reads a blurred bitmap from disk under md5(url) plus ".blur". On a hit it
     * is stored in the data fragment keyed by url and shown; on a miss it falls back to
     * loadBlurBackground.
     */
    private static class CachedBlurTask extends AsyncTask<Void, Void, Bitmap> {

        final BookSetPrimaryPageFragment mFragment;
        private final String url;

        public CachedBlurTask(BookSetPrimaryPageFragment fragment, String url) {
            this.mFragment = fragment;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // An empty url yields null, which sends onPostExecute down the loadBlurBackground
            // path.
            String blurKey = Md5Util.md5Hex(url) + ".blur";
            return TextUtils.isEmpty(url) ? null : MyApplication.instance.diskCache.getBitmap(blurKey);
        }

        @Override
        protected void onPostExecute(Bitmap cachedBitmap) {
            if (cachedBitmap != null) {
                this.mFragment.activity.getDataFragment().setKeyedBitmap(cachedBitmap, url);
                this.mFragment.setBlurBackground(cachedBitmap);
            } else {
                this.mFragment.loadBlurBackground(url);
            }
        }
    }

    /**
     * Third stage: a cover already in the memory cache is blurred straight away; otherwise
     * CoverLoadTask2 tries the disk.
     */
    private void loadBlurBackground(final String url) {
        String picName = Md5Util.md5Hex(url);
        Bitmap cachedBitmap = MyApplication.instance.memoryCache.getBitmap(picName);

        if (cachedBitmap != null) {
            new BlurBitmapTask(this, url).executeOnExecutor(MyApplication.instance.executor, cachedBitmap);
        } else {
            new CoverLoadTask2(this, url).executeOnExecutor(MyApplication.instance.executor);
        }
    }

    /**
     * Fourth stage: reads the unblurred cover from disk. A hit is promoted to the memory cache and
     * blurred; a miss is fetched from the network.
     */
    private static class CoverLoadTask2 extends AsyncTask<Void, Void, Bitmap> {
        final BookSetPrimaryPageFragment mFragment;
        private final String url;
        private final String picName;

        public CoverLoadTask2(BookSetPrimaryPageFragment fragment, String url) {
            this.mFragment = fragment;
            this.url = url;
            this.picName = Md5Util.md5Hex(url);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            return MyApplication.instance.diskCache.getBitmap(picName);
        }

        @Override
        protected void onPostExecute(Bitmap cachedBitmap) {
            if (cachedBitmap != null) {
                MyApplication.instance.memoryCache.putBitmap(picName, cachedBitmap);
                new BlurBitmapTask(this.mFragment, this.url).executeOnExecutor(MyApplication.instance.executor, cachedBitmap);
            } else {
                this.mFragment.loadCoverImage(this.url, this.picName);
            }
        }
    }

    /**
     * Fetches the cover with Volley at screen size with centre crop; errors are ignored, so the
     * current background stays.
     */
    private void loadCoverImage(final String url, final String picName) {
        com.android.volley.toolbox.ImageRequest imageRequest = new com.android.volley.toolbox.ImageRequest(url,
                new CoverImageListener(BookSetPrimaryPageFragment.this, picName, url),
                DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(),
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                new CoverImageErrorListener(BookSetPrimaryPageFragment.this));

        MyApplication.instance.requestQueue.add(imageRequest);
    }

    /**
     * Blurs a cover, stores the result in the data fragment keyed by url and on disk under the
     * ".blur" name, so later lookups stop at the first or second stage.
     */
    private static class BlurBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {
        final BookSetPrimaryPageFragment mFragment;
        private final String url;

        public BlurBitmapTask(BookSetPrimaryPageFragment fragment, String url) {
            this.mFragment = fragment;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... cachedBitmaps) {
            Bitmap blurred = ImageLoader.blurBitmap(cachedBitmaps[0], 40, 4);
            if (blurred != null) {
                String blurName = Md5Util.md5Hex(this.url) + ".blur";
                this.mFragment.activity.getDataFragment().setKeyedBitmap(blurred, this.url);
                MyApplication.instance.diskCache.putBitmap(blurName, blurred);
            }
            return blurred;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null blur result leaves the background unchanged.
            if (bitmap != null) {
                this.mFragment.setBlurBackground(bitmap);
            }
        }
    }

    /**
     * The error listener has an empty body, so a failed cover download ends the blur chain with no
     * retry.
     */
    private static class CoverImageErrorListener implements com.android.volley.Response.ErrorListener {
        final BookSetPrimaryPageFragment mFragment;
        CoverImageErrorListener(BookSetPrimaryPageFragment fragment) { this.mFragment = fragment; }
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) { }
    }

    private static class CoverImageListener implements com.android.volley.Response.Listener<Bitmap> {
        final BookSetPrimaryPageFragment mFragment;

        final String picName;
        final String url;

        CoverImageListener(BookSetPrimaryPageFragment fragment, String picName, String url) {
            this.mFragment = fragment;
            this.picName = picName;
            this.url = url;
        }

        @Override
        public void onResponse(Bitmap response) {
            onImageLoaded(response);
        }

        /**
         * Caches the original under picName in memory and on disk before blurring, so a later load
         * of the same url stops at stage three or four.
         */
        public void onImageLoaded(Bitmap response) {
            MyApplication.instance.memoryCache.putBitmap(this.picName, response);
            MyApplication.instance.diskCache.putBitmap(this.picName, response);

            new BlurBitmapTask(this.mFragment, this.url).executeOnExecutor(MyApplication.instance.executor, response);
        }
    }

    /**
     * Runs on the app executor so the page-data request is started off the calling thread.
     */
    private static class LoadBookSetRunnable implements Runnable {
        final BookSetPrimaryPageFragment mFragment;
        final boolean mRefresh;

        LoadBookSetRunnable(BookSetPrimaryPageFragment fragment, boolean refresh) {
            this.mFragment = fragment;
            this.mRefresh = refresh;
        }

        @Override
        public void run() {
            try {
                // With refresh false it always requests; with refresh true it requests only when
                // ApiClient.isCacheExpired(8) is true. For example, opening the view with a fresh
                // cache sends nothing, and no refreshData follows.
                if (!this.mRefresh || ApiClient.isCacheExpired(8)) {
                    ApiClient.getPageData(this.mFragment.activity.requestTag, 5, new LoadBookSetCallback(this));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                // A failure to start the request still moves on to the buy-list and list reload.
                this.mFragment.refreshData();
            }
        }
    }

    /**
     * Offline, the page request is skipped and refreshData, which also skips the buy list when
     * offline, reloads from stored data.
     */
    private void loadBookSetData(boolean refresh) {
        if (ApiClient.isNetworkConnected()) {
            MyApplication.instance.executor.execute(new LoadBookSetRunnable(this, refresh));
        } else {
            refreshData();
        }
    }

    /**
     * Success continues to refreshData; failure passes the message to ContentLoader.loadPageData.
     */
    private static class LoadBookSetCallback implements ResultListener {
        final LoadBookSetRunnable mRunnable;
        LoadBookSetCallback(LoadBookSetRunnable runnable) { this.mRunnable = runnable; }
        @Override
        public void onSuccess() {
            this.mRunnable.mFragment.refreshData();
        }
        @Override
        public void onFailure(String errorMessage) {
            ContentLoader.loadPageData(errorMessage);
        }
    }

    private void refreshList(boolean scrollTop, boolean keepPos) {
        // The count is taken before setItems: an adapter that was empty has no old position to
        // restore.
        if (adapter.getDataCount() == 0) {
            keepPos = false;
        }

        // scrollTop resets the single-app page to 0 and is also passed to setItems.
        if (scrollTop) {
            pagerPosition = 0;
        }
        adapter.setItems(bookSetList, scrollTop);

        if (bookSetList.isEmpty()){
            blurBackground.setVisibility(View.GONE);
        } else {
            blurBackground.setVisibility(View.VISIBLE);
        }

        // rvPosition is the last visible item recorded by the scroll listener; resetRvPosition is
        // cleared here, so it restores the position only once.
        if (keepPos || resetRvPosition) {
            resetRvPosition = false;
            recyclerView.scrollToPosition(rvPosition);
        }
    }
    /**
     * Asks for the book-set list by local broadcast; the answer comes back as
     * return_book_set_data. ignoreCache is sent under the get_db_data key, and every call in this
     * class passes true.
     */
    final void requestBookSetData(boolean ignoreCache, boolean scrollTop, boolean keepPos) {
        Intent intent = new Intent("get_book_set_data");
        intent.putExtra("bundle_key_whether_get_db_data", ignoreCache);
        intent.putExtra("bundle_key_whether_clear_pager_position_array", scrollTop);
        intent.putExtra("bundle_key_whether_scroll_rv", keepPos);
        android.support.v4.content.LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    private void forwardBookAction(int pageType, int bookAction, int bookCategory, String bookId, String authCode, String extraData, int bookSales, String url) {
        activity.handleBookAction(pageType, bookAction, bookCategory,bookId, authCode, extraData, bookSales, url);
    }

    /**
     * Series with codes open their only extra book directly, list the books when there are two or
     * more (for example, three books lead to showSeriesBooks), and do nothing when there are none.
     * Series without codes open series.url.
     */
    private void handleItemClick(OrderInfo orderInfo, Series series) {
        if (StateChecks.hasCodes(series)) {
            if (series.extraBooks != null) {
                int size = series.extraBooks.size();
                if (size != 0) {
                    if (size == 1) {
                        activity.openExtraBook((BookStatusInfo) series.extraBooks.get(0));
                    } else {
                        activity.showSeriesBooks(orderInfo, series);
                    }
                }
            }
        } else {
            activity.openSeriesUrl(series.url);
        }
    }

    public static BookSetPrimaryPageFragment newInstance() {
        return new BookSetPrimaryPageFragment();
    }

    /**
     * After the viewer closes, the stored list is re-requested at once, and page data is fetched
     * only if the cache has expired.
     */
    final void reloadAfterViewer() {
        requestBookSetData(true, false, false);
        loadBookSetData(true);
    }

    /**
     * The mask and white header title are set only for the single and series types, the two that
     * load a blurred background.
     */
    private void initRecyclerView() {
        if(isSingleApp || isSeriesApp) {
            blurMask.setVisibility(View.VISIBLE);
            refreshLayout.setHeaderTitleWhite();
        } else {
            blurMask.setVisibility(View.GONE);
        }

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

         // The adapter gets the same pagerPositions instance that onSizeChanged writes and
         // onSaveInstanceState stores.
         adapter = new BookSetAdapter(activity, refreshLayout, isSingleApp, isSeriesApp, isBookApp, pagerPositions, this, this, activity.newsListener, this);

        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (layoutManager != null) {
                    // The layout manager is null until initRecyclerView has run; the recorded
                    // position feeds refreshList.
                    rvPosition = layoutManager.findLastVisibleItemPosition();
                }
            }
        });
    }

    @Override
    public void onRequestBookSet() {
        requestBookSetData(true, false, false);
    }

    final void refreshData() {
        // The buy list is only fetched when online and a member is set; otherwise the list
        // reloads from what is stored.
        if(ApiClient.isNetworkConnected() && MyApplication.instance.user != null) {
            // The member id is captured now, so a failure reports the one that was current when the
            // request was made.
            final int category = MyApplication.instance.user.id;

            ApiClient.getConsumptionRecord(activity.requestTag, new ResultListener() {
                @Override
                public void onSuccess() {
                    fetchBookSetData();
                }

                @Override
                public void onFailure(String errorMessage) {
                    skipPurchaseRefresh = true;
                    ContentLoader.loadBuyList(errorMessage, category);
                }
            });
        } else {
            fetchBookSetData();
        }
    }

    /**
     * The activity's book-set data is reset before the request, so the reply is built after the
     * reset.
     */
    final void fetchBookSetData() {
        activity.resetBookSetData();
        requestBookSetData(true, false, false);
    }

    /**
     * Clears the refreshOnResume flag that onRefresh set and ends the pull animation; the null
     * check covers calls made before the views exist.
     */
    private void resetRefreshState() {
        MyApplication.instance.refreshOnResume = false;
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onPull(float percent) {

    }

    /**
     * The size is stored for its pager. For single and series apps it also becomes pagerPosition:
     * onSizeChanged(2, 0) stores 0→2, sets the page to 2, and loadBlurFromCover then blurs the
     * third book's cover, clamped to the last index.
     */
    @Override
    public void onSizeChanged(int size, int pagerPosition) {
        pagerPositions.put(pagerPosition, size);

        if(isSingleApp || isSeriesApp) {
            this.pagerPosition = size;
            loadBlurFromCover();
        }
    }

    @Override
    public void onSubmitted(int pageType, int bookAction, int bookCategory, String bookId, String authCode, String extraData, int bookSales, String url) {
        forwardBookAction(pageType, bookAction, bookCategory,bookId, authCode, extraData, bookSales, url);
    }

    /**
     * Registers the 13 actions handled in BookSetReceiver.onReceive. It runs from onCreate and is
     * paired with the unregister in onDestroy.
     */
    private void registerReceiver() {
        receiver = new BookSetReceiver(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction("get_page_data_success");
        filter.addAction("get_page_data_fail");
        filter.addAction("get_buy_list_success");
        filter.addAction("get_buy_list_fail");
        filter.addAction("return_book_set_data");
        filter.addAction("update_item_success");
        filter.addAction("download_ok");
        filter.addAction("logout_success");
        filter.addAction("login_success");
        filter.addAction("series_pay_success");
        filter.addAction("book_pay_success");
        filter.addAction("has_got_purchase");
        filter.addAction("quit_viewer");

        BroadcastHelper.registerReceiver(receiver, filter);
    }

    private void forwardToActivity() {
        activity.closeBookSet();
    }

    /**
     * Single apps use the cover of the current book, and series apps use the first series of the
     * first order. The first blur stage is the data fragment's bitmap keyed by that url; on a miss
     * the chain continues with CachedBlurTask.
     */
    private void loadBlurFromCover() {
        String imagePath = null;

        if(isSingleApp || isSeriesApp) {
            if (isSingleApp) {
                BookItem bookItem = getCurrentBook();
                imagePath = bookItem != null ? ImageLoader.getCoverUrl(bookItem.id, bookItem.companyIdentifier, bookItem.identifier, bookItem.cover, true) : null;
            } else if (bookSetList != null && !bookSetList.isEmpty()) {
                OrderInfo orderInfo = (OrderInfo) bookSetList.get(0);
                if (!orderInfo.subItems.isEmpty()) {
                    Series series = (Series) orderInfo.subItems.get(0);
                    imagePath = ImageLoader.getCoverUrl(series.id, series.subtitle, series.name, series.publisher, false);
                }
            }

            if(!TextUtils.isEmpty(imagePath)) {
                Bitmap cachedBlur = activity.getDataFragment().getBitmapByKey(imagePath);
                if (cachedBlur != null) {
                    setBlurBackground(cachedBlur);
                    return;
                }

                new CachedBlurTask(this, imagePath).executeOnExecutor(MyApplication.instance.executor);
            }
        }
    }

    /**
     * Single apps only: each book in the first series with type other than 3 and flag equal to 2
     * is passed to BookTaskManager.syncCache with 0.
     */
    private void recordPurchasedBooks() {
        if (isSingleApp) {
            Series p0 = getFirstPage();
            if (p0 != null) {
                for (BookItem pb : (ArrayList<BookItem>) p0.mBooks) {
                    if (pb != null && pb.type != 3 &&
                            pb.flag == 2) {
                        BookTaskManager.getInstance().syncCache(pb.id, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the list is null or empty, or when the first order has no sub-items.
     */
    private Series getFirstPage() {
        Series p0 = null;

        if(bookSetList != null && !bookSetList.isEmpty()) {
            OrderInfo orderInfo = (OrderInfo) bookSetList.get(0);
            if (!orderInfo.subItems.isEmpty()) {
                p0 = (Series) orderInfo.subItems.get(0);
            }
        }

        return p0;
    }

    /**
     * Picks the book at pagerPosition in the first series, or null when there is no series or it
     * has no books.
     */
    private BookItem getCurrentBook() {
        BookItem bookItem = null;
        Series p0 = getFirstPage();
        if(p0 != null) {
            if (!p0.mBooks.isEmpty()) {
                int maxSize = p0.mBooks.size() - 1;
                // Clamps and saves back: with three books, a page of 5 becomes 2.
                if (pagerPosition > maxSize) {
                    pagerPosition = maxSize;
                }

                bookItem = (BookItem) p0.mBooks.get(pagerPosition);
            }
        }

        return bookItem;
    }

    /**
     * The host must be a BookSetActivity, or the cast throws. Both callback interfaces are
     * registered explicitly through casts.
     */
    @Override
    protected void onAttachContext(Context context) {
        activity = (BookSetActivity) getActivity();
        activity.registerCallback((BookSetDataCallback) this);
        activity.registerCallback((BookSetPageCallback) this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSeriesApp = (MyApplication.instance.appInfo.appType == 4);
        isSingleApp = (MyApplication.instance.appInfo.appType == 1);
        isBookApp = (MyApplication.instance.appInfo.appType == 3) || MyApplication.instance.appInfo.appType == 5;
        // Registering here, before onCreateView, means broadcasts can arrive before the views
        // exist.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_set_primary_page, container, false);

        // restoreState and initViews must run before initRecyclerView, which hands the views and
        // pagerPositions to the adapter.
        restoreState(savedInstanceState);
        initViews(root);
        initRecyclerView();
        bindListeners();

        // The stored list is requested at once, while page data is fetched only if the cache has
        // expired.
        requestBookSetData(true, false, false);
        loadBookSetData(true);

        // 消费所有触摸事件，防止点击穿透
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return root;
    }

    @Override
    public void onFinish() {
        forwardToActivity();
    }

    /**
     * A pull always fetches page data when online; refreshOnResume stays true until
     * resetRefreshState runs on the reply.
     */
    @Override
    public void onRefresh() {
        MyApplication.instance.refreshOnResume = true;
        loadBookSetData(false);
    }

    @Override
    public void onRefreshFinished() {

    }

    /**
     * Releases the adapter's resources and removes the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        if(adapter != null)
            adapter.releaseAll();
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * pagerPosition goes into the bundle and pagerPositions into the data fragment; restoreState
     * reads both back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bundle_key_single_pager_position", pagerPosition);
        activity.getDataFragment().setPagerPositions(pagerPositions);
    }

    @Override
    public void onAnswerReceived(BookItem bookItem) {

    }

    @Override
    public void onPackageSelected() {
        activity.showPackagePage();
    }

    /**
     * Resumes the adapter and redraws it, pairing with stopAll in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(adapter != null) {
            adapter.resumeAll();
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(adapter != null) {
            adapter.stopAll();
        }
    }

    /**
     * Starting playback is handled as an item click.
     */
    @Override
    public void onPlayStart(OrderInfo orderInfo, Series series) {
        handleItemClick(orderInfo, series);
    }

    /**
     * Both top actions only redraw the first row.
     */
    @Override
    public void onBackToTop() {
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onPlayPause(OrderInfo orderInfo, Series series) {

    }

    @Override
    public void onReturnToTop() {
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onPlayStop(OrderInfo orderInfo, Series series) {

    }
}
