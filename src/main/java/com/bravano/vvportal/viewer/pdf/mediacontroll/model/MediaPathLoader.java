/*
 * Runs on the application executor to produce a playable file for the service's current track. It
 * decrypts the track file into a cache path, using the book id, file name and password. On success
 * it records a play statistic, stores the path in the manager and broadcasts decode success. A
 * null path, a missing file, missing book info or any exception ends in handleError.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.File;

class MediaPathLoader implements Runnable {

    final MediaPlayerService service;

    MediaPathLoader(MediaPlayerService serviceRef) {
        service = serviceRef;
    }

    @Override
    public void run() {
        try {
            // 已下载的情况下
            if (service.pdfState != null) {
                // 解密缓存
                service.filePath = ImageCacheUtil.decryptToCachePath(service.pdfState.bookId, service.fileName, service.password);

                if (service.filePath == null) {
                    service.handleError();
                } else {
                    // A non-null path is not enough; the decrypted file must exist on disk.
                    if (new File(service.filePath).exists()) {
                        // 记录统计数据
                        StatisticHelper.recordMediaPlay(service.pdfState.bookId, service.pdfState.book.companyId, service.audioParam.pageIndex, service.pdfState.bookType, service.mediaId);

                        // 保存播放路径
                        service.playbackManager.filePath = service.filePath;

                        // 成功
                        service.notifyDecodeSuccess();

                    } else {
                        service.handleError();
                    }
                }
            } else {
                service.handleError();
            }
        } catch (Exception e) {
            // Exceptions are logged and end in handleError.
            ErrorLogger.log(e);
            service.handleError();
        }
    }
}
