package com.bravano.vvportal.activity;

import android.content.Intent;
import android.widget.Toast;

import com.bravano.vvportal.dialog.AlertDialogFragment;
import com.zjupress.aHsBsV1.R;

/**
 * Host of the store's screens, dialogs and viewers.
 */
public class HostActivity extends BaseActivity {

    /** Shows the outcome of an action (success true, failure false) as a short message. */
    public void showMessage(boolean success, String msg) {
        Toast.makeText(this, msg, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /** The activity's fragment manager (valid from construction on), used by the screens and viewers. */
    public final android.app.FragmentManager fragmentManager = getFragmentManager();

    /** True for the reader screens (the book, EPUB and course viewers override it), which handle orientation themselves. */
    public boolean isViewerActivity() {
        return false;
    }

    /** Shows msg in the app's alert dialog under tag, with an OK button; one at a time per tag. */
    public void showAlertDialog(String tag, String msg) {
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            AlertDialogFragment.newInstance(tag, getString(R.string.sts_14028), null, msg, null, true, true)
                    .show(getFragmentManager(), tag);
        }
    }

    /** Shares text and the address of its picture through an app that takes a plain-text share. */
    public void shareToWeibo(String text, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + imageUrl);
        startActivity(Intent.createChooser(intent, null));
    }

    /** A guest chose a book that is for members only (shelf, series list). */
    public void handleLockedItem() {
        showToast(R.string.bs_members_only);
    }

    /**
     * A book (type 1) or series (2) that is not bought was chosen to be read: opens the pay
     * dialog, which prices the item and pays it with Alipay.
     */
    public void startPurchase(int id, int type, int bookType, String name, int companyId, String identifier, String companyIdentifier, String cover) {
        com.bravano.vvportal.MyApplication.instance.viewerPayPending = isViewerActivity();
        com.bravano.vvportal.async.DialogHelper.showPaymentDialog(getFragmentManager(), "frag_tag_pay", "frag_tag_pay_progress", "frag_tag_pay",
                id, type, bookType, name, companyId, companyIdentifier, identifier, cover,
                new com.bravano.vvportal.dialog.HostPayListener(this), isViewerActivity());
    }

    /** Shows a short message. */
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Tells the user that there is no network connection. */
    public void showNetworkError() {
        showToast(R.string.sts_14022);
    }
}
