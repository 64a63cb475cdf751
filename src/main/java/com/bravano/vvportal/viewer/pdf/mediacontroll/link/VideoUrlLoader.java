/*
 * Runs on the executor and looks up the video file name again, then rebuilds the owner's paths and
 * URLs. It posts msgWhat to the owner's handler, so the playback step or the full-screen step
 * continues on the handler's thread.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.text.TextUtils;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

class VideoUrlLoader implements Runnable {
    final SmallVideoView owner;
    final int msgWhat;

    VideoUrlLoader(SmallVideoView owner, int msgWhat) {
        this.owner = owner;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        try {
            try {
                owner.videoFileName = BookDownloadDao.getInstance().getMediaUrl(owner.bookInfo.bookId, owner.mediaId);
            } catch (Exception e) {
                // a failed lookup keeps the previous file name
            }
            if (!TextUtils.isEmpty(owner.videoFileName)) {
                owner.prepareImagePaths();
                // Posted only while isPlaying is still true; a pause before the lookup finishes
                // means nothing is posted.
                if (owner.isPlaying) owner.handler.sendMessage(owner.handler.obtainMessage(msgWhat));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
