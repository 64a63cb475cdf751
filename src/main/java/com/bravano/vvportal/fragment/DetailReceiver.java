/*
 * Receives broadcasts for the book detail fragment and turns each action into a call on its owner.
 * Detail success and failure actions carry the owner's volleyTag as a suffix, so only this
 * fragment's requests match. The key_worker_flag extra then picks the branch: flag 20 leads to
 * onDetailLoaded or showCrySection, and flag 22 leads to a toast plus setDetailMode 1 or to
 * re-enabling addCollectionButton. Login, logout and purchase actions reload the detail, and
 * collection add or delete switches the mode only for the matching item id.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.zjupress.aHsBsV1.R;

class DetailReceiver extends BroadcastReceiver {
    private final BookDetailFragment owner;

    DetailReceiver(BookDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after the activity is destroyed are ignored entirely, so no
        // branch touches the views of a dead activity.
        if (!BroadcastHelper.isActivityDestroyed(this.owner.bookStoreActivity)) {
            String action = intent.getAction();
            // A missing flag gives -1, which matches neither numbered branch.
            int intExtra = intent.getIntExtra("key_worker_flag", -1);
            if (action.equals("detail_success" + this.owner.volleyTag)) {
                if (intExtra == 20) {
                    this.owner.onDetailLoaded(intent);
                } else if (intExtra == 22) {
                    Resources resources = MyApplication.instance.getResources();
                    this.owner.bookStoreActivity.showToast(R.string.sts_11018);
                    this.owner.setDetailMode(resources, 1);
                }
            } else if (action.equals("detail_fail" + this.owner.volleyTag)) {
                if (intExtra == 20) {
                    this.owner.showCrySection();
                } else if (intExtra == 22) {
                    this.owner.bookStoreActivity.showToast(R.string.sts_11019);
                    this.owner.addCollectionButton.setClickable(true);
                }
            } else if (action.equals("login_success")) {
                this.owner.reloadBookDetail();
            } else if (action.equals("logout_success")) {
                this.owner.reloadBookDetail();
            } else if (action.equals("book_detail_add_coll_success")) {
                // A null bookDetail skips the update, and a missing item id gives -1, which only
                // matches a category whose id is -1.
                if (this.owner.bookDetail != null && intent.getIntExtra("key_detail_item_id", -1) == this.owner.bookDetail.category.id) {
                    this.owner.setDetailMode(this.owner.getResources(), 1);
                }
            } else if (action.equals("book_detail_del_coll_success")) {
                if (this.owner.bookDetail != null && intent.getIntExtra("key_detail_item_id", -1) == this.owner.bookDetail.category.id) {
                    this.owner.setDetailMode(this.owner.getResources(), 0);
                }
            } else if (action.equals("book_pay_success")) {
                this.owner.onBookPaid(intent);
            } else if (action.equals("pay_frag_get_book_success")) {
                this.owner.onBookObtained(intent);
            } else if (action.equals("has_got_purchase")) {
                this.owner.reloadBookDetail();
            } else if (action.equals("quit_viewer")) {
                // Leaving the viewer calls retryLoadDetail instead of reloadBookDetail.
                this.owner.retryLoadDetail();
            }
        }
    }
}
