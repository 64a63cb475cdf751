package com.bravano.vvportal.viewer.pdf.turning;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page turn of the reader's pager: the page being left slides away over the next one, which
 * stays in place under it. The listener follows the turning page (to move its shadow) and is told
 * when no page is moving any more.
 */
public class PagerOptions implements ViewPager.PageTransformer {

    private PagerListener listener;

    public void setListener(PagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position <= -1f || position >= 1f) {
            page.setTranslationX(0f);
            return;
        }
        if (position <= 0f) {
            // the page on the left moves with the finger and lies on top
            page.setTranslationX(0f);
            page.setTranslationZ(1f);
            if (position < 0f && listener != null) listener.onPageTransform(page, width * (1f + position));
        } else {
            // the page on the right stays where it is, under the turning one
            page.setTranslationX(-width * position);
            page.setTranslationZ(0f);
        }
        if ((position == 0f) && listener != null) listener.onPageTransformEnd();
    }
}
