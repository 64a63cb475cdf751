/*
 * Default refresh header: an arrow, a progress view and a title inflated from a layout, switched
 * by the four RefreshHeader hooks. The arrow flips with two fill-after rotations, and the flipped
 * flag records whether it currently rests in the flipped pose, so the pull hint plays the reverse
 * flip only when needed. Refreshing swaps the arrow for the progress view; done swaps them back.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

public class RefreshHeaderLayout extends RelativeLayout implements RefreshHeader {
    private TextView titleText;
    private ImageView arrowImage;
    private View progressBar;

    private Animation flipAnimation;
    private Animation reverseFlipAnimation;
    private boolean flipped;

    /**
     * Used by XML inflation; it inflates no children, so the hooks depend on the setup done by the
     * (Context, boolean) constructor.
     */
    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshHeaderLayout(Context con, boolean isBottom) {
        this(con, null);

        flipAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ptr_down_to_up);
        reverseFlipAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ptr_up_to_down);

        // Fill-after keeps the arrow in its end pose once an animation finishes, instead of
        // snapping back.
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation.setFillAfter(true);

        LayoutInflater.from(con).inflate(R.layout.layout_pull_refresh_layout_head_layout, this);

        progressBar = findViewById(R.id.pb_ptr);
        arrowImage = (ImageView) findViewById(R.id.iv_ptr_arrow);
        titleText = (TextView) findViewById(R.id.tv_ptr_title);

        RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        RelativeLayout.LayoutParams app = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
        RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();

        // isBottom pins all three views to the parent's bottom edge; in both branches the title is
        // centered horizontally.
        if (isBottom) {
            tp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            app.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            tp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        progressBar.setLayoutParams(pl);
        arrowImage.setLayoutParams(app);
        titleText.setLayoutParams(tp);
    }

    public void setTitleWhite() {
        titleText.setTextColor(Color.WHITE);
    }

    @Override
    public void showPullHint() {
        // The reverse flip plays only after a release hint, so repeated pull hints do not re-run
        // it.
        if (flipped) {
            arrowImage.startAnimation(reverseFlipAnimation);
            flipped = false;
        }
        Resources res = getResources();
        TextViewHelper.setTextOrEmpty(titleText, res.getString(R.string.sts_14034));
    }

    @Override
    public void showReleaseHint() {
        // The layout's setState calls this only on a change into state 1, so each entry plays the
        // flip once.
        arrowImage.startAnimation(flipAnimation);
        flipped = true;
        TextViewHelper.setTextOrEmpty(titleText, getResources().getString(R.string.sts_14032));
    }

    @Override
    public void showRefreshing() {
        flipped = false;
        progressBar.setVisibility(VISIBLE);
        // Clears the retained flip so the arrow reappears unrotated when showRefreshDone makes it
        // visible again.
        arrowImage.clearAnimation();
        arrowImage.setVisibility(GONE);
        TextViewHelper.setTextOrEmpty(titleText, getResources().getString(R.string.sts_14035));
    }

    @Override
    public void showRefreshDone() {
        flipped = false;
        arrowImage.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        TextViewHelper.setTextOrEmpty(titleText, getResources().getString(R.string.sts_10007));
    }
}
