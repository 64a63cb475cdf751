/*
 * Turns JSON response bodies from the server into model objects and writes them to the local
 * stores and to shared application state. Most entry points take the raw text through
 * toJsonObject, which records any non-zero "time" field as the server clock, and then through
 * checkStatus, which treats status 1 as success. When asked to, checkStatus reacts to status 1215
 * by logging out and sending a kick-out broadcast, and it broadcasts "book_invalid" on 4012. On
 * success, helpers such as parseBook, parseSeries and parseBookArray build nested objects, and
 * several of them save what they parse through BookDao before returning. On failure, many entry
 * points replace the status with the first value of the "errorMessage" object, and the login,
 * refresh and logout paths overwrite the current user held in MyApplication.instance.user.
 */
package com.bravano.vvportal.network;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.record.ReadRecordCache;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.AlipayOrder;
import com.bravano.vvportal.model.Accessory;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.BookWorkerData;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.model.Message2;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.PurchaseRecord;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.Service2;
import com.bravano.vvportal.model.StatusInfo;
import com.bravano.vvportal.prefs.AppInitFlow;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.prefs.ThemePrefs;
import com.bravano.vvportal.async.ThirdPartyLoginHelper;
import com.bravano.vvportal.screen.DisplayUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class has no fields of its own, so its only shared state is
 * MyApplication.instance, the preference helpers and the DAO singletons it calls.
 */
public final class ApiResponseParser {

    /**
     * Returns 1 on success. Any other status is replaced by the getErrorCode value, which is -1
     * when the response has no "errorMessage" object, and the 1215 logout still runs first because
     * handleExpire is true.
     */
    public static int checkChannel(String r) throws JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, true);
        if (result != 1) {
            result = getErrorCode(obj);
        }
        return result;
    }

    /**
     * Pre-processing hook for the raw response; the text is passed through unchanged.
     */
    private static String dtBegin(String s) {
        return s;
    }

    /**
     * The server time is recorded before any status check, so even a failing response updates the
     * clock. A malformed body throws JSONException before the clock or any other state is touched.
     */
    public static JSONObject toJsonObject(String r) throws JSONException {
        String r1 = dtBegin(r);
        final JSONObject jsonObject = new JSONObject(r1);
        saveServerTime(jsonObject);
        return jsonObject;
    }

    /**
     * optLong returns 0 when "time" is missing or not numeric, so zero is treated as absent and
     * the stored clock is kept. The value is written both to the preferences and to the in-memory
     * MyApplication field, so readers of either see the same time.
     */
    private static long saveServerTime(JSONObject jsonObject) {
        long t = jsonObject.optLong("time");
        if (t != 0) {
            AppPrefs.setServerTime(t);
            MyApplication.instance.serverTime = t;
        }

        return t;
    }

    //用户登录
    public static int checkLoginResponse(byte[] r) throws JSONException {
        // new String(byte[]) decodes the bytes with the platform default charset.
        JSONObject obj = toJsonObject(new String(r));
        int result = checkStatus(obj, true);

        if (result != 1) {
            result = getErrorCode(obj);
        } else {
            JSONObject userJsonObject = obj.optJSONObject("user");
            if (userJsonObject != null) {
                long loginTime = System.currentTimeMillis();
                BookInfo user = parseUser(userJsonObject, loginTime, 1);
                // copyUserBasicInfo copies only the five display fields onto the current user, so
                // that user's id, token, contact details and balance are left as they were.
                copyUserBasicInfo(user);

                //初始化书架
                BookShelfTasks.updateMemberBasicInfoAsync(user);
                // Runs after the stored profile of the user is updated.
                FileCopier.copyDefaultFiles();
            }
        }

        return result;
    }

    /**
     * Status is read with optInt, so a missing or non-numeric "status" reads as 0 and counts as a
     * failure in every caller. The status comes back unchanged, and each caller decides what to do
     * with it.
     */
    public static int checkStatus(JSONObject obj, boolean handleExpire) {
        int status = obj.optInt("status");

        // The 1215 logout depends on handleExpire, while the 4012 broadcast fires whatever the
        // flag says. Callers such as the login and configuration parsers pass false, so a 1215
        // reaches them without a logout.
        if (handleExpire && status == 1215) {
            handleSessionExpired();
        } else if (status == 4012) {
            BroadcastHelper.sendBroadcast(new Intent("book_invalid"));
        }

        return status;
    }

    /**
     * Logs out to the guest member and then tells the app through a kick-out broadcast. The
     * broadcast is sent whether or not the logout succeeded.
     */
    private static void handleSessionExpired() {
        try {
            //1215删除数据
            logout();
        } catch (SQLException e) {
            ErrorLogger.log(e);
            // If either the guest lookup or the data clearing inside logout threw, this still
            // replaces the in-memory user with the blank placeholder that setCurrentUser builds
            // from null.
            setCurrentUser(null);
        }
        BroadcastHelper.sendKickOut();
    }

    /**
     * Writes or updates one local service row keyed by series, book and sign status, then always
     * updates the stored text for the series. A sign status of -1 or 6 skips the row write but
     * still reaches updateServiceText at the end.
     */
    private static void saveSignRecord(int series_id, int book_id, int item_type, String err_code, String err_message, String order_code, long signDate, int signStatus) throws SQLException {
        ContentValues contentValues;
        boolean recordExist;

        if ((signStatus != -1) && (signStatus != 6)) {
            recordExist = BookDao.getInstance().isServiceExists(series_id, book_id, item_type, signStatus);
            contentValues = new ContentValues();
            BookDao.getInstance().fillServiceValues(contentValues, series_id, book_id, err_code, signDate, err_message, order_code, item_type, signStatus);
            // An existing row is updated in place. When no row exists, item type 1 goes to
            // deleteService with the filled values, and any other type inserts a new row.
            if (recordExist) {
                BookDao.getInstance().updateService(contentValues, series_id, book_id, signStatus);
            } else {
                if (item_type == 1) {
                    BookDao.getInstance().deleteService(book_id, contentValues, series_id, signStatus);
                } else {
                    BookDao.getInstance().insertService(contentValues);
                }
            }
            // An item type of -1 marks the in-memory service list for reloading.
            if (item_type == -1) {
                MyApplication.instance.serviceNeedRefresh = true;
            }
        }

        BookDao.getInstance().updateServiceText(series_id, signStatus, err_code, err_message);
    }

    /**
     * Copies profile, contact, token and balance fields onto the existing current-user object
     * instead of replacing it, so its id, type and login time stay as they were.
     * MyApplication.instance.user must be non-null whenever bookInfo is non-null.
     */
    private static void copyUserInfo(BookInfo bookInfo) {
        if (bookInfo != null) {
            MyApplication.instance.user.nickname = bookInfo.nickname;
            MyApplication.instance.user.mobile = bookInfo.mobile;
            MyApplication.instance.user.mail = bookInfo.mail;
            MyApplication.instance.user.logoUrl = bookInfo.logoUrl;
            MyApplication.instance.user.province = bookInfo.province;
            MyApplication.instance.user.birthday = bookInfo.birthday;
            MyApplication.instance.user.gender = bookInfo.gender;
            MyApplication.instance.user.identifier = bookInfo.identifier;
            MyApplication.instance.user.loginToken = bookInfo.loginToken;
            MyApplication.instance.user.yue = bookInfo.yue;
        }
    }

    /**
     * Narrower than copyUserInfo: only province, gender, nickname, birthday and logo are copied.
     */
    private static void copyUserBasicInfo(BookInfo bookInfo) {
        if (bookInfo != null) {
            MyApplication.instance.user.province = bookInfo.province;
            MyApplication.instance.user.gender = bookInfo.gender;
            MyApplication.instance.user.nickname = bookInfo.nickname;
            MyApplication.instance.user.birthday = bookInfo.birthday;
            MyApplication.instance.user.logoUrl = bookInfo.logoUrl;
        }
    }

    /**
     * A null argument becomes a placeholder user, so this method never leaves
     * MyApplication.instance.user null. By the constructor order used in parseUser, the
     * placeholder has user id 0, type 2, a zero balance, empty text fields, and the current time
     * as both birthday and login time.
     */
    public static void setCurrentUser(BookInfo bookInfo) {
        if (bookInfo == null) {
            long currentTime = System.currentTimeMillis();
            bookInfo = new BookInfo(0, 2, 1, currentTime, 0d, "", "", "", "", "", "", "", 1, 1, currentTime);
        }
        MyApplication.instance.user = bookInfo;
    }

    /**
     * Parses first, then saves the whole list for the given source. A failing status gives an
     * empty list, which is still passed to saveMessages.
     */
    public static ArrayList loadMessages(String r, boolean handleExpire, int from, int companyId) throws SQLException, JSONException {
        ArrayList messages = parseMessages(r, handleExpire, from, companyId);
        BookDao.getInstance().saveMessages(messages, from);
        return messages;
    }

    /**
     * bookIds maps a series id to a String array in which index 0 holds the comma-separated stored
     * book ids and index 1 the series name. For each series in "result", the server's "book_ids"
     * are compared with the stored list, and updateSeriesCheck receives the count of unseen ids,
     * those ids and the rebuilt id string. "book_ids" is read with getJSONArray, so an entry
     * without it throws JSONException and abandons the remaining series.
     */
    public static void updateSeriesBooks(String r, HashMap bookIds) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        JSONArray result;
        JSONObject tempResult;

        int status = checkStatus(jsonObject, true);
        if (status == 1) {
            // Request-time slot 7 is stamped as soon as the status is 1, before any entry is
            // processed.
            LocalDataStore.getInstance().updateApiRequestTime(7);
            result = jsonObject.optJSONArray("result");
            if (result != null) {
                int size = result.length();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        tempResult = result.optJSONObject(i);
                        if (tempResult != null) {
                            int seriesId = tempResult.optInt("series_id");
                            String seriesThumbnail = tempResult.optString("thumbnail");
                            JSONArray array = tempResult.getJSONArray("book_ids");
                            // The lookup boxes seriesId to an Integer, so the map's keys must be
                            // Integer for the entry to be found.
                            String[] bookString = (String[]) bookIds.get(seriesId);
                            String seriesName = bookString[1];

                            int count = 0;
                            StringBuilder bookIdBuilder = new StringBuilder();
                            ArrayList<Integer> newBookIds = new ArrayList<>();
                            // When the stored list is empty, no id counts as new and the rebuilt
                            // string also stays empty, because the builder is filled only inside
                            // this branch.
                            if (array != null && !TextUtils.isEmpty(bookString[0])) {
                                for (int j = 0, aSize = array.length(); j < aSize; j++) {
                                    String bid = array.optString(j);
                                    if (!TextUtils.isEmpty(bid)) {
                                        bookIdBuilder.append(bid).append(",");
                                        // Whole ids are compared, so "2" is new beside a stored
                                        // "12,5". For stored "3,4" and server ids ["3","4","5"],
                                        // count is 1, newBookIds is [5] and the joined string is
                                        // "3,4,5".
                                        if (!("," + bookString[0] + ",").contains("," + bid + ",")) {
                                            count++;
                                            // A non-numeric id throws NumberFormatException, which
                                            // is not a JSONException and propagates to the caller.
                                            newBookIds.add(Integer.parseInt(bid));
                                        }
                                    }
                                }
                            }

                            // Removes the single trailing comma that the loop leaves after the
                            // last id.
                            int length = bookIdBuilder.length();
                            if (length > 0) {
                                int len = length - 1;
                                bookIdBuilder.deleteCharAt(len);
                            }
                            BookDao.getInstance().updateSeriesCheck(true, seriesId, seriesName, seriesThumbnail, count, bookIdBuilder.toString(), newBookIds);
                        }
                    }
                }
            }
        }
    }

    /**
     * A callFrom of -1 skips the request-time stamp, and any other value is the slot passed to
     * updateApiRequestTime. The channels are parsed and saved under channelType before the
     * item-list broadcast, so receivers that read the database find the new rows.
     */
    public static int updateChannels(String r, int callFrom, int channelType) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        int status = checkStatus(jsonObject, true);

        if (status == 1) {
            if (callFrom != -1)
                LocalDataStore.getInstance().updateApiRequestTime(callFrom);

            JSONArray array = jsonObject.optJSONArray("channel");
            parseChannelList(array, channelType);

            BroadcastHelper.sendUpdateItemList();

        }
        return status;
    }

    /**
     * Switches the current user to the stored guest member first and only then clears the shelf
     * data. An SQLException from either step reaches the caller: handleSessionExpired catches it,
     * handleStatus passes it on.
     */
    public static void logout() throws SQLException {
        setCurrentUser(LocalDataStore.getInstance().getGuestMember());
        BookShelfTasks.clearAllData();
    }

    /**
     * Pure mapping with no database writes. Missing text fields become empty strings, missing ints
     * and longs become 0, and missing doubles become NaN, following optString, optInt, optLong and
     * optDouble.
     */
    public static BookItem parseBook(JSONObject bookObject) {
        int bookId = bookObject.optInt("book_id");
        String bookIdentifier = bookObject.optString("book_identifier");
        int companyId = bookObject.optInt("company_id");
        String companyIdentifier = bookObject.optString("company_identifier");
        String bookName = bookObject.optString("book_name");
        String bookAuthor = bookObject.optString("book_author");
        String bookCopyright = bookObject.optString("book_copyright");
        int bookPrice = bookObject.optInt("book_charge");
        String bookCover = bookObject.optString("book_cover_url");
        double bookRealPrice = bookObject.optDouble("book_real_price");
        double bookBasePrice = bookObject.optDouble("book_base_price");
        String bookIntr = bookObject.optString("book_intr");
        long updateTime = bookObject.optLong("update_time");
        int bookPage = bookObject.optInt("book_page");
        long discountStartTime = bookObject.optLong("book_discount_start");
        long discountEndTime = bookObject.optLong("book_discount_end");
        double discountPrice = bookObject.optDouble("book_discount_price");
        int status = bookObject.optInt("book_trial");
        int bookType = bookObject.optInt("book_type");
        long book_use_period = bookObject.optLong("book_use_period");
        int book_view_type = bookObject.optInt("book_view_type");

        // The literal arguments 1, 1, 0, 0 and 1.0F are fixed local defaults, not values from the
        // response.
        BookItem book = new BookItem(bookId, bookIdentifier, companyId, companyIdentifier, bookName, bookAuthor,
                bookCopyright, bookPrice, bookCover, bookRealPrice, bookBasePrice,
                bookIntr, bookPage, 1, 1, 0, 0,
                updateTime, discountStartTime, discountEndTime, discountPrice, status, bookType, 1.0F, book_use_period, book_view_type);
        return book;
    }

    /**
     * On success with a "book" object, the related books come from the top-level "relevant" array
     * rather than from inside "book", and parseBookArray saves them as well. A failing status
     * still returns a BookDetail carrying only the status; the result is null only when the status
     * is 1 but "book" is missing.
     */
    public static BookDetail parseBookDetail(String r, boolean canHandleExpire) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        JSONObject result;
        int status = checkStatus(jsonObject, canHandleExpire);
        BookDetail bookDetail = null;

        if (status == 1) {
            result = jsonObject.optJSONObject("book");
            if (result != null) {
                BookItem book = parseBook(result);
                String bookIsbn = result.optString("book_isbn");
                String bookLabel = result.optString("book_label");
                long bookOpenTime = result.optLong("book_open_time");
                int categoryId = result.optInt("category_id");
                String bookSize = result.optString("book_size");
                int saled = result.optInt("saled");
                int visited = result.optInt("visited");
                int hasPurchased = result.optInt("payed");

                int bookWordCount = result.optInt("book_word_count");
                String categoryName = result.optString("category_text");

                JSONArray relevantBooks = jsonObject.optJSONArray("relevant");
                ArrayList<BookItem> relatedItemList = parseBookArray(relevantBooks);

                // The response's "payed" value replaces whatever flag parseBook left on the item.
                book.flag = hasPurchased;

                bookDetail = new BookDetail(book, bookIsbn, bookLabel, bookOpenTime, bookSize, categoryId, categoryName, saled, visited, relatedItemList, 0, status, bookWordCount);
                BroadcastHelper.sendUpdateItemList();
            }
        } else {
            bookDetail = new BookDetail(null, null, null, 0, null, 0, null, 0, 0, null, 0, status, 0);
        }

        return bookDetail;
    }

    /**
     * Has the same result shape as parseBookDetail: a status-only object on failure, and null only
     * when the status is 1 but "series" is missing. parseSeries already parses and saves any
     * "book" array nested in the series object; the top-level "book" array then replaces
     * series.mBooks and is saved again by parseBookArray.
     */
    public static BookWorkerData parseSeriesDetail(String r, boolean canHandleExpire) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        BookWorkerData bookWorkerData = null;
        JSONObject result;

        int status = checkStatus(jsonObject, canHandleExpire);

        if (status == 1) {
            result = jsonObject.optJSONObject("series");
            if (result != null) {
                Series series = parseSeries(result);
                int hasPurchased = result.optInt("payed");
                JSONArray bookArray = jsonObject.optJSONArray("book");

                series.mBooks = parseBookArray(bookArray);
                // bookIdStr is rebuilt from the replacement list, so it matches mBooks rather than
                // the books nested in the series object.
                series.bookIdStr = joinBookIds(series.mBooks);
                series.flag = hasPurchased;
                bookWorkerData = new BookWorkerData(series, 0, series.bookIds, status);
                BroadcastHelper.sendUpdateItemList();
            }
        } else {
            bookWorkerData = new BookWorkerData(null, 0, null, status);
        }

        return bookWorkerData;
    }

    /**
     * Joins the ids with commas and strips the final one: books 7 and 9 give "7,9", and an empty
     * list gives an empty string.
     */
    private static String joinBookIds(ArrayList<BookItem> bookItems) {
        StringBuilder jbookIds = new StringBuilder();
        for (BookItem book : bookItems) {
            int i = book.id;
            jbookIds.append(i).append(",");
        }
        int idStrLen = jbookIds.length();
        if (idStrLen > 0) {
            jbookIds.deleteCharAt(idStrLen - 1);
        }

        return jbookIds.toString();
    }

    /**
     * The cover URL is chosen by the device orientation at parse time, so the cover a series gets
     * depends on how the device was held when the response arrived. The nested "web" and "book"
     * arrays are parsed and saved to the database before the Series is built.
     */
    private static Series parseSeries(JSONObject seriesObject) throws SQLException, JSONException {
        int seriesId = seriesObject.optInt("series_id");
        String seriesIdentifier = seriesObject.optString("series_identifier");
        int companyId = seriesObject.optInt("company_id");
        String companyIdentifier = seriesObject.optString("company_identifier");
        String seriesName = seriesObject.optString("series_name");
        int seriesType = seriesObject.optInt("series_type_id");
        String seriesCover;
        if (DisplayUtil.isLandscape()) {
            seriesCover = seriesObject.optString("series_cover_pad_x_url");
        } else {
            seriesCover = seriesObject.optString("series_cover_pad_y_url");
        }
        String seriesThumbnail = seriesObject.optString("series_thumhmail_url");
        int seriesUse = seriesObject.optInt("series_use");
        double seriesRealPrice = seriesObject.optDouble("series_real_price");
        double seriesBasePrice = seriesObject.optDouble("series_base_price");
        String seriesUrl = seriesObject.optString("series_url");
        String channelCoverUrl = seriesObject.optString("channel_cover_url");
        String bookAll = seriesObject.optString("book_all");
        long updateTime = seriesObject.optLong("series_update_time");
        JSONArray bookArray = seriesObject.optJSONArray("book");
        JSONArray webArray = seriesObject.optJSONArray("web");
        long usePeriod = seriesObject.optLong("series_use_period");
        String seriesInfr = seriesObject.optString("series_intr");

        //left page id
        int seriesLeftPageId = seriesObject.optInt("series_page_id");

        //添加series中的web集合
        ArrayList<BookStatusInfo> webList = parseWebList(webArray, seriesId);

        //series中的book集合
        ArrayList<BookItem> books = parseBookArray(bookArray);

        Series series = new Series(seriesId, seriesIdentifier, companyId, companyIdentifier,
                seriesName, seriesType, seriesCover, seriesThumbnail, seriesUse, seriesRealPrice, seriesBasePrice,
                seriesUrl, channelCoverUrl, bookAll, books, 0, null, 1, 0, 0, updateTime, usePeriod, seriesInfr, seriesLeftPageId, webList);
        return series;
    }

    /**
     * Type 1 reads a nested "book" and type 2 a nested "series", and each parsed item is saved at
     * once. Any other type, or a missing nested object, returns null.
     */
    private static Accessory parseItemByType(JSONObject itemObject, int accessoryType) throws SQLException, JSONException {
        Accessory item = null;
        if (accessoryType == 1) {
            JSONObject book = itemObject.optJSONObject("book");
            if (book != null) {
                item = parseBook(book);
                BookDao.getInstance().saveBook((BookItem) item);
            }
        } else if (accessoryType == 2) {
            JSONObject series = itemObject.optJSONObject("series");
            if (series != null) {
                item = parseSeries(series);
                BookDao.getInstance().saveSeries((Series) item, true);
            }
        }

        return item;
    }

    /**
     * Both 1 and 1216 count as carrying a user. The account is set to the mobile number before
     * saveLoginUser stores it. Because handleExpire is false, a 1215 here causes no logout and
     * goes through getErrorCode like any other failure.
     */
    public static int parseUserLogin(byte[] r) throws SQLException, JSONException {
        JSONObject obj = toJsonObject(new String(r));
        int result = checkStatus(obj, false);
        if (result == 1 || result == 1216) {
            JSONObject userObject = obj.optJSONObject("user");
            BookInfo user = parseUser(userObject, System.currentTimeMillis(), 1);
            user.account = user.mobile;
            ThirdPartyLoginHelper.saveLoginUser(user);
        } else {
            result = getErrorCode(obj);
        }
        return result;
    }

    /**
     * Reads the first key of the "errorMessage" object in iteration order and returns its value as
     * an int. For example, {"errorMessage":{"x":1102}} gives 1102. With no object, or an object
     * with no keys, the result is -1, and a non-numeric first value reads as 0 through optInt.
     */
    private static int getErrorCode(JSONObject obj) {
        JSONObject jsonObject = obj.optJSONObject("errorMessage");
        int errorCode = -1;
        if (jsonObject != null) {
            Iterator<String> it = jsonObject.keys();
            if (it.hasNext()) {
                String key = it.next();
                errorCode = jsonObject.optInt(key);
            }
        }

        return errorCode;
    }

    /**
     * Returns a two-element array: index 0 is the parsed BookInfo, or null when the status is
     * neither 1 nor 1216, and index 1 is the boxed status. Unlike parseUserLogin, nothing is saved
     * here.
     */
    public static Object[] parseUserWithStatus(byte[] r) throws JSONException {
        JSONObject object = toJsonObject(new String(r));
        int status = checkStatus(object, false);
        BookInfo user = null;
        if (status == 1 || status == 1216) {
            JSONObject userObject = object.optJSONObject("user");
            user = parseUser(userObject, System.currentTimeMillis(), 1);
            user.account = user.mobile;
        }
        return new Object[]{user, status};
    }

    /**
     * Saves the parsed user to the local member store but leaves MyApplication.instance.user
     * alone. Returns null on any failing status or when "user" is missing.
     */
    public static BookInfo parseUserInfo(String r) throws SQLException, JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, true);
        long currentTime = System.currentTimeMillis();
        BookInfo user = null;
        if (result == 1) {
            JSONObject userObject = obj.optJSONObject("user");
            if (userObject != null) {
                user = parseUser(userObject, currentTime, 1);
                LocalDataStore.getInstance().saveMember(user);
            }
        }

        return user;
    }

    //用户刷新
    public static void parseUserRefresh(String r) throws SQLException, JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, true);
        if (result == 1) {
            // Request-time slot 3 is stamped whenever the status is 1, even if the response has no
            // "user" object.
            LocalDataStore.getInstance().updateApiRequestTime(3);
            JSONObject userObject = obj.optJSONObject("user");
            if (userObject != null) {
                long loginTime = System.currentTimeMillis();
                BookInfo user = parseUser(userObject, loginTime, 1);
                // copyUserInfo also copies the token, contact details and balance, which the login
                // path leaves untouched. The shelf update is then queued with the same parsed
                // object.
                copyUserInfo(user);

                //更新书架
                BookShelfTasks.updateMemberDetailsAsync(user);
            }
        }
    }

    /**
     * The birthday arrives in seconds and is multiplied by 1000, so 86400 becomes 86400000
     * milliseconds. A missing balance defaults to 0 rather than NaN because a default is passed.
     * userType and loginTime come from the caller, not from the response.
     */
    private static BookInfo parseUser(JSONObject userObject, long loginTime, int userType) {
        int userId = userObject.optInt("user_id");
        int typeId = userObject.optInt("user_type");
        int sex = userObject.optInt("user_sex");
        long birthday = userObject.optLong("user_birthday") * 1000;
        double balance = userObject.optDouble("balance", 0);
        String identifier = userObject.optString("user_identifier");
        String token = userObject.optString("user_login_token");
        String nickname = TextViewHelper.nullToEmpty(userObject.optString("user_nickname"));
        String account = TextViewHelper.nullToEmpty(userObject.optString("user_account"));
        String mobile = TextViewHelper.nullToEmpty(userObject.optString("user_pn"));
        String mail = TextViewHelper.nullToEmpty(userObject.optString("user_mail"));
        String logo = TextViewHelper.nullToEmpty(userObject.optString("user_logo_url"));
        int provinceId = userObject.optInt("user_province_id");
        return new BookInfo(userId, typeId, sex, birthday, balance, identifier, token, nickname, account, mobile, mail, logo, provinceId, userType, loginTime);
    }

    /**
     * There are four outcomes. Success with a "user" object saves it and returns 1; success
     * without one returns 1110; status 1216 is returned as is without saving; any other status
     * becomes the getErrorCode value.
     */
    public static int updateUser(String r) throws SQLException, JSONException {
        JSONObject obj = toJsonObject(r);
        int status = checkStatus(obj, true);

        if (status == 1) {
            JSONObject userObject = obj.optJSONObject("user");
            if (userObject != null) {
                long loginTime = System.currentTimeMillis();
                BookInfo user = parseUser(userObject, loginTime, 1);
                ThirdPartyLoginHelper.saveLoginUser(user);
            } else {
                status = 1110;
            }
        } else if (status != 1216) {
            status = getErrorCode(obj);
        }
        return status;
    }

    /**
     * Accepts the configuration only when every field it needs is present. The app type and
     * company id default to -1 when missing and must differ from -1, and the identifiers, coin
     * name and both config URLs must be non-empty. An incomplete configuration turns the result
     * into Integer.MIN_VALUE, so callers can tell it apart from a server status.
     */
    public static int saveAppConfig(String r, String dkey, String key, String tokenTime) throws SQLException, JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, false);

        if (result == 1) {
            int appType = obj.optInt("appType", -1);
            int companyId = obj.optInt("companyId", -1);

            String companyIdentifier = obj.optString("companyIdentifier", "");
            String appIdentifier = obj.optString("appIdentifier", "");
            // pageShowType is not part of the completeness check and reads 0 when missing.
            int pageShowType = obj.optInt("pageShowType");
            String coinName = obj.optString("coinName", "");

            String speedUrl = "";
            String shareUrl = "";
            JSONObject configObj = obj.optJSONObject("config");
            if (configObj != null) {
                speedUrl = configObj.optString("speedUrl", "");
                shareUrl = configObj.optString("shareUrl", "");
            }

            //保存结果
            boolean isCurApp = appType != -1 &&
                    companyId != -1 &&
                    !TextUtils.isEmpty(companyIdentifier) &&
                    !TextUtils.isEmpty(appIdentifier) &&
                    !TextUtils.isEmpty(coinName) &&
                    !TextUtils.isEmpty(speedUrl) &&
                    !TextUtils.isEmpty(shareUrl);

            if (isCurApp) {
                // The local store is written before the in-memory tokens and app info. If
                // saveUserAccount throws, MyApplication is left unchanged.
                saveUserAccount(dkey,
                        key,
                        tokenTime,
                        appType,
                        companyId,
                        companyIdentifier,
                        appIdentifier,
                        coinName,
                        speedUrl,
                        shareUrl);

                MyApplication.instance.setTokens(dkey, key);
                MyApplication.instance.setAppInfo(companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);
                AppPrefs.applyAppType(AppInitFlow.resolveActivityType(appType, pageShowType));
            } else {
                result = -2147483648;
            }
        }

        return result;
    }

    /**
     * tokenTime must be a decimal number. Long.parseLong throws NumberFormatException otherwise,
     * before anything is written. Both tokens are saved with the same time.
     */
    private static void saveUserAccount(String dkey, String key, String tokenTime, int appType, int companyId, String companyIdentifier, String appIdentifier, String coinName, String speedUrl, String shareUrl) throws SQLException {
        LocalDataStore.getInstance().saveDeviceToken(dkey, Long.parseLong(tokenTime));
        LocalDataStore.getInstance().saveAppToken(key, Long.parseLong(tokenTime));
        LocalDataStore.getInstance().saveClientSetting(appType, appIdentifier, companyId, companyIdentifier, coinName, speedUrl, shareUrl);
    }

    /**
     * Returns null without parsing when there is no current user, so the server clock is not
     * updated in that case. On status 1 it builds an AlipayOrder from the response and the
     * caller's item ids; any other status returns null.
     */
    public static AlipayOrder parseOrder(String r, int bookId, int seriesId, String appTypeIdentifier, String appType, int payType, String showId, int prive) throws JSONException {
        if (MyApplication.instance.user == null) {
            return null;
        }
        AlipayOrder alipayOrder = null;
        JSONObject jsonObject = toJsonObject(r);
        int result = checkStatus(jsonObject, true);

        if (result == 1) {
            long timeStamp = jsonObject.optLong("buy_time");
            // A zero "buy_time" falls back to the response "time".
            if (timeStamp == 0) timeStamp = jsonObject.optLong("time");

            long buyPeriod = jsonObject.optLong("buy_period");
            // A zero or missing "buy_period" is stored as -1.
            if (buyPeriod == 0) buyPeriod = -1;

            String publicKey = jsonObject.optString("file_key_pkcs8");
            String partner = jsonObject.optString("alipay_partner_id");
            String seller = jsonObject.optString("alipay_account");
            String orderCode = jsonObject.optString("orderNo");
            String notifyUrl = jsonObject.optString("notify");
            // optDouble yields NaN for a missing price, and that NaN is boxed into the Double.
            Double price = jsonObject.optDouble("price");
            String itemName = jsonObject.optString("name");
            String itemIntro = jsonObject.optString("intr");
            String itemCategoryName = jsonObject.optString("category_text");
            String itemAuthor = jsonObject.optString("author");
            int payed = jsonObject.optInt("payed");
            alipayOrder = new AlipayOrder(timeStamp, publicKey, partner, seller, orderCode, notifyUrl,
                    price, MyApplication.instance.user.id, bookId, seriesId, payed, payType,
                    appTypeIdentifier, appType, itemName, itemIntro, itemAuthor, showId, itemCategoryName,
                    buyPeriod);
            alipayOrder.priceMode = prive;
        }
        return alipayOrder;
    }

    /**
     * Runs only the side effects of parsing and status checking (server clock, logout on 1215,
     * broadcast on 4012) and discards the status.
     */
    public static void checkSimpleResponse(String r) throws JSONException {
        JSONObject obj = toJsonObject(r);
        checkStatus(obj, true);
    }

    /**
     * Keeps 1 and 1215 as they are and maps every other status through getErrorCode. The 1215
     * logout and kick-out still happen because handleExpire is true.
     */
    public static int checkStatusIgnoreExpired(String r) throws JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, true);
        if (result != 1
                && result != 1215) {
            result = getErrorCode(obj);
        }
        return result;
    }

    /**
     * Here status 1 triggers a logout to the guest member. A 1215 is returned unchanged after
     * checkStatus has already logged out, and other statuses become error codes.
     */
    public static int handleStatus(String r) throws SQLException, JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, true);

        if (result == 1) {
            logout();
        } else if (result != 1215) {
            result = getErrorCode(obj);
        }
        return result;
    }

    /**
     * Same mapping as checkChannel: 1 stays, and everything else becomes the getErrorCode value.
     */
    public static int checkResultStatus(String r) throws JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, true);
        if (result != 1) {
            result = getErrorCode(obj);
        }
        return result;
    }

    /**
     * Returns the raw status with no error-code mapping, after the usual 1215 and 4012 handling.
     */
    public static int checkStatusOnly(String r) throws JSONException {
        JSONObject object = toJsonObject(r);
        int result = checkStatus(object, true);
        return result;
    }

    public static int parseAppConfig(String r) throws JSONException {
        JSONObject object = toJsonObject(r);
        int status = checkStatus(object, false);
        if (status == 1) {
            // The fetch time is stored in seconds as soon as the status is 1, even if the
            // configuration later turns out incomplete.
            AppPrefs.setGetAppInfoTime(System.currentTimeMillis() / 1000);

            int app_type_id = object.optInt("app_type_id", -1);
            int page_show_type = object.optInt("page_show_type", -1);
            int app_scanning_status = object.optInt("app_scanning_status", -1);
            int app_message_status = object.optInt("app_message_status", -1);

            String bkgColor = object.optString("app_backcolor");

            String loginCoverURL = object.optString("app_login_cover_url");
            int loginPageType = object.optInt("app_login_page_status");
            int scanStyle = object.optInt("display_style");
            String str_update_version = object.optString("app_force_version");
            String adviceVersion = object.optString("app_advice_version");
            int appUpdateStatus = object.optInt("app_update_status");
            String share_url = object.optString("and_share_url");

            // page_show_type is required only when app_type_id is 3. For example, app type 3 with
            // no page_show_type fails with Integer.MIN_VALUE, while app type 2 without it passes.
            boolean success = app_message_status != -1 && app_scanning_status != -1 && app_type_id != -1 && (app_type_id != 3 || page_show_type != -1);
            if (success) {
                int appType = AppInitFlow.resolveActivityType(app_type_id, page_show_type);

                AppPrefs.saveAppConfig(appType, app_scanning_status, app_message_status,
                        loginPageType, scanStyle, str_update_version, adviceVersion, appUpdateStatus,
                        share_url);

                // Color.parseColor throws for an empty or unrecognised colour string, and the
                // broad catch turns that into white, so a missing "app_backcolor" still saves a
                // theme.
                int backColor;
                try {
                    backColor = Color.parseColor(bkgColor);
                } catch (Exception e) {
                    e.printStackTrace();
                    backColor = Color.WHITE;
                }

                ThemePrefs.saveTheme(backColor, loginCoverURL);
            } else {
                status = -2147483648;
            }
        }
        return status;
    }

    /**
     * Returns the "book_id" of the first element of "book". The result is -1 when the status
     * fails, the array is missing or empty, or the first element is not an object. getInt throws
     * JSONException if that element has no numeric "book_id".
     */
    public static int parseFirstBookId(String r) throws JSONException {
        JSONObject obj = toJsonObject(r);
        int result = checkStatus(obj, false);
        if (result == 1) {
            JSONArray array = obj.optJSONArray("book");
            if (array != null) {
                int size = array.length();
                if (size > 0) {
                    JSONObject bookJsonObject = array.optJSONObject(0);
                    if (bookJsonObject != null)
                        return bookJsonObject.getInt("book_id");
                }
            }
        }

        return -1;
    }

    //获取公司名和公司logo
    public static String[] parseCompanyInfo(String r) throws JSONException {
        // Returns the company name, logo URL, helpdesk phone and helpdesk mail in that order, or
        // null on a failing status.
        JSONObject object = toJsonObject(r);
        int result = checkStatus(object, false);
        if (result == 1) {
            // The company time stored here is the server clock last recorded by saveServerTime;
            // toJsonObject has just refreshed it if this response carried a "time".
            AppPrefs.setCompanyTime(MyApplication.instance.serverTime);

            JSONObject resultObject = object.optJSONObject("info");
            String company_name = resultObject.optString("company_name");
            String company_logo_url = resultObject.optString("company_logo_url");
            String helpdesk_tel = resultObject.optString("helpdesk_tel");
            String helpdesk_mail = resultObject.optString("helpdesk_mail");
            return new String[]{company_name, company_logo_url, helpdesk_tel, helpdesk_mail};
        }

        return null;
    }

    /**
     * Removes duplicate purchase records using PurchaseRecord.equals and keeps the latest one.
     * Records whose buying company differs from the app's come back null from parseBoughtItem and
     * are skipped. The deduplicated list then updates the shelf and the stored purchases, and the
     * queued orders go to ReadRecordCache before the purchase broadcast.
     */
    public static void saveItemList(JSONArray array, int userId) throws SQLException, JSONException {
        ArrayList<PurchaseRecord> newArray = new ArrayList<>();
        ArrayList<AlipayOrder> orders = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject result = array.getJSONObject(i);
            PurchaseRecord bo = parseBoughtItem(result);
            if (bo != null) {
                int newSize = newArray.size();
                PurchaseRecord temp;
                PurchaseRecord toSave = null;
                int saveIndex = -1;
                for (int j = 0; j < newSize; j++) {
                    temp = newArray.get(j);
                    if (bo.equals(temp)) {
                        toSave = temp;
                        saveIndex = j;
                        break;
                    }

                }
                if (toSave != null) {
                    // For example, records for the same item at times 100 and then 200 leave only
                    // the 200 one, and a later duplicate at 150 is ignored. A replaced entry moves
                    // to the end of the list.
                    if (toSave.time < bo.time) {
                        //replace
                        newArray.remove(saveIndex);
                        newArray.add(bo);
                    }
                } else {
                    // Only the first occurrence of an item deletes its pending local order and
                    // queues a placeholder AlipayOrder that carries just the user and item
                    // identifiers, so duplicates add no extra orders.
                    newArray.add(bo);
                    //删除本地订单记录
                    PurchaseDbManager.getInstance().deleteAlipayRecord(bo.id, bo.type, userId);
                    //将已经发现的存入orders
                    AlipayOrder order = new AlipayOrder(0, "", "", "", "", "", 0d, userId, bo.id, bo.type, 0, 0, "", "", "", "", "", "", "", 0);
                    orders.add(order);
                }
            }
        }

        BookDao.getInstance().updateShelfBooks(newArray);
        PurchaseDbManager.getInstance().savePurchaseItems(newArray, userId);
        ReadRecordCache.updateOrders(orders, userId);
        BroadcastHelper.sendHasGotPurchase();
    }

    /**
     * Returns null unless "item_buy_company_id" equals the current app's company id, which
     * requires MyApplication.instance.appInfo to be set.
     */
    public static PurchaseRecord parseBoughtItem(JSONObject jsonObject) {
        PurchaseRecord bo = null;
        int buyCompanyId = jsonObject.optInt("item_buy_company_id");
        if (buyCompanyId == MyApplication.instance.appInfo.companyId) {
            int itemId = jsonObject.optInt("item_id");
            String itemIdentifier = jsonObject.optString("item_identifier");
            int itemCompanyId = jsonObject.optInt("item_company_id");
            String itemCompanyIdentifier = jsonObject.optString("item_company_identifier");
            int itemType = jsonObject.optInt("item_type");
            // Item types 6, 7 and 8 are folded into type 1, the same folding parseMessages applies
            // to accessory types.
            if (itemType == 6 || itemType == 7 || itemType == 8) itemType = 1;
            String itemName = jsonObject.optString("item_name");
            String itemCoverUrl = jsonObject.optString("item_cover");
            String itemAuthor = jsonObject.optString("item_author");
            String itemCategory = jsonObject.optString("item_category");
            long itemBuyTime = jsonObject.optLong("item_buy_time");
            int book_type = jsonObject.optInt("item_book_type");
            long valid_period = jsonObject.optLong("item_valid_period");
            long buy_period = jsonObject.optLong("item_buy_period");

            bo = new PurchaseRecord(itemId, itemIdentifier, itemCompanyId, itemCompanyIdentifier,
                    buyCompanyId, itemType, itemBuyTime, itemName, itemCoverUrl,
                    itemAuthor, itemCategory, 0.0, 0, book_type, valid_period, buy_period, null);
        }

        return bo;
    }

    /**
     * Request-time slot 5 is stamped on success. A missing "record" array leaves the stored
     * purchases untouched, while an empty one still runs saveItemList with an empty list and sends
     * its broadcast.
     */
    public static int parseBoughtItemList(String r, int userId) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        int result = checkStatus(jsonObject, true);
        if (result == 1) {
            LocalDataStore.getInstance().updateApiRequestTime(5);
            JSONArray array = jsonObject.optJSONArray("record");
            if (array != null) {
                saveItemList(array, userId);
            }
        }
        return result;
    }

    /**
     * Pure mapping of one web entry with nothing saved; parseWebList saves the collected list.
     */
    private static BookStatusInfo parseWeb(JSONObject object) {
        int id = object.optInt("id");
        int series_id = object.optInt("series_id");
        String web_title = object.optString("web_title");
        String web_summary = object.optString("web_summary");
        int web_order = object.optInt("web_order");
        int web_service_type = object.optInt("web_service_type");
        int web_service_id = object.optInt("web_service_id");
        int web_type = object.optInt("web_type");
        int web_style = object.optInt("web_style");
        int web_expand_status = object.optInt("web_expand_status");
        int web_praise_count = object.optInt("web_likes_cnt");
        String web_memo = object.optString("web_memo");
        String web_access_url = object.optString("web_access_url");
        String web_image_url = object.optString("web_image_url");

        return new BookStatusInfo(id, series_id, web_title, web_summary, web_order, web_service_type,
                web_service_id, web_type, web_style, web_expand_status, web_access_url, web_image_url, false, web_memo, web_praise_count);
    }

    /**
     * Always returns a non-null list. The batch is saved only when the array has at least one
     * element, so a null or empty array writes nothing. getJSONObject throws JSONException for a
     * non-object element, which aborts the whole batch before saveBookList runs.
     */
    private static ArrayList<BookItem> parseBookArray(JSONArray bookJsonArray) throws SQLException, JSONException {
        ArrayList<BookItem> books = new ArrayList<>();
        if (bookJsonArray != null) {
            int size = bookJsonArray.length();
            if (size != 0) {
                for (int m = 0; m < size; m++) {
                    JSONObject object = bookJsonArray.getJSONObject(m);
                    if (object != null) {
                        BookItem book = parseBook(object);
                        books.add(book);
                    }
                }

                BookDao.getInstance().saveBookList(books);
            }
        }
        return books;
    }

    /**
     * Unlike parseBookArray, optJSONObject skips non-object elements instead of throwing. Each
     * parseSeries call saves that series' nested books and web entries before the whole list is
     * saved.
     */
    private static ArrayList<Series> parseSeriesArray(JSONArray bookJsonArray) throws SQLException, JSONException {
        ArrayList<Series> series = new ArrayList<>();
        if (bookJsonArray != null) {
            int size = bookJsonArray.length();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject object = bookJsonArray.optJSONObject(i);
                    if (object != null) {
                        Series book = parseSeries(object);
                        series.add(book);
                    }
                }
                BookDao.getInstance().saveSeriesList(series);
            }
        }
        return series;
    }

    /**
     * Saves the entries under the given series id. A null or empty array returns an empty list and
     * leaves the stored entries as they were, and a non-object element throws JSONException.
     */
    private static ArrayList<BookStatusInfo> parseWebList(JSONArray webArray, int seriesId) throws SQLException, JSONException {
        ArrayList<BookStatusInfo> webs = new ArrayList<>();
        JSONObject tempWeb;
        if (webArray != null) {
            int size = webArray.length();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    tempWeb = webArray.getJSONObject(i);
                    if (tempWeb != null) {
                        BookStatusInfo web = parseWeb(tempWeb);
                        webs.add(web);
                    }
                }
                BookDao.getInstance().saveWebUrls(webs, seriesId);
            }
        }
        return webs;
    }

    /**
     * Deletes the pending local order for the item in two cases: status 1 with a non-empty
     * "orderNo", or a failing status whose error code is 4005. Expire handling is off, so a 1215
     * here causes no logout.
     */
    public static void saveSignInfo(String r, int bookId, int seriesId, int itemType) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        int status = checkStatus(jsonObject, false);
        String errCode = jsonObject.optString("orderNo");
        boolean ignore;
        if (status == 1) {
            ignore = !TextUtils.isEmpty(errCode);
        } else {
            ignore = getErrorCode(jsonObject) == 4005;
        }

        if (ignore) {
            PurchaseDbManager.getInstance().deleteAlipayRecord(bookId, seriesId, itemType);
        }
    }

    /**
     * Only status 1 writes anything. The "signed" value, -1 when missing, goes into
     * saveSignRecord's item-type position, so a missing value flags the service list for reloading
     * whenever the sign status lets the row be written.
     */
    public static void saveServiceSign(String r, int seriesId, int bookId, int signStatus) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        if (checkStatus(jsonObject, false) == 1) {
            JSONObject info = jsonObject.optJSONObject("info");
            int signed = info.optInt("signed", -1);
            String title = info.optString("title");
            String description = info.optString("description");
            String url = info.optString("url");
            long signedTime = info.optLong("signed_time");
            // A missing sign time falls back to the current time in seconds
            saveSignRecord(seriesId, bookId, signed, title, description, url,
                    signedTime == 0 ? System.currentTimeMillis() / 1000 : signedTime, signStatus);
        }
    }

    /**
     * Builds Message2 objects from "message", attaching to each one the book or series that
     * parseItemByType parses and saves. Book and series messages are dropped when the item is
     * missing or the series has no books. Kept ones with has_bookshelf 1 are queued for adding to
     * the current user's shelf. payedCount counts every parsed accessory, whatever its paid flag,
     * and triggers a single no-refresh item-list broadcast.
     */
    private static ArrayList<Message2> parseMessages(String r, boolean canHandleExpire, int from, int companyId) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        int status = checkStatus(jsonObject, canHandleExpire);
        int type;
        JSONArray result;
        ArrayList<Message2> messages = new ArrayList<>();
        int payedCount = 0;
        if (status == 1) {
            // Request-time slot 4 is stamped on success, before any message is processed.
            LocalDataStore.getInstance().updateApiRequestTime(4);

            //存储服务器时间
            AppPrefs.setMsgTime(from, jsonObject.optLong("time"));
            result = jsonObject.optJSONArray("message");
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject tempResult = result.getJSONObject(i);
                    int msgId = tempResult.optInt("message_id");
                    String msgContent = tempResult.optString("message_content");
                    String msgTitle = tempResult.optString("message_title");
                    long sendTime = tempResult.optLong("send_time");
                    int accessoryType = tempResult.optInt("accessory_type_id");
                    // has_bookshelf is read with getInt, so a message without it throws
                    // JSONException and stops the whole parse, and no message list is returned.
                    int hasBookshelf = tempResult.getInt("has_bookshelf");
                    String msgAccessoryContent = tempResult.optString("accessory_content");
                    String codeStr = "";

                    // Type 3 builds codeStr from the service type and "accessory_url" joined by a
                    // fixed separator, and leaves it empty when "service" is missing.
                    if (accessoryType == 3) {
                        JSONObject serviceObject = tempResult.optJSONObject("service");
                        if (serviceObject != null) {
                            String service_type = serviceObject.optString("service_type");
                            String nothing_str = "&qiuheti&";
                            String other_param = serviceObject.optString("accessory_url");
                            codeStr += service_type + nothing_str + other_param;
                        }
                    } else {
                        // Other types take "code_str" directly. Types 6, 7 and 8 are then treated
                        // as books, so they go through the book branch of parseItemByType.
                        codeStr = tempResult.optString("code_str");
                        if (accessoryType == 6 || accessoryType == 7 || accessoryType == 8)
                            accessoryType = 1;
                    }
                    int hasPurchased = tempResult.optInt("item_pay");
                    Accessory accessory = parseItemByType(tempResult, accessoryType);
                    boolean add = true;
                    if (accessory != null) {
                        payedCount++;
                        accessory.flag = hasPurchased;
                    }

                    if (accessoryType == 1 || accessoryType == 2) {
                        if (accessory == null) {
                            add = false;
                        } else if (accessoryType == 2) {
                            Series series = (Series) accessory;
                            // A series with an empty mBooks is dropped. This includes a series
                            // whose nested "book" array was missing, because parseBookArray
                            // returns an empty list then.
                            if (series.mBooks.isEmpty()) add = false;
                        }

                        if (add && hasBookshelf == 1) {
                            type = accessoryType == 1 ? 1 : 2;
                            // For books, the company id, company identifier and identifier come
                            // from BookItem; for series, the code, subtitle and name fields of
                            // Accessory fill those same positions.
                            BookShelfTasks.addBookAsync(MyApplication.instance.user.id, accessory.id, type, type == 1 ? ((BookItem) accessory).companyId : accessory.code, type == 1 ? ((BookItem) accessory).companyIdentifier : accessory.subtitle, type == 1 ? ((BookItem) accessory).identifier : accessory.name, null);
                        }
                    }

                    // Messages of any other accessory type are always kept, with a null accessory
                    // when parseItemByType found nothing.
                    if (add) {
                        Message2 msg = new Message2(msgId, msgContent, msgTitle, sendTime, accessoryType, msgAccessoryContent, codeStr, hasPurchased, accessory, 1, from, companyId);
                        messages.add(msg);
                    }

                }

                if (payedCount > 0) {
                    BroadcastHelper.sendUpdateItemListNoRefresh();
                }
            }
        }
        return messages;
    }

    /**
     * Same parse and save as loadMessages, but the list is discarded.
     */
    public static void loadMessagesWithoutBooks(String r, boolean canHandleExpire, int from, int companyId) throws SQLException, JSONException {
        ArrayList messages = parseMessages(r, canHandleExpire, from, companyId);
        BookDao.getInstance().saveMessages(messages, from);
    }

    /**
     * books stays null only on a failing status; then an empty list is returned and nothing is
     * broadcast. Any success, even one with no "book" array, broadcasts, because parseBookArray
     * never returns null.
     */
    public static ArrayList<BookItem> parseBookListResponse(String r) throws SQLException, JSONException {
        ArrayList<BookItem> books = null;
        JSONObject jsonObject = toJsonObject(r);
        int status = checkStatus(jsonObject, true);
        if (status == 1) {
            JSONArray bookJsonArray = jsonObject.optJSONArray("book");
            books = parseBookArray(bookJsonArray);
        }

        if (books == null) {
            books = new ArrayList<>();
        } else {
            BroadcastHelper.sendUpdateItemList();
        }
        return books;
    }

    /**
     * Same logic as parseBookListResponse: an empty list without a broadcast on failure, a
     * broadcast on any success.
     */
    public static ArrayList<BookItem> parseBookResponse(String r) throws SQLException, JSONException {
        ArrayList<BookItem> ary = null;
        JSONObject jsonObject = toJsonObject(r);
        int status = checkStatus(jsonObject, true);
        if (status == 1) {
            JSONArray bookJsonArray = jsonObject.optJSONArray("book");
            ary = parseBookArray(bookJsonArray);
        }

        if (ary == null) {
            ary = new ArrayList<>();
        } else {
            BroadcastHelper.sendUpdateItemList();
        }
        return ary;
    }

    public static ArrayList<String> parseKeywords(String r) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        int status = checkStatus(jsonObject, true);
        ArrayList<String> results = new ArrayList<String>();
        if (status == 1) {
            // Request-time slot 6 is stamped on success. A non-object element in "keyword" throws
            // JSONException.
            LocalDataStore.getInstance().updateApiRequestTime(6);
            JSONArray bookIdAry = jsonObject.optJSONArray("keyword");
            if (bookIdAry != null) {
                for (int i = 0; i < bookIdAry.length(); i++) {
                    JSONObject object = bookIdAry.getJSONObject(i);
                    results.add(object.optString("keyword_text"));
                }
            }
        }
        // deleteListAsync runs with the result list even when the status failed and the list is
        // empty.
        BookShelfTasks.deleteListAsync(results);
        return results;
    }

    /**
     * Keeps a category only if it has open books or at least one child with open books. The
     * display style is applied in every case: it is 2 when the status fails and 0 when the status
     * is 1 but the field is missing. Every category gets the same top-level "category_cover".
     */
    public static ArrayList<CategoryInfo> parseCategories(String r) throws SQLException, JSONException {
        JSONObject jsonObject = toJsonObject(r);
        int result = checkStatus(jsonObject, true);
        int displayStyle = 2;
        ArrayList<CategoryInfo> list = new ArrayList<>();
        if (result == 1) {
            // Request-time slot 1 is stamped on success.
            LocalDataStore.getInstance().updateApiRequestTime(1);
            JSONArray array = jsonObject.optJSONArray("category");
            displayStyle = jsonObject.optInt("display_style");
            String categoryCover = jsonObject.optString("category_cover");

            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null) {
                        int bookCount = object.optInt("book_count");
                        int openBookCount = object.optInt("open_book_count");
                        JSONArray subArr = object.optJSONArray("child");
                        int categoryId = object.optInt("category_id");
                        String categoryText = object.optString("category_text");
                        int categoryOrder = object.optInt("category_order");
                        ArrayList<StatusInfo> sub = null;
                        if (subArr != null) {
                            int size = subArr.length();
                            // An empty "child" array deletes the stored children for that
                            // category, while a missing one leaves them untouched.
                            if (size != 0) {
                                sub = parseCategoryChildren(subArr, categoryId);
                            } else {
                                BookDao.getInstance().deleteCategoryChildren(categoryId);
                            }
                        }

                        if (sub == null) sub = new ArrayList<>();
                        // For example, a category with open_book_count 0 whose children all have
                        // open count 0 gets an empty list from parseCategoryChildren and is
                        // skipped.
                        if (openBookCount != 0 || !sub.isEmpty()) {
                            CategoryInfo tempCategory = new CategoryInfo(categoryId, categoryText, bookCount, sub, categoryOrder, openBookCount, categoryCover);
                            list.add(tempCategory);
                        }
                    }
                }
                // The kept categories are saved only when the "category" array exists, so a
                // missing array writes nothing.
                BookDao.getInstance().saveCategories(list);
            }
        }
        AppPrefs.applyCategoryType(displayStyle);
        return list;
    }

    /**
     * Drops children with zero open books, then saves the rest under the parent category. If every
     * child was dropped, an empty list is saved.
     */
    private static ArrayList<StatusInfo> parseCategoryChildren(JSONArray sub, int categoryId) throws SQLException {
        ArrayList<StatusInfo> children = new ArrayList<>();
        JSONObject childObject = null;
        if (sub != null) {
            for (int j = 0; j < sub.length(); j++) {
                childObject = sub.optJSONObject(j);
                if (childObject != null) {
                    int childCategoryId = childObject.optInt("category_id");
                    String childCategoryText = childObject.optString("category_text");
                    int childBookCount = childObject.optInt("book_count");
                    int childNumber = childObject.optInt("child_order");
                    int childOpenBookCount = childObject.optInt("open_book_count");
                    if (childOpenBookCount == 0) continue;
                    StatusInfo ttt = new StatusInfo(childCategoryId, categoryId, childCategoryText, childBookCount, childNumber, childOpenBookCount);
                    children.add(ttt);
                }
            }
            BookDao.getInstance().saveCategoryChildren(children, categoryId);
        }
        return children;
    }

    // 获取我的订阅列表--start
    public static int saveServiceList(String r, int user_id) throws SQLException, JSONException {
        // Services are saved only when "list" has at least one entry, so an empty list from the
        // server leaves the stored services as they were. The status is returned without
        // error-code mapping.
        JSONObject jsonObject = toJsonObject(r);
        int status = checkStatus(jsonObject, true);

        if (status == 1) {
            // Request-time slot 9 is stamped on success.
            LocalDataStore.getInstance().updateApiRequestTime(9);

            JSONArray service_array = jsonObject.optJSONArray("list");
            if (service_array != null) {
                int size = service_array.length();
                if (size != 0) {

                    ArrayList<Service2> services = new ArrayList<>();
                    JSONObject tempResult;
                    for (int i = 0; i < size; i++) {
                        tempResult = service_array.getJSONObject(i);
                        if (tempResult != null) {
                            int service_id = tempResult.optInt("service_id");
                            long signed_time = tempResult.optLong("signed_time");
                            String title = tempResult.optString("title");
                            String description = tempResult.optString("description");
                            String url = tempResult.optString("url");
                            int service_type = tempResult.optInt("service_type");

                            // Each Service2 gets the caller's user id and a fixed 1 in place of
                            // any response value.
                            Service2 service = new Service2(service_id, user_id, title, signed_time, description, url, 1, service_type);

                            services.add(service);
                        }
                    }
                    BookDao.getInstance().saveServices(services, user_id);
                }
            }
        }

        return status;
    }
    // 获取我的订阅列表--end

    private static ArrayList<OrderInfo> parseChannelList(JSONArray array, int declareId) throws SQLException, JSONException {
        // For each channel object, parses and saves its series through parseSeriesArray and builds
        // an OrderInfo tagged with declareId. Unlike the other list parsers here, saveChannelList
        // runs whenever the array is non-null, including when it is empty.
        ArrayList<Series> series_ary;
        ArrayList<String> series_coverList;
        ArrayList<OrderInfo> result = new ArrayList<>();
        JSONObject obj;
        int channelId;
        int channelTypeId;
        String channelName;
        int channelShowType;
        int channelShowNumber;
        String channelIdentifier;
        String seriesAll;
        JSONArray seriesArr;
        int channelOrder;
        int channelShowInClient;

        int channelTopPhoneSplit;
        int channelTopPadSplit;
        int channelTopHPadSplit;
        int channelInSplit;
        String secondChannelName;

        if (array != null) {
            int size = array.length();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    obj = array.optJSONObject(i);
                    if (obj != null) {
                        channelId = obj.optInt("channel_id");
                        channelTypeId = obj.optInt("channel_type_id");
                        channelName = obj.optString("channel_name");
                        channelShowType = obj.optInt("channel_show_type");
                        channelShowInClient = obj.optInt("channel_show_in_client");
                        channelOrder = obj.optInt("channel_order");

                        seriesAll = obj.optString("series_all");
                        channelIdentifier = obj.optString("channel_identifier");
                        seriesArr = obj.optJSONArray("series");

                        // defaults to 1
                        channelShowNumber = obj.optInt("channel_show_num", 1);

                        channelTopPhoneSplit = obj.optInt("phone_top_split");
                        channelTopPadSplit = obj.optInt("s_pad_top_split");
                        channelTopHPadSplit = obj.optInt("h_pad_top_split");
                        channelInSplit = obj.optInt("inside_split");
                        //专辑名字
                        secondChannelName = obj.optString("second_channel_name");

                        series_ary = parseSeriesArray(seriesArr);
                        // The cover list follows the order of the series list, so index i of the
                        // covers belongs to index i of series_ary.
                        series_coverList = new ArrayList<>();
                        for (Series SrBook : series_ary) {
                            series_coverList.add(SrBook.channelCover);
                        }

                        OrderInfo orderInfo = new OrderInfo(
                                channelId,
                                channelTypeId,
                                channelShowNumber,
                                channelName,
                                channelShowType,
                                channelOrder,
                                channelShowInClient,
                                channelIdentifier,
                                seriesAll,
                                declareId,
                                series_ary,
                                series_coverList,
                                channelTopPhoneSplit,
                                channelTopPadSplit,
                                channelTopHPadSplit,
                                channelInSplit,
                                //专辑名字
                                secondChannelName
                        );
                        result.add(orderInfo);
                    }
                }
            }
            BookDao.getInstance().saveChannelList(result, declareId);
        }
        return result;

    }

}
