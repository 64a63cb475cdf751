/*
 * Shows the empty-state block of the purchase list. showEmptyState either clears it at once for a
 * query or posts a NoPurchaseUpdater, which later fills the image, message and sorry text and
 * sizes the block from heightProvider. The views and provider are package-private so that updater
 * can write to them.
 */
package com.bravano.vvportal.viewholder;

import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

public class NoPurchaseHolder extends RecyclerView.ViewHolder {

    TextView emptyMessageView;
    ImageView emptyImageView;
    View sorryView;
    View emptyGroupView;
    HeightProvider heightProvider;

    /**
     * Created in the constructor, so it posts to the Looper of the thread that built this holder.
     */
    private Handler handler;

    public NoPurchaseHolder(View v, HeightProvider provider) {
        super(v);

        bindViews(v);
        handler = new Handler();
        heightProvider = provider;
    }

    private void bindViews(View v) {
        emptyGroupView = v.findViewById(R.id.group_my_purchase_no_purchase);
        emptyMessageView = (TextView) v.findViewById(R.id.tv_my_purchase_no_purchase);
        emptyImageView = (ImageView) v.findViewById(R.id.iv_my_purchase_no_purchase);
        sorryView = v.findViewById(R.id.tv_purchase_sorry);
    }

    /**
     * A query clears the view at once; otherwise the update is posted and runs later. A later
     * query call drops any pending post.
     */
    public void showEmptyState(int emptyType, boolean isQuery) {
        Resources resources = MyApplication.instance.getResources();
        if (isQuery) {
            // Passing null removes every pending callback, so an earlier NoPurchaseUpdater cannot
            // refill the block after this clear.
            handler.removeCallbacksAndMessages(null);
            emptyImageView.setVisibility(View.GONE);
            sorryView.setVisibility(View.GONE);
            emptyMessageView.setText("");
        } else {
            handler.post(new NoPurchaseUpdater(this, emptyType, resources));
        }
    }
}
