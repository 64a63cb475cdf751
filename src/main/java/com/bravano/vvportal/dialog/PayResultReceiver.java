/*
 * Routes the pay dialog's broadcasts, by action string, to the dialog's handlers. It does nothing
 * once BroadcastHelper reports the dialog's activity as destroyed. Order and payment actions go to
 * the Alipay handlers, and detail actions go to the book, series and info-fail handlers. The four
 * purchase-complete actions finish the dialog.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class PayResultReceiver extends BroadcastReceiver {
    final PayDialogFragment dialog;

    PayResultReceiver(PayDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        if (!BroadcastHelper.isActivityDestroyed(this.dialog.activity)) {
            String action = i.getAction();
            if (action.equals("acton_alipay_alipay_success")) {
                this.dialog.handleAlipayResult(i);
            } else if (action.equals("alipay_alipay_fail")) {
                this.dialog.handleAlipayFailure();
            } else if (action.equals("alipay_pay_success")) {
                this.dialog.handleAlipaySuccess(i);
            } else if (action.equals("alipay_pay_confirm")) {
                this.dialog.showPayConfirm();
            } else if (action.equals("alipay_pay_fail")) {
                this.dialog.handleAlipayFailure();
            } else if (action.equals("pay_frag_get_series_success")) {
                this.dialog.handleSeriesResult(i);
            } else if (action.equals("pay_frag_get_book_success")) {
                this.dialog.handleBookResult(i);
            } else if (action.equals("pay_frag_get_info_fail")) {
                this.dialog.handlePayIntent(i);
            } else {
                if (action.equals("book_pay_success")
                        || action.equals("series_pay_success")
                        || action.equals("viewer_book_pay_success")
                        || action.equals("pay_duplicate")) {
                    // The finished flag lets only the first of these actions take effect. A later
                    // success or duplicate broadcast neither dismisses again nor calls onPurchased
                    // a second time.
                    if (!this.dialog.finished) {
                        this.dialog.dismissAllowingStateLoss();
                        this.dialog.listener.onPurchased();
                        this.dialog.finished = true;
                    }
                }
            }
        }
    }
}
