/*
 * Background decoder for ImageFragment. It decrypts the fragment's image into a cache file,
 * chooses between the GIF and still-image paths by the file's MIME type, stores the decoded result
 * on the fragment and then signals the fragment's handler.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

class ImageLoadThread extends Thread {
    final ImageFragment fragment;

    ImageLoadThread(ImageFragment imageFragment) {
        fragment = imageFragment;
    }

    @Override
    public void run() {
        try {
            String filePath = ImageCacheUtil.decryptToCachePath(fragment.activity.bookState.bookId, fragment.imagePath, "DECRYPTION_KEY_PLACEHOLDER");

            // A null path means no message is sent, so the fragment's container stays empty.
            if (filePath != null) {
                String mimeType = ImageCacheUtil.getImageMimeType(filePath);
                if ("image/gif".equals(mimeType)) {
                    fragment.isGif = true;
                    fragment.movie = Movie.decodeFile(filePath);
                } else {
                    fragment.isGif = false;
                    fragment.bitmap = BitmapFactory.decodeFile(filePath);
                }

                // Sent only after isGif and the decoded object are stored, so handleMessage sees a
                // complete result.
                fragment.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
