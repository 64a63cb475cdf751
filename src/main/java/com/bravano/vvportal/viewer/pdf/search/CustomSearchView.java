/*
 * Text field for the search keyword that shows a clear icon at its right edge only while it has
 * focus and holds text. Focus changes and text edits toggle the icon through setClearIconVisible.
 * A tap released over the icon's area calls the SearchTextListener's onClearClicked and then
 * empties the field. Text edits reach the listener only while the field is focused, so setText
 * calls made while it is unfocused are not reported.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zjupress.aHsBsV1.R;

public class CustomSearchView extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Right-hand drawable, taken from the layout or a default resource; it is removed and restored
     * rather than recreated.
     */
    private Drawable clearIcon;
    /**
     * Mirrors the last focus change; onTextChanged reacts only while this is true.
     */
    private boolean focused;
    private SearchTextListener textListener;
    private Context context;

    public CustomSearchView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupView();
    }

    private void setupView() {
        // Index 2 of getCompoundDrawables is the right drawable, in left, top, right, bottom
        // order.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null)
            clearIcon = getResources().getDrawable(R.mipmap.ic_search_delete);
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws with the drawable's own bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Starts hidden; onFocusChange shows it once the field gains focus with text in it.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus)
            setClearIconVisible(getText().length() > 0);
        else
            setClearIconVisible(false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
            if (textListener != null) {
                textListener.onTextChanged();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The tap counts when x lies between the outer edge of the padding and the plain
                // right padding, where the drawable sits: with width 500, total right padding 60
                // and plain padding 10, x must fall in (440, 490).
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight()) && (event.getX() < (getWidth() - getPaddingRight()));

                if (touchable) {
                    consumed = true;
                    if (textListener != null) {
                        textListener.onClearClicked();
                    }
                    // The listener runs before the text is emptied, and the consumed touch skips
                    // EditText's own handling.
                    setText("");
                }
            }
        }
        if (!consumed) {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    protected void setClearIconVisible(boolean visible) {
        // Swaps only the right drawable and keeps the other three as they are.
        Drawable x = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }

    public void setSearchTextListener(SearchTextListener textListener) {
        this.textListener = textListener;
    }

}
