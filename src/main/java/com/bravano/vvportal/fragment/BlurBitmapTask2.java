/*
 * Builds a blurred copy of a book cover off the main thread and shows it in the owning detail
 * fragment's blurCover view. doInBackground finds the cover in the shared memory cache by the MD5
 * of its URL, blurs it and caches the result under a separate key. onPostExecute then sets the
 * image on the main thread.
 */
package com.bravano.vvportal.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;

class BlurBitmapTask2 extends AsyncTask<BookItem, Void, Bitmap> {

    private final BookDetailFragment owner;

    BlurBitmapTask2(BookDetailFragment owner) {
        this.owner = owner;
    }

    /**
     * Only the first item is used. If the cover is not already in the memory cache, nothing is
     * downloaded and null is returned, so the view is left unchanged. The blurred bitmap is cached
     * under the MD5 of the cover URL plus a suffix, which keeps it apart from the sharp cover.
     */
    private Bitmap loadBlurBitmap(BookItem... items) {
        Bitmap bitmap = null;
        BookItem bookItem = items[0];
        if (bookItem != null) {
            String str = ImageLoader.getCoverUrl(bookItem.type, bookItem.companyIdentifier, bookItem.identifier, bookItem.cover, false);
            Bitmap bitmap2 = MyApplication.instance.memoryCache.get(Md5Util.md5Hex(str));
            if (bitmap2 != null) {
                bitmap = ImageLoader.blurBitmap(bitmap2, 30, 4);
                if (bitmap != null) {
                    MyApplication.instance.memoryCache.put(Md5Util.md5Hex(str + ".detailBlur"), bitmap);
                }
            }
        }
        return bitmap;
    }

    private void showBlurBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) {
            this.owner.blurCover.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(BookItem... bookItems) {
        return loadBlurBitmap(bookItems);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBlurBitmap(bitmap);
    }
}
