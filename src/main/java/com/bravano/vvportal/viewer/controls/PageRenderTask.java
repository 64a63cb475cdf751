/*
 * Renders one rectangular tile of a PDF-backed page off the main thread and hands it to the
 * fragment's PageRenderCallback. The input is a nine-int array. renderTile maps the tile onto the
 * single page or, in landscape spread mode, onto the left page, the right page or both, skipping
 * pages isPageBlank rejects. renderSlice draws each part through PdfPageLoader. onPostExecute
 * clears the fragment's indexTask reference and reports the tile unless the task was cancelled or
 * produced nothing.
 */
package com.bravano.vvportal.viewer.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.pdf.PdfPageLoader;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.File;

class PageRenderTask extends AsyncTask<int[], Void, Bitmap> {
    final AudioBaseFragment fragment;

    /**
     * Decoded from the input array by renderTile; left, sliceX and sliceWidth may be adjusted
     * there before onPostExecute reports them.
     */
    private int pageNo;
    private int viewWidth;
    private int viewHeight;
    private int left;
    private int top;
    private int sliceX;
    private int sliceY;
    private int sliceWidth;
    private int sliceHeight;

    PageRenderTask(AudioBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Bitmap doInBackground(int[]... renderData) {
        Bitmap bitmap = null;

        int[] data = renderData[0];
        if (isCancelled()) {
            bitmap = null;
        } else {
            bitmap = renderTile(data);
        }

        return bitmap;
    }

    private Bitmap renderTile(int[] data) {
        Bitmap bitmap = null;

        // Input order is pageNo, viewWidth, viewHeight, left, top, sliceX, sliceY, sliceWidth,
        // sliceHeight; any other length yields no tile.
        if (data == null || data.length != 9) {
            return bitmap;
        }

        pageNo = data[0];
        viewWidth = data[1];
        viewHeight = data[2];
        left = data[3];
        top = data[4];
        sliceX = data[5];
        sliceY = data[6];
        sliceWidth = data[7];
        sliceHeight = data[8];

        if (DisplayUtil.isLandscape() && !fragment.bookInfo.singlePageMode) {
            // Two-page spread: the tile lies on the left page, the right page, or across both
            int startPage = pageNo;
            int nextPage = startPage + 1;
            // Each page gets half the view width, while slice coordinates are measured across the
            // whole spread.
            int pageWidth = viewWidth / 2;
            boolean startBlankPage = isPageBlank(startPage);
            boolean nextBlankPage = isPageBlank(nextPage);

            // Entirely on the left page; for example pageWidth 500, sliceX 100 and sliceWidth 300
            // end at 400.
            if (sliceX + sliceWidth <= pageWidth) {
                if (!startBlankPage) {
                    bitmap = renderSlice(fragment.bookInfo.bookId, fragment.bookInfo.bookKey, fragment.bookInfo.fileName, startPage, pageWidth, viewHeight, sliceX, sliceY, sliceWidth, sliceHeight);
                }
            } else if (sliceX < pageWidth && sliceX + sliceWidth > pageWidth) {
                // The tile straddles the middle; with pageWidth 500, sliceX 400 and sliceWidth
                // 300, 100 px fall on the left page and 200 px on the right. Both pages blank
                // leaves the tile null.
                if (startBlankPage && !nextBlankPage) {
                    // Only the right part is kept: the example gives sliceWidth 200, left moved
                    // 100 to the right and sliceX 0 on the next page.
                    sliceWidth = sliceWidth - (pageWidth - sliceX);
                    left = left + (pageWidth - sliceX);
                    sliceX = 0;
                    bitmap = renderSlice(fragment.bookInfo.bookId, fragment.bookInfo.bookKey, fragment.bookInfo.fileName, nextPage, pageWidth, viewHeight, sliceX, sliceY, sliceWidth, sliceHeight);
                } else if (!startBlankPage && nextBlankPage) {
                    // Only the left part is kept: the example gives sliceWidth 100 from the start
                    // page.
                    sliceWidth = pageWidth - sliceX;
                    bitmap = renderSlice(fragment.bookInfo.bookId, fragment.bookInfo.bookKey, fragment.bookInfo.fileName, startPage, pageWidth, viewHeight, sliceX, sliceY, sliceWidth, sliceHeight);
                } else if (!startBlankPage && !nextBlankPage) {
                    Bitmap fomerBitmap = renderSlice(fragment.bookInfo.bookId, fragment.bookInfo.bookKey, fragment.bookInfo.fileName, startPage, pageWidth, viewHeight, sliceX, sliceY, pageWidth - sliceX, sliceHeight);
                    Bitmap latterBitmap = renderSlice(fragment.bookInfo.bookId, fragment.bookInfo.bookKey, fragment.bookInfo.fileName, nextPage, pageWidth, viewHeight, 0, sliceY, sliceWidth - (pageWidth - sliceX), sliceHeight);
                    if (fomerBitmap != null && latterBitmap != null) {
                        // Both parts are drawn into one sliceWidth-wide bitmap, the left part at x
                        // 0 and the right part at x pageWidth - sliceX (100 in the example), and
                        // each part is recycled once copied. If either part fails, no tile is
                        // returned.
                        bitmap = Bitmap.createBitmap(sliceWidth, sliceHeight, Bitmap.Config.ARGB_4444);

                        Canvas canvas = new Canvas(bitmap);
                        Rect fomerSurfaces = new Rect(0, 0 , fomerBitmap.getWidth(), fomerBitmap.getHeight());
                        canvas.drawBitmap(fomerBitmap, fomerSurfaces, fomerSurfaces, null);
                        BitmapRecycler.recycle(fomerBitmap);

                        Rect latterSurfaces = new Rect(0, 0 , latterBitmap.getWidth(), latterBitmap.getHeight());
                        Rect latterSurfaces2 = new Rect(pageWidth - sliceX, 0 , pageWidth - sliceX + latterBitmap.getWidth(), latterBitmap.getHeight());
                        canvas.drawBitmap(latterBitmap, latterSurfaces, latterSurfaces2, null);
                        BitmapRecycler.recycle(latterBitmap);
                    }
                }
            } else if (sliceX >= pageWidth && !nextBlankPage) {
                // Entirely on the right page: sliceX becomes relative to that page, so 700 becomes
                // 200 with pageWidth 500.
                sliceX -= pageWidth;

                bitmap = renderSlice(fragment.bookInfo.bookId, fragment.bookInfo.bookKey, fragment.bookInfo.fileName, nextPage, pageWidth, viewHeight, sliceX, sliceY, sliceWidth, sliceHeight);
            }
        } else {
            if (!isPageBlank(pageNo)) {
                bitmap = renderSlice(fragment.bookInfo.bookId, fragment.bookInfo.bookKey, fragment.bookInfo.fileName, pageNo, viewWidth, viewHeight, sliceX, sliceY, sliceWidth, sliceHeight);
            }
        }

        return bitmap;
    }

    private boolean isPageBlank(int page) {
        // A page is blank when it is outside 1..pageCount, when it is the last page and the book
        // marks its last page blank, or when its merged page file does not exist.
        boolean blank = false;

        if (page < 1 || page > fragment.bookInfo.pageCount) {
            blank = true;
        }

        if (fragment.bookInfo.lastPageBlank && page == fragment.bookInfo.pageCount) {
            blank = true;
        }

        File imageFile = null;
        try {
            imageFile = FileCacheHelper.getMergeFile(fragment.bookInfo.bookId, page, fragment.bookInfo.fileName);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if (!imageFile.exists()) {
            blank = true;
        }

        return blank;
    }

    private Bitmap renderSlice(int bookId, String bookKey, String pageFileNameFormat, int pageNo, int viewWidth, int viewHeight, int sliceX, int sliceY, int sliceWidth, int sliceHeight) {
        if (isCancelled()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Renders a region of the page from its merged file at viewWidth by viewHeight, using
            // the directory derived from the hashed book file; an AppException leaves the result
            // null.
            String filePath = FileCacheHelper.getMergeFile(bookId, pageNo, pageFileNameFormat).getAbsolutePath();

            File pdfFile = FileCacheHelper.getHashedBookFile(bookId, bookKey);
            PdfPageLoader pdfLoader = new PdfPageLoader();
            bitmap = pdfLoader.renderThumbnail(filePath, ImageCacheUtil.getLeafDirPath(pdfFile), viewWidth, viewHeight, sliceX, sliceY, sliceWidth, sliceHeight);
        } catch (AppException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The callback gets the full viewWidth even in spread mode, together with the possibly
        // shifted left.
        fragment.indexTask = null;

        if (!isCancelled() && null != bitmap && fragment.callback != null) {
            fragment.callback.onPageRendered(left, top, viewWidth, viewHeight, bitmap);
        }
    }
}
