package com.bravano.vvportal.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.viewer.activity.ViewerLoadingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the viewer tests share: the member of the server's data who bought PDF book 107 (and not
 * PDF book 108), signed in with the book rows and purchases the store and the purchase sync keep,
 * and the book opened as the shelf opens it (BookTaskManager.openViewer).
 */
public final class ViewerTestSupport {

    public static final int MEMBER_ID = 1001;
    public static final int BOUGHT_PDF = 107;
    public static final int UNBOUGHT_PDF = 108;

    private ViewerTestSupport() {
    }

    private static JSONArray data(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(TestServer.dataDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject book(int id) throws Exception {
        JSONArray books = data("books.json");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getInt("book_id") == id) return books.getJSONObject(i);
        }
        throw new AssertionError("no book " + id);
    }

    /**
     * The member signed in, the PDF books stored as the detail pages store them, and the member's
     * purchases saved as the purchase sync saves the server's list.
     */
    public static void signIn() throws Exception {
        MyApplication.instance.appInfo.companyId = 1;
        MyApplication.instance.appInfo.companyIdentifier = "ebookhub";
        MyApplication.instance.appInfo.appIdentifier = "vvportal-android";
        MyApplication.instance.setTokens("device-token", "app-token");
        MyApplication.instance.user = new BookInfo(MEMBER_ID, 1, 0, 0, 0, "u" + MEMBER_ID, "", "Reader",
                "13800000001", "13800000001", "", "", 0, 1, System.currentTimeMillis() / 1000L);
        BookDao.getInstance().saveBook(ApiResponseParser.parseBook(book(BOUGHT_PDF)));
        BookDao.getInstance().saveBook(ApiResponseParser.parseBook(book(UNBOUGHT_PDF)));
        JSONArray purchases = data("purchases.json");
        JSONArray items = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject p = purchases.getJSONObject(i);
            if (p.getInt("user_id") != MEMBER_ID || p.getInt("item_type") != 1) continue;
            JSONObject b = book(p.getInt("item_id"));
            JSONObject item = new JSONObject();
            item.put("item_buy_company_id", p.getInt("company_id"));
            item.put("item_id", p.getInt("item_id"));
            item.put("item_identifier", b.getString("book_identifier"));
            item.put("item_company_id", b.getInt("company_id"));
            item.put("item_company_identifier", b.getString("company_identifier"));
            item.put("item_type", 1);
            item.put("item_name", b.getString("book_name"));
            item.put("item_buy_time", p.getLong("buy_time"));
            item.put("item_book_type", b.getInt("book_type"));
            // as the server's purchase list gives it: the expiry, or the app's "never"
            long period = p.getLong("buy_period");
            item.put("item_buy_period", period > 0 ? p.getLong("buy_time") + period : 9999999999L);
            items.put(item);
        }
        ApiResponseParser.saveItemList(items, MEMBER_ID);
    }

    /**
     * Runs the main looper, its clock moving on (the loading screen opens the reader 300 ms after
     * the first pages are in), until the condition holds; fails after 30 seconds.
     */
    public static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Opens the PDF book as the shelf does and returns the loading screen it starts. */
    public static org.robolectric.android.controller.ActivityController<ViewerLoadingActivity> openFromShelf(int bookId) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject b = book(bookId);
        BookTaskManager.getInstance().openViewer(shelf, bookId, false, b.getInt("company_id"),
                b.getString("company_identifier"), b.getString("book_identifier"), b.getInt("book_type"));
        Intent loading = shadowOf(shelf).getNextStartedActivity();
        return Robolectric.buildActivity(ViewerLoadingActivity.class, loading).setup();
    }
}
