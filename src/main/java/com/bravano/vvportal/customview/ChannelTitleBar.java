package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zjupress.aHsBsV1.R;

/**
 * Title line of a channel row: the channel title, its second title and a "more" button.
 */
public class ChannelTitleBar extends LinearLayout implements View.OnClickListener {
    private final TextView titleText;
    private final TextView subTitleText;
    private final TextView moreButton;
    private ChannelTitleMoreListener moreListener;

    public ChannelTitleBar(Context context) {
        this(context, null);
    }

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.channel_title_padding);
        setPadding(padding, padding, padding, padding);

        titleText = new TextView(context);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setTextColor(getResources().getColor(R.color.channel_title_text));
        titleText.setSingleLine(true);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subTitleText = new TextView(context);
        subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subTitleText.setTextColor(getResources().getColor(R.color.channel_subtitle_text));
        subTitleText.setSingleLine(true);
        subTitleText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams sp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        sp.leftMargin = padding;
        addView(subTitleText, sp);

        moreButton = new TextView(context);
        moreButton.setText(R.string.channel_more);
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        moreButton.setTextColor(getResources().getColor(R.color.channel_more_text));
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(GONE);
        addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows title and subTitle (a null or empty one is hidden) and, with showMore, the "more"
     * button.
     */
    public void setTitles(String title, String subTitle, boolean showMore) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        subTitleText.setText(subTitle);
        subTitleText.setVisibility(TextUtils.isEmpty(subTitle) ? INVISIBLE : VISIBLE);
        moreButton.setVisibility(showMore ? VISIBLE : GONE);
    }

    public void showMoreButton() {
        moreButton.setVisibility(VISIBLE);
    }

    public void hideMoreButton() {
        moreButton.setVisibility(GONE);
    }

    public void setChannelTitleMoreClickListener(ChannelTitleMoreListener listener) {
        this.moreListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (moreListener != null) moreListener.onMoreClick();
    }
}
