/*
 * Keeps the local record of what a member has bought and of their payment orders, stored in the
 * "buy_record" and "alipay" tables through AppDatabase. Purchase rows are assembled into a
 * ContentValues by fillBuyRecordValues and fillPurchaseValues. savePurchaseRecord or savePurchase
 * then writes them, choosing update or insert by calling isPurchaseExist first. Read paths such as
 * checkPurchaseStatus, getPayedSeriesBookIds and getPurchaseList compare expiration_time with the
 * current time in seconds and combine rows with book and series data loaded through BookDao. The
 * cursor-based query methods call releaseDatabase in a finally block, and savePurchasesFromMsgList
 * brackets its whole loop with acquireDatabase and releaseDatabase.
 */
package com.bravano.vvportal.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.record.ReadRecordCache;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Accessory;
import com.bravano.vvportal.model.AlipayOrder;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.model.Message2;
import com.bravano.vvportal.model.PurchaseRecord;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.async.BookTaskManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class PurchaseDbManager {
    /**
     * Volatile so that a fully constructed instance written by one thread is visible to others
     * reading it outside the lock in getInstance.
     */
    private volatile static PurchaseDbManager instance;

    private PurchaseDbManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static PurchaseDbManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseDbManager.class) {
                if (instance == null) {
                    instance = new PurchaseDbManager();
                }
            }
        }

        return instance;
    }

    /**
     * 获取可读取个数
     */
    private int getAvailableCount(int itemId, int itemType) throws SQLException {
        int availableCount;
        // Type 1 is a book, whose count is the payStatus loaded through BookTaskManager. Any other
        // type is treated as a series: it is loaded and the first element of computeProgress's
        // result is used.
        if (itemType == 1) {
            availableCount = BookTaskManager.getInstance().loadBookState(itemId).payStatus;
        } else {
            Series series = BookDao.getInstance().loadSeries(itemId, 1, false, "", true, -1);
            int result[] = ShelfDao.getInstance().computeProgress(series, -1);
            availableCount = result[0];
        }
        return availableCount;
    }

    /**
     * 插入购买记录
     */
    private void insertPurchase(int memberId, ContentValues contentValues, Message2 msg, int row_type, String author, String category_name, int goods_type) throws SQLException {
        // The server time becomes the record's time. When row_type is 1, msg.item is cast to
        // BookItem and its companyId, companyIdentifier, identifier, name and cover fill the row.
        // Otherwise the generic item's code, subtitle, name, author and publisher take those same
        // slots.
        long serverTime = AppPrefs.getServerTime();
        // The item's updatedAt is passed as valid_period, and expiration_time is passed as -1, so
        // savePurchaseRecord derives the expiry. For example, updatedAt 30 gives serverTime + 30 *
        // 86400.
        fillBuyRecordValues(memberId, contentValues,
                MyApplication.instance.appInfo.companyId,
                row_type == 1 ? ((BookItem) msg.item).companyId : msg.item.code,
                row_type == 1 ? ((BookItem) msg.item).companyIdentifier : msg.item.subtitle,
                row_type == 1 ? ((BookItem) msg.item).identifier : msg.item.name, serverTime,
                row_type == 1 ? msg.item.name : msg.item.author,
                msg.item.id,
                row_type,
                author,
                row_type == 1 ? ((BookItem) msg.item).cover : msg.item.publisher,
                category_name,
                goods_type,
                msg.item.updatedAt, -1);

        //save
        savePurchaseRecord(memberId, contentValues,
                msg.item.id,
                row_type,
                -1);
    }

    /**
     * Adds the columns shared by every purchase row to a caller-supplied ContentValues without
     * clearing it first; fillBuyRecordValues does the clearing.
     */
    private void fillPurchaseValues(ContentValues contentValues, int buy_company_id, int company_id, String company_identifier,
                                    String identifier, long time, String name, long valid_period, long expirationTime, int goods_type) {
        // -1 is the sentinel for "no explicit expiry". The column is left out here so the save
        // methods can compute it from valid_period, or so an update keeps the stored value.
        if (expirationTime != -1) {
            contentValues.put("expiration_time", expirationTime);
        }
        contentValues.put("valid_period", valid_period);
        contentValues.put("company_id", company_id);
        contentValues.put("buy_company_id", buy_company_id);
        contentValues.put("company_identifier", company_identifier);
        contentValues.put("identifier", identifier);
        contentValues.put("time", time);
        contentValues.put("name", name);
        contentValues.put("goods_type", goods_type);

    }

    /**
     * A new order always starts with pay_status 0. Later code moves it to 2 (markAlipayPaid), to
     * any value via updateAlipayStatus, or deletes it when the value is 1
     * (clearFailedAlipayOrders).
     */
    private void insertAlipayOrder(AlipayOrder alipayOrder) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("id", alipayOrder.id);
        values.put("type", alipayOrder.type);
        values.put("company_id", alipayOrder.companyId);
        values.put("company_identifier", alipayOrder.companyIdentifier);
        values.put("identifier", alipayOrder.identifier);
        values.put("member_id", alipayOrder.memberId);
        values.put("pay_status", 0);
        values.put("price", alipayOrder.price);
        values.put("order_no", alipayOrder.orderNo);
        values.put("time", alipayOrder.time);
        values.put("name", alipayOrder.name);
        AppDatabase.getInstance().insert("alipay", "id", values);
    }

    /**
     * Rows are keyed by item id, type and member. saveAlipayOrder calls this before inserting, so
     * re-saving an order replaces the earlier row for that item instead of adding a second one.
     */
    private void deleteAlipayOrder(int itemId, int type, int userId) throws SQLException {
        String[] whereArgs = new String[]{String.valueOf(itemId), String.valueOf(type), String.valueOf(userId)};
        AppDatabase.getInstance().delete("alipay", "id = ? and type = ? and member_id = ?", whereArgs);
    }

    /**
     * 检查购买状态
     *
     * @return 1 = 未购买; 2 = 已购买
     * @throws SQLException 异常
     */
    public int checkPurchaseStatus(int memberId, int itemId, int itemType, String payedSeriesBookIds) throws SQLException {
        // Returns 2 either from the series shortcut or when any unexpired buy_record row matches;
        // in every other case it returns 1.
        int status;

        // 系列购买了,但是里面的书没有推送
        if (itemType == 1 && !TextUtils.isEmpty(payedSeriesBookIds)) {
            // Matching is by exact string after splitting on commas. For example, "5,12,40" with
            // itemId 12 returns 2 without a database query, but itemId 1 does not match "12".
            String[] bookIds = payedSeriesBookIds.split(",");
            ArrayList<String> bookIdsList = new ArrayList<>();
            Collections.addAll(bookIdsList, bookIds);
            if (!bookIdsList.isEmpty()) {
                if (bookIdsList.contains(String.valueOf(itemId))) {
                    return 2;
                }
            }
        }

        int count = 0;
        // Expiry is stored in seconds, so the current time is converted to seconds before the
        // expiration_time > ? comparison.
        long timeSec = System.currentTimeMillis() / 1000L;
        String[] selectionArgs = new String[]{String.valueOf(itemType), String.valueOf(itemId), String.valueOf(memberId),
                String.valueOf(MyApplication.instance.appInfo.companyId), String.valueOf(timeSec)};
        // The query is also limited to the running app's companyId through buy_company_id. A
        // purchase made under another buy company does not count here.
        Cursor cursor = AppDatabase.getInstance().query("buy_record",
                new String[]{"id"},
                "type = ? AND id = ? AND member_id = ? AND buy_company_id = ? AND expiration_time > ?",
                selectionArgs,
                null, null, null);
        // The cursor is closed only on the normal path, while releaseDatabase runs in finally
        // whether or not reading the count fails.
        try {
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get bs payed", e);
        } finally {
            AppDatabase.getInstance().releaseDatabase();
        }

        // Any number of matching rows counts as purchased; duplicates make no difference.
        if (count != 0) {
            status = 2;
        } else {
            status = 1;
        }
        return status;
    }

    /**
     * Type 1 loads a book and type 2 loads a series. Any other type returns null, which
     * getPurchaseList guards against before using the item.
     */
    public Accessory getPurchaseItem(int id, int type, String itemPayedSeriesBookIds) throws SQLException {
        Accessory item = null;
        if (type == 1) {
            item = BookDao.getInstance().loadBook(id, true, 2, itemPayedSeriesBookIds, false, false);
        } else if (type == 2) {
            item = BookDao.getInstance().loadSeries(id, 2, true, itemPayedSeriesBookIds, false, 0);
        }
        return item;
    }

    /**
     * 根据购买记录获取对应的系列对象
     *
     * @param orders 购买记录
     * @return 系列对象, 非系列记录为空书籍对象
     * @throws SQLException 异常
     */
    public ArrayList buildPurchaseItems(ArrayList<PurchaseRecord> orders) throws SQLException {
        // Builds a list parallel to orders with the same indexes. A non-series record gets an
        // empty BookItem so that the positions stay aligned with the input.
        ArrayList buyItems = new ArrayList();
        for (PurchaseRecord order : orders) {
            if (order.type == 2) {
                Series series;
                // The paid series book id string is queried again for each series record rather
                // than once before the loop.
                String itemPayedSeriesBookIds = PurchaseDbManager.getInstance().getPayedSeriesBookIds();
                series = BookDao.getInstance().loadSeries(order.id, 1, false, itemPayedSeriesBookIds, true, -1);
                buyItems.add(series);
            } else {
                buyItems.add(new BookItem());
            }
        }

        return buyItems;
    }

    /**
     * Removes every alipay row of the member whatever its pay_status; transferGuestPurchases uses
     * it for the guest member.
     */
    public void deleteAlipayById(int memberId) throws SQLException {
        String[] whereArgs = new String[]{String.valueOf(memberId)};
        AppDatabase.getInstance().delete("alipay", "member_id = ?", whereArgs);
    }

    /**
     * Status 2 is the value getAlipaySuccessList selects. The whereArgs order (type, member, id)
     * matches the placeholder order in the clause.
     */
    public void markAlipayPaid(int type, int itemId, int memberId) throws SQLException {
        ContentValues values = new ContentValues();
        String[] whereArgs = new String[]{String.valueOf(type), String.valueOf(memberId), String.valueOf(itemId)};
        values.put("pay_status", 2);
        AppDatabase.getInstance().update("alipay", values, "type = ? and member_id = ? and id = ?", whereArgs);
    }

    // 保存购买记录
    public void savePurchase(int type, int id, int memberId, int companyId, String companyIdentifier, String identifier,
                             String name, long time, double price, String author, String categoryName, String cover, long validPeriod, long expirationTime, int goodsType) throws SQLException {
        // The buy company is always the running app's companyId, while company_id comes from the
        // caller. price is written only on this path; the other save paths do not set it.
        ContentValues contentValues = new ContentValues();
        fillPurchaseValues(contentValues,
                MyApplication.instance.appInfo.companyId,
                companyId,
                companyIdentifier,
                identifier,
                time,
                name,
                validPeriod,
                expirationTime,
                goodsType);

        contentValues.put("price", price);
        // validPeriod is counted in days and server time in seconds. For example, validPeriod 7
        // stores serverTime + 604800. With validPeriod 0 and no explicit expiry, no
        // expiration_time is written at all.
        if (expirationTime == -1) {
            if (validPeriod != 0) {
                contentValues.put("expiration_time", AppPrefs.getServerTime() + validPeriod * 24 * 60 * 60L);
            }
        }

        // The update path writes only the shared columns and price. Key columns and any stored
        // author, cover and category_name are left as they were.
        if (isPurchaseExist(id, type, memberId)) {
            String[] whereArgs = new String[]{String.valueOf(id), String.valueOf(type), String.valueOf(memberId), String.valueOf(MyApplication.instance.appInfo.companyId)};
            AppDatabase.getInstance().update("buy_record",
                    contentValues, "id = ? AND type = ? AND member_id = ? AND buy_company_id = ?", whereArgs);
        } else {
            // Only a new row needs the key columns. Empty text fields are omitted so those columns
            // keep whatever the table supplies.
            contentValues.put("id", id);
            contentValues.put("member_id", memberId);
            contentValues.put("type", type);
            if (!TextUtils.isEmpty(author)) {
                contentValues.put("author", author);
            }
            if (!TextUtils.isEmpty(cover)) {
                contentValues.put("cover", cover);
            }
            if (!TextUtils.isEmpty(categoryName)) {
                contentValues.put("category_name", categoryName);
            }
            AppDatabase.getInstance().insert("buy_record", "id", contentValues);
        }
    }

    // 保存购买记录
    public void savePurchaseRecord(int memberId, ContentValues contentValues, int id, int type, long expirationTime) throws SQLException {
        // Expects contentValues to already hold the full row from fillBuyRecordValues, because the
        // insert writes it unchanged. The existence check includes buy_company_id, but the update
        // below matches on id, type and member only.
        boolean exist = isPurchaseExist(id, type, memberId);

        if (expirationTime == -1) {
            // getAsLong yields null when valid_period is absent. In that case, or when the value
            // is 0, no expiry is added; otherwise it is serverTime + days * 86400.
            Long valid_period = contentValues.getAsLong("valid_period");
            if (valid_period != null && valid_period != 0L) {
                contentValues.put("expiration_time", AppPrefs.getServerTime() + valid_period * 86400L);
            }
        }

        if (exist) {
            String[] whereArgs = new String[]{String.valueOf(id), String.valueOf(type), String.valueOf(memberId)};
            AppDatabase.getInstance().update("buy_record",
                    contentValues, "id = ? AND type = ? AND member_id = ?", whereArgs);
        } else {
            AppDatabase.getInstance().insert("buy_record", "id", contentValues);
        }
    }

    /**
     * Clearing first lets one ContentValues be reused across records, as savePurchaseItems and
     * savePurchasesFromMsgList do, without carrying columns over from the previous record.
     */
    public void fillBuyRecordValues(int memberId, ContentValues contentValues,
                                    int buyCompanyId, int company_id, String company_identifier,
                                    String identifier, long time, String name, int id, int type,
                                    String author, String cover, String category_name,
                                    int goods_type, long valid_period, long expiration_time) {

        contentValues.clear();
        fillPurchaseValues(contentValues, buyCompanyId,
                company_id, company_identifier, identifier, time, name,
                valid_period, expiration_time, goods_type);
        contentValues.put("id", id);
        contentValues.put("member_id", memberId);
        contentValues.put("type", type);
        if (!TextUtils.isEmpty(author)) {
            contentValues.put("author", author);
        }
        if (!TextUtils.isEmpty(cover)) {
            contentValues.put("cover", cover);
        }
        if (!TextUtils.isEmpty(category_name)) {
            contentValues.put("category_name", category_name);
        }
    }

    /**
     * Delete-then-insert gives replace semantics keyed on id, type and member. The new row's
     * pay_status is reset to 0 by insertAlipayOrder.
     */
    public void saveAlipayOrder(AlipayOrder alipayOrder) throws SQLException {
        deleteAlipayOrder(alipayOrder.id, alipayOrder.type, alipayOrder.memberId);
        insertAlipayOrder(alipayOrder);
    }

    /**
     * Writes any status value given; the value 2 is the one read back as successful by
     * getAlipaySuccessList.
     */
    public void updateAlipayStatus(AlipayOrder alipayOrder, int status) throws SQLException {
        String[] whereArgsAlipay = new String[]{String.valueOf(alipayOrder.memberId), String.valueOf(alipayOrder.id), String.valueOf(alipayOrder.type)};
        ContentValues values = new ContentValues();
        values.put("pay_status", status);
        AppDatabase.getInstance().update("alipay", values, "member_id = ? and id = ? and type = ? ", whereArgsAlipay);
    }

    /**
     * The order's companyId serves as both buy company and item company. Name and category are
     * empty, and the time is the server time. Passing -1 as the expiry lets savePurchaseRecord
     * derive it from validPeriod in days.
     */
    public void savePurchaseFromOrder(BookListener orderInfo, int goodsType, String author, String cover, long validPeriod) throws SQLException {
        ContentValues contentValues = new ContentValues();
        long serverTime = AppPrefs.getServerTime();
        //save
        fillBuyRecordValues(orderInfo.userId, contentValues, orderInfo.companyId, orderInfo.companyId, orderInfo.companyIdentifier,
                orderInfo.itemIdentifier, serverTime, "", orderInfo.itemId, orderInfo.itemType,
                author, cover, "", goodsType, validPeriod, -1);

        //save
        savePurchaseRecord(orderInfo.userId, contentValues,
                orderInfo.itemId,
                orderInfo.itemType,
                -1);
    }

    /**
     * Writes a purchase for each message whose item has flag 2 and is not yet recorded as bought.
     * The read cache for userId is refreshed only when at least one row was written, after the
     * database has been released.
     */
    public void savePurchasesFromMsgList(ArrayList<Message2> msgList, int userId) throws SQLException {
        ContentValues contentValues = new ContentValues();
        boolean executePurchaseRefresh = false;
        AppDatabase.getInstance().acquireDatabase();
        // Computed once before the loop, so series purchases written during this loop do not
        // affect later checkPurchaseStatus calls in the same batch.
        String purchaseSeriesBookIds = PurchaseDbManager.getInstance().getPayedSeriesBookIds();
        try {
            for (Message2 msg : msgList) {
                // Messages without an item are skipped, as are items that are neither BookItem nor
                // Series.
                if (msg.item == null) continue;
                if (msg.item instanceof BookItem) {
                    if (msg.item.flag == 2 && checkPurchaseStatus(msg.memberId, msg.item.id, 1, purchaseSeriesBookIds) == 1) {
                        // Books pass their author and use BookItem.type as goods_type. Series pass
                        // empty strings and goods_type -1 on the next branch.
                        insertPurchase(msg.memberId, contentValues, msg, 1, ((BookItem) msg.item).author, "", ((BookItem) msg.item).type);
                        executePurchaseRefresh = true;
                    }
                } else if (msg.item instanceof Series) {
                    if (msg.item.flag == 2 && checkPurchaseStatus(msg.memberId, msg.item.id, 2, purchaseSeriesBookIds) == 1) {
                        insertPurchase(msg.memberId, contentValues, msg, 2, "", "", -1);
                        executePurchaseRefresh = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure inside the loop, including a SQLException, is rethrown wrapped with this
            // message; nothing written before the failure is rolled back here.
            throw new SQLException("insert or update purchase by msg list error", e);
        } finally {
            AppDatabase.getInstance().releaseDatabase();
        }
        if (executePurchaseRefresh) {
            ReadRecordCache.refresh(userId);
        }
    }

    /**
     * Joins series rows with the current user's unexpired series purchases (type 2) and
     * concatenates their series_book_id values with commas. Returns an empty string when no user
     * is signed in or nothing matches.
     */
    public String getPayedSeriesBookIds() throws SQLException {
        StringBuilder seriesBookIdsList = new StringBuilder();
        if (MyApplication.instance.user != null) {
            long timeSec = System.currentTimeMillis() / 1000L;
            String seriesBookIdString = "";
            String sql = " SELECT s.series_book_id FROM series AS s "
                    + " INNER JOIN buy_record AS b ON b.member_id = ? AND b.type = ? "
                    + " AND s.series_id = b.id AND b.expiration_time > ?";
            String selectionArgs[] = new String[]{String.valueOf(MyApplication.instance.user.id), String.valueOf(2), String.valueOf(timeSec)};
            Cursor cursor = AppDatabase.getInstance().rawQuery(sql, selectionArgs);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        seriesBookIdString = cursor.getString(cursor.getColumnIndex("series_book_id"));
                        // Null or empty values are skipped so they do not produce empty entries
                        // between commas.
                        if (!TextUtils.isEmpty(seriesBookIdString)) {
                            seriesBookIdsList.append(seriesBookIdString).append(",");
                        }
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                throw new SQLException("fail to get payed series book id str", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
            // Removes the trailing comma left by the loop. For example, the values "3,4" and "9"
            // become "3,4,9".
            if (seriesBookIdsList.length() != 0) {
                seriesBookIdsList.deleteCharAt(seriesBookIdsList.length() - 1);
            }
        }
        return seriesBookIdsList.toString();
    }

    /**
     * Deletes by the same id, type and member criteria as deleteAlipayOrder, exposed publicly.
     */
    public void deleteAlipayRecord(int itemId, int type, int memberId) throws SQLException {
        String[] whereArgs = new String[]{String.valueOf(itemId), String.valueOf(type),
                String.valueOf(memberId)};

        AppDatabase.getInstance().delete("alipay", "id = ? and type = ? and member_id = ?", whereArgs);
    }

    /**
     * Each record supplies its own expirationTime. A value of -1 makes savePurchaseRecord derive
     * the expiry from validPeriod in days; any other value is stored as is.
     */
    public void savePurchaseItems(ArrayList<PurchaseRecord> purchaseItemList, int memberId) throws SQLException {
        ContentValues contentValues = new ContentValues();
        for (PurchaseRecord record : purchaseItemList) {
            fillBuyRecordValues(memberId, contentValues,
                    record.buyCompanyId, record.companyId, record.companyIdentifier, record.identifier, record.time, record.name, record.id,
                    record.type, record.author, record.cover, record.categoryName, record.goodsType, record.validPeriod, record.expirationTime);
            savePurchaseRecord(memberId, contentValues, record.id, record.type, record.expirationTime);
        }
    }

    /**
     * First deletes every row with pay_status 1 (for all members), then returns true when the
     * follow-up query finds at least one row.
     */
    public boolean clearFailedAlipayOrders(int memberId) throws SQLException {
        boolean existFailAlipay = false;
        int count = 0;
        AppDatabase.getInstance().delete("alipay", "pay_status = 1", null);
        String[] selectionArgs = new String[]{String.valueOf(memberId), String.valueOf(3), String.valueOf(0)};
        Cursor cursor = AppDatabase.getInstance().query("alipay", new String[]{"id"}, "member_id = ? and pay_status = ? or pay_status = ?", selectionArgs, null, null, null);
        try {
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to delete fail alipay", e);
        } finally {
            AppDatabase.getInstance().releaseDatabase();
        }
        if (count != 0) {
            existFailAlipay = true;
        }
        return existFailAlipay;
    }

    /**
     * Returns the current user's purchases for this app, newest first, or an empty list when
     * nobody is signed in. Each row triggers a count lookup and an item load, and the loaded
     * item's data overrides the stored display fields.
     */
    public ArrayList getPurchaseList() throws SQLException {
        ArrayList<PurchaseRecord> orders = new ArrayList<>();
        if (MyApplication.instance.user != null) {
            String itemPayedSeriesBookIds = PurchaseDbManager.getInstance().getPayedSeriesBookIds();
            String[] selectionArgs = new String[]{String.valueOf(MyApplication.instance.user.id), String.valueOf(MyApplication.instance.appInfo.companyId)};
            String orderBy = "time DESC";
            Cursor cursor = AppDatabase.getInstance().query("buy_record", null, "member_id = ? AND buy_company_id = ?",
                    selectionArgs, null, null, orderBy);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        double price = cursor.getDouble(cursor.getColumnIndex("price"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
                        String cover = cursor.getString(cursor.getColumnIndex("cover"));
                        String author = cursor.getString(cursor.getColumnIndex("author"));
                        long time = cursor.getLong(cursor.getColumnIndex("time"));
                        int company_id = cursor.getInt(cursor.getColumnIndex("company_id"));
                        String company_identifier = cursor.getString(cursor.getColumnIndex("company_identifier"));
                        String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                        int buyCompanyId = cursor.getInt(cursor.getColumnIndex("buy_company_id"));
                        long validPeriod = cursor.getLong(cursor.getColumnIndex("valid_period"));
                        long expirationTime = cursor.getLong(cursor.getColumnIndex("expiration_time"));
                        int goodsType = cursor.getInt(cursor.getColumnIndex("goods_type"));

                        // Both calls run further database loads per row while this cursor is still
                        // open.
                        int availableCount = getAvailableCount(id, type);
                        Accessory item = getPurchaseItem(id, type, itemPayedSeriesBookIds);
                        PurchaseRecord order = new PurchaseRecord(id, identifier, company_id, company_identifier, buyCompanyId, type, time, name,
                                cover, author, categoryName, price, availableCount, goodsType, validPeriod, expirationTime, item);
                        boolean isBook = type == 1;
                        if (item != null) {

                            // A book shows its own name; a series shows its author field, matching
                            // how insertPurchase stored series names. validPeriod takes the item's
                            // updatedAt, the same value insertPurchase stores in valid_period.
                            order.name = isBook ? item.name : item.author;
                            order.cover = isBook ? ((BookItem) item).cover : ((Series) item).thumb;
                            order.author = isBook ? ((BookItem) item).author : "";
                            order.validPeriod = item.updatedAt;
                            // goods_type is refreshed only for books; a series keeps the stored
                            // value.
                            if (isBook) {
                                order.goodsType = ((BookItem) item).type;
                            }
                        }
                        orders.add(order);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                throw new SQLException("fail to get purchase", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        }
        return orders;
    }

    /**
     * Returns the member's orders with pay_status 2. Only type, id and order number are read;
     * every other constructor argument is a zero or an empty string.
     */
    public ArrayList getAlipaySuccessList(int userId) throws SQLException {
        ArrayList<AlipayOrder> alipayOrderList = new ArrayList<>();
        String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(2)};
        Cursor cursor = AppDatabase.getInstance().query("alipay", new String[]{"type", "id", "order_no"}, "member_id = ? AND pay_status = ?", selectionArgs, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String orderNo = cursor.getString(cursor.getColumnIndex("order_no"));

                    AlipayOrder alipayOrder = new AlipayOrder(0, "", "", "", orderNo, "", 0, userId, id, type, 0, 0,
                            "", "", "", "", "", "", "", 0);

                    alipayOrderList.add(alipayOrder);
                }
                cursor.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get alipay alipaySuccess list", e);
        } finally {
            AppDatabase.getInstance().releaseDatabase();
        }
        return alipayOrderList;
    }

    public boolean isPurchaseExist(int id, int type, int memberId) throws SQLException {
        boolean exist = false;
        int count = 0;
        String[] columns = new String[]{"id"};
        // Existence is scoped to the running app's buy company. The same item bought under another
        // buy_company_id reports false.
        String[] selectionArgs = new String[]{String.valueOf(id), String.valueOf(type), String.valueOf(memberId), String.valueOf(MyApplication.instance.appInfo.companyId)};
        Cursor cursor = AppDatabase.getInstance().query("buy_record",
                columns,
                "id = ? AND type = ? AND member_id = ? AND buy_company_id =?",
                selectionArgs, null, null, null);
        try {
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            // Set inside try so a failure while reading the count throws instead of returning
            // false.
            exist = count != 0;
        } catch (Exception e) {
            throw new SQLException("fail purchase is exist", e);
        } finally {
            AppDatabase.getInstance().releaseDatabase();
        }
        return exist;
    }

    /**
     * Looks up the first member row with member_type 2 and deletes that member's buy_record and
     * alipay rows. guestMemberId stays -1 when no such row exists, and then nothing is deleted.
     */
    public void transferGuestPurchases(int newId) throws SQLException {
        int guestMemberId = -1;
        String[] selectionArgs = new String[]{String.valueOf(2)};
        Cursor cursor = AppDatabase.getInstance().query("member", new String[]{"member_id"}, "member_type = ?", selectionArgs, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    guestMemberId = cursor.getInt(cursor.getColumnIndex("member_id"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // The original exception is logged before a new SQLException is thrown, because the
            // new one is created without it as the cause.
            throw new SQLException("delete guest purchase error");
        } finally {
            AppDatabase.getInstance().releaseDatabase();
        }

        if (guestMemberId != -1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("member_id", newId);
            AppDatabase.getInstance().delete("buy_record", "member_id = ?", new String[]{String.valueOf(guestMemberId)});
            deleteAlipayById(guestMemberId);
        }
    }
}
