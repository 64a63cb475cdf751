/*
 * Runs on a NoPurchaseHolder's handler to fill its empty-state block and size it. Owner, type and
 * resources are fixed at post time, so the run shows the type that was requested when it was
 * posted.
 */
package com.bravano.vvportal.viewholder;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

class NoPurchaseUpdater implements Runnable {
    final NoPurchaseHolder owner;
    final int emptyType;
    final Resources resources;

    NoPurchaseUpdater(NoPurchaseHolder owner, int emptyType, Resources resources) {
        this.owner = owner;
        this.emptyType = emptyType;
        this.resources = resources;
    }

    @Override
    public void run() {
        owner.emptyImageView.setVisibility(View.VISIBLE);
        // Type 0 and any unknown type show the cry image with the sorry view; type 1 shows the
        // no-message image and hides that view. Each of the three cases sets its own message.
        if (emptyType == 0) {
            owner.emptyImageView.setImageResource(R.mipmap.ic_cry);
            TextViewHelper.setTextOrEmpty(owner.emptyMessageView, resources.getString(R.string.sts_13025));
            owner.sorryView.setVisibility(View.VISIBLE);
        } else if (emptyType == 1) {
            owner.emptyImageView.setImageResource(R.mipmap.ic_no_msg);
            TextViewHelper.setTextOrEmpty(owner.emptyMessageView, resources.getString(R.string.sts_15036));
            owner.sorryView.setVisibility(View.GONE);
        } else {
            owner.emptyImageView.setImageResource(R.mipmap.ic_cry);
            TextViewHelper.setTextOrEmpty(owner.emptyMessageView, resources.getString(R.string.sts_15035));
            owner.sorryView.setVisibility(View.VISIBLE);
        }
        // The cast holds only while emptyGroupView is a direct child of the RecyclerView.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) owner.emptyGroupView.getLayoutParams();
        // The block takes the provider's height less 200 pixels, so 1200 gives 1000; nothing
        // clamps the result, so 150 gives -50.
        int h = owner.heightProvider.getAvailableHeight() - 200;
        layoutParams.height = h;
        owner.emptyGroupView.setLayoutParams(layoutParams);
    }
}
