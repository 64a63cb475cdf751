/*
 * A ViewPager that refuses touches while it is locked.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravano.vvportal.viewer.pdf.model.BookInfo;

/**
 * The reader's pager: turns pages by swipe unless disabled (while a page is zoomed) or while the
 * reader jumps to a page.
 */
public class ViewerBookPager extends ViewPager {

    private BookInfo bookState;

    public ViewerBookPager(Context context) {
        super(context);
    }

    public ViewerBookPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookState(BookInfo bookState) {
        this.bookState = bookState;
    }

    /**
     * The pager is locked while it is disabled, while a page is zoomed, or during a page jump.
     */
    private boolean locked() {
        return !isEnabled() || (bookState != null && (bookState.isZoomMode || bookState.isPageJumping));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the events to the page's children and the gesture overlay.
        if (locked()) return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked()) return false;
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
