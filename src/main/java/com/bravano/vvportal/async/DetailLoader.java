/*
 * Central entry point for loading book and series details. The public queue methods wrap their
 * arguments in Runnable tasks on the application executor, and those tasks call back into the
 * package-private loaders and broadcast helpers here. Local existence checks in BookDao decide
 * whether a network request is needed. loadBook and loadSeries parse a response, record a read
 * entry, attach the shelf count and optionally cache the item. Results leave only as broadcasts,
 * many with the caller's suffix appended to the action so that each screen hears its own replies.
 */
package com.bravano.vvportal.async;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.record.ReadRecordCache;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.model.BookWorkerData;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.prefs.QrHelper;
import com.zjupress.aHsBsV1.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

public class DetailLoader {

    /**
     * userId is carried in LoadBookTask2's type field and reaches loadBook as its userId. That
     * task always saves the result to the database.
     */
    public static void queueLoadBook(final String suffix, final int flag, final String key, final int userId) {
        MyApplication.instance.executor.execute(new LoadBookTask2(key, userId, flag, suffix));
    }

    public static void queueAddBook(final String suffix, final int flag, final int siteId, final int bookId, final int seriesId, final int fromType, final String 分享码, final String sign) {
        // Arguments are repacked in AddBookTask's order: siteId becomes type, fromType becomes
        // pageIndex, and the share code and sign become key and token.
        MyApplication.instance.executor.execute(new AddBookTask(siteId, bookId, seriesId, fromType, 分享码, sign, flag, suffix));
    }

    
    public static void queueCheckItems(ArrayList<Integer> itemArr, final int flag, final String suffix) {
        // An empty list queues nothing, so neither a request nor a broadcast follows.
        if (!itemArr.isEmpty()) MyApplication.instance.executor.execute(new CheckItemsTask(itemArr, flag, suffix));
    }

    static void requestDetailCallback(final int flag, final String suffix, final int siteId, BookListener listener) {
        // Goes through SimpleRequestTask with a SeriesCallback, so a successful parse saves a
        // series. The suffix is sent in the uuid position, and no item list is given.
        DetailLoader.queueSimpleRequest(false, flag, suffix, null, new SeriesCallback(listener, flag, siteId));
    }

    public static void queueRequest(boolean fromDetails, int flag, String ver, String itemArr, int type, String filename, ResultListener callback) {
        MyApplication.instance.executor.execute(new RequestTask(fromDetails, flag, ver, itemArr, type, filename, callback));
    }

    public static void queueSimpleRequest(boolean fromDetails, final int flag, final String uuid, final String itemArr, ResultListener callback) {
        MyApplication.instance.executor.execute(new SimpleRequestTask(fromDetails, flag, uuid, itemArr, callback));
    }

    // Returns true when the item is already stored locally; otherwise starts a detail request.
    public static boolean checkAndLoad(final int flag, final int siteId, final int type, final String suffix, 
                                       final String key, final BookListener caller) throws SQLException {
        if (BookDao.getInstance().isBookOrSeriesExists(siteId, flag)) {
            return true;
        } else {
            // A false return does not promise a request, because requestDetail sends nothing when
            // there is no network.
            requestDetail(flag, siteId, type, suffix, key, caller);
            return false;
        }
    }

    public static void requestDetail(final int flag, final int siteId, final int type, final String suffix, 
                              final String itemArr, final BookListener booklistener) {
        try {
            // Offline calls are skipped without any broadcast.
            if (ApiClient.isNetworkConnected()) {
                // siteId 1 takes the book path with a BookCallback. Every other value takes the
                // series path with a SeriesCallback.
                if (siteId == 1) {
                    requestDetailWithCallback(flag, siteId, type, suffix, itemArr, booklistener);
                } else {
                    // The item string fills requestDetailCallback's suffix parameter, which that
                    // method forwards as the uuid.
                    requestDetailCallback(flag, itemArr, siteId, booklistener);
                }
            }
        } catch (Exception 错误日志) {
            ErrorLogger.log(错误日志);
        }
    }

    private static void requestDetailWithCallback(final int flag, final int siteId, final int type, final String suffix, final String itemId, final BookListener booklistener) {
        // If either string is empty, no request is queued. Otherwise RequestTask receives type in
        // its type field, suffix as key, itemId as userKey, flag as code and no extra.
        if (!TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(itemId))
            queueRequest(false, type, suffix, itemId, flag, null, new BookCallback(booklistener, flag, siteId));
    }

    /**
     * Fills the mark row from the comma-separated author string and returns true when the row is
     * hidden. For example, "a,b" shows the divider and label, adds two mark views and returns
     * false. An empty author or the literal text "null" hides both views and returns true.
     */
    public static boolean showBookMarks(BookDetail detail, Context context, ViewGroup llMark, View divider, View tvMark, View.OnClickListener listener) {
        boolean goneAuthorToggle;
        if (!TextUtils.isEmpty(detail.author) && !detail.author.equals("null")) {
            goneAuthorToggle = false;
            divider.setVisibility(View.VISIBLE);
            tvMark.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from appending a second set of marks.
            llMark.removeAllViews();

            String[] arrMarks = detail.author.split(",");
            LayoutInflater inflater = LayoutInflater.from(context);
            for (String authorMark : arrMarks) {

                // Inflated without attaching, so each view gets its text and the shared click
                // listener before addView.
                TextView mark = (TextView) inflater.inflate(R.layout.item_book_detail_book_mark, llMark, false);
                TextViewHelper.setTextOrEmpty(mark, authorMark);
                mark.setOnClickListener(listener);
                llMark.addView(mark);
            }
        } else {
            goneAuthorToggle = true;
            divider.setVisibility(View.GONE);
            tvMark.setVisibility(View.GONE);
        }
        return goneAuthorToggle;
    }

    public static void loadSeriesDetail(final String suffix, final int flag, final String uuid, final int userId) {
        try {
            // Runs on the calling thread, not the executor. loadSeries receives saveFlag false and
            // saveToDb true.
            BookWorkerData result = loadSeries(uuid, userId, false, true);
            // There is no status check here: the worker data is broadcast whatever its status, so
            // receivers must read that status themselves.
            broadcastDetailSuccess(flag, suffix, result);
        } catch (Exception e) {
            ErrorLogger.log(e);
            broadcastDetailFail(0, suffix, flag);
        }
    }

    public static void queueBookFetch(String uuid, int userId, boolean fromDetails) {
        // userId travels in BookFetchTask's type field, and fromDetails becomes its online flag.
        MyApplication.instance.executor.execute(new BookFetchTask(uuid, userId, fromDetails));
    }

    public static void queueSeriesFetch(String uuid, int userId, boolean fromDetails) {
        MyApplication.instance.executor.execute(new SeriesFetchTask(uuid, userId, fromDetails));
    }

    static void refreshBook(BookListener booklistener) {
        QrHelper.processQrResult(booklistener);
    }


    static void broadcastBookSuccess(BookDetail bookDetail, boolean fromDetails) {
        Intent intent = new Intent("pay_frag_get_book_success");
        intent.putExtra("key_worker_data", bookDetail);
        intent.putExtra("key_worker_data_2", fromDetails);
        BroadcastHelper.sendBroadcast(intent);
    }

    static void broadcastSeriesSuccess(BookWorkerData workerData, boolean fromDetails) {
        Intent intent = new Intent("pay_frag_get_series_success");
        intent.putExtra("key_worker_data", workerData);
        intent.putExtra("key_worker_data_2", fromDetails);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * In the shown tasks, status 0 follows an exception; other values are the parsed position or
     * status.
     */
    static void broadcastPayInfoFail(int status) {
        Intent intent = new Intent("pay_frag_get_info_fail");
        intent.putExtra("bundle_key_api_result", status);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * The bundle_key_item_key extra carries the site id; BookCallbackTask and SeriesCallbackTask
     * pass their stored type here.
     */
    static void broadcastItemSuccess(int flag, int siteId) {
        Intent intent = new Intent("update_not_exist_item_success");
        intent.putExtra("bundle_key_item_id", flag);
        intent.putExtra("bundle_key_item_key", siteId);
        BroadcastHelper.sendBroadcast(intent);
    }

    static void broadcastDetailFail(int status, String suffix, int flag) {
        // The suffix is appended to the action, so only receivers registered for "detail_fail"
        // plus the same suffix get this broadcast. The flag lets them match it to their request.
        Intent intent = new Intent("detail_fail" + suffix);
        intent.putExtra("key_worker_error_code", status);
        intent.putExtra("key_worker_flag", flag);
        BroadcastHelper.sendBroadcast(intent);
    }

    static void broadcastDetailSuccess(int flag, String suffix, Serializable obj) {
        // Uses the same suffix scheme as broadcastDetailFail. obj may be a BookDetail, a
        // BookWorkerData or a boxed Long from AddBookTask.
        Intent intent = new Intent("detail_success" + suffix);
        intent.putExtra("key_worker_flag", flag);
        intent.putExtra("key_worker_data", obj);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static BookDetail loadBook(String uuid, int userId, boolean saveToDb) throws SQLException, JSONException {
        // Parse failures propagate as the declared exceptions, and the callers shown convert them
        // into failure broadcasts.
        BookDetail detail = ApiResponseParser.parseBookDetail(uuid, saveToDb);
        if (detail.position == 1) {
            
            // Read-record type 1 marks a book; loadSeries uses 2 for a series.
            ReadRecordCache.saveReadRecord(1, userId, detail.category.id, 0,
                    detail.category.name, detail.category.author, detail.category.cover, detail.category.pageCount,
                    detail.category.identifier, detail.category.flag, -1, detail.category.timestamp);
            
            // level holds the shelf count for this book and user, computed before any caching.
            detail.level = BookDao.getInstance().getShelfCount(detail.category.id, 1, userId);

            // Caching failures are logged inside cacheAndNotify and do not affect the returned
            // detail.
            if (saveToDb) cacheAndNotify(1, detail, false);
        }
        return detail;
    }

    static BookWorkerData loadSeries(String uuid, int userId, boolean saveFlag, boolean saveToDb) throws SQLException, JSONException {
        BookWorkerData workerData = ApiResponseParser.parseSeriesDetail(uuid, saveToDb);
        if (workerData.status == 1) {
            
            // For a series, the count field holds the number of books in it, and empty strings
            // fill the text fields that a book would supply.
            ReadRecordCache.saveReadRecord(2, userId, workerData.series.id, 0,
                    workerData.series.author, "", workerData.series.thumb, workerData.series.mBooks.size(),
                    "", workerData.series.flag, -1, workerData.series.timestamp);
            
            workerData.level = BookDao.getInstance().getShelfCount(workerData.series.id, 2, userId);
            
            // saveFlag is used only here, passed through to saveSeries.
            if (saveToDb) cacheAndNotify(2, workerData, saveFlag);
        }
        return workerData;
    }

    /**
     * siteId selects the cast: 1 means bookinfo2 must be a BookDetail, and any other value a
     * BookWorkerData. A mismatch throws a ClassCastException, which the catch below logs.
     */
    private static void cacheAndNotify(int siteId, Object bookinfo2, boolean saveFlag) {
        try {
            int itemId;
            if (siteId == 1) {
                BookDao.getInstance().saveBook(((BookDetail) bookinfo2).category);
                itemId = ((BookDetail) bookinfo2).category.id;
            } else {
                BookDao.getInstance().saveSeries(((BookWorkerData) bookinfo2).series, saveFlag);
                itemId = ((BookWorkerData) bookinfo2).series.id;
            }

            // The update broadcast goes out only after the save returns without an exception.
            BroadcastHelper.sendUpdateItem(siteId, itemId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
