package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

/**
 * The title bar of the store's pages: a left button, the title, the message button with its red
 * dot and the search button. On a tab's root bar (init) the left button is the scan entry and the
 * message button shows when the app's settings turn them on; on a pushed page (setTitle) the left
 * button goes back.
 */
public class SuperTitleBar extends LinearLayout implements View.OnClickListener {
    private final TextView leftButton;
    private final TextView titleText;
    private final View messageButton;
    private final View redDot;
    private final TextView searchButton;
    private TitleBarListener listener;

    public SuperTitleBar(Context context) {
        this(context, null);
    }

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.title_bar_bg);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.title_bar_height));

        leftButton = newButton(context, R.string.title_bar_back);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleText = new TextView(context);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(getResources().getColor(R.color.title_bar_text));
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // The message button carries its red dot in its top right corner.
        FrameLayout messageFrame = new FrameLayout(context);
        TextView messageText = newButton(context, R.string.title_bar_message);
        messageFrame.addView(messageText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        redDot = new View(context);
        redDot.setBackgroundResource(R.drawable.bg_red_dot);
        int dot = getResources().getDimensionPixelSize(R.dimen.title_bar_red_dot);
        FrameLayout.LayoutParams dp = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END);
        dp.topMargin = dot;
        dp.rightMargin = dot / 2;
        redDot.setVisibility(GONE);
        messageFrame.addView(redDot, dp);
        messageButton = messageFrame;
        messageText.setClickable(false);
        messageFrame.setOnClickListener(this);
        addView(messageFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        searchButton = newButton(context, R.string.title_bar_search);
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        messageButton.setVisibility(GONE);
    }

    private TextView newButton(Context context, int textId) {
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(getResources().getColorStateList(R.color.title_bar_button));
        button.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_button_padding);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Makes this the root bar of a tab: the app's name as title, the scan entry and the message
     * button shown as the app's settings say (optionalEntryMode, redDotMode).
     */
    public void init() {
        MyApplication.AppInfo appInfo = MyApplication.instance.appInfo;
        titleText.setText(R.string.app_name);
        leftButton.setText(R.string.title_bar_scan);
        leftButton.setVisibility(appInfo.optionalEntryMode == 1 ? VISIBLE : INVISIBLE);
        messageButton.setVisibility(appInfo.redDotMode == 1 ? VISIBLE : GONE);
    }

    /** Makes this the bar of a pushed page: the back button and the page's title. */
    public void setTitle(String title) {
        titleText.setText(title);
        leftButton.setText(R.string.title_bar_back);
        leftButton.setVisibility(VISIBLE);
        messageButton.setVisibility(GONE);
    }

    /** VISIBLE or GONE: the red dot of unread messages on the message button. */
    public void setRedDotVisible(int visibility) {
        redDot.setVisibility(visibility);
    }

    public void setTitleClickListener(TitleBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        if (v == leftButton) {
            listener.onLeftClick();
        } else if (v == messageButton) {
            listener.onMiddleClick();
        } else if (v == searchButton) {
            listener.onRightClick();
        }
    }
}
