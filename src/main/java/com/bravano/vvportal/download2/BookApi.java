/*
 * Singleton that sends the book-info and updated-media requests through the application's request
 * queue and downloads book packages with a synchronous HTTP client. Small listener classes route
 * each response or error back into deliverText, deliverFiles or reportFailure, which forward to
 * the caller's callback and log any exception.
 */
package com.bravano.vvportal.download2;

import com.loopj.android.http.SyncHttpClient;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ArrayListener;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ParamsRequest;
import com.bravano.vvportal.network.RequestParams;
import com.bravano.vvportal.viewer.pdf.download.BookConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class BookApi {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BookApi instance;

    private BookApi() {}

    public static BookApi getInstance() {
        if (instance == null) {
            synchronized (BookApi.class) {
                if (instance == null) {
                    instance = new BookApi();
                }
            }
        }
        return instance;
    }

    private Map buildParams(int bookId, String bookIdentifier, String companyIdentifier) {
        HashMap<String, String> m = new HashMap<>();
        m.put("companyIdentifier", companyIdentifier);
        // The company id comes from the application-wide app info rather than from the caller.
        m.put("companyId", String.valueOf(MyApplication.instance.appInfo.companyId));
        m.put("bookIdentifier", bookIdentifier);
        m.put("bookId", String.valueOf(bookId));
        m.put("v", "2.14.0");
        return m;
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    void deliverFiles(ArrayListener callback, String[] files) {
        if (callback != null) {
            callback.onListReady(files);
        }
    }

    void deliverText(ResultListener callback, String text) {
        if (callback != null) {
            callback.onFailure(text);
        }
    }

    public void requestUpdatedMedia(int bookId, String bookIdentifier, int type, String companyIdentifier, long timestamp, ResultListener callback) {
        try {
            ParamsRequest request = new ParamsRequest(
                    1,
                    "http://api.bookportal.example/index.php/manager/data/getUpdatedMediaBook",
                    new UpdatedMediaListener(this, callback),
                    new UpdatedMediaErrorListener(this, callback),
                    RequestParams.buildBookListParams(bookId, bookIdentifier, type, companyIdentifier, timestamp));
            // All requests built here share one tag, which groups them in the queue.
            request.setTag((Object) "download_request");
            MyApplication.instance.addToRequestQueue(request);
        } catch (JSONException e) {
            // Building the params can throw JSONException; the error is then logged and passed to
            // the callback, and no request is queued.
            reportFailure(callback, e);
        }
    }

    public void requestBookInfo(int bookId, String bookIdentifier, String companyIdentifier, ResultListener callback) {
        ParamsRequest request = new ParamsRequest(
                1,
                "http://api.bookportal.example/index.php/manager/data/getBookInfoById",
                new BookInfoListener(this, callback),
                new BookInfoErrorListener(this, callback),
                buildParams(bookId, bookIdentifier, companyIdentifier));
        request.setTag((Object) "download_request");
        MyApplication.instance.addToRequestQueue(request);
    }

    public void reportFailure(ArrayListener callback, Exception e) {
        if (callback != null) {
            callback.onDone();
        }
        // Callers that have already logged the error pass null so it is not logged twice.
        if (e != null) {
            ErrorLogger.log(e);
        }
    }

    public void reportFailure(ResultListener callback, Exception e) {
        if (callback != null) {
            callback.onSuccess();
        }
        if (e != null) {
            ErrorLogger.log(e);
        }
    }

    /**
     * SyncHttpClient runs the request on the calling thread, so this blocks until
     * PackageDownloadCallback has handled the response; it must not run on the main thread.
     */
    public void downloadPackage(BookConfig bookConfig, int bookId, String remoteUrl, ArrayListener callback) {
        try {
            if (bookConfig != null) {
                final String path = MyApplication.instance.appInfo.fileServerUrl + "/" + remoteUrl;
                // any content type is accepted for the package download
                new SyncHttpClient().get(path,
                        new PackageDownloadCallback(this, new String[]{".*"},
                                bookId, path, callback));
            } else {
                // A null bookConfig reaches the callback through reportFailure with no exception
                // to log.
                reportFailure(callback, null);
            }
        } catch (Exception e) {
            reportFailure(callback, e);
        }
    }
}
