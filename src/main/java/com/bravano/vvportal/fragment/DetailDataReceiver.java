/*
 * Broadcast receiver for SeriesDetailFragment that turns app-wide and per-request broadcasts into
 * changes of the owner's state and views. Actions suffixed with the owner's volleyTag answer only
 * this fragment's requests, and the key_worker_flag extra tells which request it was: 21 for the
 * detail load started by requestDetail, 22 for the collect request from onCollectClick. Collection
 * and payment broadcasts are matched to the shown series by id, while login, logout and purchase
 * changes call reloadData. The purchased field links two broadcasts, so that a purchase reported
 * without a detail request defers the reload until the viewer is closed.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookWorkerData;
import com.zjupress.aHsBsV1.R;

class DetailDataReceiver extends BroadcastReceiver {

    final SeriesDetailFragment owner;

    DetailDataReceiver(SeriesDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after the host activity is destroyed are dropped, since the
        // branches update the owner's activity and views.
        if (!BroadcastHelper.isActivityDestroyed(owner.activity)) {
            String action = intent.getAction();
            // A missing flag defaults to -1, which matches neither 21 nor 22, so such success or
            // failure broadcasts change nothing.
            int flag = intent.getIntExtra("key_worker_flag", -1);
            if (action.equals("detail_success" + owner.volleyTag)) {
                if (flag == 21) {
                    owner.handleDetailIntent(intent);
                } else if (flag == 22) {
                    owner.activity.showToast(R.string.sts_11018);
                    // Collect succeeded: level 1 is stored on detailObj and the detail is redrawn.
                    owner.setSpanByMode(1);
                }
            } else if (action.equals("detail_fail" + owner.volleyTag)) {
                if (flag == 21) {
                    owner.showEmptyView();
                } else if (flag == 22) {
                    owner.activity.showToast(R.string.sts_11019);
                    // Collect failed: this re-enables the view that onCollectClick made
                    // unclickable.
                    if (null != owner.clickedView) {
                        owner.clickedView.setClickable(true);
                    }
                }
            } else if (action.equals("login_success")) {
                owner.reloadData();
            } else if (action.equals("logout_success")) {
                owner.reloadData();
            } else if (action.equals("series_detail_del_coll_success")) {
                int delItemId = intent.getIntExtra("key_detail_item_id", -1);
                // A removal for another series, or one that arrives before any detail has loaded,
                // is ignored.
                if (owner.detailObj != null && delItemId == owner.detailObj.series.id) {
                    owner.setSpanByMode(0);
                }
            } else if (action.equals("series_detail_add_coll_success")) {
                int addItemId = intent.getIntExtra("key_detail_item_id", -1);
                if (owner.detailObj != null && addItemId == owner.detailObj.series.id) {
                    owner.setSpanByMode(1);
                }
            } else if(action.equals("series_pay_success")) {
                int payItemId = intent.getIntExtra("key_detail_item_id", -1);
                if (owner.detailObj != null && payItemId == owner.detailObj.series.id) {
                    owner.onPaySuccess();
                }
            } else if (action.equals("pay_frag_get_series_success")) {
                BookWorkerData d = (BookWorkerData) intent.getSerializableExtra("key_worker_data");
                if(null != d) {
                    // Only data for this fragment's series counts. key_worker_data_2 decides
                    // whether to reload now or to only mark the series as purchased for the
                    // quit_viewer branch.
                    if (d.series.id == owner.seriesId) {
                        boolean whetherRequestDetail = intent.getBooleanExtra("key_worker_data_2", false);
                        if (whetherRequestDetail) {
                            owner.reloadData();
                        } else {
                            owner.purchased = true;
                        }
                    }
                }
            } else if (action.equals("has_got_purchase")) {
                owner.reloadData();
            } else if (action.equals("quit_viewer")) {
                // Example: pay_frag_get_series_success with key_worker_data_2 false sets purchased
                // to true. The next quit_viewer reloads once and clears the flag, so later
                // quit_viewer broadcasts do nothing.
                if(owner.purchased) {
                    owner.reloadData();
                    owner.purchased = false;
                }
            }
        }
    }
}
