/*
 * Reads the signed-in member's shelf from the local database and builds the recently read list
 * shown beside it. loadShelfAndRecords is the entry point. It fetches the paid series book ids
 * once, loads shelved books and shelved series through raw queries, then passes the merged list to
 * filterUnshelved. Series rows get a purchase status, a download status and percentage from
 * computeProgress, and a book-id-to-position map. Every query method releases the AppDatabase
 * handle whether or not a cursor comes back, and does nothing when no user is signed in.
 */
package com.bravano.vvportal.dao;

import android.database.Cursor;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.screen.DisplayUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShelfDao {

    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance
     * publishes a fully built instance to other threads.
     */
    private static volatile ShelfDao instance = null;

    private ShelfDao() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static ShelfDao getInstance() {
        if (instance == null) {
            synchronized (ShelfDao.class) {
                if (instance == null) {
                    instance = new ShelfDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a map with two keys. "shelf" holds ShelfItem entries, books first and then series,
     * each group newest added first and never re-sorted across groups. "record" holds at most four
     * BookItem read records, or six on a pad. groupType only feeds the series purchase status
     * lookup. With no signed-in user both lists come back empty.
     */
    public HashMap loadShelfAndRecords(int groupType) throws SQLException {

        ArrayList<ShelfItem> shelfItemList = new ArrayList<>();
        HashMap<String, ArrayList> resultList = new HashMap<>();

        // Fetched once and passed to every loader so each book and series reader works from the
        // same paid ids.
        String payedSeriesBookIds = PurchaseDbManager.getInstance().getPayedSeriesBookIds();

        ArrayList<ShelfItem> bookList = loadBookShelf(payedSeriesBookIds);

        ArrayList<ShelfItem> seriesList = loadSeries(payedSeriesBookIds, groupType);

        if (!bookList.isEmpty()) {
            shelfItemList.addAll(bookList);
        }

        if (!seriesList.isEmpty()) {
            shelfItemList.addAll(seriesList);
        }

        // Must run after both shelf lists are merged, because filterUnshelved searches the series
        // entries in this list for books that are not directly on the shelf.
        ArrayList<BookItem> recordList = filterUnshelved(shelfItemList, payedSeriesBookIds);

        resultList.put("shelf", shelfItemList);
        resultList.put("record", recordList);

        return resultList;
    }

    /**
     * Loads shelf rows of type 1 joined to their book rows, newest added first, as ShelfItem type
     * 1 entries. A SQLException from the read is rethrown wrapped with a shelf book message.
     */
    private ArrayList<ShelfItem> loadBookShelf(String payedSeriesBookIds) throws SQLException {

        ArrayList<ShelfItem> bookList = new ArrayList<>();

        if (MyApplication.instance.user != null) {
            String[] args = new String[] {String.valueOf(MyApplication.instance.user.id), String.valueOf(1)};

            String sql = " SELECT bs.add_time, bs.order_no, b.* " +
                         " FROM book_shelf AS bs INNER JOIN book AS b ON bs.id = b.book_id " +
                         " WHERE bs.member_id = ? AND bs.type = ? " +
                         "ORDER BY bs.add_time DESC ";

            Cursor cursor = AppDatabase.getInstance().rawQuery(
                    sql,
                    args);

            if (cursor != null) {
                try {
                    // add_time and order_no come from the shelf row; BookDao.readBook reads the
                    // remaining book columns at the same cursor position.
                    while (cursor.moveToNext()) {
                        int colIndex = cursor.getColumnIndex("add_time");
                        long addTime = cursor.getLong(colIndex);

                        colIndex = cursor.getColumnIndex("order_no");
                        int order = cursor.getInt(colIndex);

                        BookItem bookItem = BookDao.getInstance().readBook(cursor, true, 1, payedSeriesBookIds, true, true);
                        bookList.add(new ShelfItem(1, addTime, order, bookItem, false));
                    }
                    cursor.close();
                } catch (SQLException e) {
                    throw new SQLException("fail to get shelf book", e);
                } finally {
                    // Runs on success and on a rethrown failure, so the database handle is
                    // released once per query.
                    AppDatabase.getInstance().releaseDatabase();
                }
            } else {
                // The handle is released even when rawQuery yields no cursor.
                AppDatabase.getInstance().releaseDatabase();
            }
        }

        return bookList;
    }

    /**
     * Loads shelf rows of type 2 joined to series rows as ShelfItem type 2 entries, newest added
     * first. Each series gets its purchase status, download progress and a book index map.
     */
    private ArrayList<ShelfItem> loadSeries(String payedSeriesBookIds, int groupType) throws SQLException {

        ArrayList<ShelfItem> bookList = new ArrayList<>();

        if (MyApplication.instance.user != null) {

            String sql = "SELECT bs.add_time, " +
                    "bs.order_no, " +
                    "bs.item_add_book_count, " +
                    "bs.id AS bs_id, " +
                    "s.*  " +
                    "FROM book_shelf AS bs " +
                    "INNER JOIN  series AS s " +
                    "ON bs.id = s.series_id  " +
                    "WHERE bs.member_id = " + MyApplication.instance.user.id +
                    " AND bs.type = 2 " +
                    "ORDER BY bs.add_time DESC";

            Cursor cursor = AppDatabase.getInstance().rawQuery(
                    sql,
                    null);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        int colIndex = cursor.getColumnIndex("add_time");
                        long addTime = cursor.getLong(colIndex);

                        colIndex = cursor.getColumnIndex("order_no");
                        int order = cursor.getInt(colIndex);

                        colIndex = cursor.getColumnIndex("item_add_book_count");
                        int addCount = cursor.getInt(colIndex);

                        // The shelf row id is read through the bs_id alias and used as the series
                        // id for the purchase status lookup.
                        colIndex = cursor.getColumnIndex("bs_id");
                        int seriesIdInTable = cursor.getInt(colIndex);

                        // Taken before readSeries so it can be passed in, and later stored on the
                        // series as flag.
                        int seriesPurchaseStatus = PurchaseDbManager.getInstance().checkPurchaseStatus(groupType, seriesIdInTable, 2, null);

                        Series series = BookDao.getInstance().readSeries(cursor, seriesPurchaseStatus, true, payedSeriesBookIds, true, -1);

                        // groupType -1 makes resolveStatus fall back to its default. A partly
                        // downloaded series here therefore gets 1 if any book is downloading, else
                        // 4 if any is paused, else 2.
                        int[] seriesStatusAndDownloadCount = computeProgress(series, -1);

                        int seriesStatus = seriesStatusAndDownloadCount[0];
                        int seriesDownloadCount = seriesStatusAndDownloadCount[1];

                        series.flag = seriesPurchaseStatus;
                        series.addBookCount = addCount;
                        // level carries the series download status and rank the download
                        // percentage from computeProgress.
                        series.level = seriesStatus;
                        series.rank = seriesDownloadCount;
                        // Built after readSeries so it indexes the book list the series ends up
                        // with.
                        series.mBooksIndex = buildIndexMap(series);

                        bookList.add(new ShelfItem(2, addTime, order, series, false));
                    }
                    cursor.close();
                } catch (SQLException e) {
                    throw new SQLException("fail to get shelf series", e);
                } finally {
                    AppDatabase.getInstance().releaseDatabase();
                }
            } else {
                AppDatabase.getInstance().releaseDatabase();
            }
        }

        return bookList;

    }

    /**
     * Maps each book id in series.mBooks to its position. A null or empty list gives an empty map,
     * and a repeated id keeps its last position.
     */
    public HashMap buildIndexMap(Series series) {
        HashMap<Integer, Integer> map = new HashMap<>();

        if (series.mBooks == null || series.mBooks.isEmpty()) {
            return map;
        }

        int size = series.mBooks.size();
        for (int i = 0; i < size; i++) {
            BookItem bookItem = (BookItem) series.mBooks.get(i);
            map.put(bookItem.id, i);
        }

        return map;
    }

    /**
     * Returns {status, percent} for a series from its books' level values: 3 finished, 4 paused, 0
     * not started, 1 downloading. Other levels count toward the total only. A null series gives
     * {0, 0}.
     */
    public int[] computeProgress(Series series, int groupType) {
        int status, downloadCount;

        if (series == null) {
            int[] initRes = new int[2];
            initRes[0] = 0;
            initRes[1] = 0;
            return initRes;
        }

        ArrayList<BookItem> bookItemList = series.mBooks;

        //总数
        int totalBookSize = bookItemList.size();

        //完成数
        int finishSize = 0;
        //暂停数
        int pauseSize = 0;
        //未开始数
        int notDownloadSize = 0;
        //下载中数
        int downloadingSize = 0;

        for (int i = 0; i < totalBookSize; i++) {
            BookItem item = bookItemList.get(i);
            if (item.level == 3) {
                finishSize = finishSize + 1;
            } else if (item.level == 4) {
                pauseSize = pauseSize + 1;
            } else if (item.level == 0) {
                notDownloadSize = notDownloadSize + 1;
            } else if (item.level == 1) {
                downloadingSize = downloadingSize + 1;
            }
        }

        // Checked before the not-started case, so a series with no books (0 of 0 finished) reports
        // status 3 and 100 percent.
        if (finishSize == totalBookSize) {
            status = 3;
            downloadCount = 100;
        } else if (notDownloadSize == totalBookSize) {
            status = 0;
            downloadCount = 0;
        } else {
            // The percentage is truncated: 3 finished of 10 gives 30, while 1 of 200 gives 0.5,
            // cast to 0.
            downloadCount = (int)(finishSize * 1.0 / totalBookSize * 100);
            // A partly started series never shows 0 percent, so the 1 of 200 case shows 1.
            downloadCount = (downloadCount == 0) ? 1 : downloadCount;
            // A downloading book outranks paused ones, and a paused book outranks the remaining
            // mixes. For example, finished plus not started falls to status 2 through
            // resolveStatus.
            if (downloadingSize != 0) {
                status = 1;
            } else if (pauseSize != 0) {
                status = resolveStatus(series, groupType, 4);
            } else {
                status = resolveStatus(series, groupType, 2);
            }
        }

        int[] res = new int[2];
        res[0] = status;
        res[1] = downloadCount;

        return res;
    }

    /**
     * Returns defaultStatus when groupType is 2, 0 or -1, or when the series is not in the
     * download queue; otherwise it returns groupType itself. For example, groupType 5 for a queued
     * series gives 5. checkPurchased is consulted for every groupType except 2 and 0, including
     * -1.
     */
    private int resolveStatus(Series series, int groupType, int defaultStatus) {
        return groupType == 2 ||
                groupType == 0 ||
                !checkPurchased(series) ||
                groupType == -1? defaultStatus:groupType;
    }

    /**
     * True when DownloadQueueManager reports this series as queued.
     */
    public boolean checkPurchased(Series sItem) {
        return DownloadQueueManager.getInstance().isItemQueued(sItem);
    }


    /**
     * Loads the member's read records newest read first. filterUnshelved caps its output, so this
     * order decides which records survive. The left join keeps records that have no matching book
     * row.
     */
    private ArrayList<BookItem> loadReadRecords(String payedSeriesBookIds) throws SQLException {

        ArrayList<BookItem> records = new ArrayList<>();

        if (MyApplication.instance.user != null) {

            String sql = "SELECT r.last_page_no, r.last_read_time, " +
                         "b.* FROM read_record AS r " +
                         "LEFT JOIN book AS b " +
                         " ON r.book_id = b.book_id " +
                         "WHERE r.member_id = ? ORDER BY last_read_time DESC ";

            String[] args = new String[] {String.valueOf(MyApplication.instance.user.id)};

            Cursor cursor = AppDatabase.getInstance().rawQuery(
                    sql,
                    args);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        BookItem bookItem = BookDao.getInstance().readBook(cursor, true, 1, payedSeriesBookIds, true, true);
                        records.add(bookItem);
                    }
                    cursor.close();
                } catch (SQLException e) {
                    throw new SQLException("fail query read record", e);
                } finally {
                    AppDatabase.getInstance().releaseDatabase();
                }
            } else {
                AppDatabase.getInstance().releaseDatabase();
            }
        }

        return records;
    }

    /**
     * True when the member has a shelf row of type 1 with this id, and false with no signed-in
     * user. Each call issues its own query.
     */
    private boolean isOnShelf(int bookId) throws SQLException {

        boolean onShelf = false;
        if (MyApplication.instance.user != null) {
            Cursor cursor = AppDatabase.getInstance().query("book_shelf",
                    new String[] {"id"},
                    "member_id = " + MyApplication.instance.user.id + " and id = " + bookId + " and type = 1",
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                try {
                    onShelf = cursor.getCount() != 0;
                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail check bookshelf book by id", e);
                } finally {
                    AppDatabase.getInstance().releaseDatabase();
                }
            } else {
                AppDatabase.getInstance().releaseDatabase();
            }
        }

        return onShelf;
    }

    // Keeps the read records whose book is on the shelf, directly or inside a shelved series
    public ArrayList<BookItem> filterUnshelved(ArrayList<ShelfItem> originBookList, String payedSeriesBookIds) throws SQLException {

        ArrayList<BookItem> recordBookList = new ArrayList<>();

        // An empty shelf yields no records, and the read records are never queried.
        if (originBookList == null || originBookList.isEmpty()) {
            return recordBookList;
        }

        int TYPE_SERIES = 2;

        // Cap on returned records: 6 on a pad, 4 otherwise.
        int RECORD_SIZE = DisplayUtil.isPad() ? 6 : 4;


        int originSize = originBookList.size();

        ArrayList<BookItem> allRecordList = loadReadRecords(payedSeriesBookIds);

        int rl = allRecordList.size();

        for (int i = 0; i < rl; i++) {
            BookItem rb = allRecordList.get(i);
            // A direct type 1 shelf hit already counts, and the series scan below is skipped for
            // it.
            boolean onShelf = isOnShelf(rb.id);
            boolean shelved = onShelf;

            for (int j = 0;j < originSize; j++) {
                ShelfItem cb = originBookList.get(j);
                // Otherwise every shelved series is searched for the record's book id, stopping at
                // the first match.
                if (cb.type == TYPE_SERIES && !onShelf) {
                    Series s = (Series) cb.item;
                    for (BookItem item : (ArrayList<BookItem>) s.mBooks) {
                        if (item.id == rb.id) {
                            shelved = true;
                            break;
                        }
                    }
                    if (shelved) {
                        break;
                    }
                }
            }

            if (shelved) {
                recordBookList.add(rb);
            }

            // Records are visited newest first, so stopping at the cap keeps the most recently
            // read shelved books. On a phone, for example, the fourth match ends the loop.
            if (recordBookList.size() == RECORD_SIZE) {
                break;
            }
        }

        return recordBookList;

    }

    /**
     * Deletes the member's shelf row with this id and type using bound arguments, and returns
     * whatever AppDatabase.delete reports.
     */
    public int deleteShelfBook(int memberId, int bookIdInTable, int type) throws SQLException {
        String whereClause = "member_id = ? and id = ? and type = ?";
        String[] whereArgs = new String[] {
                String.valueOf(memberId),
                String.valueOf(bookIdInTable),
                String.valueOf(type)
        };
        return AppDatabase.getInstance().delete(
                "book_shelf",
                whereClause,
                whereArgs);
    }
}
