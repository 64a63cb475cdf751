/*
 * Stores and reads the app's local SQLite catalogue through the shared AppDatabase singleton. It
 * covers books, series, categories, channels and their covers, search keywords and history,
 * messages, service notices, news links, praise marks, read records and shelf entries. Most
 * single-query methods query through AppDatabase, walk the cursor, close it and call
 * releaseDatabase, both in a finally block and in the null-cursor branch. Batch writers take a
 * SQLiteDatabase from acquireDatabase, group their writes in one transaction, and end it and
 * release in finally. Series reads fan out into book reads and web-link reads, and book reads may
 * consult purchase, read-record and download state for the member in MyApplication.instance.user.
 */
package com.bravano.vvportal.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.Accessory;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookPayInfo;
import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.model.Message2;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.PurchaseRecord;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.Service2;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.model.StatusInfo;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.DetailLoader;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Singleton with no per-call state: each method works on the database and on
 * MyApplication.instance, so results depend on which member is logged in at call time.
 */
public final class BookDao {
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object rather than a reference published before the constructor finished.
     */
    private static volatile BookDao instance;

    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private BookDao() {
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static BookDao getInstance() {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao();
                }
            }
        }
        return instance;
    }

    /**
     * resourceType 1 selects the book table and its book_id column; any other value, not just 2,
     * selects series and series_id. Returns true when at least one row carries the id.
     */
    public boolean isBookOrSeriesExists(int resourceType, int bookOrSeriesId) throws SQLException {
        String table;
        String column;
        if (resourceType == 1) {
            table = "book";
            column = "book_id";
        } else {
            table = "series";
            column = "series_id";
        }

        return existsById(table, column, bookOrSeriesId);
    }

    /**
     * Returns the stored update_time for one book (resourceType 1) or series (any other type), or
     * 0 when no row matches. saveBook and saveSeries compare it with an incoming timestamp to
     * decide whether to overwrite.
     */
    private long getUpdateTime(int resourceType, int bookOrSeriesId) throws SQLException {
        long updateTime = 0;

        String column;
        String table;
        if (resourceType == 1) {
            table = "book";
            column = "book_id = ?";
        } else {
            table = "series";
            column = "series_id = ?";
        }
        // The id is passed as a bound argument, so the selection string stays the same for every
        // id.
        String[] selectionArgs = {String.valueOf(bookOrSeriesId)};

        Cursor cursor = AppDatabase.getInstance().query(table, new String[]{"update_time"}, column, selectionArgs, null, null, null);

        if (cursor != null) {
            try {
                // If several rows share the id, the loop keeps the update_time of the last one the
                // cursor returns.
                while (cursor.moveToNext()) {
                    updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                }
                cursor.close();
            } catch (Exception e) {
                // Any failure while reading is rethrown as java.sql.SQLException, keeping the
                // original exception as the cause, so callers only catch one checked type.
                throw new SQLException("fail to get goods update time by id", e);
            } finally {
                // The finally block releases the database whether reading succeeded or threw.
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            // A null cursor still gets a release, so this path matches the non-null path.
            AppDatabase.getInstance().releaseDatabase();
        }

        return updateTime;
    }

    /**
     * Builds the top-level category list ordered by category_order, attaching each category's
     * children. A category is kept only if it has books of its own or at least one child. For
     * example, a row with category_book_count 0 and two child rows is kept, while a row with count
     * 0 and no children is dropped.
     */
    public ArrayList loadCategories() throws SQLException {
        ArrayList<CategoryInfo> categoryList = new ArrayList<>();
        Cursor cursor = AppDatabase.getInstance().query("category", null, null, null, null, null, "category_order");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int cateId = cursor.getInt(cursor.getColumnIndex("category_id"));
                    int cateBookCount = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                    String cateName = cursor.getString(cursor.getColumnIndex("category_name"));
                    int order = cursor.getInt(cursor.getColumnIndex("category_order"));
                    int openBookCount = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));
                    String coverUrl = cursor.getString(cursor.getColumnIndex("category_cover_url"));
                    // One extra query per parent row, issued while this cursor is still open; the
                    // nested call does its own query and release.
                    ArrayList<StatusInfo> childList = loadChildCategories(cateId);
                    if (cateBookCount != 0 || !childList.isEmpty()) {
                        categoryList.add(new CategoryInfo(cateId, cateName, cateBookCount, childList, order, openBookCount, coverUrl));
                    }
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get categories", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return categoryList;
    }

    /**
     * Returns the children of one parent ordered by category_order, or an empty list when there
     * are none or the cursor is null. The parent id is an int, so concatenating it into the
     * selection only ever inserts digits and a possible minus sign.
     */
    private ArrayList loadChildCategories(int cateId) throws SQLException {
        ArrayList<StatusInfo> list = new ArrayList<>();
        Cursor cursor = AppDatabase.getInstance().query("category_child", null, "category_parent_id = " + cateId, null, null, null, "category_order");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int childId = cursor.getInt(cursor.getColumnIndex("category_child_id"));
                    int parentCateId = cursor.getInt(cursor.getColumnIndex("category_parent_id"));
                    int order = cursor.getInt(cursor.getColumnIndex("category_order"));
                    String cateName = cursor.getString(cursor.getColumnIndex("category_name"));
                    int cateBookCount = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                    int openBookCount = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));
                    list.add(new StatusInfo(childId, parentCateId, cateName, cateBookCount, order, openBookCount));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get child list", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return list;
    }

    /**
     * Loads a book with every optional lookup on: purchase check, link info and pay state. It
     * passes the paid series book-id string from PurchaseDbManager so that checkPurchaseStatus can
     * use it.
     */
    public BookItem loadBookWithPay(int bookId) throws SQLException {
        return loadBook(bookId, true, 1, PurchaseDbManager.getInstance().getPayedSeriesBookIds(), true, true);
    }

    /**
     * Loads only the stored row. With all flags off, readBook leaves payedStatus at 1, priceStatus
     * at 1, linkRate at 1.0f and pay state at 0.
     */
    public BookItem loadBookById(int bookId) throws SQLException {
        return loadBook(bookId, false, 1, null, false, false);
    }

    /**
     * Returns null when no row has the id. If several rows match, the book built from the last row
     * wins.
     */
    public BookItem loadBook(int bookId, boolean needPayedCheck, int readFrom, String correctSeriesIds, boolean needPayedData, boolean needShowPrice) throws SQLException {
        BookItem book = null;
        Cursor cursor = AppDatabase.getInstance().query("book", null, "book_id = " + bookId, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    book = readBook(cursor, needPayedCheck, readFrom, correctSeriesIds, needPayedData, needShowPrice);
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get book with payed by id", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return book;
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor, so callers drive
     * iteration. The three flags each switch on one extra lookup: purchase status, link info, and
     * download or pay state.
     */
    public BookItem readBook(Cursor cursor, boolean needPayedCheck, int readFrom, String correctSeriesIds, boolean needPayedData, boolean needShowPrice) throws SQLException {
        int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
        String identifier = cursor.getString(cursor.getColumnIndex("book_identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("book_company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("book_company_identifier"));
        int page = cursor.getInt(cursor.getColumnIndex("book_page"));
        String bookName = cursor.getString(cursor.getColumnIndex("book_name"));
        int debtStatus = cursor.getInt(cursor.getColumnIndex("book_charge"));
        double salePrice = cursor.getDouble(cursor.getColumnIndex("book_current_price"));
        double originPrice = cursor.getDouble(cursor.getColumnIndex("book_original_price"));
        String bookCover = cursor.getString(cursor.getColumnIndex("book_cover"));
        String bookAuthor = cursor.getString(cursor.getColumnIndex("book_author"));
        String bookCopyright = cursor.getString(cursor.getColumnIndex("book_copyright"));
        String bookIntro = cursor.getString(cursor.getColumnIndex("book_intro"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        long discountStart = cursor.getLong(cursor.getColumnIndex("discount_start"));
        long discountEnd = cursor.getLong(cursor.getColumnIndex("discount_end"));
        double discount = cursor.getDouble(cursor.getColumnIndex("discount_price"));
        int trialPage = cursor.getInt(cursor.getColumnIndex("book_trial_page"));
        int type = cursor.getInt(cursor.getColumnIndex("book_type"));
        long validPeriod = cursor.getLong(cursor.getColumnIndex("book_valid_period"));
        int viewType = cursor.getInt(cursor.getColumnIndex("book_view_type"));

        // payedStatus stays 1 unless needPayedCheck is set. readFrom 2 forces 2 without a lookup;
        // any other readFrom queries PurchaseDbManager with resource type 1, but only when a
        // member is present. With no member it stays 1.
        int payedStatus = 1;
        if (needPayedCheck) {
            if (readFrom == 2) {
                payedStatus = 2;
            } else if (MyApplication.instance.user != null) {
                payedStatus = PurchaseDbManager.getInstance().checkPurchaseStatus(MyApplication.instance.user.id, bookId, 1, correctSeriesIds);
            }
        }

        int priceStatus = 1;
        float linkRate = 1.0f;
        int bookState = 0;
        int bookStateCount = 0;
        // loadLinkInfo must return an Integer in slot 0 and a Float in slot 1, or these casts
        // throw ClassCastException. Book type 1 and types accepted by isType2To4 read
        // MyApplication.instance.user.id when a member is present.
        if (needShowPrice) {
            // Worked case: with no member, loadLinkInfo takes its last branch, getLastPageNo also
            // returns 0 without a member, so priceStatus becomes 0 and linkRate becomes 0.0f.
            Object[] result = loadLinkInfo(bookId, type);
            priceStatus = (Integer) result[0];
            linkRate = (Float) result[1];
        }

        if (needPayedData) {
            // When BookTaskManager has no entry for the book, payInfo is null and bookState and
            // bookStateCount keep their defaults of 0.
            BookPayInfo payInfo = BookTaskManager.getInstance().loadBookState(bookId);
            if (payInfo != null) {
                bookState = payInfo.payStatus;
                bookStateCount = payInfo.payCount;
            }
        }
        // Passes columns and derived values positionally, so reordering the constructor's
        // parameters silently shifts fields.
        return new BookItem(bookId, identifier, companyId, companyIdentifier, bookName, bookAuthor, bookCopyright, debtStatus, bookCover, salePrice, originPrice, bookIntro, page, payedStatus, priceStatus, bookState, bookStateCount, updateTime, discountStart, discountEnd, discount, trialPage, type, linkRate, validPeriod, viewType);
    }

    /**
     * With a member, books of type 1 and types 2 to 4 take their values from BookDownloadDao. Any
     * other case takes the last stored page number and a rate of 0.
     */
    private Object[] loadLinkInfo(int bookId, int type) throws SQLException {
        // Starts as an empty two-slot array; the member branches replace it entirely with what
        // BookDownloadDao returns, and only the last branch fills it here.
        Object[] o = new Object[2];
        boolean isTypeMatched = StateChecks.isType2To4(type);
        // Type 1 is tested first, so a book of type 1 always goes to getEpubReadRecord when a
        // member is present, whatever isType2To4 reports.
        if (type == 1 && MyApplication.instance.user != null) {
            o = BookDownloadDao.getInstance().getEpubReadRecord(bookId, MyApplication.instance.user.id);
        } else if (isTypeMatched && MyApplication.instance.user != null) {
            o = BookDownloadDao.getInstance().getLastCourseReadRecord(bookId, MyApplication.instance.user.id);
        } else {
            // Autoboxing stores an Integer here and a Float on the next line, which are the types
            // readBook's casts expect.
            o[0] = getLastPageNo(bookId);
            o[1] = 0.0f;
        }
        return o;
    }

    /**
     * Loads the books named in a comma-separated id string, in the string's order. It returns an
     * empty list when needShowPrice is true or idStr is empty. needShowPrice here is a skip flag:
     * readSeries passes isNews, so news series get no books. Inside, every book is read with link
     * info on.
     */
    private ArrayList loadBookList(String idStr, boolean needPayedCheck, int readFrom, String correctSeriesIds, boolean needPayedData, int limit, boolean needShowPrice) throws SQLException {
        ArrayList<BookItem> bookList = new ArrayList<>();

        if (!needShowPrice && !TextUtils.isEmpty(idStr)) {
            // BookShelfTasks builds the WHERE clause from the id string, so the database returns
            // matching rows in its own order, not the order in idStr.
            StringBuilder payedWhereSql = BookShelfTasks.spliceWhereBooks(idStr, "book_id");
            Cursor cursor = AppDatabase.getInstance().query("book", null, payedWhereSql.toString(), null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // limit 0 breaks before the first row, giving an empty list. -1 or any
                        // positive limit reads every matching row; the cap is applied afterwards.
                        if (limit != 0) {
                            BookItem book = readBook(cursor, needPayedCheck, readFrom, correctSeriesIds, needPayedData, true);
                            bookList.add(book);
                        } else {
                            break;
                        }
                    }
                    cursor.close();

                    // Puts the books back into idStr order and, when limit is not -1, keeps only
                    // the first limit matches.
                    bookList = pickBooksByIds(bookList, idStr, limit);

                    // Keeps only the first limit entries. For example, limit 3 with 5 books
                    // removes the last 2, leaving the first 3 in idStr order.
                    if (limit != -1) {
                        int bookListCount = bookList.size();
                        if (bookListCount > 0 && bookListCount > limit) {
                            for (int i = 0; i < bookListCount - limit; i++) {
                                bookList.remove(bookList.size() - 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parsing failures in pickBooksByIds, such as a non-numeric id, surface here
                    // as a wrapped SQLException because the catch takes any Exception.
                    throw new SQLException("fail to get books", e);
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
     * Reorders books to follow idStr. For example, idStr "7,3,9" and database order 3,7,9 give
     * 7,3,9, and with limit 2 the result is 7,3. Lists of size 0 or 1, or an empty idStr, are
     * returned unchanged. When reordering happens, books whose id is not in idStr are left out.
     */
    private ArrayList pickBooksByIds(ArrayList<BookItem> bookList, String idStr, int limit) {
        ArrayList<BookItem> rankedBooks = null;
        if (!bookList.isEmpty() && bookList.size() > 1 && !TextUtils.isEmpty(idStr)) {
            rankedBooks = new ArrayList<>();
            String[] ids = idStr.split(",");
            int count = 0;
            for (String id : ids) {
                // Integer.parseInt throws NumberFormatException on an empty or non-numeric token;
                // unlike pickSeriesByIds, nothing catches it here.
                int intId = Integer.parseInt(id);
                for (BookItem book : bookList) {
                    if (book.id == intId) {
                        // Removing from the list being iterated is safe only because the loop
                        // breaks at once. Removal also means a repeated id in idStr finds no
                        // second match.
                        bookList.remove(book);
                        rankedBooks.add(book);
                        count++;
                        break;
                    }
                }
                // Stops scanning ids once limit books have been placed; -1 never stops early.
                if (limit != -1 && count >= limit) break;
            }
        }
        return rankedBooks != null ? rankedBooks : bookList;
    }

    /**
     * Returns null when no row has the id. After reading, it attaches an index map built by
     * ShelfDao from the series' book list. Only SQLException is wrapped here; runtime exceptions
     * pass through unchanged, and the finally block still releases the database.
     */
    public Series loadSeries(int seriesId, int resourceType, boolean needIdCheck, String correctSeriesIds, boolean needPayedData, int limit) throws SQLException {
        Series series = null;
        Cursor cursor = AppDatabase.getInstance().query("series", null, "series_id = " + seriesId, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    series = readSeries(cursor, resourceType, needIdCheck, correctSeriesIds, needPayedData, limit);
                    series.mBooksIndex = ShelfDao.getInstance().buildIndexMap(series);
                }
                cursor.close();
            } catch (SQLException e) {
                throw new SQLException("fail get series by id", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return series;
    }

    /**
     * Reads the row at the cursor's current position and does not move the cursor. realSellStatus
     * starts as resourceType and is replaced by the purchase status only when needIdCheck is set
     * and resourceType is 1. That branch needs MyApplication.instance.user to be non-null.
     */
    public Series readSeries(Cursor cursor, int resourceType, boolean needIdCheck, String correctSeriesIds, boolean needPayedData, int limit) throws SQLException {
        int id = cursor.getInt(cursor.getColumnIndex("series_id"));
        String identifier = cursor.getString(cursor.getColumnIndex("series_identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("series_company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("series_company_identifier"));
        String name = cursor.getString(cursor.getColumnIndex("series_name"));
        int seriesType = cursor.getInt(cursor.getColumnIndex("series_type"));
        String cover = cursor.getString(cursor.getColumnIndex("series_cover"));
        // Comma-separated book ids. The same string feeds loadBookList and is stored unchanged in
        // the Series.
        String ids = cursor.getString(cursor.getColumnIndex("series_book_id"));
        int sellStatus = cursor.getInt(cursor.getColumnIndex("series_sell_status"));
        double currentPrice = cursor.getDouble(cursor.getColumnIndex("series_current_price"));
        double originalPrice = cursor.getDouble(cursor.getColumnIndex("series_original_price"));
        String url = cursor.getString(cursor.getColumnIndex("series_url"));
        String channelCover = cursor.getString(cursor.getColumnIndex("series_channel_cover"));
        String thumb = cursor.getString(cursor.getColumnIndex("series_thumb"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        long validPeriod = cursor.getLong(cursor.getColumnIndex("series_valid_period"));
        String introduce = cursor.getString(cursor.getColumnIndex("series_intro"));
        int seriesId = cursor.getInt(cursor.getColumnIndex("series_page_id"));

        // realSellStatus becomes readFrom for each book. For example, if checkPurchaseStatus
        // returns 2 for the series, every book is built with payedStatus 2 and no per-book
        // purchase lookup.
        int realSellStatus = resourceType;
        if (needIdCheck && resourceType == 1) {
            realSellStatus = PurchaseDbManager.getInstance().checkPurchaseStatus(MyApplication.instance.user.id, id, 2, null);
        }

        // news-type series keep web urls instead of a book list
        boolean isNews = StateChecks.isType11(seriesType);
        // isNews goes in as needShowPrice, so a news series ends up with an empty book list.
        ArrayList bookList = loadBookList(ids, needIdCheck, realSellStatus, correctSeriesIds, needPayedData, limit, isNews);

        // Non-news series get an empty url list because loadWebUrls does nothing when isNews is
        // false.
        ArrayList<BookStatusInfo> urlList = loadWebUrls(isNews, id);

        return new Series(id, identifier, companyId, companyIdentifier, name, seriesType, cover, thumb, sellStatus, currentPrice, originalPrice, url, channelCover, ids, bookList, 0, null, realSellStatus, 0, 0, updateTime, validPeriod, introduce, seriesId, urlList);
    }

    /**
     * Returns a news series' web links ordered by web_order, or an empty list when isNews is
     * false. It takes the database handle directly, and each row's readWebUrl issues a further
     * praise query through AppDatabase while this cursor is open.
     */
    private ArrayList loadWebUrls(boolean isNews, int seriesId) throws SQLException {
        ArrayList<BookStatusInfo> urlList = new ArrayList<>();
        if (isNews) {
            SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();
            try {
                String selection = "series_id = ? ";
                String[] args = {String.valueOf(seriesId)};
                Cursor cursor = database.query("web_url", null, selection, args, null, null, "web_order");

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        urlList.add(readWebUrl(cursor));
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                throw new SQLException("fail to get webUrlEntities", e);
            } finally {
                // Releases the handle from acquireDatabase above; this runs only on the isNews
                // path, where the acquire happened.
                AppDatabase.getInstance().releaseDatabase();
            }
        }
        return urlList;
    }

    /**
     * Returns false without a member. Otherwise it returns true when at least one news_praise row
     * matches the service id, service type and member id, all passed as bound arguments.
     */
    private boolean isNewsPraised(int serviceId, int serviceType) throws SQLException {
        boolean isPraised = false;

        if (MyApplication.instance.user != null) {
            String serviceIdStr = String.valueOf(serviceId);
            String serviceTypeStr = String.valueOf(serviceType);
            String userIdStr = String.valueOf(MyApplication.instance.user.id);

            String selection = "service_id = ? AND service_type = ? AND user_id = ?";
            String[] selectionArgs = {serviceIdStr, serviceTypeStr, userIdStr};
            Cursor cursor = AppDatabase.getInstance().query("news_praise", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                try {
                    isPraised = cursor.getCount() != 0;
                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail to get is news praised", e);
                } finally {
                    AppDatabase.getInstance().releaseDatabase();
                }
            } else {
                AppDatabase.getInstance().releaseDatabase();
            }
        }

        return isPraised;
    }

    /**
     * Writes the optional book-id list and thumb, then hands the ids of newly added books to
     * DetailLoader together with the series id and identifier.
     */
    public void updateSeriesCheck(boolean needSave, int seriesId, String seriesIdentifier, String thumb, int addBookCount, String seriesBookIds, ArrayList<Integer> bookIds) throws SQLException {
        getInstance().updateSeriesThumb(needSave, thumb, addBookCount, seriesId, seriesBookIds);
        DetailLoader.queueCheckItems(bookIds, seriesId, seriesIdentifier);
    }

    /**
     * Does nothing without a member. series_book_id is written only when needSave is true.
     * updateSeriesBookCount passes needSave false and a null thumb, so on that path only the shelf
     * count below changes.
     */
    private void updateSeriesThumb(boolean needSave, String thumb, int addBookCount, int seriesId, String seriesBookIds) throws SQLException {
        if (MyApplication.instance.user != null) {
            ContentValues seriesValues = new ContentValues();
            if (needSave && !TextUtils.isEmpty(seriesBookIds)) {
                seriesValues.put("series_book_id", seriesBookIds);
            }
            if (!TextUtils.isEmpty(thumb)) {
                seriesValues.put("series_thumb", thumb);
            }
            // Skips the series update when neither column was set, so no update runs without
            // columns.
            if (seriesValues.size() != 0) {
                AppDatabase.getInstance().update("series", seriesValues, " series_id = " + seriesId, null);
            }

            if (addBookCount > 0) {
                // Reuses the same ContentValues; clearing it keeps the series columns out of the
                // book_shelf update.
                seriesValues.clear();
                // Overwrites the count rather than adding to it. clearSeriesBookCount later resets
                // it to 0.
                seriesValues.put("item_add_book_count", addBookCount);
                // Limits the update to the current member's shelf entry of type 2 for this series
                // id.
                AppDatabase.getInstance().update("book_shelf", seriesValues, "member_id = " + MyApplication.instance.user.id + " and type = 2 and id = " + seriesId, null);
            }
        }
    }

    /**
     * Counts matching rows on a one-column projection and reports true for any count above zero.
     */
    private boolean existsById(String tblName, String columnName, int id) throws SQLException {
        boolean isExist = false;

        String queryWhereSql = columnName + "=?";
        String[] params = {String.valueOf(id)};

        int count = 0;
        Cursor cursor = AppDatabase.getInstance().query(tblName, new String[]{columnName}, queryWhereSql, params, null, null, null);
        if (cursor != null) {
            try {
                count = cursor.getCount();

                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail get ids by tbl name col name", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }

        if (count != 0) {
            isExist = true;
        }

        return isExist;
    }

    /**
     * Maps every id in the table to its update_time, using the caller's database handle so it runs
     * inside the caller's transaction and does not release anything. If an id repeats, the last
     * row read wins.
     */
    private SparseArray loadUpdateTimes(SQLiteDatabase database, int resourceType) {
        SparseArray<Long> updateTimeArray = new SparseArray<>();
        String table = resourceType == 1 ? "book" : "series";
        String column = resourceType == 1 ? "book_id" : "series_id";
        Cursor cursor = database.query(table, new String[]{"update_time", column}, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                int id = cursor.getInt(cursor.getColumnIndex(column));
                updateTimeArray.put(id, updateTime);
            }
            cursor.close();
        }

        return updateTimeArray;
    }

    /**
     * Returns every value of one integer column in table order. The caller owns the handle and its
     * release. Callers test membership with ArrayList.contains, which scans the whole list on each
     * call.
     */
    public ArrayList queryIntColumn(SQLiteDatabase database, String tableName, String columnName) {
        ArrayList<Integer> idList = new ArrayList<>();

        Cursor cursor = database.query(tableName, new String[]{columnName}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(columnName));
                idList.add(id);
            }
            cursor.close();
        }
        return idList;
    }

    /**
     * Channels of one location, highest channel_order first. Purchase checks and series detail are
     * both off here, so each series' books carry no purchase lookup and no pay state.
     */
    public ArrayList loadChannels(int channelGroupType) throws SQLException {
        ArrayList<OrderInfo> channel = new ArrayList<>();
        Cursor cursor = AppDatabase.getInstance().query("channel", null, "channel_location = " + channelGroupType, null, null, null, "channel_order DESC");
        if (cursor != null) {
            try {
                // A null cursor returns the empty list created above, never null.
                channel = readChannels(cursor, false, false, PurchaseDbManager.getInstance().getPayedSeriesBookIds());
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get channel data", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return channel;
    }

    /**
     * Same query as loadChannels, but needPayedCheck and needSeriesDetail are both true; they
     * reach loadSeriesList as its purchase-check and pay-data flags.
     */
    public ArrayList loadChannelsWithDetail(int channelGroupType) throws SQLException {
        ArrayList<OrderInfo> channel = new ArrayList<>();
        Cursor cursor = AppDatabase.getInstance().query("channel", null, "channel_location = " + channelGroupType, null, null, null, "channel_order DESC");
        if (cursor != null) {
            try {
                channel = readChannels(cursor, true, true, PurchaseDbManager.getInstance().getPayedSeriesBookIds());
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get channel data", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return channel;
    }

    /**
     * Builds one OrderInfo per channel row. channel_type picks a per-series book limit: types 1 to
     * 3 map to 0, type 4 to 8, anything else to -1. So a type-2 channel shows series with no
     * books, a type-4 channel up to 8 books per series, and other types every book.
     */
    private ArrayList readChannels(Cursor cursor, boolean needPayedCheck, boolean needSeriesDetail, String correctIds) throws SQLException {
        ArrayList<OrderInfo> channel = new ArrayList<>();
        while (cursor.moveToNext()) {
            int groupId = cursor.getInt(cursor.getColumnIndex("channel_id"));
            String title = cursor.getString(cursor.getColumnIndex("channel_name"));
            int sequence = cursor.getInt(cursor.getColumnIndex("channel_type"));

            int typeCode;
            switch (sequence) {
                case 1:
                case 2:
                case 3:
                    typeCode = 0;
                    break;
                case 4:
                    typeCode = 8;
                    break;
                default:
                    typeCode = -1;
                    break;
            }

            int priority = cursor.getInt(cursor.getColumnIndex("channel_order"));
            String intImageUrl = cursor.getString(cursor.getColumnIndex("channel_series_id"));
            int flag = cursor.getInt(cursor.getColumnIndex("channel_location"));
            int width = cursor.getInt(cursor.getColumnIndex("channel_show_type"));
            int height = cursor.getInt(cursor.getColumnIndex("channel_show_in_client"));
            String identifier = cursor.getString(cursor.getColumnIndex("channel_identifier"));
            int depth = cursor.getInt(cursor.getColumnIndex("channel_page_line_count"));
            int code = cursor.getInt(cursor.getColumnIndex("channel_top_split_phone"));
            int key = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad"));
            int points = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad_land"));
            int level = cursor.getInt(cursor.getColumnIndex("channel_inside_split"));
            String name = cursor.getString(cursor.getColumnIndex("channel_second_name"));

            // Rows without a series id string are skipped after all their columns are read, so
            // they never reach the result.
            if (TextUtils.isEmpty(intImageUrl)) continue;
            // typeCode is passed as the limit argument, so the channel type caps the size of each
            // series' book list.
            ArrayList<Series> ranks = loadSeriesList(intImageUrl, needPayedCheck, correctIds, needSeriesDetail, typeCode);
            // Each channel costs one more query for its covers, in cover_order.
            ArrayList<String> channelCovers = loadChannelCovers(groupId);
            channel.add(new OrderInfo(groupId, sequence, depth, title, width, priority, height, identifier, intImageUrl, flag, ranks, channelCovers, code, key, points, level, name));
        }
        return channel;
    }

    /**
     * Requires a member. It joins the member's type-2 shelf entry with the stored series and
     * counts incoming ids missing from the stored series_book_id. For example, stored "1,2,3" and
     * incoming "2,3,4,5" give addCount 2 and bookIds [4,5]. Nothing happens when the series is not
     * on the member's shelf, because the join returns no rows.
     */
    private void updateSeriesBookCount(int seriesId, String ids) throws SQLException {
        String identifier = null;
        if (MyApplication.instance.user != null) {
            String[] selectionArgs = {String.valueOf(MyApplication.instance.user.id), String.valueOf(2), String.valueOf(seriesId)};
            Cursor cursor = AppDatabase.getInstance().rawQuery("SELECT bs.item_add_book_count, s.series_book_id, s.series_identifier FROM book_shelf AS bs  INNER JOIN series AS s  ON bs.id = s.series_id  WHERE bs.member_id = ? AND bs.type = ? AND bs.id = ? ", selectionArgs);

            try {
                String seriesBookIds = null;
                if (cursor != null) {
                    // If the join returned several rows, the values from the last one are used.
                    while (cursor.moveToNext()) {
                        seriesBookIds = cursor.getString(cursor.getColumnIndex("series_book_id"));
                        identifier = cursor.getString(cursor.getColumnIndex("series_identifier"));
                    }

                    cursor.close();
                }

                // Both the stored id list and the identifier must be non-empty; otherwise no
                // comparison is made.
                if (!TextUtils.isEmpty(seriesBookIds) && !TextUtils.isEmpty(identifier)) {
                    ArrayList<Integer> bookIds = new ArrayList<>();
                    String[] bookIdsArray = ids.split(",");
                    int addCount = 0;
                    for (String bookId : bookIdsArray) {
                        // Wrapping both sides in commas makes the test match whole ids, so "1" is
                        // not found inside ",11,21,".
                        if (!("," + seriesBookIds + ",").contains("," + bookId + ",")) {
                            addCount++;
                            bookIds.add(Integer.parseInt(bookId));
                        }
                    }

                    if (addCount != 0) {
                        // needSave false and a null thumb mean only the shelf's added-book count
                        // changes here, and then the new ids are queued.
                        updateSeriesCheck(false, seriesId, identifier, null, addCount, ids, bookIds);
                    }
                }

            } catch (NumberFormatException e) {
                // Only a NumberFormatException from parsing an incoming id is wrapped. The finally
                // block releases the database after the rawQuery whether or not a cursor came
                // back.
                throw new SQLException("fail to check bookshelf series add count", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Replaces all channels of one location inside one transaction. The rows are deleted first,
     * then each channel and its covers are inserted. If anything throws, endTransaction runs
     * without setTransactionSuccessful, so the delete is rolled back and the old channels remain.
     * An empty list deletes the location's channels and inserts nothing.
     */
    public void saveChannelList(ArrayList<OrderInfo> channels, int channelGroupType) throws SQLException {
        SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();

        database.beginTransaction();

        try {
            String whereSql = "channel_location = " + channelGroupType;
            database.delete("channel", whereSql, null);

            if (!channels.isEmpty()) {
                ContentValues values = new ContentValues();
                int size = channels.size();

                for (int i = 0; i < size; i++) {
                    OrderInfo channel = channels.get(i);
                    // One ContentValues object is refilled for each channel; fillChannelValues
                    // clears it first, so no column leaks from the previous channel.
                    values = fillChannelValues(values, channel);

                    database.insert("channel", "channel_id", values);

                    // The same values object is handed on to the cover writer. This is possible
                    // because the channel insert has already run and the next iteration refills
                    // the object.
                    insertChannelCovers(database, values, channel.groupId, channel.ranks);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put channel list", e);
        } finally {
            database.endTransaction();
            AppDatabase.getInstance().releaseDatabase();
        }
    }

    /**
     * Clears the values, then fills them from the channel's fields. Every column is written,
     * including null fields, so an insert stores exactly this channel's data.
     */
    private ContentValues fillChannelValues(ContentValues values, OrderInfo channel) {
        values.clear();

        values.put("channel_id", channel.groupId);
        values.put("channel_name", channel.title);
        values.put("channel_show_type", channel.points);
        values.put("channel_show_in_client", channel.level);
        values.put("channel_type", channel.sequence);
        values.put("channel_order", channel.priority);
        values.put("channel_series_id", channel.imageUrl);
        values.put("channel_location", channel.flag);
        values.put("channel_identifier", channel.name);
        values.put("channel_page_line_count", channel.typeCode);
        values.put("channel_top_split_phone", channel.width);
        values.put("channel_top_split_pad", channel.height);
        values.put("channel_top_split_pad_land", channel.depth);
        values.put("channel_inside_split", channel.code);
        values.put("channel_second_name", channel.key);

        return values;
    }

    /**
     * Replaces the covers of one channel. Each element of ranks is cast to String, and its list
     * index becomes cover_order, so loadChannelCovers returns the covers in list order. A
     * non-String element throws ClassCastException, which saveChannelList catches and rolls back.
     */
    private void insertChannelCovers(SQLiteDatabase database, ContentValues values, int groupId, ArrayList ranks) {
        database.delete("channel_cover", "channel_id = " + groupId, null);
        for (int i = 0; i < ranks.size(); i++) {
            String channelSeriesCover = (String) ranks.get(i);
            values.clear();

            values.put("channel_id", groupId);
            values.put("series_channel_cover", channelSeriesCover);
            values.put("cover_order", i);

            database.insert("channel_cover", "channel_id", values);
        }
    }

    /**
     * Returns a channel's cover strings ordered by cover_order, or an empty list when there are
     * none or the cursor is null.
     */
    private ArrayList loadChannelCovers(int groupId) throws SQLException {
        ArrayList<String> covers = new ArrayList<>();
        Cursor cursor = AppDatabase.getInstance().query("channel_cover", new String[]{"series_channel_cover"}, "channel_id = " + groupId, null, null, null, "cover_order");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    covers.add(cursor.getString(cursor.getColumnIndex("series_channel_cover")));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get channel cover", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return covers;
    }

    /**
     * Loads the series named in a comma-separated id string and puts them in that string's order.
     * Each series is read with resourceType 1, so a purchase check runs whenever needPayedCheck is
     * set, and that check reads MyApplication.instance.user.id. limit is passed through to each
     * series' book list. An empty id string returns an empty list without querying.
     */
    private ArrayList loadSeriesList(String ids, boolean needPayedCheck, String correctBookIds, boolean needPayedData, int limit) throws SQLException {
        ArrayList<Series> seriesList = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            StringBuilder bookWhereSql = BookShelfTasks.spliceWhereBooks(ids, "series_id");
            Cursor cursor = AppDatabase.getInstance().query("series", null, bookWhereSql.toString(), null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // readSeries triggers its own nested book and web-link queries for every
                        // series row while this cursor stays open.
                        Series series = readSeries(cursor, 1, needPayedCheck, correctBookIds, needPayedData, limit);
                        seriesList.add(series);
                    }
                    cursor.close();

                    seriesList = pickSeriesByIds(seriesList, ids);
                } catch (SQLException e) {
                    throw new SQLException("fail get series", e);
                } finally {
                    AppDatabase.getInstance().releaseDatabase();
                }
            } else {
                AppDatabase.getInstance().releaseDatabase();
            }
        }
        return seriesList;
    }

    /**
     * Reorders series to follow the id string. Empty or non-numeric tokens are skipped silently,
     * and there is no limit. For example, "5,,x,2" with database order 2,5 gives 5,2. Series whose
     * id is absent from the string are dropped when reordering happens, and lists of size 0 or 1
     * are returned unchanged.
     */
    private ArrayList<Series> pickSeriesByIds(ArrayList<Series> list, String ids) {
        ArrayList<Series> rankedList = null;
        if (!list.isEmpty() && list.size() > 1 && !TextUtils.isEmpty(ids)) {
            rankedList = new ArrayList<>();
            for (String stringId : ids.split(",")) {
                try {
                    if (!TextUtils.isEmpty(stringId)) {
                        int intId = Integer.parseInt(stringId);
                        for (Series series : list) {
                            if (series.id == intId) {
                                list.remove(series);
                                rankedList.add(series);
                                break;
                            }
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return rankedList != null ? rankedList : list;
    }

    /**
     * Upserts a batch of series. Stored rows are updated only when their update_time is less than
     * or equal to the incoming timestamp, and missing rows are inserted. For example, stored 100
     * with incoming 90 is skipped, and stored 100 with incoming 100 is rewritten. An empty list
     * does nothing.
     */
    public void saveSeriesList(ArrayList<Series> seriesList) throws SQLException {
        if (!seriesList.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = seriesList.size();

            // Runs before the transaction so the new ids are compared with the stored ones before
            // they are replaced. Each call does its own query and update outside the batch, and
            // only acts on series that are already stored.
            for (Series series : seriesList) {
                if (!TextUtils.isEmpty(series.bookIdStr)) {
                    updateSeriesBookCount(series.id, series.bookIdStr);
                }
            }

            SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();
            database.beginTransaction();

            // This snapshot of existing ids drives the update-or-insert choice. Series first
            // inserted by this call are not in it.
            ArrayList<Integer> ids = queryIntColumn(database, "series", "series_id");
            try {
                // Read through the same transaction handle, so the timestamps match the id
                // snapshot above.
                SparseArray<Long> updateTimes = loadUpdateTimes(database, 2);

                for (int i = 0; i < size; i++) {
                    Series series = seriesList.get(i);
                    // needBookIdStr false writes series_url and series_book_id unconditionally,
                    // even when they are null.
                    values = fillSeriesValues(values, series, false);

                    if (ids.contains(series.id)) {
                        String[] whereArgs = {String.valueOf(series.id)};
                        Long updateTime = updateTimes.get(series.id);
                        // A missing map entry skips the update. Since both the map and the id list
                        // come from the series table in the same transaction, an id in the list
                        // should have an entry.
                        if (updateTime != null && updateTime <= series.timestamp) {
                            database.update("series", values, "series_id = ?", whereArgs);
                        }
                    } else {
                        database.insert("series", "series_id", values);
                    }
                }

                // Marks the transaction successful only after every row is written; any exception
                // skips this, and endTransaction rolls the whole batch back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert or update series list error", e);
            } finally {
                database.endTransaction();
                AppDatabase.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Same upsert rules as saveSeriesList, applied to books: overwrite only when the stored
     * update_time is not newer, insert when absent, and do nothing for an empty list. No per-item
     * pre-pass runs before the transaction.
     */
    public void saveBookList(ArrayList<BookItem> bookList) throws SQLException {
        if (!bookList.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = bookList.size();
            SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();
            database.beginTransaction();

            ArrayList<Integer> ids = queryIntColumn(database, "book", "book_id");
            try {
                SparseArray<Long> updateTimes = loadUpdateTimes(database, 1);

                for (int i = 0; i < size; i++) {
                    BookItem book = bookList.get(i);
                    values = fillBookValues(values, book);
                    // Membership is checked against the snapshot taken before the loop, so a book
                    // inserted earlier in this batch is not seen as existing.
                    if (ids.contains(book.id)) {
                        String[] whereArgs = {String.valueOf(book.id)};
                        Long updateTime = updateTimes.get(book.id);
                        if (updateTime != null && updateTime <= book.timestamp) {
                            database.update("book", values, "book_id = ?", whereArgs);
                        }
                    } else {
                        database.insert("book", "book_id", values);
                    }
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert or update book list error", e);
            } finally {
                database.endTransaction();
                AppDatabase.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Clears and fills book columns. book_intro is set only when non-empty, so an update keeps an
     * intro already stored instead of blanking it. Every other column is always written.
     */
    private ContentValues fillBookValues(ContentValues values, BookItem book) {
        values.clear();

        values.put("book_id", book.id);
        values.put("book_identifier", book.identifier);
        values.put("book_company_id", book.companyId);
        values.put("book_company_identifier", book.companyIdentifier);
        values.put("book_page", book.pageCount);
        values.put("book_name", book.name);
        values.put("book_author", book.author);
        values.put("book_copyright", book.publisher);
        values.put("book_charge", book.chargeType);
        values.put("book_current_price", book.price);
        values.put("book_original_price", book.discount);
        values.put("book_cover", book.cover);
        values.put("update_time", book.timestamp);
        values.put("book_view_type", book.viewType);

        if (!TextUtils.isEmpty(book.intro)) {
            values.put("book_intro", book.intro);
        }

        values.put("discount_start", book.discountStart);
        values.put("discount_end", book.discountEnd);
        values.put("discount_price", book.discountPrice);
        values.put("book_trial_page", book.trialPage);
        values.put("book_type", book.type);
        // book_valid_period is filled from the book's updatedAt field.
        values.put("book_valid_period", book.updatedAt);

        return values;
    }

    /**
     * Clears and fills series columns. With needBookIdStr true, series_url and series_book_id are
     * written only when bookIdStr is non-empty, so an update without ids keeps the stored ones.
     * Intro, thumb, cover and channel cover are likewise written only when non-empty.
     */
    private ContentValues fillSeriesValues(ContentValues values, Series series, boolean needBookIdStr) {
        values.clear();

        values.put("series_id", series.id);
        values.put("series_identifier", series.name);
        values.put("series_company_id", series.code);
        values.put("series_company_identifier", series.subtitle);
        values.put("series_name", series.author);
        values.put("series_type", series.type);
        values.put("series_sell_status", series.sellStatus);
        values.put("series_current_price", series.price);
        values.put("series_original_price", series.discount);
        values.put("series_valid_period", series.updatedAt);
        values.put("series_page_id", series.seriesId);
        if (!TextUtils.isEmpty(series.bookIds)) {
            values.put("series_intro", series.bookIds);
        }
        if (needBookIdStr) {
            if (!TextUtils.isEmpty(series.bookIdStr)) {
                values.put("series_url", series.url);
                values.put("series_book_id", series.bookIdStr);
            }
        } else {
            values.put("series_url", series.url);
            values.put("series_book_id", series.bookIdStr);
        }
        if (!TextUtils.isEmpty(series.thumb)) {
            values.put("series_thumb", series.thumb);
        }
        if (!TextUtils.isEmpty(series.publisher)) {
            values.put("series_cover", series.publisher);
        }
        if (!TextUtils.isEmpty(series.channelCover)) {
            values.put("series_channel_cover", series.channelCover);
        }
        values.put("update_time", series.timestamp);

        return values;
    }

    /**
     * Removes every search record of the current member; without a member it does nothing.
     */
    public void deleteSearchRecords() throws SQLException {
        if (MyApplication.instance.user != null) {
            AppDatabase.getInstance().delete("search_record", " member_id = " + MyApplication.instance.user.id, (String[]) null);
        }
    }

    public void deleteReadRecords() throws SQLException {
        if (MyApplication.instance.user != null) {
            // Deletes all read records of the current member, passing the id as a bound argument.
            AppDatabase.getInstance().delete("read_record", "member_id = ?", new String[]{String.valueOf(MyApplication.instance.user.id)});
        }
    }

    /**
     * Issues one delete per id, each limited to the current member. An empty list or a missing
     * member deletes nothing.
     */
    public void deleteReadRecordsByIds(ArrayList<Integer> ids) throws SQLException {
        if (MyApplication.instance.user != null) {
            for (Integer id : ids) {
                String[] deleteArgsVS = {String.valueOf(id), String.valueOf(MyApplication.instance.user.id)};
                AppDatabase.getInstance().delete("read_record", "book_id = ? and member_id = ?", deleteArgsVS);
            }
        }
    }

    /**
     * Adds a resource to a member's shelf only when it is not already there and none of the three
     * ids is -1. It returns the insert result, or -1 when skipped. getShelfCount is evaluated
     * first, so the lookup runs even when an id is -1.
     */
    public long addToShelf(int memberId, int resourceId, int resourceType) throws SQLException {
        long addStatus;
        if (getShelfCount(resourceId, resourceType, memberId) == 0 && memberId != -1 && resourceId != -1 && resourceType != -1) {
            addStatus = insertShelfItem(memberId, resourceId, resourceType);
        } else {
            addStatus = -1L;
        }

        // Broadcasts and the shelf statistic happen only when an insert was attempted and did not
        // return -1.
        if (addStatus != -1L) {
            // resourceType 1 sends the book broadcast; every other type sends the series
            // broadcast. The general shelf broadcast follows in both cases.
            if (resourceType == 1) {
                BroadcastHelper.sendDetailCollectionAdded(resourceId);
            } else {
                BroadcastHelper.sendSeriesDetailAddCollection(resourceId);
            }
            BroadcastHelper.sendAddCollToBookshelf();

            StatisticHelper.recordShelfAdd(resourceId, MyApplication.instance.appInfo.clientType, resourceType);
        }

        return addStatus;
    }

    /**
     * Puts a book (type 1) on the current member's shelf when it is missing. Unlike addToShelf, it
     * sends no broadcasts and records no statistic, and it returns -1 when there is no member or
     * the book is already shelved.
     */
    public long addDefaultShelf(int bookId) throws SQLException {
        long addStatus = -1L;

        if (MyApplication.instance.user != null) {
            int shelfCount = getShelfCount(bookId, 1, MyApplication.instance.user.id);

            if (shelfCount == 0) {
                addStatus = insertShelfItem(MyApplication.instance.user.id, bookId, 1);
            }
        }

        return addStatus;
    }

    /**
     * Returns 1 when the member already has the item of that type on the shelf and 0 otherwise,
     * never the actual row count.
     */
    public int getShelfCount(int id, int type, int memberId) throws SQLException {
        int count = 0;
        String selection = " member_id = " + memberId + " and id = " + id + " and type = " + type;

        Cursor cursor = AppDatabase.getInstance().query("book_shelf", new String[]{"id"}, selection, null, null, null, null);

        if (cursor != null) {
            try {
                count = cursor.getCount() != 0 ? 1 : 0;
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to check coll", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }

        return count;
    }

    /**
     * New shelf entries get the current time as add_time and order_no 0. It returns what
     * AppDatabase.insert returns.
     */
    private long insertShelfItem(int memberId, int resourceId, int type) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_id", memberId);
        values.put("id", resourceId);
        values.put("type", type);
        values.put("add_time", System.currentTimeMillis());
        values.put("order_no", 0);

        return AppDatabase.getInstance().insert("book_shelf", "id", values);
    }

    /**
     * Tries the top-level category table first and falls back to the child table only when no
     * top-level row changed. For example, an id that exists only as a child updates 0 rows in
     * category, then updates category_child.
     */
    public void updateCategoryOpenCount(int cateId, int openBookCount) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("category_open_book_count", openBookCount);
        int rows = AppDatabase.getInstance().update("category", values, "category_id = ?", new String[]{String.valueOf(cateId)});
        if (rows <= 0) {
            AppDatabase.getInstance().update("category_child", values, "category_child_id = " + cateId, null);
        }
    }

    /**
     * Replaces the whole top-level category table in one transaction; a failure rolls back to the
     * previous rows. An empty list returns early, so the stored categories are kept rather than
     * cleared. Child categories are not touched here.
     */
    public void saveCategories(ArrayList<CategoryInfo> categories) throws SQLException {
        if (!categories.isEmpty()) {
            SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();
            database.beginTransaction();

            try {
                database.delete("category", "1 = 1", null);
                ContentValues values = new ContentValues();

                int size = categories.size();

                for (int i = 0; i < size; i++) {
                    CategoryInfo info = categories.get(i);
                    values.clear();

                    values.put("category_id", info.id);
                    values.put("category_name", info.name);
                    // The stored columns are filled from CategoryInfo fields in this mapping;
                    // loadCategories reads them back by column name.
                    values.put("category_book_count", info.kind);
                    values.put("category_order", info.total);
                    values.put("category_open_book_count", info.order);
                    values.put("category_cover_url", info.url);

                    database.insert("category", "category_id", values);
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("fail to put index list", e);
            } finally {
                database.endTransaction();
                AppDatabase.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Removes every child of one parent, passing the parent id as a bound argument.
     */
    public void deleteCategoryChildren(int cateId) throws SQLException {
        String[] deleteArgs = {String.valueOf(cateId)};
        AppDatabase.getInstance().delete("category_child", "category_parent_id = ?", deleteArgs);
    }

    /**
     * Upserts child categories under parentId in one transaction. The existence snapshot covers
     * child ids under every parent, so a child id stored under another parent is updated and moved
     * to parentId rather than inserted again. An empty list does nothing.
     */
    public void saveCategoryChildren(ArrayList<StatusInfo> children, int parentId) throws SQLException {
        if (!children.isEmpty()) {
            ContentValues values = new ContentValues();
            SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();

            database.beginTransaction();
            ArrayList<Integer> cateChildrenIdList = queryIntColumn(database, "category_child", "category_child_id");
            try {
                for (int i = 0; i < children.size(); i++) {
                    StatusInfo info = children.get(i);

                    values.clear();
                    values.put("category_child_id", info.startIndex);
                    values.put("category_parent_id", parentId);
                    values.put("category_name", info.label);
                    values.put("category_book_count", info.rowKind);
                    values.put("category_order", info.rank);
                    values.put("category_open_book_count", info.score);

                    // Membership uses the snapshot taken before the loop, so a child id repeated
                    // within this list is inserted twice.
                    if (cateChildrenIdList.contains(info.startIndex)) {
                        database.update("category_child", values, "category_child_id = " + info.startIndex, null);
                    } else {
                        database.insert("category_child", "category_child_id", values);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("put category children list error", e);
            } finally {
                database.endTransaction();
                AppDatabase.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Returns null when the cursor is null, otherwise a list that may be empty. Callers have to
     * handle both.
     */
    public ArrayList loadKeywords() throws SQLException {
        ArrayList<String> keywords = null;
        Cursor cursor = AppDatabase.getInstance().query("search", null, null, null, null, null, null);

        if (cursor != null) {
            try {
                keywords = new ArrayList<>();
                while (cursor.moveToNext()) {
                    keywords.add(cursor.getString(cursor.getColumnIndex("search_keyword")));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get keyword list", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }

        return keywords;
    }

    /**
     * Returns the current member's 20 most recent search words, newest first. It returns null when
     * there is no member or the cursor is null, so callers have to handle both.
     */
    public ArrayList loadSearchRecords() throws SQLException {
        ArrayList<String> records = null;
        if (MyApplication.instance.user != null) {
            String sql = "SELECT search_word FROM search_record  WHERE member_id = " + MyApplication.instance.user.id
                    + " ORDER BY search_time DESC LIMIT 20";

            Cursor cursor = AppDatabase.getInstance().rawQuery(sql, null);
            if (cursor != null) {
                try {
                    records = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String keyword = cursor.getString(cursor.getColumnIndex("search_word"));
                        records.add(keyword);
                    }
                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail to get search record", e);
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
     * Upserts a search word for the current member. An existing word gets a fresh search_time,
     * which moves it to the top of loadSearchRecords, while a new word is inserted. The word goes
     * in as a bound argument and the member id is concatenated.
     */
    public void saveSearchRecord(String keyword) throws SQLException {
        if (MyApplication.instance.user != null) {
            ContentValues values = new ContentValues();
            values.put("member_id", MyApplication.instance.user.id);
            values.put("search_word", keyword);
            values.put("search_time", System.currentTimeMillis());

            String whereSql = "member_id = " + MyApplication.instance.user.id + " and search_word = ?";
            String[] whereArgs = {String.valueOf(keyword)};

            Cursor cursor = AppDatabase.getInstance().query("search_record", new String[]{"member_id"}, whereSql, whereArgs, null, null, null);
            try {
                int countRecord = 0;

                if (cursor != null) {
                    countRecord = cursor.getCount();
                    cursor.close();
                }

                // A count of 0 means the word is new for this member, so it is inserted; otherwise
                // the matching rows are updated.
                if (countRecord == 0) {
                    AppDatabase.getInstance().insert("search_record", "member_id", values);
                } else {
                    AppDatabase.getInstance().update("search_record", values, whereSql, whereArgs);
                }
            } catch (Exception e) {
                throw new SQLException("fail to put search record", e);
            } finally {
                // Released in finally, so the insert or update above runs before the release.
                AppDatabase.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Clears and refills the keyword table in one transaction. Unlike the other save methods, an
     * empty list still runs the delete, so it empties the table. A failure rolls back to the old
     * keywords.
     */
    public void saveKeywords(ArrayList<String> keywords) throws SQLException {
        ContentValues values = new ContentValues();
        SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();

        database.beginTransaction();
        try {
            database.delete("search", "1 = 1", null);

            for (int i = 0; i < keywords.size(); i++) {
                String keyWord = keywords.get(i);
                values.clear();

                values.put("search_keyword", keyWord);

                database.insert("search", "search_keyword", values);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("put keyword list error", e);
        } finally {
            database.endTransaction();
            AppDatabase.getInstance().releaseDatabase();
        }
    }

    /**
     * Inserts every message in one transaction with no duplicate check. Each row's member columns
     * come from the message itself; the memberType parameter is used only for the purchase pass.
     */
    public void saveMessages(ArrayList<Message2> messageList, int memberType) throws SQLException {
        if (!messageList.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = messageList.size();
            SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();

            database.beginTransaction();
            try {
                for (int i = 0; i < size; i++) {
                    Message2 msg = messageList.get(i);
                    values.clear();

                    values.put("member_id", msg.memberId);
                    values.put("member_type", msg.memberType);
                    values.put("message_read_status", msg.readStatus);
                    values.put("message_content", msg.content);
                    values.put("message_title", msg.title);
                    values.put("message_id", msg.id);
                    values.put("message_time", msg.time);
                    values.put("accessory_type", msg.itemType);
                    values.put("accessory_content", msg.link);
                    values.put("accessory_accessory", msg.extra);

                    database.insert("message", "member_id", values);
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("put msg list error", e);
            } finally {
                database.endTransaction();
                AppDatabase.getInstance().releaseDatabase();
            }
        }

        // Runs even for an empty list and outside the message transaction, so purchases are saved
        // after the messages commit or after an empty list skips the insert.
        PurchaseDbManager.getInstance().savePurchasesFromMsgList(messageList, memberType);
    }

    /**
     * Returns a member's messages, newest first. The paid series book-id string is read once
     * before the query and reused for every attachment lookup.
     */
    public ArrayList loadMessages(int memberId, int memberType) throws SQLException {
        ArrayList<Message2> list = new ArrayList<>();
        String selection = " member_id = " + memberId + " and member_type = " + memberType;
        String correctIds = PurchaseDbManager.getInstance().getPayedSeriesBookIds();

        Cursor cursor = AppDatabase.getInstance().query("message", null, selection, null, null, null, "message_time DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("message_id"));
                    int readStatus = cursor.getInt(cursor.getColumnIndex("message_read_status"));
                    long msgTime = cursor.getLong(cursor.getColumnIndex("message_time"));
                    String content = cursor.getString(cursor.getColumnIndex("message_content"));
                    String title = cursor.getString(cursor.getColumnIndex("message_title"));
                    int accessoryType = cursor.getInt(cursor.getColumnIndex("accessory_type"));
                    String accessoryContent = cursor.getString(cursor.getColumnIndex("accessory_content"));
                    String accessoryAccessory = cursor.getString(cursor.getColumnIndex("accessory_accessory"));
                    // Each message may trigger a nested book or series query while this cursor is
                    // open.
                    Accessory accessory = loadAccessory(accessoryType, accessoryContent, correctIds);
                    // Messages without a loaded attachment report status 1; otherwise the status
                    // comes from the attachment's flag.
                    int accessoryStatus = accessory == null ? 1 : accessory.flag;

                    // book and series attachments are shown only when they are still stored locally
                    boolean needAdd = accessoryType != 1 && accessoryType != 2 || accessory != null;

                    if (needAdd) {
                        list.add(new Message2(id, content, title, msgTime, accessoryType, accessoryContent, accessoryAccessory, accessoryStatus, accessory, readStatus, memberId, memberType));
                    }
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get message", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }

        return list;
    }

    /**
     * Parses the content as an id. Type 1 loads a book with a purchase check, type 2 a series with
     * a purchase check and no book limit, and anything else loads nothing. It returns null for
     * empty or non-numeric content and when the row is missing. The series path reads
     * MyApplication.instance.user.id.
     */
    private Accessory loadAccessory(int accessoryType, String content, String correctIds) throws SQLException {
        Accessory accessory = null;
        boolean hasContent = !TextUtils.isEmpty(content);
        try {
            if (hasContent) {
                int id = Integer.parseInt(content);
                if (accessoryType == 1) {
                    accessory = loadBook(id, true, 1, correctIds, false, false);
                } else if (accessoryType == 2) {
                    accessory = loadSeries(id, 1, true, correctIds, false, -1);
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return accessory;
    }

    /**
     * Counts a member's messages whose read status is 1. markMessageRead sets the status to 2,
     * which removes a message from this count.
     */
    public int countUnreadMessages(int memberId) throws SQLException {
        int count = 0;

        String selection = "member_id = " + memberId + " and message_read_status = 1";

        Cursor cursor = AppDatabase.getInstance().query("message", new String[]{"message_id"}, selection, null, null, null, null);

        if (cursor != null) {
            try {
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get not read message count", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }

        return count;
    }

    /**
     * Sets the read status of one message of one member to 2; an unknown message id updates
     * nothing.
     */
    public void markMessageRead(int messageId, int memberId) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("message_read_status", 2);

        String whereSql = "member_id = " + memberId + " and message_id = " + messageId;

        AppDatabase.getInstance().update("message", values, whereSql, null);
    }

    /**
     * Removes type-1 shelf entries of the current member, one delete per item, using item.item.id.
     * It does nothing without a member.
     */
    public void deleteShelfBooks(ArrayList<ShelfItem> list) throws SQLException {
        if (MyApplication.instance.user != null) {
            for (ShelfItem item : list) {
                AppDatabase.getInstance().delete("book_shelf", "member_id = " + MyApplication.instance.user.id
                        + " and id = " + item.item.id
                        + " and type = 1", (String[]) null);
            }
        }
    }

    /**
     * For each purchase record, refreshes the local book or series columns when the item is stored
     * locally, and otherwise asks DetailLoader to fetch it. Books rewrite book_id, name, cover,
     * author and validity. Series rewrite name and validity, and the thumb only when the cover is
     * non-empty.
     */
    public void updateShelfBooks(ArrayList<PurchaseRecord> dataList) throws SQLException {
        ContentValues values = new ContentValues();
        for (PurchaseRecord record : dataList) {
            values.clear();
            String tableName;
            String condition;
            if (record.type == 1) {
                tableName = "book";
                condition = "book_id = " + record.id;
                values.put("book_id", record.id);
                values.put("book_name", record.name);
                values.put("book_cover", record.cover);
                values.put("book_author", record.author);
                values.put("book_valid_period", record.validPeriod);
            } else {
                tableName = "series";
                condition = "series_id = " + record.id;
                values.put("series_name", record.name);
                values.put("series_valid_period", record.validPeriod);
                if (!TextUtils.isEmpty(record.cover)) {
                    values.put("series_thumb", record.cover);
                }
            }
            // For series, being stored locally also requires a non-empty series_book_id, so a
            // series row without books still triggers a detail request.
            if (!isBookOrSeriesBookExists(record.type, record.id)) {
                DetailLoader.requestDetail(record.id, record.type, record.companyId, record.companyIdentifier, record.identifier, null);
            } else {
                AppDatabase.getInstance().update(tableName, values, condition, null);
            }
        }
    }

    /**
     * Resets the current member's added-book count for one shelved series to 0, undoing the value
     * set by updateSeriesThumb.
     */
    public void clearSeriesBookCount(int id) throws SQLException {
        if (MyApplication.instance.user != null) {
            ContentValues values = new ContentValues();
            values.put("item_add_book_count", 0);
            AppDatabase.getInstance().update("book_shelf", values, "member_id = " + MyApplication.instance.user.id + " and type = 2 and id = " + id, null);
        }
    }

    /**
     * Books need only a row. Series need a row whose series_book_id is non-empty.
     */
    public boolean isBookOrSeriesBookExists(int resourceType, int bookId) throws SQLException {
        return resourceType == 1 ? existsById("book", "book_id", bookId) : hasColumnValue("series", "series_id", "series_book_id", bookId);
    }

    /**
     * Reads only the first matching row's value column. It returns true when at least one row
     * matched and that value is non-empty.
     */
    private boolean hasColumnValue(String tblName, String chkColumn, String valueColumn, int id) throws SQLException {
        boolean isExist = false;

        String queryWhereSql = chkColumn + "=?";
        String[] params = {String.valueOf(id)};

        int count = 0;
        String value = null;
        Cursor cursor = AppDatabase.getInstance().query(tblName, new String[]{chkColumn, valueColumn}, queryWhereSql, params, null, null, null);
        if (cursor != null) {
            try {
                count = cursor.getCount();
                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex(valueColumn));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail get ids by tbl name col name", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        if (count != 0 && !TextUtils.isEmpty(value)) {
            isExist = true;
        }

        return isExist;
    }

    /**
     * Returns the stored comma-separated book ids of one series, or "" when no row matches. If the
     * column itself is null, getString returns null and that is what comes back.
     */
    public String getSeriesBookIds(int id) throws SQLException {
        String ids = "";
        Cursor cursor = AppDatabase.getInstance().query("series", new String[]{"series_book_id"}, "series_id = " + id, null, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids = cursor.getString(cursor.getColumnIndex("series_book_id"));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get series book id", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return ids;
    }

    /**
     * Returns a list of two lists: index 0 holds services with read type -1, and index 1 those
     * with read type 1. Each keeps date-descending order, and rows with any other read type are
     * dropped.
     */
    public ArrayList loadServices(int memberId) throws SQLException {
        ArrayList<Service2> unreadServices = new ArrayList<>();
        ArrayList<Service2> readServices = new ArrayList<>();
        String[] columns = {"service_id", "service_title", "service_date", "service_content", "service_url", "service_read_type", "service_type"};
        String selection = "service_member_id = ?";
        String[] selectionArgs = {String.valueOf(memberId)};
        Cursor cursor = AppDatabase.getInstance().query("service", columns, selection, selectionArgs, null, null, "service_date DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("service_id"));
                    String title = cursor.getString(cursor.getColumnIndex("service_title"));
                    long msgTime = cursor.getLong(cursor.getColumnIndex("service_date"));
                    String content = cursor.getString(cursor.getColumnIndex("service_content"));
                    String url = cursor.getString(cursor.getColumnIndex("service_url"));
                    int serviceType = cursor.getInt(cursor.getColumnIndex("service_read_type"));
                    int type = cursor.getInt(cursor.getColumnIndex("service_type"));
                    Service2 service = new Service2(id, memberId, title, msgTime, content, url, serviceType, type);
                    if (serviceType == -1) {
                        unreadServices.add(service);
                    } else if (serviceType == 1) {
                        readServices.add(service);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get service list", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        ArrayList result = new ArrayList<>();
        result.add(unreadServices);
        result.add(readServices);
        return result;
    }

    /**
     * For each service, updates it when an exact row with the same read type already exists.
     * Otherwise it removes the read-type -1 row and inserts this one; for example, a stored -1 row
     * followed by an incoming read type 1 row replaces the former with the latter. Then it copies
     * title and content into matching web links. A null or empty list returns at once.
     */
    public void saveServices(ArrayList<Service2> servicesList, int memberID) throws SQLException {
        if (servicesList == null || servicesList.isEmpty()) return;
        ContentValues values = new ContentValues();
        for (Service2 info : servicesList) {
            // The values take memberId from each Service2, while the lookups and where-clauses
            // below use the memberID parameter.
            fillServiceValues(values, info.id, info.memberId, info.title, info.date, info.content, info.url, info.readType, info.type);
            if (isServiceExists(info.id, memberID, info.readType, info.type)) {
                updateService(values, info.id, memberID, info.type);
            } else {
                deleteService(memberID, values, info.id, info.type);
            }
            updateServiceText(info.id, info.type, info.title, info.content);
        }
    }

    /**
     * Requires all four columns to match, so the same service with a different read type counts as
     * absent.
     */
    public boolean isServiceExists(int serviceId, int memberId, int readType, int serviceType) throws SQLException {
        boolean isExist = false;
        String[] columns = {"service_id"};
        String selection = "service_id = ? AND service_member_id = ? AND service_read_type = ? AND service_type = ?";
        String[] selectionArgs = {String.valueOf(serviceId), String.valueOf(memberId), String.valueOf(readType), String.valueOf(serviceType)};
        Cursor cursor = AppDatabase.getInstance().query("service", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                isExist = cursor.getCount() != 0;
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to service is exist", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return isExist;
    }

    /**
     * True when any web link row carries this service id and service type.
     */
    public boolean isWebUrlExists(int serviceId, int serviceType) throws SQLException {
        boolean isExist = false;
        String[] columns = {"service_id"};
        String selection = "service_id = ? AND service_type = ?";
        String[] selectionArgs = {String.valueOf(serviceId), String.valueOf(serviceType)};
        Cursor cursor = AppDatabase.getInstance().query("web_url", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                isExist = cursor.getCount() != 0;
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail web url is exist by id", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return isExist;
    }

    /**
     * Does nothing unless both title and content are non-empty. Otherwise it rewrites title and
     * summary on every web link with this service id and type. The existence check runs first, so
     * no update is issued when no row matches.
     */
    public void updateServiceText(int serviceId, int serviceType, String title, String content) throws SQLException {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) return;
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("summary", content);
        boolean exists = isWebUrlExists(serviceId, serviceType);
        String[] whereArgs = {String.valueOf(serviceId), String.valueOf(serviceType)};
        if (exists) {
            AppDatabase.getInstance().update("web_url", values, "service_id = ? AND service_type = ?", whereArgs);
        }
    }

    /**
     * Clears the values first, so only these three service columns reach the update in
     * updateServiceType.
     */
    public void fillServiceContent(ContentValues values, String title, String content, int type) {
        values.clear();
        values.put("service_title", title);
        values.put("service_content", content);
        values.put("service_type", type);
    }

    /**
     * Runs on the caller's handle and leaves releasing it to the caller, as saveWebUrls does.
     */
    public void updateServiceType(SQLiteDatabase database, ContentValues values, int serviceId, int serviceType) {
        database.update("service", values, "service_id = ? AND service_type = ?", new String[]{String.valueOf(serviceId), String.valueOf(serviceType)});
    }

    /**
     * Deletes only the read-type -1 row for this service, member and type, then inserts the given
     * values. The insert runs whether or not anything was deleted.
     */
    public void deleteService(int memberID, ContentValues values, int serviceId, int serviceType) throws SQLException {
        String selection = "service_id = ? AND service_member_id = ? AND service_read_type = ? AND service_type = ?";
        String[] selectionArgs = {String.valueOf(serviceId), String.valueOf(memberID), String.valueOf(-1), String.valueOf(serviceType)};
        AppDatabase.getInstance().delete("service", selection, selectionArgs);
        AppDatabase.getInstance().insert("service", "service_id", values);
    }

    public void insertService(ContentValues values) throws SQLException {
        AppDatabase.getInstance().insert("service", "service_id", values);
    }

    /**
     * Matches on service id, member and type but not read type, so this can also change the stored
     * read type.
     */
    public void updateService(ContentValues values, int id, int memberID, int serviceType) throws SQLException {
        String selection = "service_id = ? AND service_member_id = ? AND service_type = ?";
        String[] selectionArgs = {String.valueOf(id), String.valueOf(memberID), String.valueOf(serviceType)};
        AppDatabase.getInstance().update("service", values, selection, selectionArgs);
    }

    public void fillServiceValues(ContentValues values, int id, int memberID, String title, long msgTime, String content, String url, int readType, int serviceType) {
        values.clear();
        values.put("service_id", id);
        values.put("service_member_id", memberID);
        values.put("service_title", title);
        values.put("service_date", msgTime);
        values.put("service_content", content);
        values.put("service_url", url);
        values.put("service_read_type", readType);
        values.put("service_type", serviceType);
    }

    /**
     * Upserts one series. For an existing row, it first records newly added books on the member's
     * shelf and then overwrites the row only if its stored update_time is not newer than the
     * incoming timestamp. A missing row is inserted directly, without the added-book check.
     */
    public void saveSeries(Series series, boolean needBookIdStr) throws SQLException {
        ContentValues values = new ContentValues();
        values = fillSeriesValues(values, series, needBookIdStr);

        if (isBookOrSeriesExists(2, series.id)) {
            if (!TextUtils.isEmpty(series.bookIdStr)) {
                updateSeriesBookCount(series.id, series.bookIdStr);
            }
            String[] whereArgs = {String.valueOf(series.id)};
            if (getUpdateTime(2, series.id) <= series.timestamp) {
                AppDatabase.getInstance().update("series", values, "series_id = ?", whereArgs);
            }
        } else {
            AppDatabase.getInstance().insert("series", "series_id", values);
        }
    }

    /**
     * Replaces the web links of one series. After each insert, the same values object is refilled
     * with the link's title, summary and service type and applied to the matching service row. The
     * insert has to come first, because the refill clears the link's columns. An empty list
     * returns early and keeps the stored links.
     */
    public void saveWebUrls(ArrayList<BookStatusInfo> webUrls, int seriesId) throws SQLException {
        if (!webUrls.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = webUrls.size();
            SQLiteDatabase database = AppDatabase.getInstance().acquireDatabase();
            database.delete("web_url", "series_id = ?", new String[]{String.valueOf(seriesId)});

            try {
                for (int i = 0; i < size; i++) {
                    BookStatusInfo info = webUrls.get(i);
                    values = fillWebUrlValues(values, info);
                    database.insert("web_url", "id", values);
                    fillServiceContent(values, info.title, info.summary, info.serviceType);
                    updateServiceType(database, values, info.serviceId, info.serviceType);
                }
            } catch (Exception e) {
                throw new SQLException("insert or update web url list error", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Keeps one read record per member and book: any existing one is deleted before the new page
     * number and the current time are inserted. It does nothing without a member.
     */
    public void saveReadRecord(int id, int pageNo) throws SQLException {
        if (MyApplication.instance.user != null) {
            ContentValues values = new ContentValues();
            values.put("member_id", MyApplication.instance.user.id);
            values.put("book_id", id);
            values.put("last_page_no", pageNo);
            values.put("last_read_time", System.currentTimeMillis());

            String[] deleteArgs = {String.valueOf(id), String.valueOf(MyApplication.instance.user.id)};
            AppDatabase.getInstance().delete("read_record", "book_id = ? and member_id = ?", deleteArgs);

            AppDatabase.getInstance().insert("read_record", "book_id", values);
        }
    }

    /**
     * Returns the member's last page for a book, or 0 when there is no member or no record. If
     * several rows match, the last one read wins.
     */
    private int getLastPageNo(int bookId) throws SQLException {
        int page = 0;
        if (MyApplication.instance.user != null) {
            String[] columns = {"last_page_no"};

            String selectionVS = "book_id = ? and member_id = ?";
            String[] selectionArgsVS = {String.valueOf(bookId), String.valueOf(MyApplication.instance.user.id)};

            Cursor cursor = AppDatabase.getInstance().query("read_record", columns, selectionVS, selectionArgsVS, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        page = cursor.getInt(cursor.getColumnIndex("last_page_no"));
                    }
                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail to get last page no");
                } finally {
                    AppDatabase.getInstance().releaseDatabase();
                }
            } else {
                AppDatabase.getInstance().releaseDatabase();
            }
        }
        return page;
    }

    /**
     * Upserts one book: an existing row is overwritten only when its stored update_time is less
     * than or equal to the book's timestamp, and a missing row is inserted.
     */
    public void saveBook(BookItem book) throws SQLException {
        ContentValues values = new ContentValues();
        values = fillBookValues(values, book);

        if (isBookOrSeriesExists(1, book.id)) {
            String[] whereArgs = {String.valueOf(book.id)};

            if (getUpdateTime(1, book.id) <= book.timestamp) {
                AppDatabase.getInstance().update("book", values, "book_id = ?", whereArgs);
            }
        } else {
            AppDatabase.getInstance().insert("book", "book_id", values);
        }
    }

    /**
     * Clears and fills every web link column, null values included, so an insert stores exactly
     * this link.
     */
    private ContentValues fillWebUrlValues(ContentValues values, BookStatusInfo info) {
        values.clear();

        values.put("id", info.id);
        values.put("series_id", info.seriesId);
        values.put("title", info.title);
        values.put("summary", info.summary);
        values.put("web_order", info.webOrder);
        values.put("service_type", info.serviceType);
        values.put("service_id", info.serviceId);
        values.put("type", info.type);
        values.put("item_type", info.itemType);
        values.put("extend", info.extend);
        values.put("web_from", info.webFrom);
        values.put("url", info.url);
        values.put("image_url", info.imageUrl);
        values.put("up_count", info.upCount);

        return values;
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor. The praise flag
     * needs a further query, which returns false without a member.
     */
    public BookStatusInfo readWebUrl(Cursor cursor) throws SQLException {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int seriesId = cursor.getInt(cursor.getColumnIndex("series_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String summary = cursor.getString(cursor.getColumnIndex("summary"));
        int webOrder = cursor.getInt(cursor.getColumnIndex("web_order"));
        int serviceType = cursor.getInt(cursor.getColumnIndex("service_type"));
        int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int itemType = cursor.getInt(cursor.getColumnIndex("item_type"));
        int extend = cursor.getInt(cursor.getColumnIndex("extend"));
        int upCount = cursor.getInt(cursor.getColumnIndex("up_count"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String webFrom = cursor.getString(cursor.getColumnIndex("web_from"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));

        boolean isPraise = isNewsPraised(serviceId, serviceType);

        return new BookStatusInfo(id, seriesId, title, summary, webOrder, serviceType, serviceId, type, itemType, extend, url, imageUrl, isPraise, webFrom, upCount);
    }

    /**
     * With a member, records a praise for a news item by deleting any existing praise row for the
     * member and item, then inserting one, so one row remains. It then raises up_count on matching
     * web links to curUpCount only where it is lower. For example, stored 5 and curUpCount 6
     * becomes 6, while stored 7 is left as is.
     */
    public void deleteNewsPraise(int itemId, int itemType, int curUpCount) throws SQLException {
        if (MyApplication.instance.user != null) {
            String itemIdStr = String.valueOf(itemId);
            String itemTypeStr = String.valueOf(itemType);
            String memberIdStr = String.valueOf(MyApplication.instance.user.id);
            AppDatabase.getInstance().delete("news_praise", "service_id = ? AND service_type = ? AND user_id = ?", new String[]{itemIdStr, itemTypeStr, memberIdStr});
            ContentValues values = new ContentValues();
            values.put("service_id", itemIdStr);
            values.put("service_type", itemTypeStr);
            values.put("user_id", memberIdStr);
            AppDatabase.getInstance().insert("news_praise", "service_id", values);

            values.clear();
            values.put("up_count", curUpCount);
            String curUpCountStr = String.valueOf(curUpCount);
            AppDatabase.getInstance().update("web_url", values, "service_id = ? AND service_type = ? AND up_count < ?", new String[]{itemIdStr, itemTypeStr, curUpCountStr});
        }
    }
}
