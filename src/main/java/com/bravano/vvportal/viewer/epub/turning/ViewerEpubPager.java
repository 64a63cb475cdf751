/*
 * A ViewPager that consumes every touch without paging while the attached state has touchLocked
 * set. It logs any IllegalArgumentException from the base class's intercept and touch handling and
 * reports the event as unhandled instead of letting it propagate.
 */
package com.bravano.vvportal.viewer.epub.turning;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;

public class ViewerEpubPager extends ViewPager {
    private ViewerEpubState bookState;
	public ViewerEpubPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bookState != null){
            // Because || short-circuits, a locked state reports the event as handled without
            // calling super, so neither the pager nor its pages see it.
            return bookState.touchLocked || super.dispatchTouchEvent(ev);
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Until this is called, touches are never locked.
     */
    public void setBookState(ViewerEpubState bookState) {
        this.bookState = bookState;
    }
}
