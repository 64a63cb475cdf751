/*
 * Runs on the application executor and fills in the owning SmallVideoView's video file name,
 * preview image path and URLs. It then decodes the preview image at the size of the media area and
 * posts it to the owner's handler with what 4, which the owner handles as msgSetImage.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.File;

class FirstImageLoader implements Runnable {
    final SmallVideoView owner;

    FirstImageLoader(SmallVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (TextUtils.isEmpty(owner.videoFileName)) {
                // The name is looked up only when nothing has filled it yet; an empty result skips
                // all work below.
                owner.videoFileName = BookDownloadDao.getInstance().getMediaUrl(owner.bookInfo.bookId, owner.mediaId);
            }
            
            if (!TextUtils.isEmpty(owner.videoFileName)) {
                owner.prepareImagePaths();

                //缩放后的页面尺寸
                float pageWidth = owner.bookInfo.pageWidth;
                float pageHeight = owner.bookInfo.pageHeight;

                // In a two-page landscape spread each page gets half the width: pageWidth 1000
                // becomes 500, and with right 0.4 the decode width is 200.
                if (owner.isLandscape && !owner.singlePageMode) pageWidth = owner.bookInfo.pageWidth / 2.0F;

                // Recorded so that refreshFirstImage loads again only when the file was missing.
                owner.imageExists = new File(owner.localImagePath).exists();

                Bitmap bmp = ImageCacheUtil.decodeSampledBitmap(owner.localImagePath, (int)(pageWidth * owner.mediaInfo.right),
                        (int)(pageHeight * owner.mediaInfo.bottom));

                owner.handler.sendMessage(owner.handler.obtainMessage(4, bmp));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
