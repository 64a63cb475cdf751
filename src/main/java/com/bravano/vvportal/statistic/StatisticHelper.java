/*
 * Turns usage events into Android info log lines under the "Statistic" tag. Each public method
 * picks an event name and passes its parameters to record as name and value pairs, and record
 * joins them into one string. The class keeps no state and has only static members; the private
 * constructor stops it from being created.
 */
package com.bravano.vvportal.statistic;

import android.util.Log;

/**
 * Usage statistics. Each event is recorded as one log line, "event name=value ...", with the
 * values the caller passes; nothing is sent to a server.
 */
public final class StatisticHelper {

    private static final String TAG = "Statistic";

    private StatisticHelper() {
    }

    /**
     * namesAndValues is read as alternating name and value; the i + 1 bound skips a trailing name
     * that has no value, so ("a", 1, "b") logs "event a=1". StringBuilder.append prints a null
     * name or value as "null".
     */
    private static void record(String event, Object... namesAndValues) {
        StringBuilder line = new StringBuilder(event);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            line.append(' ').append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }
        Log.i(TAG, line.toString());
    }

    /** type 1 is a book detail page, 2 a series page. */
    public static void recordAccess(int id, int userId, int type) {
        record("access", "id", id, "userId", userId, "type", type);
    }

    /** resourceType 1 is a book, any other value a series. */
    public static void recordShelfAdd(int resourceId, int clientType, int resourceType) {
        record("shelf_add", "resourceId", resourceId, "clientType", clientType, "resourceType", resourceType);
    }

    /** shareType 301 is WeChat, 303 Weibo. */
    public static void recordShare(int bookId, int companyId, int pageNo, long serialNo, int shareType) {
        record("share", "bookId", bookId, "companyId", companyId, "pageNo", pageNo, "serialNo", serialNo,
                "shareType", shareType);
    }

    /**
     * start chooses only the event name, true for book_open and false for book_close; both log the
     * same five fields.
     */
    public static void startBookStatistic(boolean start, int bookId, int companyId, int openSource, int openType,
                                          boolean purchased) {
        record(start ? "book_open" : "book_close", "bookId", bookId, "companyId", companyId,
                "openSource", openSource, "openType", openType, "purchased", purchased);
    }

    public static void logPageView(int bookId, int companyId, int pageNo, int bookType, boolean authorized) {
        record("page_view", "bookId", bookId, "companyId", companyId, "pageNo", pageNo, "bookType", bookType,
                "authorized", authorized);
    }

    /**
     * reading chooses between reading_start and reading_stop; the fields are the same as in
     * logPageView.
     */
    public static void logReading(boolean reading, int bookId, int companyId, int pageNo, int bookType,
                                  boolean authorized) {
        record(reading ? "reading_start" : "reading_stop", "bookId", bookId, "companyId", companyId,
                "pageNo", pageNo, "bookType", bookType, "authorized", authorized);
    }

    /** action 1 adds a bookmark, 2 removes it. */
    public static void logBookmark(int bookId, int companyId, int pageNo, int bookType, int action) {
        record("bookmark", "bookId", bookId, "companyId", companyId, "pageNo", pageNo, "bookType", bookType,
                "action", action);
    }

    public static void recordMediaPlay(int bookId, int companyId, int pageIndex, int bookType, int mediaId) {
        record("media_play", "bookId", bookId, "companyId", companyId, "pageIndex", pageIndex,
                "bookType", bookType, "mediaId", mediaId);
    }

    public static void recordLinkClick(int bookId, int companyId, int pageIndex, int bookType, int linkId) {
        record("link_click", "bookId", bookId, "companyId", companyId, "pageIndex", pageIndex,
                "bookType", bookType, "linkId", linkId);
    }
}
