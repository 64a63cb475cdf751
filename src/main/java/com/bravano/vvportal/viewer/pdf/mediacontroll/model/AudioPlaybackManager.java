/*
 * Holds a single shared playback state (the current media entry, book info and zero-based track
 * index) and turns play requests into starts of MediaPlayerService. playTrack checks the index
 * against the entry's subtitles list. A valid index marks the controller active and starts the
 * service with the entry, the index and the book info as intent extras. An invalid index
 * deactivates the controller. setParams must run first; without an entry and book info,
 * startPlayerService only resets the controller state. The other methods send the pause, seek and
 * info broadcasts handled by the service's receiver, while the service writes back the file path
 * and the playing flag.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;

public class AudioPlaybackManager {

    /**
     * Media entry whose subtitles list holds one map per track; set by setParams and read by
     * playTrack, playNext and playNextIfLinked.
     */
    public MediaEntity audioParam;
    /**
     * Written by MediaPathLoader with the decrypted cache path, and set back to null by the
     * service on error or destroy.
     */
    public String filePath;
    /**
     * Zero-based index into audioParam.subtitles; setParams and restartPlayback put it back to 0.
     */
    public int trackIndex;
    private boolean playing;
    /**
     * Book info sent to the service; its mediaPageIndex is overwritten with the entry's pageIndex
     * before each start.
     */
    private BookInfo pdfState;

    // 单例
    private static volatile AudioPlaybackManager instance;

    private AudioPlaybackManager() {
    }

    /**
     * Double-checked locking; the volatile field lets the unsynchronized first check see a fully
     * constructed instance.
     */
    public static AudioPlaybackManager getInstance() {

        if (instance == null) {
            synchronized (AudioPlaybackManager.class) {
                if (instance == null) {
                    instance = new AudioPlaybackManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param trackIndex 从0开始计数
     */
    public void playTrack(int trackIndex) {
        this.trackIndex = trackIndex;
        // The index is stored before the check, so an invalid value stays in the field; with 3
        // tracks only 0, 1 and 2 pass, while -1 or 3 deactivate the controller.
        if (audioParam == null || audioParam.subtitles == null || this.trackIndex <= -1 || this.trackIndex >= audioParam.subtitles.size()) {
            MediaControllerFactory.getInstance().deactivate();
        } else {
            // 格式合法，设置状态不等于空闲，需要处理媒体
            MediaControllerFactory.getInstance().setActive(true);
            startPlayerService();
        }
    }

    private void startPlayerService() {
        // Both values travel as extras, so a missing one resets the controller to state 0 instead
        // of starting the service.
        if (audioParam != null && pdfState != null) {
            pdfState.mediaPageIndex = audioParam.pageIndex;
            Intent intent = new Intent(MyApplication.instance, MediaPlayerService.class);
            // These extra keys must match the ones read in MediaPlayerService.onStartCommand.
            intent.putExtra("KEY_AUDIO_PARAM_DATA_ENTITY", audioParam);
            intent.putExtra("KEY_AUDIO_PARAM_URL_INDEX", trackIndex);
            intent.putExtra("KEY_PDF_STATE_DATA", pdfState);
            MyApplication.instance.startService(intent);
        } else {
            resetController();
        }
    }

    /**
     * 完成时，判断是否继续播放完成的linkId
     */
    public void playNextIfLinked(int linkId) {

        // Only advances when the finished link is the current entry; there is no wrap here, so
        // with 2 tracks finishing index 1 gives 2, which playTrack rejects.
        if (audioParam.pageId == linkId) {
            trackIndex++;
            playTrack(trackIndex);
        }
    }

    /**
     * 发送时间修改广播
     */
    public void sendChangeTime(int time, int linkId, int urlIndex) {
        // The service seeks only while playing and only if linkId and urlIndex match its current
        // link and track.
        Intent changeTime = new Intent("com.bravano.vvportal.viewer.media.audio.change.time");
        changeTime.putExtra("KEY_AUDIO_PARAM_LINK_ID", linkId);
        changeTime.putExtra("KEY_AUDIO_PARAM_URL_INDEX", urlIndex);
        changeTime.putExtra("KEY_AUDIO_PARAM_CHANGE_TIME", time);
        BroadcastHelper.sendBroadcast(changeTime);
    }

    /**
     * 设置歌曲和pdf信息
     */
    public void setParams(MediaEntity param, BookInfo pdfState) {
        this.audioParam = param;
        // A new entry always starts from its first track.
        this.trackIndex = 0;
        this.pdfState = pdfState;
    }

    /**
     * 设置播放状态
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * 重新开始播放
     */
    public void restartPlayback() {
        trackIndex = 0;
        playTrack(trackIndex);
    }

    /**
     * 播放下一首
     */
    public void playNext() {
        trackIndex++;
        // Wraps past the end: with 3 tracks, index 2 becomes 3 and then 0; if the entry or its
        // list is null, no wrap happens and playTrack deactivates.
        if (audioParam != null && audioParam.subtitles != null && trackIndex >= audioParam.subtitles.size()) {
            trackIndex = 0;
        }
        playTrack(trackIndex);
    }

    /**
     * 发送暂停广播
     */
    public void sendPause() {
        Intent pause = new Intent("com.bravano.vvportal.viewer.media.audio.pause");
        BroadcastHelper.sendBroadcast(pause);
    }

    /**
     * 是否在播放
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 重置状态
     */
    public void resetController() {
        // State 0 makes MediaPlayerService.startPlayback pause instead of starting the player.
        MediaControllerFactory.getInstance().setMediaState(0);
    }

    /**
     * 发送获取信息广播
     */
    public void sendInfoRequest() {
        // The service answers with an info response broadcast that carries the six strings from
        // getPlaybackInfo.
        Intent request = new Intent("com.bravano.vvportal.viewer.media.audio.info.request");
        BroadcastHelper.sendBroadcast(request);
    }
}
