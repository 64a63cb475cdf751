/*
 * Runs one Alipay payment off the main thread. It signs the order string, passes it to the Alipay
 * SDK, and then settles the local purchase record from the returned status. A verified 9000 status
 * confirms the order and marks it paid. An 8000 status stores status 4 and sends a confirm. Any
 * other status, or any exception, deletes the local record and sends a failure.
 */
package com.bravano.vvportal.dialog;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.alipay.AlipayHelper;
import com.bravano.vvportal.alipay.PayResult;
import com.bravano.vvportal.alipay.SignUtils;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.AlipayOrder;

import java.net.URLEncoder;
import java.sql.SQLException;

class AlipayPayTask implements Runnable {
    final PayDialogFragment dialog;
    final AlipayOrder order;

    AlipayPayTask(PayDialogFragment dialog, AlipayOrder order) {
        this.dialog = dialog;
        this.order = order;
    }

    @Override
    public void run() {
        try {
            String orderInfo = AlipayHelper.buildOrderInfo(order);
            String sign = SignUtils.sign(orderInfo, order.signKey);
            // The signature is URL-encoded before it is placed in the quoted sign field, so
            // characters such as "+", "/" and "=" become %2B, %2F and %3D.
            sign = URLEncoder.encode(sign, "UTF-8");
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
            PayTask alipay = new PayTask(dialog.activity);
            // pay blocks until the Alipay screen returns its raw result string, which is why
            // startAlipay runs this task on the application executor.
            String result = alipay.pay(payInfo, true);
            PayResult payResult = new PayResult(result);
            String resultStatus = payResult.getResultStatus();

            boolean verify = AlipayHelper.verifyResult(payResult.getResult(), order);
            // The status and verifyResult must both pass. A 9000 status that fails verification
            // falls to the else branch and, since it is not 8000, deletes the local record.
            if (TextUtils.equals(resultStatus, "9000") && verify) {
                // 支付完成
                AlipayHelper.confirmPayment(order, dialog.workerTimestamp);
                AlipayHelper.handlePaid(order, true);
            } else {
                if (TextUtils.equals(resultStatus, "8000")) {
                    PurchaseDbManager.getInstance().updateAlipayStatus(order, 4);
                    AlipayHelper.sendPayConfirm();
                } else {
                    // 阿里订单失败，删除本地阿里订单
                    PurchaseDbManager.getInstance().deleteAlipayRecord(order.id, order.type, order.memberId);
                    AlipayHelper.sendPayFail();
                }
            }

        } catch (Exception e) {
            // Any exception in the try, including one from the database calls in the branches
            // above, sends a failure and deletes the local record. A SQLException from that delete
            // is only printed.
            ErrorLogger.log(e);
            AlipayHelper.sendPayFail();
            try {
                PurchaseDbManager.getInstance().deleteAlipayRecord(order.id, order.type, order.memberId);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }
}
