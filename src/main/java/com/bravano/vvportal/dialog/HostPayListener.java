package com.bravano.vvportal.dialog;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.PasswordHostActivity;

/**
 * The host's side of the pay dialog that HostActivity.startPurchase opens. Paid items reach the
 * screens through the pay broadcasts, so a purchase needs nothing more here.
 */
public class HostPayListener implements PayDialogListener {
    final HostActivity activity;

    public HostPayListener(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseRequested() {
        MyApplication.instance.viewerPayPending = false;
    }

    @Override
    public void onPurchased() {
    }

    /** A guest chose to log in before buying: the login dialog where the host has one. */
    @Override
    public void onLoginBuy(boolean fullScreen) {
        MyApplication.instance.viewerPayPending = false;
        if (activity instanceof PasswordHostActivity) {
            ((PasswordHostActivity) activity).openLogin();
        } else {
            activity.handleLockedItem();
        }
    }

    @Override
    public void onPayError() {
        MyApplication.instance.viewerPayPending = false;
    }
}
