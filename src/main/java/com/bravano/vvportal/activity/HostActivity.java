package com.bravano.vvportal.activity;

import android.content.Intent;
import android.widget.Toast;

import com.bravano.vvportal.dialog.AlertDialogFragment;
import com.zjupress.aHsBsV1.R;

/**
 * Host of the store's screens, dialogs and viewers.
 */
public class HostActivity extends BaseActivity {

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
     * A book (type 1) or series (2) that is not bought was chosen to be read: tells the member
     * that it must be bought first. The payment dialog joins here (payment issue).
     */
    public void startPurchase(int id, int type, int bookType, String name, int companyId, String identifier, String companyIdentifier, String cover) {
        showToast(R.string.bs_not_bought);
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
