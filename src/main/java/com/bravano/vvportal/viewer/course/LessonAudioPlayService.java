/*
 * Plays one lesson at a time from a course list and handles audio focus, headphone-unplug and
 * media-button events. Loading a lesson resolves its cached file, decrypts it on a background
 * executor, then prepares, seeks and starts the MediaPlayer through the listener classes. If the
 * file is absent, it requests a download and waits for the download broadcast. Package-private
 * fields such as mediaPlayer, lessonList, position, duration, decodedPath and paused are the state
 * shared with those listeners and with the handler callback. setLessonData must run before any
 * lesson method, since they dereference lessonList and lessonInfo.
 */
package com.bravano.vvportal.viewer.course;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.prefs.AppMode;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.AudioFocusCallback;
import com.bravano.vvportal.viewer.AudioFocusManager;

import java.io.File;

public class LessonAudioPlayService extends Service implements AudioFocusCallback {

    /**
     * Delay in milliseconds before the first progress tick after playback starts.
     */
    private final int progressIntervalMs = 200;

    // MediaPlayer.
        MediaPlayer mediaPlayer;

    // Lesson list.
        com.bravano.vvportal.viewer.course.data.CourseInfo lessonList;

    // Lesson info.
    private com.bravano.vvportal.viewer.course.state.CourseBook lessonInfo;

    // Audio position.
        int position;

    // Audio path.
        String audioPath;

    /**
     * Set when a transient focus loss paused active playback, so that onGain restarts it; cleared
     * on every gain.
     */
    private boolean resumeOnFocusGain;

    /**
     * Set when onDuck lowered the volume, so that onGain restores full volume.
     */
    private boolean ducked;

    // Binder.
    private final IBinder binder = new LocalBinder(this);

    // Handler.
        Handler handler;

    // Duration.
        int duration;

    // Audio focus helper.
    private AudioFocusManager audioFocusHelper;

    // Callback.
        PlaybackCallback playbackCallback;

    // Decoded path.
        String decodedPath;

    // Paused.
    public boolean paused;

    // Receiver.
    private DecodeResultReceiver decodeReceiver;

    /**
     * Registered in registerReceivers and unregistered in onDestroy.
     */
    private BecomingNoisyReceiver noisyReceiver;

    // Component
    private ComponentName mediaButtonReceiver;

    // ----------------------- private -----------------------

    private void setLessonPosition(int position, boolean needCallback) {
        com.bravano.vvportal.viewer.course.model.CourseItem2 course;

        // Every lesson's saved position is zeroed first, so afterwards only the current lesson can
        // keep a non-zero resume point.
        for (int i = 0; i < lessonList.lessons.size(); i++) {
            course = lessonList.lessons.get(i);
            course.position = 0;
        }

        // The current lesson is found by its 1-based number, and lastLessonNo is then rewritten
        // from the found entry's lessonNo.
        course = CourseViewerUtil.getChapterAt(lessonList, lessonList.lastLessonNo - 1);

        if (course != null) {
            lessonList.lastLessonNo = course.lessonNo;

            course.position = position;

            if (playbackCallback != null && needCallback) {
                playbackCallback.onLessonPositionChanged(course.lessonNo, position);
            }
        }
    }

    private void pausePlayback(boolean needCallback) {
        // The position is saved only when the player was actually playing; otherwise this method
        // only cancels progress updates.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setLessonPosition(mediaPlayer.getCurrentPosition(), needCallback);
            if (handler != null) {
                // This drops the pending progress tick; cancelProgressUpdates below then clears
                // everything else in the handler's queue.
                handler.removeMessages(1);
            }
        }

        cancelProgressUpdates();
    }

    private void advanceAfterCompletion() {
        // Repeat mode value 2 reloads the same lesson; otherwise playback advances until
        // lessonLimit, then stops and reports the end of the list. Example: with lessonLimit 5,
        // finishing lesson 4 loads lesson 5, and finishing lesson 5 stops.
        if (AppMode.getRepeatMode() == 2) {
            loadLesson(lessonList.lastLessonNo);
        } else {
            if (lessonList.lastLessonNo < lessonInfo.lessonLimit) {
                playNext();
            } else {
                stopPlayback();
                if (playbackCallback != null) {
                    playbackCallback.onPlaylistEnd();
                }
            }
        }
    }

    /**
     * Seek to pending position.
     */
    void seekToPending() {
        // Called by PreparedListener once preparation finishes; when the seek completes, control
        // continues in resumeAfterSeek.
        mediaPlayer.seekTo(position);
    }

    /**
     * Resume playback after seek.
     */
    void resumeAfterSeek() {
        // When paused was set by pauseForFocusLoss or stopPlayback, the track stays loaded but
        // does not start; otherwise focus is requested, and a denial is treated as an error.
        if (paused) {
            stopPlayback();
        } else {
            try {
                if (audioFocusHelper.requestFocus()) {
                    startPlayback();
                } else {
                    handlePlaybackError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                handlePlaybackError();
            }
        }
    }

    /**
     * Start playback.
     */
    private void startPlayback() {
        mediaPlayer.start();
        // Starts the progress loop in PlaybackMessageCallback, which re-posts itself for as long
        // as a player exists.
        handler.sendEmptyMessageDelayed(1, progressIntervalMs);

        if (playbackCallback != null) {
            // false tells the callback that playback is not paused.
            playbackCallback.onPlayStateChanged(false);
        }
    }

    /**
     * Handle playback error.
     */
    void handlePlaybackError() {
        // On any error, the current lesson's resume point is reset to 0 and the listener is told
        // that playback is paused.
        setLessonPosition(0, true);

        if (playbackCallback != null) {
            playbackCallback.onPlayStateChanged(true);
        }

        cancelProgressUpdates();
    }

    /**
     * Callback when playback completes.
     */
    void onTrackCompleted() {
        // Reset position.
        setLessonPosition(0, true);

        // Advance to next lesson.
        advanceAfterCompletion();
    }

    /**
     * Clear handler.
     */
    private void clearHandler() {
        cancelProgressUpdates();
        // After this, the null checks in pausePlayback and cancelProgressUpdates skip the handler.
        handler = null;
    }

    /**
     * Release player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Attach listeners.
     */
    private void attachListeners() {
        if (mediaPlayer != null) {
            // Each listener holds this service and calls back into it, forming the prepare, seek
            // and play chain plus the completion and error paths.
            mediaPlayer.setOnPreparedListener(new PreparedListener(LessonAudioPlayService.this));
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(LessonAudioPlayService.this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(LessonAudioPlayService.this));
            mediaPlayer.setOnErrorListener(new ErrorListener(LessonAudioPlayService.this));
        }
    }

    private void registerReceivers() {
        // Registers the DecodeResultReceiver and its intent filters.
        decodeReceiver = new DecodeResultReceiver(LessonAudioPlayService.this);

        // The decode-success action is sent by broadcastDecodeSuccess through the same
        // BroadcastHelper used to register this receiver.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("lesson_download_ok");
        intentFilter.addAction("com.bravano.vvportal.viewer.lesson.audio.decode.Success");

        BroadcastHelper.registerReceiver(decodeReceiver, intentFilter);

        // Register noisy receiver.
        noisyReceiver = new BecomingNoisyReceiver(this);
        // Audio-becoming-noisy is a system broadcast, so it is registered on the service's own
        // Context rather than through BroadcastHelper.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Media button.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        // Media-button presses go to MediaButtonReceiver, which rebroadcasts them as remote play,
        // previous and next actions.
        am.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    /**
     * Requests the missing lesson audio.
     */
    private void saveStudyRecord() {
        // Queues an asynchronous download of the current lesson; when its lesson_download_ok
        // broadcast arrives, DecodeResultReceiver starts the decode.
        DownloadQueueManager.getInstance().submitAsyncStart(lessonList.id, lessonList.type, 2, lessonInfo.encrypted, lessonList.lastLessonNo);
    }

    /**
     * Native decode invoke.
     */
    void startDecode() {
        // Decryption runs on the application's shared executor, off the caller's thread; its
        // result comes back as a broadcast or as a handlePlaybackError call.
        MyApplication.instance
                .executor
                .execute(new AudioDecodeTask(LessonAudioPlayService.this));
    }

    /**
     * Broadcast Decode Success.
     */
    void broadcastDecodeSuccess() {
        Intent intent = new Intent("com.bravano.vvportal.viewer.lesson.audio.decode.Success");
        // The broadcast hands control from the worker task back to DecodeResultReceiver, which
        // prepares the player.
        BroadcastHelper.sendBroadcast(intent);
    }

    // ----------------------- override -----------------------

    @Override
    public void onGain() {
        // Playback resumes only if a transient loss paused active playback; a permanent loss goes
        // through pauseForFocusLoss and never sets this flag.
        if (resumeOnFocusGain && mediaPlayer != null){
            startPlayback();
        }

        if (ducked && mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }

        resumeOnFocusGain = false;
        ducked = false;
    }

    // ----------------------- public -----------------------

    public void switchToLesson(int lessonPosition) {
        // Lesson numbers are 1-based and capped by lessonLimit; out-of-range requests are ignored
        // without any callback.
        if (lessonPosition > 0 && lessonPosition <= lessonInfo.lessonLimit) {
            pausePlayback(true);
            loadLesson(lessonPosition);
        }
    }

    public void setLessonData(com.bravano.vvportal.viewer.course.data.CourseInfo lessonList, com.bravano.vvportal.viewer.course.state.CourseBook lessonInfo) {
        this.lessonList = lessonList;
        this.lessonInfo = lessonInfo;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    @Override
    public void onLoss() {
       // A permanent focus loss marks the service paused, so a seek that completes later stops
       // instead of starting playback.
       pauseForFocusLoss();
    }

    public void loadLesson(int lessonPosition) {
        // Unlike switchToLesson, an out-of-range number here is reported through
        // handlePlaybackError.
        if (lessonPosition > 0 && lessonPosition <= lessonInfo.lessonLimit) {
            try {
                com.bravano.vvportal.viewer.course.model.CourseItem2 course = CourseViewerUtil.getChapterAt(lessonList, lessonPosition - 1);
                if (course != null) {
                    // Determine whether callback.
                    if (lessonList.lastLessonNo != lessonPosition) {
                        lessonList.lastLessonNo = lessonPosition;
                        if (playbackCallback != null) {
                            playbackCallback.onLessonChanged(lessonList.lastLessonNo);
                        }
                    }

                    // This is the resume point that seekToPending uses after the decrypted file is
                    // prepared.
                    position = course.position;

                    audioPath = FileCacheHelper.getHashedBookFile(course.courseId, course.fileUrl).getAbsolutePath();

                    File audioFile = new File(audioPath);
                    // If the file exists, it is decoded and played. If it is missing, focus is
                    // released and paused is then cleared, so the decode triggered by the download
                    // broadcast ends in playback rather than a stop.
                    if (audioFile.exists()) {
                        paused = false;
                        startDecode();
                    } else {
                        // Pause for focus loss.
                        pauseForFocusLoss();
                        paused = false;
                        saveStudyRecord();
                    }
                } else {
                    handlePlaybackError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                handlePlaybackError();
            }
            // Returning here skips the trailing error call for every in-range request, including
            // requests that already failed inside the try.
            return;
        }

        // Not success.
        handlePlaybackError();
    }

    @Override
    public void onTransientLoss() {
        // Only active playback is paused, so a transient loss while already paused leaves
        // resumeOnFocusGain unset.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            resumeOnFocusGain = true;
            // Focus is kept so that the focus-gain callback can resume playback.
            pausePlayback(true);
            if (playbackCallback != null) {
                playbackCallback.onPlayStateChanged(true);
            }
        }
    }

    public void seekToPosition(int position) {
        // The position is stored even when nothing is playing, so the next preparation seeks to
        // it.
        this.position = position;
        // Determine whether it is playing.
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        if (playing) {
            mediaPlayer.seekTo(position);
        } else {
            // When not playing, only the lesson's saved position changes and nothing is decoded;
            // seekToAndPrepare also starts a decode.
            com.bravano.vvportal.viewer.course.model.CourseItem2 course = CourseViewerUtil.getChapterAt(lessonList, lessonList.lastLessonNo - 1);
            if (course != null){
                course.position = position;
            }
        }
    }

    @Override
    public void onDuck() {
        // The volume drops to 10% only while playing; onGain restores it to full.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            ducked = true;
            mediaPlayer.setVolume(0.1f, 0.1f);
        }
    }

    public void seekToAndPrepare(int pos) {
        position = pos;
        // Determine whether it is playing.
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        if (playing) {
            mediaPlayer.seekTo(pos);
        } else {
            // Unlike seekToPosition, this also clears paused and starts a decode, so playback
            // begins at pos once the player is prepared.
            com.bravano.vvportal.viewer.course.model.CourseItem2 course = CourseViewerUtil.getChapterAt(lessonList, lessonList.lastLessonNo - 1);
            if (course != null) {
                course.position = pos;
                // Not pause for focus loss.
                paused = false;
                startDecode();
            }
        }
    }

    public com.bravano.vvportal.viewer.course.data.CourseInfo getLessonList() {
        return lessonList;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pauseForFocusLoss() {
        audioFocusHelper.abandonFocus();
        // paused is set before pausing, so a seek that completes afterwards stops instead of
        // starting; the callback receives both the position change and the paused state.
        paused = true;
        pausePlayback(true);
        if (playbackCallback != null) {
            playbackCallback.onPlayStateChanged(true);
        }
    }

    /**
     * Stop playback and abandon audio focus.
     */
    public void stopPlayback() {
        audioFocusHelper.abandonFocus();
        paused = true;
        // Same as pauseForFocusLoss except that the position-change callback is suppressed.
        pausePlayback(false);
        if (playbackCallback != null) {
            playbackCallback.onPlayStateChanged(true);
        }
    }

    public void playNext() {
        // Advancing stops at lessonLimit; at the last lesson the callback only gets onPlaylistEnd
        // and nothing is paused.
        if (lessonList.lastLessonNo < lessonInfo.lessonLimit) {
            pausePlayback(true);
            loadLesson(lessonList.lastLessonNo + 1);
            return;
        }

        // Boundary callback.
        if (playbackCallback != null) {
            playbackCallback.onPlaylistEnd();
        }
    }

    public void playPrevious() {
        // Lesson 1 is the lower bound; going back from it only reports onPlaylistStart.
        if (lessonList.lastLessonNo > 1) {
            pausePlayback(true);
            loadLesson(lessonList.lastLessonNo - 1);
            return;
        }

        // Boundary callback.
        if (playbackCallback != null) {
            playbackCallback.onPlaylistStart();
        }
    }

    /**
     * Cancel progress updates.
     */
    public void cancelProgressUpdates() {
        if (handler != null) {
            // A null token removes every pending message and callback, including the progress
            // ticks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    // ----------------------- extends -----------------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        resumeOnFocusGain = false;
        ducked = false;

        // Init helper.
        audioFocusHelper = new AudioFocusManager(this, this);

        // Init handler.
        handler = new Handler(new PlaybackMessageCallback(LessonAudioPlayService.this));

        // Create player.
        if (mediaPlayer == null) {
            // The player and its listeners and receivers are set up together; onDestroy releases
            // the player and unregisters the receivers.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A partial wake lock keeps the CPU running while audio plays with the screen off; it
            // requires the WAKE_LOCK permission.
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

            // Attach listeners.
            attachListeners();

            registerReceivers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear handler.
        clearHandler();

        // Stop playback and abandon audio focus;
        stopPlayback();

        // Release player.
        releasePlayer();

        // Unregister broadcast receiver.
        BroadcastHelper.unregisterReceiver(decodeReceiver);
        // Each receiver is unregistered on the same channel it was registered with in
        // registerReceivers.
        unregisterReceiver(noisyReceiver);

        // Unregister media button.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
    }
}
