/*
 * Loads the bitmap for one page, or for two facing pages in landscape spread mode, off the main
 * thread and puts them into an AudioBaseFragment's image views. doInBackground picks the layout
 * and page numbers, and loadPageBitmap decodes each page from the cache or falls back to a shared
 * blank image. onPostExecute shows the results and clears the fragment's loadTask reference.
 * Fields record which pages fell back to the blank image, so both fragment.loading and the display
 * style can reflect it.
 */
package com.bravano.vvportal.viewer.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.zjupress.aHsBsV1.R;

class PageBitmapTask extends AsyncTask<Integer, Void, Bitmap[]> {
    final AudioBaseFragment fragment;

    /**
     * Set in doInBackground and read in onPostExecute; -1 until a page is chosen.
     */
    private int currentPage = -1;
    private int nextPage = -1;
    /**
     * True when that page had no cached image and the blank image was used instead.
     */
    private boolean currentIsDefault = false;
    private boolean nextIsDefault = false;

    PageBitmapTask(AudioBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Bitmap[] doInBackground(Integer... position) {
        Bitmap[] pagePair = null;

        int pageIndex = position[0];
        pagePair = isCancelled() ? null : loadPagePair(pageIndex);

        return pagePair;
    }

    private Bitmap[] loadPagePair(int position) {
        Bitmap[] pagePair = new Bitmap[2];
        Bitmap page = null;
        Bitmap page2 = null;

        // Spread mode shows position and position+1 side by side, each decoded at half the book
        // page width.
        if (DisplayUtil.isLandscape() && !fragment.bookInfo.singlePageMode) {
            currentPage = position;
            nextPage = currentPage + 1;
            currentIsDefault = false;
            nextIsDefault = false;

            int pageWidth = (int)(fragment.bookInfo.pageWidth) / 2;
            // Valid pages are 1..pageCount; for example position 0 gives no left page but loads
            // page 1, and position pageCount leaves the right page null.
            if (currentPage > 0 && currentPage < fragment.bookInfo.pageCount + 1) {
                page = loadPageBitmap(currentPage, pageWidth, (int)fragment.bookInfo.pageHeight);
            }

            if (nextPage > 0 && nextPage < fragment.bookInfo.pageCount + 1) {
                page2 = loadPageBitmap(nextPage, pageWidth, (int)fragment.bookInfo.pageHeight);
            }

            // loading stays true while either side shows the blank fallback.
            if (currentIsDefault || nextIsDefault) {
                fragment.loading = true;
            } else {
                fragment.loading = false;
            }
        } else {
            currentPage = position;
            currentIsDefault = false;

            if (currentPage > 0 && currentPage < fragment.bookInfo.pageCount + 1) {
                page = loadPageBitmap(currentPage, (int)fragment.bookInfo.pageWidth, (int)fragment.bookInfo.pageHeight);
            }
            if (currentIsDefault) {
                fragment.loading = true;
            } else {
                fragment.loading = false;
            }
        }

        pagePair[0] = page;
        pagePair[1] = page2;

        return pagePair;
    }

    private Bitmap loadPageBitmap(int pageNo, int width, int height) {
        Bitmap bitmap = null;
        if (!isCancelled()) {
            String pageFileName = String.format(fragment.bookInfo.bookPathTemplate, pageNo);
            // Decodes the cached page file with the given key at the requested width and height;
            // null means no usable cached image.
            bitmap = ImageCacheUtil.decodeCachedBitmap(pageFileName, "IMAGE_ENCRYPT_KEY_PLACEHOLDER", width, height);
            if (bitmap == null) {
                // Marks which side fell back, so onPostExecute can style it and loadPagePair can
                // set loading.
                if (pageNo == currentPage) {
                    currentIsDefault = true;
                } else if (pageNo == nextPage) {
                    nextIsDefault = true;
                }

                // The blank image is created once and kept in the application memory cache under a
                // fixed key for reuse.
                bitmap = MyApplication.instance.memoryCache.get("default_page_image_key");
                if (bitmap == null) {
                    bitmap = ImageCacheUtil.loadBlankPageBitmap();
                    if (null != bitmap) {
                        MyApplication.instance.memoryCache.put("default_page_image_key", bitmap);
                    }
                }
            }
        }

        return bitmap;
    }

    @Override
    protected void onCancelled(Bitmap[] bitmaps) {
        super.onCancelled(bitmaps);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        super.onPostExecute(bitmaps);
        fragment.loadTask = null;

        // Results of a cancelled task are dropped; in spread mode index 0 goes to coverView and
        // index 1 to thumbView.
        if (!isCancelled() && bitmaps != null) {
            if (DisplayUtil.isLandscape() && !fragment.bookInfo.singlePageMode) {
                Bitmap fomerBitmap = null;
                Bitmap latterBitmap = null;
                if (bitmaps.length == 2) {
                    fomerBitmap = bitmaps[0];
                    latterBitmap = bitmaps[1];

                    showBitmap(fragment.coverView, fomerBitmap, currentIsDefault);
                    showBitmap(fragment.thumbView, latterBitmap, nextIsDefault);
                }
            } else {
                Bitmap bitmap = bitmaps[0];
                showBitmap(fragment.coverView, bitmap, currentIsDefault);
            }
        }
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap, boolean isDefault) {
        if (imageView != null) {
            if (bitmap != null) {
                // A blank fallback is centred on white instead of stretched; a real page is
                // stretched to fill the view.
                if (isDefault) {
                    imageView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                imageView.setImageBitmap(bitmap);
            } else {
                // No bitmap at all, as for a page outside the book, frees the view's current image
                // and paints the blank-page colour.
                BitmapRecycler.recycle(imageView);
                imageView.setBackgroundColor(fragment.getResources().getColor(R.color.viewer_blank_page_color));
            }
        }
    }
}
