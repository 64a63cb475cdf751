package com.bravano.vvportal.pager2;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer  implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(0.95f, 1- Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }
            // Scale the page down (between 0.95 and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Fade the page relative to its size.
            page.setAlpha(0.7f + (scaleFactor - 0.95f) / (1 - 0.95f) * 0.3f);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}
