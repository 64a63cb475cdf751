/*
 * Android service that plays one track of the media entry from its start intent, between an
 * optional start time and an optional end time. onStartCommand pauses any current playback, loads
 * the track's file name, times, password and ids, and then either queues the book download or
 * decodes at once. While waiting for a download, playback resumes through the jump-over broadcast.
 * Decoding runs MediaPathLoader on the executor, and its success broadcast makes ControlReceiver
 * prepare the player. PlayerPreparedListener seeks to startTime, and SeekCompleteListener calls
 * startPlayback. While playing, the handler posts progress reports and end-time checks; reaching
 * endTime or the player's own completion moves to the next track through the manager.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.LinkController;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;

import java.io.File;
import java.util.HashMap;

public class MediaPlayerService extends Service {

    BookInfo pdfState;
    MediaEntity audioParam;
    /**
     * Decrypted cache path set by MediaPathLoader; loadAudioParams empties it so the previous
     * track's path is not reused.
     */
    String filePath;
    /**
     * Taken from the track map and checked with File.exists to choose between download and decode.
     */
    String fileName;
    /**
     * Passed with the book id and file name to decrypt the track.
     */
    String password;

    // 当前位置
    int currentTime;

    // 时长（毫秒）
    int duration;

    // 开始时间（毫秒）
    int startTime;

    // 结束时间（毫秒）
    private int endTime;

    /**
     * pageId of the loaded entry; a jump-over broadcast must carry this id to start decoding.
     */
    int linkId;

    // 事件类型
    int eventType;

    // 视音频id
    int mediaId;

    // 视音频下标
    int trackIndex;

    // 进度条的刷新间隔（毫秒）
    private final int PROGRESS_INTERVAL_MS = 200;

    /**
     * Must equal the literal case 1 in PlayerMessageHandler.
     */
    protected final int MSG_CHECK_POSITION = 1;

    /**
     * Must equal the literal case 2 in PlayerMessageHandler, which reposts it with its own literal
     * 200 ms.
     */
    protected final int MSG_REPORT_PROGRESS = 2;

    // 播放位置的检查间隔（毫秒）
    private final int CHECK_INTERVAL_MS = 10;

    // 音量的最大值
    private int maxVolume;

    /**
     * One player for the service's lifetime, reset and reused for each track.
     */
    MediaPlayer mediaPlayer;

    AudioPlaybackManager playbackManager;

    /**
     * Fetched in onStartCommand before any decode starts; startPlayback reads its mediaState.
     */
    private LinkController mediaStateHolder;

    private ControlReceiver controlReceiver;

    // ハンドラ
    Handler handler;

    // 当前正在播放的链接id
    private int playingLinkId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        playbackManager = AudioPlaybackManager.getInstance();
        // 初始化Handler
        handler = new Handler(new PlayerMessageHandler(this));

        // 初始化媒体播放器
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            attachPlayerListeners();
        }

        // 注册广播
        registerControlReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent loads nothing and leaves the current state as it is.
        if (intent != null) {

            // 重置播放状态
            pausePlayback();

            pdfState = (BookInfo) intent.getSerializableExtra("KEY_PDF_STATE_DATA");
            audioParam = (MediaEntity) intent.getSerializableExtra("KEY_AUDIO_PARAM_DATA_ENTITY");
            trackIndex = intent.getIntExtra("KEY_AUDIO_PARAM_URL_INDEX", 0);

            // 加载多媒体参数
            if (loadAudioParams()) {
                if (TextUtils.isEmpty(fileName)) {
                    handleError();
                } else {
                    if (mediaStateHolder == null) {
                        mediaStateHolder = MediaControllerFactory.getInstance();
                    }
                    // A missing file queues the book download; decoding then waits for a jump-over
                    // broadcast that matches linkId and eventType. The controller is switched to
                    // downloading only in states 2, 3 or 6; in other states the download is still
                    // queued.
                    if (!new File(fileName).exists()) {
                        //加入下载队列
                        if (mediaStateHolder.mediaState == 2
                                || mediaStateHolder.mediaState == 3
                                || mediaStateHolder.mediaState == 6) {
                            // 状态变为：下载中
                            mediaStateHolder.setDownloading(true);
                        }
                        savePlayRecord();
                    } else {
                        // 状态变为：下载结束
                        mediaStateHolder.setDownloading(false);
                        // 音频已经下载完成，解码音频文件
                        decodeMedia();
                    }
                }
            } else {
                handleError();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 重置播放状态
        resetPlaybackState();
        // 释放Handler
        releaseHandler();
        // 释放媒体播放器
        releasePlayer();

        // 注销广播
        BroadcastHelper.unregisterReceiver(controlReceiver);
    }

    /**
     * 重置播放状态
     */
    private void resetPlaybackState() {
        // -1 marks that no link is playing.
        playingLinkId = -1;
        playbackManager.filePath = null;
    }

    /**
     * 释放Handler
     */
    private void releaseHandler() {
        // Messages are removed before the handler is dropped, so none run against a released
        // player.
        cancelMessages();
        handler = null;
    }

    /**
     * 释放媒体播放器
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            playbackManager.setPlaying(false);
            // stop only applies while playing; release frees the player, and nulling it makes
            // later null checks skip it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 注册广播
     */
    private void registerControlReceiver() {
        controlReceiver = new ControlReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravano.vvportal.viewer.download.media.jump.over");
        intentFilter.addAction("com.bravano.vvportal.viewer.media.audio.pause");
        intentFilter.addAction("com.bravano.vvportal.viewer.media.audio.decode.Success");
        intentFilter.addAction("com.bravano.vvportal.viewer.media.audio.info.request");
        intentFilter.addAction("com.bravano.vvportal.viewer.media.audio.change.time");
        intentFilter.addAction("com.bravano.vvportal.viewer.media.audio.change.volume");
        BroadcastHelper.registerReceiver(controlReceiver, intentFilter);
    }

    /**
     * 给媒体播放器加监听
     */
    private void attachPlayerListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
        }
    }

    /**
     * Ignored unless playing and the link and track match the current ones, so controls aimed at
     * another link have no effect. volume is a fraction of maxVolume, which is read from the
     * audio manager: 0.5 of 15 gives 7 after truncation.
     */
    void setVolumeIfPlaying(float volume, int linkId, int urlIndex) {
        if (mediaPlayer == null || !mediaPlayer.isPlaying() || audioParam.pageId != linkId || urlIndex != trackIndex) {
            return;
        }
        // 音量同步
        AudioManager mAudioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * volume), AudioManager.FLAG_PLAY_SOUND);
    }

    final void seekTo(int currentTime) {
        // Called after preparation; the seek's completion reaches SeekCompleteListener, so
        // playback begins at startTime.
        mediaPlayer.seekTo(currentTime);
    }

    void seekIfPlaying(int time, int linkId, int urlIndex) {
        // A seek for another link or track is dropped; for example, a seek aimed at track 1 while
        // track 0 plays does nothing.
        if (mediaPlayer == null || !mediaPlayer.isPlaying() || audioParam.pageId != linkId || urlIndex != trackIndex) {
            return;
        }
        mediaPlayer.seekTo(time);
    }

    /**
     * 加载多媒体参数
     *
     * @return 是否加载成功
     */
    @SuppressWarnings("unchecked")
    private boolean loadAudioParams() {

        // Becomes true only when the track index is in range and the map has been read.
        boolean showMsg = false;

        // Same range rule as AudioPlaybackManager.playTrack: 0 <= trackIndex < subtitles.size().
        if (audioParam != null && audioParam.subtitles != null && trackIndex > -1 && trackIndex < audioParam.subtitles.size()) {

            // 当前需要操作的参数
            HashMap<String, String> map = (HashMap<String, String>) audioParam.subtitles.get(trackIndex);

            // 文件名
            fileName = map.get("KEY_FILE_NAME");
            filePath = "";

            // 起始时间
            String startTimeStr = map.get("KEY_START_TIME");
            // 结束时间
            String endTimeStr = map.get("KEY_END_TIME");
            try {
                // Times are in ms; "1500" gives 1500, an empty value gives 0, and a non-numeric
                // value sets both times to 0, so the track plays from its start with no end limit.
                startTime = TextUtils.isEmpty(startTimeStr) ? 0 : Integer.parseInt(startTimeStr);
                endTime = TextUtils.isEmpty(endTimeStr) ? 0 : Integer.parseInt(endTimeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                startTime = 0;
                endTime = 0;
            }
            currentTime = startTime;

            // 密码
            password = map.get("KEY_MEDIA_PWD");

            // 链接id
            linkId = audioParam.pageId;

            // 事件类型
            eventType = audioParam.type;

            // 视音频id
            mediaId = Integer.parseInt(map.get("KEY_MEDIA_ID"));

            showMsg = true;
        }

        return showMsg;
    }

    /**
     * 加入下载队列
     */
    private void savePlayRecord() {
        if (pdfState != null) {
            // Queues the whole book by id, type and user, not only this track.
            DownloadQueueManager.getInstance().downloadNow(pdfState.bookId, pdfState.bookType, pdfState.userId, true, false);
        }
    }

    /**
     * 开始解码媒体文件
     */
    final void decodeMedia() {
        // Runs off the calling thread; the outcome comes back as a broadcast or as a handleError
        // call.
        MyApplication.instance.executor.execute(new MediaPathLoader(this));
    }

    /**
     * 解码成功通知（通过广播）
     */
    final void notifyDecodeSuccess() {

        // ControlReceiver picks this up and prepares the player from filePath.
        Intent intent = new Intent("com.bravano.vvportal.viewer.media.audio.decode.Success");
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * 开始播放
     */
    final void startPlayback() {

        // 控制器状态已重置时不播放
        if (mediaStateHolder.mediaState == 0) {
            pausePlayback();
        } else {
            try {
                mediaPlayer.start();
                // The first progress report comes after 200 ms; PlayerMessageHandler then reposts
                // it.
                handler.sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, PROGRESS_INTERVAL_MS);
                playbackManager.setPlaying(true);
                playingLinkId = audioParam.pageId;
                if (endTime > 0) {
                    // The end check is scheduled 500 ms early and then polls every 10 ms; for
                    // example, endTime 30000 at position 1000 waits 28500 ms. A negative delay
                    // runs the check at once.
                    handler.sendEmptyMessageDelayed(MSG_CHECK_POSITION, endTime - mediaPlayer.getCurrentPosition() - 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleError();
            }
        }
    }

    /**
     * 暂停播放
     */
    final void pausePlayback() {

        // Cleared even when nothing was playing, so the flag is false after every call.
        playbackManager.setPlaying(false);

        // 暂停播放器
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // pause keeps the position, so a later start resumes from there.
            mediaPlayer.pause();
            handler.removeMessages(MSG_REPORT_PROGRESS);
        }
        cancelMessages();

        // 发送暂停广播
        Intent pause = new Intent("com.bravano.vvportal.viewer.media.audio.paused");
        // Sent on every call, including the one at the start of onStartCommand.
        BroadcastHelper.sendBroadcast(pause);
    }

    /**
     * 结束播放
     */
    final void onPlaybackComplete() {
        // Uses the link id captured when playback started, not the entry's current pageId.
        playbackManager.playNextIfLinked(playingLinkId);
    }

    /**
     * 播放错误
     */
    final void handleError() {

        // The controller is reset last; with state 0, any seek that completes later ends in a
        // pause instead of a start.
        resetPlaybackState();

        cancelMessages();

        playbackManager.resetController();
    }

    final void checkPlaybackPosition() {
        // Keeps at most one position check pending.
        handler.removeMessages(MSG_CHECK_POSITION);
        currentTime = mediaPlayer.getCurrentPosition();
        // endTime 0 disables the limit; for example, endTime 30000 at position 30005 pauses and
        // advances to the next track.
        if (endTime > 0 && currentTime >= endTime) {
            pausePlayback();
            onPlaybackComplete();
        } else {
            handler.sendEmptyMessageDelayed(MSG_CHECK_POSITION, CHECK_INTERVAL_MS);
        }
    }

    final String[] getPlaybackInfo() {
        // The local value shadows the field: it is the live position while playing, otherwise the
        // last recorded one.
        int currentTime = this.currentTime;
        if (mediaPlayer.isPlaying()) {
            currentTime = mediaPlayer.getCurrentPosition();
        }
        // The reported end is endTime, or the full duration when no end is set.
        int mEndTime = this.endTime > 0 ? this.endTime : duration;

        AudioManager mAudioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int currentVolume = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Float division; 7 of 15 gives about 0.4667.
        float volume = (float) currentVolume / maxVolume;

        int linkId = audioParam.pageId;
        int urlIndex = this.trackIndex;

        // Consumers of the info response depend on this order of the six values.
        return new String[]{String.valueOf(startTime), String.valueOf(currentTime), String.valueOf(mEndTime), String.valueOf(volume), String.valueOf(linkId), String.valueOf(urlIndex)};
    }

    /**
     * 清除所有消息
     */
    public void cancelMessages() {
        if (handler != null) {
            // A null token removes every pending callback and message of this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
