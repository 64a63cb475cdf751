/*
 * Sends and subscribes to in-process notifications through the application's
 * LocalBroadcastManager, so these intents never leave the app. Most methods build an Intent with a
 * fixed action string and some extras, then pass it to sendBroadcast. The payment and login paths
 * also read and reset the pending and success flags on MyApplication.instance, and those flags
 * choose between viewer-specific and general actions. Series purchases fan out on the application
 * executor through PaidItemLoader. postQuitViewer goes through DelayedQuitTask and
 * QuitBroadcastTask to send quit_viewer after a delay.
 */
package com.bravano.vvportal.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

public final class BroadcastHelper {

    /**
     * Created when the class is first initialized. A no-argument Handler binds to the Looper of
     * the current thread and throws if that thread has none, so the class must first be touched on
     * a thread with a Looper. Delayed quit broadcasts run on that thread.
     */
    public static Handler handler = new Handler();

    public static synchronized void sendKickOut() {
        sendBroadcast(new Intent("been_kick"));
    }

    public static void sendDetailCollectionAdded(int itemId) {
        Intent intent = new Intent("book_detail_add_coll_success");
        intent.putExtra("key_detail_item_id", itemId);
        sendBroadcast(intent);
    }

    /**
     * A pending viewer payment wins: only the viewer action is sent and the item id is recorded,
     * with no series fan-out and no alipay_success_to_purchase. Otherwise both flags are cleared,
     * the book or series action is sent, and alipay_success_to_purchase follows. Example: pending
     * true, item 42, type 2 sends only viewer_book_pay_success carrying id 42 and type 2.
     */
    public static void handlePaySuccess(int itemId, int itemType) {
        if (MyApplication.instance.viewerPayPending) {
            MyApplication.instance.viewerPayPending = false;
            MyApplication.instance.viewerPaySuccess = true;
            MyApplication.instance.viewerPayItemId = itemId;
            sendItemBroadcast(itemId, itemType, new Intent("viewer_book_pay_success"));
        } else {
            MyApplication.instance.viewerPaySuccess = false;
            MyApplication.instance.viewerPayPending = false;
            handleBookPay(itemId, itemType);
            sendAlipaySuccess();
        }
    }

    private static void sendItemBroadcast(int itemId, int itemType, Intent intent) {
        intent.putExtra("key_detail_item_id", itemId);
        intent.putExtra("key_detail_item_type", itemType);
        sendBroadcast(intent);
    }

    /**
     * A receiver stops getting deliveries only when it is removed from the same application-level
     * manager that registerReceiver and sendBroadcast use.
     */
    public static void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(MyApplication.instance).unregisterReceiver(broadcastReceiver);
    }

    public static void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(MyApplication.instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }

    public static void sendStopLoadOpenBook(DownloadInfo info, boolean bookFinish) {
        Intent intent = new Intent("action_stop_load_open_book");
        intent.putExtra("KEY_DOWNLOAD_INFO", info);
        intent.putExtra("KEY_BOOK_FINISH", bookFinish);
        sendBroadcast(intent);
    }

    public static void sendSwitchToPurchase(boolean isIndependentPurchase) {
        Intent intent = new Intent("personal_switch_to_purchase");
        intent.putExtra("KEY_INDEPENDENT", isIndependentPurchase);
        sendBroadcast(intent);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    public static void sendAddCollToBookshelf() {
        sendBroadcast(new Intent("add_coll_to_bs"));
    }

    public static void sendDetailDelCollection(int itemId) {
        Intent intent = new Intent("book_detail_del_coll_success");
        intent.putExtra("key_detail_item_id", itemId);
        sendBroadcast(intent);
    }

    public static void sendUpdateItem(int item_key, int id) {
        Intent intent = new Intent("update_item_success");
        intent.putExtra("bundle_key_item_key", item_key);
        intent.putExtra("bundle_key_item_id", id);
        sendBroadcast(intent);
    }

    /**
     * Receivers of pay_duplicate are notified first, then purchase screens get the same
     * alipay_success_to_purchase signal as after a normal payment.
     */
    public static void sendPayDuplicate() {
        Intent intent = new Intent();
        intent.setAction("pay_duplicate");
        sendBroadcast(intent);
        sendAlipaySuccess();
    }

    public static void sendSeriesDetailAddCollection(int itemId) {
        Intent intent = new Intent("series_detail_add_coll_success");
        intent.putExtra("key_detail_item_id", itemId);
        sendBroadcast(intent);
    }

    public static void sendLoginSuccess() {
        Intent intent = new Intent();
        // The task manager cache is released before the broadcast is sent, whichever action is
        // chosen.
        BookTaskManager.getInstance().releaseCache();
        // The pending flag selects viewer_login_success and marks success. Either way pending is
        // cleared, so a later login without a new pending request broadcasts login_success.
        if (MyApplication.instance.viewerLoginPending) {
            intent.setAction("viewer_login_success");
            MyApplication.instance.viewerLoginSuccess = true;
            MyApplication.instance.viewerLoginPending = false;
        } else {
            intent.setAction("login_success");
            MyApplication.instance.viewerLoginSuccess = false;
            MyApplication.instance.viewerLoginPending = false;
        }
        sendBroadcast(intent);
    }

    public static void sendSeriesDetailDelCollection(int itemId) {
        Intent intent = new Intent("series_detail_del_coll_success");
        intent.putExtra("key_detail_item_id", itemId);
        sendBroadcast(intent);
    }

    /**
     * Type 1 is treated as a single book. Any other type is treated as a series: its purchased
     * book ids are loaded in the background and each is re-broadcast as type 1. The series
     * broadcast does not wait for that load.
     */
    static void handleBookPay(int itemId, int itemType) {
        Intent intent = new Intent();
        if (itemType == 1) {
            intent.setAction("book_pay_success");
        } else {
            intent.setAction("series_pay_success");
            loadPurchasedBooks(itemId);
        }

        sendItemBroadcast(itemId, itemType, intent);
    }

    public static void sendRecRefreshData() {
        sendBroadcast(new Intent("rec_refresh_data_to_bs"));
    }

    public static void sendStopLoadNotOpenBook(int bookId) {
        Intent intent = new Intent("action_stop_load_not_open_book");
        intent.putExtra("KEY_BOOK_ID", bookId);
        sendBroadcast(intent);
    }

    public static void sendHasGotPurchase() {
        sendBroadcast(new Intent("has_got_purchase"));
    }

    public static void sendStopLoadWhenNotOpenBook(int bookId) {
        Intent intent = new Intent("action_stop_load_when_not_open_book");
        intent.putExtra("KEY_BOOK_ID", bookId);
        sendBroadcast(intent);
    }

    public static void sendStopLoadOpenBookSecond() {
        sendBroadcast(new Intent("action_stop_load_open_book_2"));
    }

    /**
     * Runs on the application executor so the database read stays off the caller's thread.
     */
    private static void loadPurchasedBooks(int seriesId) {
        MyApplication.instance.executor.execute(new PaidItemLoader(seriesId));
    }

    public static void sendCloseSeriesDialog() {
        sendBroadcast(new Intent("close_series_dialog"));
    }

    public static void sendUpdateItemList() {
        sendBroadcast(new Intent("update_item_list_success"));
    }

    /**
     * Uses the same action as sendUpdateItemList; the boolean extra lets receivers tell this case
     * apart.
     */
    public static void sendUpdateItemListNoRefresh() {
        Intent intent = new Intent("update_item_list_success");
        intent.putExtra("update_item_list_success_not_refresh_view", true);
        sendBroadcast(intent);
    }

    public static void sendNetNoWifi() {
        sendBroadcast(new Intent("action_net_connection_no_wifi"));
    }

    /**
     * Works in two hops. The executor runs DelayedQuitTask, which posts QuitBroadcastTask on
     * handler 500 ms later, so quit_viewer is sent from handler's thread.
     */
    public static void postQuitViewer() {
        MyApplication.instance.executor.execute(new DelayedQuitTask());
    }

    public static void sendBookDetailLoaded() {
        sendBroadcast(new Intent("has_get_book_detail"));
    }

    public static void sendMultimediaPlayEnable() {
        sendBroadcast(new Intent("multimedia_play_btn_enable"));
    }

    private static void sendAlipaySuccess() {
        sendBroadcast(new Intent("alipay_success_to_purchase"));
    }
}
