/*
 * Renders one page (portrait) or two pages (landscape) of the EPUB off the UI thread for a
 * ViewerEpubPageFragment and then shows them. The background step asks the EpubPagerHolder
 * singleton for each page bitmap and, in the same call, refills the fragment's link and image hit
 * lists that onTouchUp reads later. The UI step sets the bitmaps on the fragment's ImageViews,
 * hides the matching progress bars and clears fragment.loadTask. The fragment must have bound its
 * views, created its lists and set leftPage, rightPage and pageCount before the task runs.
 */
package com.bravano.vvportal.viewer.epub.turning;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.stsepub.ImageValue;

class PageLoadTask extends AsyncTask<Void, Integer, Bitmap[]> {

    final ViewerEpubPageFragment fragment;

    PageLoadTask(ViewerEpubPageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * FIT_XY stretches the bitmap to the size layoutPages gave the view. A null bitmap means the
     * page was out of range, so the view's old bitmap is released instead.
     */
    private void setPageImage(ImageView page, Bitmap bitmap) {
        if(page != null) {
            if(bitmap != null) {
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageBitmap(bitmap);
            }
            else {
                BitmapRecycler.recycle(page);
            }
        }
    }

    /**
     * Runs on the background thread. The four lists are cleared first so that hit areas from a
     * previously shown spread cannot match taps on the new one. Pages count as valid only in the
     * range 1..pageCount; for example, a landscape spread with leftPage 9 and pageCount 9 renders
     * only the left page, and the right slot stays null.
     */
    private Bitmap[] loadPageBitmaps() {
        final Bitmap bitmaps[] = new Bitmap[]{null, null};
        fragment.leftLinks.clear();
        fragment.rightLinks.clear();

        fragment.leftImages.clear();
        fragment.rightImages.clear();

        // Each ImageValue collects the image rectangles found while its page renders. In portrait
        // epubImageInfo2 is never passed to the renderer, so rightImages stays empty.
        ImageValue epubImageInfo1 = new ImageValue();
        ImageValue epubImageInfo2 = new ImageValue();
        final EpubPagerHolder thePagerHolder = EpubPagerHolder.getInstance();
        if (fragment.bookState.isLand) {
            if (fragment.leftPage > 0 && fragment.leftPage <= fragment.pageCount) {
                bitmaps[0] = thePagerHolder.renderPageWithLinks(fragment.leftPage, fragment.leftLinks, epubImageInfo1);
            }

            if (fragment.rightPage > 0 && fragment.rightPage <= fragment.pageCount) {
                bitmaps[1] = thePagerHolder.renderPageWithLinks(fragment.rightPage, fragment.rightLinks, epubImageInfo2);
            }
        } else {
            if (fragment.leftPage > 0 && fragment.leftPage <= fragment.pageCount) {
                bitmaps[0] = thePagerHolder.renderPageWithLinks(fragment.leftPage, fragment.leftLinks, epubImageInfo1);
            }
        }
        if (!epubImageInfo1.imglist.isEmpty()) {
            fragment.leftImages.addAll(epubImageInfo1.imglist);
        }

        if (!epubImageInfo2.imglist.isEmpty()) {
            fragment.rightImages.addAll(epubImageInfo2.imglist);
        }
        return bitmaps;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Bitmap[] bitmaps) {
        super.onCancelled(bitmaps);
    }

    @Override
    protected Bitmap[] doInBackground(Void... params) {
        // Returning null here makes onPostExecute leave the views untouched.
        if (isCancelled())
            return null;
        return loadPageBitmaps();
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        super.onPostExecute(bitmaps);
        // Cleared first, so the fragment sees no running task even when the result is then
        // discarded.
        fragment.loadTask = null;
        if (isCancelled()) {
            return;
        }
        if (bitmaps == null) {
            return;
        }
        // The mode is read again here and can differ from the mode used while rendering; in
        // portrait only the left slot is shown and rightImage is left as it was.
        if (fragment.bookState.isLand) {
            if (bitmaps.length == 2) {
                setPageImage(fragment.leftImage, bitmaps[0]);
                setPageImage(fragment.rightImage, bitmaps[1]);
                fragment.hideProgressBar(fragment.leftProgressBar);
                fragment.hideProgressBar(fragment.rightProgressBar);
            }
        } else {
            setPageImage(fragment.leftImage, bitmaps[0]);
            fragment.hideProgressBar(fragment.leftProgressBar);
        }
    }
}
