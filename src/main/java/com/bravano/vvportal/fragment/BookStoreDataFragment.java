/*
 * Keeps book-store data and view state in a fragment with no view, which survives configuration
 * changes because onCreate calls setRetainInstance(true). In onCreate it also creates the page map
 * and the position map, then registers one DataActionReceiver for ten request actions; onDestroy
 * removes it again. The load methods read flags from a request intent and hand a task, given this
 * fragment, to the shared application executor. The package-private broadcast methods put results
 * into intents under shared extra keys and send them through BroadcastHelper. Screens that are
 * recreated keep their bitmaps, pager positions and book list here through the getters and
 * setters.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;
import java.util.HashMap;

public class BookStoreDataFragment extends BaseFragment {
    private DataActionReceiver receiver;

    /**
     * Package-private so classes in this package can fill it; loadCategoryPage treats null or
     * empty as a reason to reload instead of answering at once.
     */
    ArrayList recommendList;
    /**
     * Checked the same way by loadBookSetsFromIntent: null or empty forces a new LoadBookSetTask.
     */
    ArrayList bookSetList;
    /**
     * Lists keyed by page id, created in onCreate, so getPageData and loadRecommendFromIntent must
     * not run before onCreate; an id never stored gives null.
     */
    SparseArray pageData;

    /**
     * Held until clearCoverBitmap or the next setCoverBitmap, and kept across configuration
     * changes because the fragment is retained.
     */
    private Bitmap coverBitmap;
    /**
     * Paired with bitmapKey; getBitmapByKey returns it only to a caller that presents the same
     * key.
     */
    private Bitmap keyedBitmap;

    private String bitmapKey;

    private Intent pendingIntent;
    private SparseIntArray pagerPositions;
    /**
     * Created in onCreate, so putSeriesPositions and getSeriesPositions fail before that.
     */
    private HashMap seriesPositions;
    /**
     * CategoryFragment stores its adapter items here in onSaveInstanceState and reads them back in
     * restoreState.
     */
    private ArrayList cachedList;

    public BookStoreDataFragment() {
    }

    /**
     * The lookup runs on the executor, not on the caller's thread; within this class only
     * updateSeriesPayStatus calls it, and only with a known id.
     */
    private void loadBookSeries(int seriesId, int payStatus) {
        MyApplication.instance.executor.execute(new LoadBookDetailTask(this, seriesId, payStatus));
    }

    /**
     * Every reply puts its main payload under key_data_frag_data; Series compiles as an extra, so
     * it is Serializable or Parcelable.
     */
    void broadcastSeriesData(Series series) {
        Intent intent = new Intent("bs_series_return_data");
        intent.putExtra("key_data_frag_data", series);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * The current list goes under the first key, the full list under key_data_frag_data_2, and the
     * scroll flag is passed through unchanged.
     */
    void broadcastPurchase(ArrayList current, ArrayList all, boolean scrollRv) {
        Intent intent = new Intent("per_return_purchase");
        intent.putExtra("key_data_frag_data", current);
        intent.putExtra("key_data_frag_data_2", all);
        intent.putExtra("bundle_key_whether_scroll_rv", scrollRv);
        BroadcastHelper.sendBroadcast(intent);
    }

    void broadcastMessages(ArrayList current, boolean scrollRv) {
        Intent intent = new Intent("per_return_msg");
        intent.putExtra("key_data_frag_data", current);
        intent.putExtra("bundle_key_whether_scroll_rv", scrollRv);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Does nothing when MyApplication has no user; otherwise the user's id is given to
     * LoadShelfTask as the shelf id.
     */
    private void loadBookSets(boolean update) {
        if (MyApplication.instance.user != null) {
            int shelfId = MyApplication.instance.user.id;
            MyApplication.instance.executor.execute(new LoadShelfTask(this, shelfId, update));
        }
    }

    /**
     * Same key layout as broadcastPurchase: the full list first, the visible list second, plus the
     * update flag from the request.
     */
    void broadcastBookSets(boolean update, ArrayList all, ArrayList visible) {
        Intent intent = new Intent("bs_return_data");
        intent.putExtra("key_data_frag_data", all);
        intent.putExtra("key_data_frag_data_2", visible);
        intent.putExtra("key_bs_update_flag", update);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Carries only the two flags and no list.
     */
    void broadcastBookSetView(boolean hasNew, boolean scrollRv) {
        Intent intent = new Intent("return_book_set_data");
        intent.putExtra("bundle_key_whether_clear_pager_position_array", hasNew);
        intent.putExtra("bundle_key_whether_scroll_rv", scrollRv);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * A non-empty categoryId is appended to the action name, so only a receiver registered for
     * that suffix gets it; for "x1" the action is "return_rec_datax1", while null or empty gives
     * the plain "return_rec_data".
     */
    void broadcastRecommend(boolean hasNew, boolean scrollRv, String categoryId) {
        Intent intent;
        if (!TextUtils.isEmpty(categoryId)) {
            intent = new Intent("return_rec_data" + categoryId);
        } else {
            intent = new Intent("return_rec_data");
        }
        intent.putExtra("bundle_key_whether_scroll_rv", scrollRv);
        intent.putExtra("bundle_key_whether_clear_pager_position_array", hasNew);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * The user's id goes to LoadPagedListTask as offset and the user's type as page size; without
     * a user no task runs and no reply is sent.
     */
    void loadSeriesFromIntent(Intent intent) {
        if (MyApplication.instance.user != null) {
            int offset = MyApplication.instance.user.id;
            int pageSize = MyApplication.instance.user.type;
            boolean scrollRv = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
            MyApplication.instance.executor.execute(new LoadPagedListTask(this, offset, pageSize, scrollRv));
        }
    }

    void broadcastSearchRecords(ArrayList userSearchKeys) {
        Intent intent = new Intent("search_return_record");
        intent.putExtra("key_data_frag_data", userSearchKeys);
        BroadcastHelper.sendBroadcast(intent);
    }

    final void broadcastServiceData(ArrayList serviceInfoList, boolean scrollRV) {
        Intent intent = new Intent("return_service_data");
        intent.putExtra("key_data_frag_data", serviceInfoList);
        intent.putExtra("bundle_key_whether_scroll_rv", scrollRV);
        BroadcastHelper.sendBroadcast(intent);
    }

    void broadcastCategory(boolean scrollRv) {
        Intent intent = new Intent("return_category_data");
        intent.putExtra("bundle_key_whether_scroll_rv", scrollRv);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Only the scroll flag is read from the request; it defaults to false.
     */
    void loadRecords(Intent intent) {
        boolean scrollRv = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
        MyApplication.instance.executor.execute(new LoadUserRecordTask(this, scrollRv));
    }

    void broadcastSearchKeywords(ArrayList keywords) {
        Intent intent = new Intent("search_return_keyword");
        intent.putExtra("key_data_frag_data", keywords);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Like loadRecords, but the task given to the executor is LoadDiscoverTask.
     */
    final void loadRecordsFromIntent(Intent intent) {
        boolean scrollRv = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
        MyApplication.instance.executor.execute(new LoadDiscoverTask(this, scrollRv));
    }

    final void updateSeriesPayStatus(Intent intent) {
        // A missing series id defaults to -1 and the request is dropped; a missing pay status
        // defaults to 1.
        int seriesId = intent.getIntExtra("key_bookshelf_series_id", -1);
        int payStatus = intent.getIntExtra("key_bookshelf_pay_status", 1);

        if (seriesId != -1) {
            loadBookSeries(seriesId, payStatus);
        }
    }

    final void reloadBookSetsFromIntent(Intent intent) {
        boolean update = intent.getBooleanExtra("key_bs_update_flag", false);
        loadBookSets(update);
    }

    /**
     * get_db_data defaults to true, so a request without it always starts LoadStatusTask; only
     * with it set to false and a non-empty recommendList is broadcastCategory sent at once.
     */
    final void loadCategoryPage(Intent intent) {
        boolean data = intent.getBooleanExtra("bundle_key_whether_get_db_data", true);
        boolean scrollRv = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);

        if (data || recommendList == null || recommendList.isEmpty()) {
            MyApplication.instance.executor.execute(new LoadStatusTask(this, scrollRv));
        } else {
            broadcastCategory(scrollRv);
        }
    }

    /**
     * The receiver holds this fragment; onDestroy unregisters this same instance, so it must be
     * created exactly here before registering.
     */
    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        receiver = new DataActionReceiver(this);
        intentFilter.addAction("get_book_set_data");
        intentFilter.addAction("get_rec_data");
        intentFilter.addAction("get_category_data");
        intentFilter.addAction("get_service_data");
        intentFilter.addAction("bs_get_data");
        intentFilter.addAction("bs_series_get_data");
        intentFilter.addAction("per_get_purchase");
        intentFilter.addAction("per_get_msg");
        intentFilter.addAction("search_get_keyword");
        intentFilter.addAction("search_get_record");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    /**
     * Example: a request without a page id gives -1, pageData.get(-1) returns null, the first
     * branch is taken, and then no task starts and no reply is sent. With get_db_data false and a
     * cached non-empty list, the channel tag becomes the action suffix in broadcastRecommend.
     */
    final void loadRecommendFromIntent(Intent intent) {
        boolean data = intent.getBooleanExtra("bundle_key_whether_get_db_data", true);
        boolean hasNew = intent.getBooleanExtra("bundle_key_whether_clear_pager_position_array", false);
        boolean scrollRv = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);
        String volleyTag = intent.getStringExtra("bundle_key_series_channel_volley_tag");
        int pageId = intent.getIntExtra("bundle_key_page_data_id", -1);

        ArrayList chapterList = (ArrayList) pageData.get(pageId);

        if (data || chapterList == null || chapterList.isEmpty()) {
            if (pageId != -1) {
                MyApplication.instance.executor.execute(new LoadChapterListTask(this, pageId, hasNew, scrollRv, volleyTag));
            }
        } else {
            broadcastRecommend(hasNew, scrollRv, volleyTag);
        }
    }

    /**
     * Only hands LoadListTask to the executor; no reply is sent from here.
     */
    final void reloadAll() {
        MyApplication.instance.executor.execute(new LoadListTask(this));
    }

    /**
     * Same reload rule as loadCategoryPage, but the cached list checked is bookSetList and the
     * immediate answer is broadcastBookSetView.
     */
    final void loadBookSetsFromIntent(Intent intent) {
        boolean data = intent.getBooleanExtra("bundle_key_whether_get_db_data", true);
        boolean hasNew = intent.getBooleanExtra("bundle_key_whether_clear_pager_position_array", false);
        boolean scrollRv = intent.getBooleanExtra("bundle_key_whether_scroll_rv", false);

        if (data || bookSetList == null || bookSetList.isEmpty()) {
            MyApplication.instance.executor.execute(new LoadBookSetTask(this, hasNew, scrollRv));
        } else {
            broadcastBookSetView(hasNew, scrollRv);
        }
    }

    final void reloadServices() {
        MyApplication.instance.executor.execute(new LoadCategoryListTask(this));
    }

    /**
     * Returns the bitmap only when a non-empty key was stored and equals tempKey; a null tempKey
     * or any other key gives null.
     */
    public Bitmap getBitmapByKey(String tempKey) {
        return (!TextUtils.isEmpty(bitmapKey) && bitmapKey.equals(tempKey)) ? keyedBitmap : null;
    }

    public ArrayList getCachedList() {
        return cachedList;
    }

    /**
     * Null for page ids never stored.
     */
    public ArrayList getPageData(int pageId) {
        return (ArrayList) pageData.get(pageId);
    }

    /**
     * Needs no activity reference, so nothing is kept on attach.
     */
    @Override
    protected void onAttachContext(Context context) {
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    /**
     * Bitmap and key are replaced together, so a stale key never unlocks a new bitmap.
     */
    public void setKeyedBitmap(Bitmap keyedBitmap, String key) {
        this.keyedBitmap = keyedBitmap;
        bitmapKey = key;
    }

    public void setPagerPositions(SparseIntArray pagerPositions) {
        this.pagerPositions = pagerPositions;
    }

    /**
     * Putting the same key again replaces the earlier array.
     */
    public void putSeriesPositions(String key, SparseIntArray sparseIntArray) {
        seriesPositions.put(key, sparseIntArray);
    }

    public void setCachedList(ArrayList list) {
        cachedList = list;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public SparseIntArray getSeriesPositions(String key) {
        return (SparseIntArray) seriesPositions.get(key);
    }

    /**
     * Drops the reference, so the fragment no longer keeps the bitmap alive.
     */
    public void clearCoverBitmap() {
        coverBitmap = null;
    }

    public SparseIntArray getPagerPositions() {
        return pagerPositions;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public ArrayList getRecommendList() {
        return recommendList;
    }

    public ArrayList getBookSetList() {
        return bookSetList;
    }

    /**
     * Collections are created before the receiver is registered, so a request arriving right away
     * finds them; being retained, this runs once per instance, not once per configuration change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = new SparseArray();
        seriesPositions = new HashMap();
        setRetainInstance(true);
        registerDataReceiver();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super so no request is handled during teardown.
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }
}
