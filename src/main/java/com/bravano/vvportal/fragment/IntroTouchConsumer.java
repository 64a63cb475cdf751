package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch so it does not fall through to views underneath.
class IntroTouchConsumer implements View.OnTouchListener {

    final BookDetailIntroFragment fragment;

    IntroTouchConsumer(BookDetailIntroFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent){
        return true;
    }
}
