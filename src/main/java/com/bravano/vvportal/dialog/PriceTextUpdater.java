/*
 * Runnable that PayDialogFragment posts to its price view. It formats the price through the
 * sts_13006 string resource and sets the result as the text.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

class PriceTextUpdater implements Runnable {
    final PayDialogFragment dialog;
    final double price;

    PriceTextUpdater(PayDialogFragment dialog, double price) {
        this.dialog = dialog;
        this.price = price;
    }

    @Override
    public void run() {
        String price = MyApplication.instance.getResources().getString(R.string.sts_13006, this.price);
        dialog.priceView.setText(price);
    }
}
