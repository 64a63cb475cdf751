/*
 * Builds the blurred header cover off the main thread from the shelf's first book. The book's
 * cover path, from ImageLoader.getCoverUrl, is hashed with MD5 to look up the bitmap in the app's
 * memory cache; a hit is blurred and stored in fragment.coverBitmap. On the main thread the result
 * goes to the adapter header without forcing an update, and a null book or a cache miss sets the
 * header to null.
 */
package com.bravano.vvportal.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;

class CoverLoadTask extends AsyncTask<BookItem, Void, Bitmap> {
    final BookshelfFragment fragment;

    CoverLoadTask(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Bitmap doInBackground(BookItem... params) {
        BookItem bookItem = params[0];
        if (bookItem != null) {
            String thumbUrl = bookItem.cover;
            int bookType = bookItem.type;
            String companyIdentifier = bookItem.companyIdentifier;
            String identifier = bookItem.identifier;
            String coverFilePath = ImageLoader.getCoverUrl(bookType, companyIdentifier, identifier, thumbUrl, false);
            // The cache key is the MD5 hex of the cover path, so only covers already in memory can
            // be used.
            String coverKey = Md5Util.md5Hex(coverFilePath);
            Bitmap bModel = MyApplication.instance.memoryCache.getBitmap(coverKey);
            if (bModel != null) {
                fragment.coverBitmap = ImageLoader.blurBitmap(bModel, 30, 4);
                return fragment.coverBitmap;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        fragment.adapter.updateHeaderBitmap(bitmap, false);
    }
}
