package com.bravano.vvportal.alipay;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.dialog.PayProgressDialogFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.AlipayOrder;
import com.bravano.vvportal.network.ApiClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay side of a purchase: the order from the server ("alipay"), the order string that is
 * signed and paid, the local record of the order (table alipay: pay_status 0 placed, 2 paid and
 * waiting for the server's confirmation, 4 being processed by Alipay) and the confirmation
 * ("alipaySuccess"). Results reach the pay dialog as local broadcasts.
 */
public final class AlipayHelper {

    private static final Pattern RESULT_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private AlipayHelper() {
    }

    /**
     * Shows the progress dialog under progressTag and asks the server for an order of the item
     * (id, type: 1 book, 2 series). The order, or the failure, comes back as a broadcast:
     * "acton_alipay_alipay_success" with the order under "key_alipay_entity", or
     * "alipay_alipay_fail". workerTimestamp (the item's update time) is not part of the order.
     */
    public static void requestAlipayOrder(String volleyTag, int id, int type, FragmentManager fm, String progressTag,
                                          String companyIdentifier, String identifier, int companyId, String cover,
                                          int bookType, long workerTimestamp) {
        if (MyApplication.instance.user == null) {
            sendAlipayFail();
            return;
        }
        if (fm.findFragmentByTag(progressTag) == null) {
            PayProgressDialogFragment.newInstance().show(fm, progressTag);
        }
        ApiClient.alipay(volleyTag, String.valueOf(MyApplication.instance.user.id), String.valueOf(id), String.valueOf(type),
                new AlipayOrderCallback(id, type, companyIdentifier, identifier, companyId, cover, bookType));
    }

    /** Dismisses the dialog fragment under tag, if there is one. */
    public static void dismissFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * The order string Alipay's SDK pays (mobile.securitypay.pay): every value in double quotes,
     * joined with '&amp;'. It is signed as it is.
     */
    public static String buildOrderInfo(AlipayOrder order) {
        String body = TextUtils.isEmpty(order.intro) ? order.name : order.intro;
        return "partner=\"" + order.partner + "\""
                + "&seller_id=\"" + order.seller + "\""
                + "&out_trade_no=\"" + order.orderNo + "\""
                + "&subject=\"" + order.name + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + formatPrice(order.price) + "\""
                + "&notify_url=\"" + order.notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    private static String formatPrice(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * True when Alipay's result string says success="true" for this very order: the same
     * partner, order number and total fee.
     */
    public static boolean verifyResult(String result, AlipayOrder order) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher m = RESULT_FIELD.matcher(result);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return "true".equals(fields.get("success"))
                && TextUtils.equals(order.partner, fields.get("partner"))
                && TextUtils.equals(order.orderNo, fields.get("out_trade_no"))
                && formatPrice(order.price).equals(fields.get("total_fee"));
    }

    /**
     * Alipay has taken the money: the local order is kept as paid (status 2) until the server
     * confirms it, so that it can be sent again if the confirmation does not get through
     * (resendPaidOrders). Runs on a worker thread. The member's cached detail records of the item
     * are dropped, as their purchase flag changes (workerTimestamp is the update time the pay
     * dialog loaded the item at; the next detail load reads it again).
     */
    public static void confirmPayment(AlipayOrder order, long workerTimestamp) throws SQLException {
        PurchaseDbManager.getInstance().markAlipayPaid(order.type, order.id, order.memberId);
        ArrayList<AlipayOrder> orders = new ArrayList<>();
        orders.add(order);
        com.bravano.vvportal.record.ReadRecordCache.updateOrders(orders, order.memberId);
    }

    /**
     * Tells the pay dialog that the order is paid ("alipay_pay_success"); showMessage says whether
     * it shows the success message.
     */
    public static void handlePaid(AlipayOrder order, boolean showMessage) {
        Intent intent = new Intent("alipay_pay_success");
        intent.putExtra("key_alipay_entity", order);
        intent.putExtra("key_worker_data", showMessage);
        BroadcastHelper.sendBroadcast(intent);
    }

    /** Alipay is still processing the payment (8000). */
    public static void sendPayConfirm() {
        BroadcastHelper.sendBroadcast(new Intent("alipay_pay_confirm"));
    }

    /** The payment failed or was cancelled. */
    public static void sendPayFail() {
        BroadcastHelper.sendBroadcast(new Intent("alipay_pay_fail"));
    }

    /** No order could be placed. */
    static void sendAlipayFail() {
        BroadcastHelper.sendBroadcast(new Intent("alipay_alipay_fail"));
    }

    /** The server placed the order (or found the item already bought: status 2). */
    static void sendAlipayOrder(AlipayOrder order) {
        Intent intent = new Intent("acton_alipay_alipay_success");
        intent.putExtra("key_alipay_entity", order);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Sends the paid order to the server ("alipaySuccess"), which records the purchase. When the
     * server has it, the local order is dropped and the purchases are read again; otherwise the
     * order stays paid and is sent again later (resendPaidOrders, when the purchases are synced).
     */
    public static void recordPurchase(String tag, String orderNo, int itemId, int itemType, int memberId) {
        ApiClient.alipaySuccess(orderNo, tag, new AlipaySuccessCallback(itemId, itemType, memberId));
    }

    /**
     * Sends again the member's orders that were paid but not yet confirmed by the server. Runs on a
     * worker thread.
     */
    public static void resendPaidOrders(int memberId) {
        try {
            ArrayList orders = PurchaseDbManager.getInstance().getAlipaySuccessList(memberId);
            for (Object o : orders) {
                AlipayOrder order = (AlipayOrder) o;
                recordPurchase(null, order.orderNo, order.id, order.type, order.memberId);
            }
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
