/*
 * Broadcast receiver for BookshelfSeriesDialog. Item update results go to the dialog's
 * handleBroadcast, a close action dismisses the dialog, and returned series data replaces the
 * dialog's series and refreshes its name and pager.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.Series;
import com.zjupress.aHsBsV1.R;

class ItemUpdateReceiver extends BroadcastReceiver {

    final BookshelfSeriesDialog dialog;

    ItemUpdateReceiver(BookshelfSeriesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored once the host activity is gone, because every branch touches the
        // dialog.
        if (BroadcastHelper.isActivityDestroyed(dialog.activity)) {
            return;
        }
        String action = intent.getAction();
        // Actions not listed below are ignored.
        switch (action) {
            case "update_item_success":
            case "update_not_exist_item_success":
                dialog.handleBroadcast(intent);
                break;
            case "close_series_dialog":
                dialog.dismissAllowingStateLoss();
                break;
            case "bs_series_return_data":
                // The new series replaces the old one before the null check. So a missing extra
                // leaves the field null, and the dialog shows a toast and closes.
                dialog.bookshelf = (Series) intent.getSerializableExtra("key_data_frag_data");
                if (dialog.bookshelf != null) {
                    // A series keeps its name in author (see Accessory).
                    TextViewHelper.setTextOrEmpty(dialog.nameText, dialog.bookshelf.author);
                    dialog.pagerAdapter.setPackageData(dialog.bookshelf);
                    dialog.pagerAdapter.notifyDataSetChanged();
                } else {
                    dialog.activity.showToast(R.string.sts_13037);
                    dialog.dismissAllowingStateLoss();
                }
                break;
        }
    }

}
