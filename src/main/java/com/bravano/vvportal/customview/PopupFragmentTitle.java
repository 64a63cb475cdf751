package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zjupress.aHsBsV1.R;

/**
 * Title of a page opened over the personal centre or the account screens: the return button
 * (R.id.btn_popup_frag_return, whose clicks the page handles) and the title, given in the layout
 * as android:text or set with setTitle.
 */
public class PopupFragmentTitle extends FrameLayout {
    private final TextView titleText;

    public PopupFragmentTitle(Context context) {
        this(context, null);
    }

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.title_bar_bg);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.title_bar_height));

        TextView returnButton = new TextView(context);
        returnButton.setId(R.id.btn_popup_frag_return);
        returnButton.setText(R.string.title_bar_back);
        returnButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        returnButton.setTextColor(getResources().getColorStateList(R.color.title_bar_button));
        returnButton.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_button_padding);
        returnButton.setPadding(padding, 0, padding, 0);
        returnButton.setClickable(true);
        addView(returnButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleText = new TextView(context);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(getResources().getColor(R.color.title_bar_text));
        titleText.setSingleLine(true);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleText.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }
}
