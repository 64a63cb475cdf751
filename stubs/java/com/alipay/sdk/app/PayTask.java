/*
 * Stand-in of Alipay's SDK PayTask (com.alipay.sdk.app), which no registry serves: a billing
 * service. It takes no money. As it starts, every payment ends as when the user closes Alipay's
 * page: resultStatus 6001 (cancelled). Only a test's own call to setAnswerPaidForTest(true)
 * makes it answer paid (9000): it then tells the merchant's server at the order's notify_url,
 * as Alipay does, with the signed order string, and answers with the order string and
 * success="true". Nothing else (no start option, setting or key) makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** Tests only: whether the following payments are paid (true) or cancelled (false). */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Pays the signed order string (the order, then &sign="..."&sign_type="RSA"). Blocks; call it
     * off the main thread.
     */
    public String pay(String payInfo, boolean isShowPayLoading) {
        if (!answerPaid) {
            return "resultStatus={6001};memo={The user cancelled the payment.};result={}";
        }
        int signAt = payInfo.indexOf("&sign=\"");
        if (signAt < 0) {
            return "resultStatus={4000};memo={The order is not signed.};result={}";
        }
        String orderInfo = payInfo.substring(0, signAt);
        notifyMerchant(orderInfo, field(payInfo, "sign"));
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    private static String field(String info, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(info);
        return m.find() ? m.group(1) : "";
    }

    /** Posts the trade notice to notify_url; the merchant's answer does not change the payment. */
    private static void notifyMerchant(String orderInfo, String encodedSign) {
        try {
            String body = "trade_status=TRADE_SUCCESS"
                    + "&out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
                    + "&order_info=" + URLEncoder.encode(orderInfo, "UTF-8")
                    + "&sign=" + URLEncoder.encode(URLDecoder.decode(encodedSign, "UTF-8"), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // Like Alipay, the notice is sent once here; the payment stands either way.
        }
    }
}
