/*
 * Plays the lessons of one bound course through a single MediaPlayer, for audio (courseType 2) and
 * video (courseType 3). Clients bind through ServiceBinder, call bindCourse and setListener, then
 * call selectLesson or playCurrentLesson. Selection checks the lesson number against the book's
 * lessonLimit. Audio goes through download and DecodeAudioTask decryption, signalled back by
 * broadcasts, while video is prepared directly. onPrepared starts playback only if the prepared
 * lesson is still current. Audio focus callbacks, the noisy receiver and ProgressUpdater all act
 * on the fields shared here, and saveProgress writes the position back to the course.
 */
package com.bravano.vvportal.viewer.multimedia;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.download.PdfFileUtils;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.exception.LessonException;
import com.bravano.vvportal.prefs.AppMode;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.viewer.AudioFocusCallback;
import com.bravano.vvportal.viewer.AudioFocusManager;
import com.bravano.vvportal.viewer.course.state.CourseBook;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.io.IOException;

/**
 * createPlayer registers this service as the player's prepared, error, completion, buffering and
 * video-size listener, and AudioFocusManager reports focus changes to it.
 */
public class MultimediaService extends Service implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        AudioFocusCallback {

    /** 当前播放器实例 */
    MediaPlayer player;

    /** 绑定的Service */
    private IBinder binder = new ServiceBinder(this);
    /** 获取焦点的处理方式 */
    private AudioFocusManager audioFocus;
    /** 主线程Handler */
    Handler handler;
    /** 广播监听 */
    private MultimediaActionReceiver downloadReceiver;
    /**
     * Listens for ACTION_AUDIO_BECOMING_NOISY; it is registered on the service context rather than
     * through BroadcastHelper and is unregistered in onDestroy.
     */
    private NoisyReceiver noisyReceiver;

    /** 当前播放的课程的信息 */
    public CourseInfo course;
    /** 课程所属的Book */
    public CourseBook courseBook;
    /** 当前播放课件*/
    public CourseItem2 currentLesson;
    /** 当前播放课件No，从1开始 */
    public int lessonNo = -1;

    /** 当前seek位置，单位ms */
    public int seekPosition;
    /** 当前的总时长 单位ms */
    public int duration;
    /** 是否已经挂起 */
    public boolean suspended;

    /** 当前解密后的文件 */
    File decodedFile;
    /** 上次解密文件 */
    File lastDecodedFile;
    /** 当前lesson的源文件 */
    File sourceFile;
    /** 上个lesson的源文件 */
    File lastSourceFile;

    /** 多媒体当前的缓存进度 0-100 */
    int bufferPercent;

    /** seek进度总长 */
    int seekBarMax;
    /** mediaPlayer准备好之前的课件id */
    private int pendingLessonId;

    /**
     * UI callback that may be null; notifications here check it before calling.
     */
    MultimediaCallback listener;

    /**
     * offline and streaming steer findLesson toward audio or video lessons; offline also makes
     * seekAndStart refuse video lessons.
     */
    private boolean offline;
    private boolean streaming;
    /** 定时更新进度的Runnable */
    private ProgressUpdater progressTask;

    /**
     * handler, progressTask and audioFocus are set up before registerReceivers, because broadcast
     * handlers can reach stopPlayback, which uses them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        seekBarMax = getResources().getInteger(R.integer.seek_bar_max);
        suspended = false;
        audioFocus = new AudioFocusManager(this, this);
        handler = new Handler();
        progressTask = new ProgressUpdater(this);
        registerReceivers();
        createPlayer();
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressTask);
    }

    private static File getLessonFile(int bookID, String fileName) {
        return FileCacheHelper.getHashedBookFile(bookID, fileName);
    }

    private static String resolveVideoPath(String videoUrl) {
        return PdfFileUtils.getFilePath(videoUrl, 22);
    }

    /**
     * Acts only when the failed download belongs to this course's current lesson number and that
     * lesson is audio; errors for other courses or lessons are ignored.
     */
    void onLessonDownloadError(Intent intent) {
        final int courseID = intent.getIntExtra("KEY_PARAM_COURSE_ID", 0);
        final int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", 0);
        if (courseID == course.id && lessonNo == this.lessonNo
                && currentLesson.courseType == 2) {
            stopPlayback();
        }
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /**
     * Only video lessons report a size, and a width or height of 0 is skipped; invokeByEvent tells
     * the listener whether the call came from the size-changed event or from onPrepared.
     */
    private void updateVideoSize(MediaPlayer player, boolean invokeByEvent) {
        if (isVideoLesson()) {
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();

            if (videoWidth != 0 && videoHeight != 0 && listener != null) {
                listener.onVideoSize(videoWidth, videoHeight, invokeByEvent);
            }
        }
    }

    /** 原始video尺寸 宽度 */
    public int videoWidth;
    /** 原始video尺寸 高度 */
    public int videoHeight;

    /**
     * Seeks to the stored seekPosition and starts playback. An IllegalStateException from a player
     * that is not prepared is logged and swallowed, so playback stays stopped.
     */
    public void seekAndStart() {
        if (currentLesson != null && currentLesson.courseType == 3 && offline) {
            return;
        }

        if (player == null) {
            return;
        }

        try {
            player.seekTo(seekPosition);
            startPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the encrypted source is not cached yet, this pauses and queues a download, and
     * lesson_download_ok later resumes through onLessonDownloadOk. Otherwise decryption starts,
     * and playback begins after the decode broadcast.
     */
    private void prepareLesson(CourseItem2 lesson) {
        sourceFile = FileCacheHelper.getHashedBookFile(lesson.courseId, lesson.fileUrl);
        if (!sourceFile.exists()) {
            if (isPlaying()) {
                pausePlayback();
            }
            DownloadQueueManager.getInstance().submitAsyncStart(course.id, course.type, 2, courseBook.encrypted, course.lastLessonNo);
        } else {
            startDecodeTask(lesson);
        }
    }

    /**
     * 播放指定课件
     */
    private void playLesson(CourseItem2 lesson, boolean autoPlay) throws LessonException {
        // With lessonLimit 5, lessonNo 6 throws here, and selectLesson then stops playback and
        // returns false.
        if (lesson == null
                || lesson.lessonNo <= 0
                || lesson.lessonNo > courseBook.lessonLimit) {
            throw new LessonException("lessonNo illegal or overhead the validLessonNo");
        }

        // autoPlay resumes from the lesson's saved position; otherwise the lesson restarts at 0.
        if (autoPlay) {
            seekPosition = lesson.position;
        } else {
            seekPosition = 0;
        }

        if (lesson.courseType == 2) {
            prepareLesson(lesson);
        } else if (lesson.courseType == 3) {
            playLocalVideo(lesson);
        } else {
            throw new LessonException("lesson type illegal");
        }
    }

    /**
     * Runs on the decode-success broadcast. The lesson id is checked again because the current
     * lesson may have changed after decoding. pendingLessonId tags this preparation so that
     * onPrepared can ignore stale results. Any failure stops playback.
     */
    void onLessonDownloaded(Intent intent) {
        final int lessonID = intent.getIntExtra("KEY_LESSON_ID", -1);
        if (lessonID != -1) {
            if (currentLesson != null && lessonID == currentLesson.lessonId) {
                try {
                    // reset returns the player to the idle state, which setDataSource requires.
                    player.reset();
                    player.setDataSource(this, Uri.parse(decodedFile.getAbsolutePath()));
                    pendingLessonId = lessonID;
                    player.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopPlayback();
                }
            }
        }
    }

    /**
     * Prefers a locally cached copy of the video, falling back to the path from PdfFileUtils. An
     * IOException becomes a LessonException, which makes selectLesson stop playback.
     */
    private void playLocalVideo(CourseItem2 lesson) throws LessonException {
        File lessonFile;
        try {
            player.reset();
            lessonFile = getLessonFile(lesson.courseId, lesson.fileUrl);
            if (lessonFile == null || !lessonFile.exists()) {
                final String videoPath = resolveVideoPath(lesson.fileUrl);
                player.setDataSource(this, Uri.parse(videoPath));
            } else {
                player.setDataSource(this, Uri.parse(lessonFile.getAbsolutePath()));
            }

            pendingLessonId = lesson.lessonId;
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();

            throw new LessonException("play video io exception");
        }
    }

    /**
     * Find a lesson by lessonNo.
     *
     * @param lessonNo the lessonNo (start 1)
     * @return the target CourseItem2 or null
     */
    private CourseItem2 findLesson(int lessonNo) {
        // May substitute another lesson for the requested one. Offline mode takes the first audio
        // lesson from that number on, unless the current lesson is a video, in which case it
        // pauses and keeps the found lesson. Streaming mode takes the first video lesson from that
        // number on. For example, offline with lessons [video, audio] and lessonNo 1, this returns
        // the second item.
        CourseItem2 foundLesson = MultimediaUtils.getLessonByNo(course, lessonNo);
        if (foundLesson == null) {
            return null;
        } else if (offline) {
            if (currentLesson != null && currentLesson.courseType == 3) {
                pausePlayback();
            } else {
                foundLesson = MultimediaUtils.findLessonByType(course, lessonNo, 2);
            }
        } else if (streaming) {
            foundLesson = MultimediaUtils.findLessonByType(course, lessonNo, 3);
        }
        return foundLesson;
    }

    /**
     * When the current audio lesson's download finishes, decryption starts and the listener is
     * told the lesson was updated; if the file is still missing, playback stops.
     */
    void onLessonDownloadOk(Intent intent) {
        final int courseID = intent.getIntExtra("KEY_PARAM_COURSE_ID", 0);
        final int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", 0);
        if (courseID == course.id && lessonNo == this.lessonNo
                && currentLesson.courseType == 2) {
            if (sourceFile.exists()) {
                startDecodeTask(currentLesson);
                if (listener != null) listener.onLessonUpdated();
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Decryption runs on the application's executor, off the main thread; its result comes back
     * only as a broadcast.
     */
    private void startDecodeTask(CourseItem2 lesson) {
        MyApplication.instance.executor.execute(new DecodeAudioTask(this, lesson));
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Reports not playing for a null player or when the player throws IllegalStateException, so
     * callers can ask in any player state.
     */
    public boolean isPlaying() {
        if (player != null) {
            try {
                return player.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * PARTIAL_WAKE_LOCK keeps the CPU running during playback with the screen off.
     */
    private void createPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    /**
     * Download, decode and play-button actions arrive through BroadcastHelper; the noisy event is
     * a system broadcast registered on the context.
     */
    private void registerReceivers() {
        // 注册广播
        downloadReceiver = new MultimediaActionReceiver(this);
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("lesson_download_ok");
        downloadFilter.addAction("lesson_download_error");
        downloadFilter.addAction("multimedia_play_btn_enable");
        downloadFilter.addAction("lesson_audio_decode_success");
        BroadcastHelper.registerReceiver(downloadReceiver, downloadFilter);
        noisyReceiver = new NoisyReceiver(this);
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

    }

    /**
     * Must be called before lesson selection or download broadcasts are handled, since those paths
     * dereference course and courseBook without null checks.
     */
    public void bindCourse(CourseInfo course, CourseBook courseBook) {
        this.course = course;
        this.courseBook = courseBook;
    }

    public void setListener(MultimediaCallback newListener) {
        this.listener = newListener;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        this.bufferPercent = percent;
    }

    /**
     * Resets the finished lesson to start at 0 and saves that, then selects the next lesson
     * through switchToNextLesson. If no lesson can be selected, playback is paused.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        currentLesson.position = 0;
        seekPosition = 0;
        saveProgress();
        if (listener != null && currentLesson != null) {
            listener.onLessonCompleted(currentLesson);
        }
        if (!switchToNextLesson()) {
            pausePlayback();
        }
    }

    /**
     * Returns whether a lesson became current. Numbers outside 1..lessons.size() report the first
     * or last boundary and re-enable the play button. A found lesson beyond lessonLimit reports
     * onInvalidLesson.
     */
    public boolean selectLesson(int lessonNo, boolean autoPlay) {
        boolean isSelect = true;

        // Cancels any pending progress tick so it does not report the old lesson during the
        // switch.
        stopProgressUpdates();

        notifyLessonLoading();

        if (lessonNo < 1) {
            if (listener != null) {
                listener.onFirstLesson();
            }
            notifyPlayStopped();

            return false;
        } else if (lessonNo > course.lessons.size()) {
            if (listener != null) {
                listener.onLastLesson();
            }
            notifyPlayStopped();

            return false;
        }

        try {
            final CourseItem2 foundLesson = findLesson(lessonNo);
            if (foundLesson == null) {
                notifyPlayStopped();
                return false;
            }
            // findLesson may return a later lesson than requested, so the limit is checked on the
            // found lesson's own number.
            if (foundLesson.lessonNo <=0 || foundLesson.lessonNo > courseBook.lessonLimit) {
                isSelect = false;
                if (listener != null) {
                    listener.onInvalidLesson(foundLesson.lessonNo);
                }
                notifyPlayStopped();
                return isSelect;
            } else {
                // Saves before currentLesson is replaced, so the position is recorded under the
                // outgoing lesson.
                saveProgress();
            }

            currentLesson = foundLesson;
            this.lessonNo = currentLesson.lessonNo;
            // lastLessonNo is updated before playLesson, so download requests and
            // playCurrentLesson refer to the newly selected lesson.
            course.lastLessonNo = this.lessonNo;
            playLesson(currentLesson, autoPlay);
        } catch (Exception e) {
            isSelect = false;
            e.printStackTrace();
            stopPlayback();
            return isSelect;
        }

        // 课件已切换，回调出错时仍视为选中
        try {
            if (listener != null) {
                listener.onLessonChanged(currentLesson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }

        return isSelect;
    }

    /**
     * While playing, this seeks directly. Otherwise it stores the position on the current lesson
     * and reselects that lesson with autoPlay. playLesson then takes that position as
     * seekPosition, and playback starts there after preparation.
     */
    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
        if (player != null && isPlaying()) {
            player.seekTo(seekPosition);
        } else {
            CourseItem2 lesson = MultimediaUtils.getLessonByNo(course, lessonNo);
            if (lesson != null) {
                lesson.position = this.seekPosition;
                playCurrentLesson(true);
            }
        }
    }

    public void playCurrentLesson(boolean autoPlay) {
        selectLesson(course.lastLessonNo, autoPlay);
    }

    /**
     * Playback starts only if audio focus is granted, and a refusal stops playback. Progress
     * updates are scheduled just before start, so the first tick comes 500 ms later.
     */
    private void startPlayback() {
        if (player != null) {
            if (audioFocus.requestFocus()) {
                scheduleProgressUpdates();
                try {
                    player.start();
                    if (listener != null) {
                        listener.onPlaybackStarted();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Releases audio focus and saves the position before pausing, unlike onTransientLoss, which
     * keeps focus.
     */
    public void pausePlayback() {
        stopProgressUpdates();
        if (player != null) {
            audioFocus.abandonFocus();
            saveProgress();
            try {
                player.pause();
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * saveProgress must run before player is set to null, because it saves only while a player
     * exists.
     */
    private void releasePlayer() {
        audioFocus.abandonFocus();
        saveProgress();
        if (player != null) {
            player.release();
            player = null;
        }
        stopProgressUpdates();
    }

    /**
     * reset sends the player back to idle, so it needs a new data source before it can play again;
     * the listener also gets the play button re-enabled.
     */
    final void stopPlayback() {
        stopProgressUpdates();
        if (player != null) {
            audioFocus.abandonFocus();
            saveProgress();
        }

        if (player != null) {
            player.reset();
        }
        if (listener != null) {
            listener.onPlaybackStopped();
        }
        notifyPlayStopped();
    }

    /**
     * Restores the current lesson, position and duration from course.lastLessonNo without touching
     * the player; an invalid or out-of-limit number leaves the state unchanged.
     */
    public void restoreLesson() {
        final CourseItem2 foundLesson = MultimediaUtils.getLessonByNo(course, course.lastLessonNo);

        if (foundLesson != null
                && foundLesson.lessonNo > 0
                && foundLesson.lessonNo <= courseBook.lessonLimit) {
            currentLesson = foundLesson;
            lessonNo = currentLesson.lessonNo;
            seekPosition = currentLesson.position;
            duration = currentLesson.duration;
        }
    }

    public boolean playNextLesson() {
        return selectLesson(lessonNo + 1, false);
    }

    public boolean playPreviousLesson() {
        return selectLesson(lessonNo - 1, false);
    }

    /**
     * When AppMode.getRepeatMode() returns 2, the same lessonNo is reselected and restarts at 0,
     * because autoPlay is false.
     */
    private boolean switchToNextLesson() {
        return selectLesson(AppMode.getRepeatMode() == 2 ? lessonNo : lessonNo + 1,
                false);
    }

    /**
     * Returns null past the last lesson, since getLessonByNo checks the range.
     */
    public CourseItem2 getNextLesson() {
        return MultimediaUtils.getLessonByNo(course, lessonNo + 1);
    }

    /**
     * For audio, resuming first re-checks the cached source file and queues a download if it is
     * gone; an AppException from that path is swallowed and leaves playback as it was.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            pausePlayback();
        } else if (currentLesson.courseType == 2) {
            try {
                sourceFile = FileCacheHelper.getHashedBookFile(currentLesson.courseId, currentLesson.fileUrl);
                if (!sourceFile.exists()) {
                    DownloadQueueManager.getInstance().submitAsyncStart(course.id, course.type, 2, courseBook.encrypted, course.lastLessonNo);
                } else {
                    seekAndStart();
                }
            } catch (AppException ignore) {
            }

        } else {
            seekAndStart();
        }
    }

    private void notifyLessonLoading() {
        if (listener != null) listener.onLoading();
    }

    /**
     * Sends only onPlayButtonEnabled; it is called on stop paths and also from onPrepared.
     */
    private void notifyPlayStopped() {
        if (listener != null) listener.onPlayButtonEnabled();
    }

    /**
     * Saves seekPosition rather than the player's live position. A position within 1000 ms of the
     * end is stored as 0 so the lesson restarts. For example, with duration 300000, seekPosition
     * 299500 saves 0, while 299000 saves 299000.
     */
    private void saveProgress() {
        if (lessonNo >= 0 && currentLesson != null && player != null) {
            course.lastLessonNo = lessonNo;

            final int playbackPosition = seekPosition;

            if (duration > 0) {
                if (Math.abs(duration - playbackPosition) < 1000) {
                    currentLesson.position = 0;
                } else {
                    currentLesson.position = playbackPosition;
                }
            } else {
                currentLesson.position = playbackPosition;
            }

            CourseViewerUtil.saveCurrentProgress(course, currentLesson.position);
        }
    }

    private boolean isVideoLesson() {
        return currentLesson != null && currentLesson.courseType == 3;
    }

    public void setSuspended() {
        suspended = true;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        return true;
    }

    /**
     * pendingLessonId guards against a late preparation. If the lesson changed while prepareAsync
     * ran, the result is ignored except that the play button is re-enabled. duration is read
     * before seekAndStart.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        notifyPlayStopped();
        if (pendingLessonId != -1
                && currentLesson != null
                && pendingLessonId == currentLesson.lessonId) {
            updateVideoSize(player, false);

            duration = player.getDuration();
            seekAndStart();

            if (listener != null) {
                listener.onPrepared();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        updateVideoSize(mp, true);
    }

    /**
     * Recreates and reselects the lesson if the player was released, or resumes a paused one, then
     * restores full volume after any ducking.
     */
    @Override
    public void onGain() {
        if (player == null) {
            createPlayer();
            playCurrentLesson(true);
        } else if (!isPlaying()) {
            seekAndStart();
        }
        player.setVolume(1.0f, 1.0f);
    }

    @Override
    public void onLoss() {
        if (player != null && isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * The position is saved so a later seekAndStart can resume from it.
     */
    @Override
    public void onTransientLoss() {
        if (isPlaying()) {
            // Focus is kept so that onGain resumes playback.
            stopProgressUpdates();
            saveProgress();
            player.pause();
            if (listener != null) listener.onPlaybackPaused();
        }
    }

    /**
     * Lowers the volume to 10% instead of pausing; onGain restores full volume.
     */
    @Override
    public void onDuck() {
        if (player != null && isPlaying()) {
            player.setVolume(0.1f, 0.1f);
        }
    }

    /**
     * Unlike setSeekPosition, this never reselects a lesson when the player is idle; the position
     * is stored before seeking so it is kept even if seekTo throws.
     */
    public void seekTo(int seekPosition) {
        if (player != null) {
            try {
                this.seekPosition = seekPosition;
                player.seekTo(seekPosition);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * releasePlayer saves progress before the receivers are unregistered, and
     * removeCallbacksAndMessages(null) clears any remaining progress ticks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        unregisterReceiver(noisyReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Removing first keeps at most one tick pending, since each ProgressUpdater run reposts
     * itself.
     */
    private void scheduleProgressUpdates() {
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, 500L);
    }
}
