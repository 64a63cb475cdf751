/*
 * Shows and controls an audio course while a started and bound LessonAudioPlayService does the
 * playing. The course, book and course state come from the intent extras, or from the saved state
 * after recreation, and are handed to the service in onServiceConnected. The service then calls
 * back with lesson changes, positions and play state, which update the seek bar, time texts, track
 * names and playlist. Lyrics for the current lesson are downloaded if they are not cached, then
 * parsed, with at most one task of each kind at a time. onDestroy detaches and unbinds, and only a
 * finishing activity cancels those tasks and stops the service.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.download.DownloadListener;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.download.PdfDownloadTask;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.ToastUtils;
import com.bravano.vvportal.viewer.controls.AudioInfoFragment;
import com.bravano.vvportal.viewer.controls.AudioLrcFragment;
import com.bravano.vvportal.viewer.controls.AudioPlaylistFragment;
import com.bravano.vvportal.viewer.course.LessonAudioPlayService;
import com.bravano.vvportal.viewer.course.LocalBinder;
import com.bravano.vvportal.viewer.course.PlaybackCallback;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.course.state.CourseBook;
import com.bravano.vvportal.viewer.lrc.LrcIndexTask;
import com.bravano.vvportal.viewer.lrc.LrcInfo;
import com.bravano.vvportal.viewer.lrc.LrcLoadListener;
import com.bravano.vvportal.viewer.lrc.LrcLoadTask;
import com.bravano.vvportal.viewer.lrc.PositionListener;
import com.bravano.vvportal.viewer.video.VideoPlayerController;
import com.zjupress.aHsBsV1.R;

import java.io.File;

/**
 * Plays the lessons of an audio course through LessonAudioPlayService: the course's cover and
 * track names (AudioInfoFragment), the lyrics of the playing lesson (AudioLrcFragment, a tapped
 * line seeks there) and the lesson list (AudioPlaylistFragment). lessonLimit of the course state
 * bounds the lessons that play; past it the member is offered the purchase (or the login).
 * Headset buttons reach it as lesson_remote_* broadcasts, lesson downloads as lesson_download_*.
 */
public class ContentAudioActivity extends BaseViewerActivity implements ServiceConnection, PlaybackCallback,
        CourseListener, LrcLoadListener, PositionListener, DownloadListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Keys used both for the launching intent's extras and for the saved instance state, so
     * onCreate reads them the same way from either.
     */
    public static final String KEY_BOOK_DATA = "KEY_BOOK_DATA";
    public static final String KEY_COURSE_DATA = "KEY_COURSE_DATA";
    public static final String KEY_MEDIA_STATE_DATA = "KEY_MEDIA_STATE_DATA";

    /**
     * Fragment tags: the info and lyrics fragments are added in onCreate, while the playlist
     * exists only after openPlaylist shows it.
     */
    private static final String FRAG_AUDIO_INFO = "frag_audio_info";
    private static final String FRAG_AUDIO_LRC = "frag_audio_lrc";
    private static final String FRAG_AUDIO_PLAYLIST = "frag_audio_playlist";

    /**
     * lastLessonNo is the 1-based number of the current lesson. Every lookup subtracts 1 to get
     * the list index that CourseViewerUtil.getChapterAt takes.
     */
    public CourseInfo courseData;
    private BookItem bookData;
    private CourseBook mediaStateData;

    /** The bound player service; null until onServiceConnected. */
    LessonAudioPlayService player;

    /**
     * Lyrics of the current lesson; fileName is compared with a lesson's subtitleUrl to tell
     * whether they are already loaded. null while none are loaded.
     */
    public LrcInfo lrcInfo;
    /**
     * Non-null only while a task runs. The finishing callback sets the field back to null, and
     * loadLyrics starts a task only when its field is null.
     */
    private LrcLoadTask lrcTask;
    private PdfDownloadTask lrcDownloadTask;

    private Handler handler;
    private AudioLessonReceiver lessonReceiver;
    private int seekBarMax;
    /**
     * true while the user drags the seek bar; onProgressUpdate then leaves the bar and time text
     * alone so the drag is not overwritten.
     */
    private boolean seeking;
    /**
     * The result of bindService, so onDestroy unbinds only a binding that was made.
     */
    private boolean bound;

    private TextView titleView;
    private TextView curTimeText;
    private TextView totalTimeText;
    private ImageView playButton;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over the extras, so a recreated activity keeps the data it
        // last saved rather than the data it was launched with.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (source != null) {
            courseData = (CourseInfo) source.getSerializable(KEY_COURSE_DATA);
            bookData = (BookItem) source.getSerializable(KEY_BOOK_DATA);
            mediaStateData = (CourseBook) source.getSerializable(KEY_MEDIA_STATE_DATA);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_audio);
        handler = new Handler();
        // The seek bar runs from 0 to seekBarMax, and positions are scaled between this range and
        // the lesson's length in milliseconds.
        seekBarMax = getResources().getInteger(R.integer.seek_bar_max);

        titleView = (TextView) findViewById(R.id.tv_audio_title);
        curTimeText = (TextView) findViewById(R.id.tv_audio_cur_time);
        totalTimeText = (TextView) findViewById(R.id.tv_audio_total_time);
        playButton = (ImageView) findViewById(R.id.btn_audio_play);
        seekBar = (SeekBar) findViewById(R.id.sb_audio);
        seekBar.setMax(seekBarMax);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_audio_back).setOnClickListener(this);
        findViewById(R.id.btn_audio_prev).setOnClickListener(this);
        findViewById(R.id.btn_audio_next).setOnClickListener(this);
        findViewById(R.id.btn_audio_playlist).setOnClickListener(this);
        TextViewHelper.setTextOrEmpty(titleView, courseData != null ? courseData.name : null);

        // After recreation the fragment manager restores both fragments, so the info tag is
        // checked to avoid adding a second pair.
        if (fragmentManager.findFragmentByTag(FRAG_AUDIO_INFO) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container_audio_info, AudioInfoFragment.newInstance(), FRAG_AUDIO_INFO)
                    .add(R.id.container_audio_lrc, AudioLrcFragment.newInstance(), FRAG_AUDIO_LRC)
                    .commit();
        }

        // Registered here and unregistered in onDestroy; the receiver handles both the headset
        // commands and the lesson download updates.
        lessonReceiver = new AudioLessonReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("lesson_remote_switch_play");
        filter.addAction("lesson_remote_next_play");
        filter.addAction("lesson_remote_prev_play");
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_update_progress");
        filter.addAction("lesson_download_ok");
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_error");
        BroadcastHelper.registerReceiver(lessonReceiver, filter);

        // Started as well as bound, so the audio goes on while the activity is recreated.
        startService(new Intent(this, LessonAudioPlayService.class));
        bound = bindService(new Intent(this, LessonAudioPlayService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys onCreate reads.
        outState.putSerializable(KEY_COURSE_DATA, courseData);
        outState.putSerializable(KEY_BOOK_DATA, bookData);
        outState.putSerializable(KEY_MEDIA_STATE_DATA, mediaStateData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lesson and position the member is at, to reopen there.
        CourseItem2 lesson = getCurrentLesson();
        // Only for a logged-in member. A playing lesson records the player's current position, a
        // paused one the position stored on the lesson; lessonNo - 1 turns the 1-based number into
        // the index recordProgress takes.
        if (player != null && lesson != null && MyApplication.instance.user != null) {
            CourseViewerUtil.recordProgress(courseData, lesson.lessonNo - 1, player.isPlaying() ? player.getPosition() : lesson.position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(lessonReceiver);
        // Drops posted runnables (lesson display, playback start, play-button updates) so none
        // reaches views after destroy.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            // The service outlives this activity, so its callback is cleared to stop it from
            // calling a destroyed activity.
            player.setPlaybackCallback(null);
        }
        if (bound) {
            unbindService(this);
            bound = false;
        }
        // Skipped on a configuration change, so the audio and the lyrics tasks carry on into the
        // recreated activity.
        if (isFinishing()) {
            if (lrcTask != null) lrcTask.cancel(true);
            if (lrcDownloadTask != null) lrcDownloadTask.cancel(true);
            // Saves the position and stops the service with the viewer.
            stopService(new Intent(this, LessonAudioPlayService.class));
        }
    }

    // ---------------- service ----------------

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        player = ((LocalBinder) binder).getService();
        // The service already holds a lesson list whose id matches this course.
        boolean sameCourse = player.getLessonList() != null && courseData != null
                && player.getLessonList().id == courseData.id;
        if (sameCourse) {
            // A recreated activity takes over the state the running service holds.
            courseData = player.getLessonList();
        }
        player.setLessonData(courseData, mediaStateData);
        player.setPlaybackCallback(this);
        // Displays the lesson at lastLessonNo, which may be the one taken over from the service.
        showCourseItem(CourseViewerUtil.getChapterAt(courseData, courseData.lastLessonNo - 1));
        // onPlayStateChanged expects isPaused, hence the negation of isPlaying.
        onPlayStateChanged(!player.isPlaying());
        // Playback starts only for a new course; when the service already plays this course it
        // goes on untouched.
        if (!sameCourse) {
            handler.post(new AudioStartRunnable(this));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player = null;
    }

    // ---------------- commands (buttons, headset, playlist) ----------------

    public void switchPlay() {
        if (player == null) return;
        // Toggles playback: stopping when playing, otherwise resuming at the current lesson's
        // stored position, or at 0 when there is no current lesson.
        if (player.isPlaying()) {
            player.stopPlayback();
        } else {
            CourseItem2 lesson = getCurrentLesson();
            player.seekToAndPrepare(lesson != null ? lesson.position : 0);
        }
    }

    public void playNext() {
        if (player != null) player.playNext();
    }

    public void playPrev() {
        if (player != null) player.playPrevious();
    }

    /** Seeks the playing lesson to position (ms); a paused lesson starts playing there. */
    public void seekTo(int position) {
        if (player != null) player.seekToAndPrepare(position);
    }

    CourseItem2 getCurrentLesson() {
        // For example, lastLessonNo 3 gives the lesson at index 2. The result is null when there
        // is no course data.
        return courseData != null ? CourseViewerUtil.getChapterAt(courseData, courseData.lastLessonNo - 1) : null;
    }

    /** Download state of lesson lessonNo (1 downloading, 2 stopped, 3 done, 4 waiting, 5 failed). */
    void setLessonStatus(int lessonNo, int status) {
        CourseItem2 lesson = CourseViewerUtil.getChapterAt(courseData, lessonNo - 1);
        if (lesson != null) {
            lesson.fileStatus = status;
            refreshPlaylistItem(lessonNo - 1);
        }
    }

    void setLessonProgress(int lessonNo, int progress) {
        CourseItem2 lesson = CourseViewerUtil.getChapterAt(courseData, lessonNo - 1);
        if (lesson != null) {
            lesson.downloadProgress = progress;
            // A progress below 100 marks the lesson as downloading (1), so a waiting lesson (4)
            // that reports 30 shows as downloading; at 100 the status is left for the download-ok
            // broadcast.
            if (progress < 100 && lesson.fileStatus != 1) {
                lesson.fileStatus = 1;
            }
            refreshPlaylistItem(lessonNo - 1);
        }
    }

    private void refreshPlaylistItem(int pos) {
        AudioPlaylistFragment playlist = getPlaylistFragment();
        // The playlist may not exist or may have no view yet, and then nothing is refreshed.
        if (playlist != null && playlist.getView() != null) {
            playlist.refreshLesson(pos);
        }
    }

    private AudioPlaylistFragment getPlaylistFragment() {
        return (AudioPlaylistFragment) fragmentManager.findFragmentByTag(FRAG_AUDIO_PLAYLIST);
    }

    private AudioInfoFragment getInfoFragment() {
        return (AudioInfoFragment) fragmentManager.findFragmentByTag(FRAG_AUDIO_INFO);
    }

    private AudioLrcFragment getLrcFragment() {
        return (AudioLrcFragment) fragmentManager.findFragmentByTag(FRAG_AUDIO_LRC);
    }

    private void openPlaylist() {
        // Only one playlist is shown at a time; it receives the zero-based index of the current
        // lesson and this activity as its callback.
        if (getPlaylistFragment() == null) {
            AudioPlaylistFragment playlist = AudioPlaylistFragment.newInstance(courseData, bookData, courseData.lastLessonNo - 1);
            playlist.setCallback(this);
            playlist.show(fragmentManager, FRAG_AUDIO_PLAYLIST);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audio_back:
                onBackPressed();
                break;
            case R.id.btn_audio_play:
                switchPlay();
                break;
            case R.id.btn_audio_prev:
                playPrev();
                break;
            case R.id.btn_audio_next:
                playNext();
                break;
            case R.id.btn_audio_playlist:
                openPlaylist();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        CourseItem2 lesson = getCurrentLesson();
        // Only while the user drags: the time text follows the thumb, and the seek itself waits
        // until the thumb is released.
        if (fromUser && lesson != null) {
            CourseViewerUtil.setTimeText(curTimeText, CourseViewerUtil.scaleByRatio(progress, seekBarMax, lessonDuration(lesson)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Seeks once on release, to the bar's progress scaled to the lesson's length.
        seeking = false;
        CourseItem2 lesson = getCurrentLesson();
        if (lesson != null) {
            seekTo(CourseViewerUtil.scaleByRatio(bar.getProgress(), seekBarMax, lessonDuration(lesson)));
        }
    }

    private static int lessonDuration(CourseItem2 lesson) {
        return lesson.duration;
    }

    // ---------------- PlaybackCallback (the service; decode errors come from a worker thread) ----------------

    @Override
    public void onLessonChanged(final int newPosition) {
        // The service's lesson numbers are 1-based. The work is posted to the main-thread handler
        // because it touches views.
        handler.post(new CourseAudioRunnable(this, CourseViewerUtil.getChapterAt(courseData, newPosition - 1)));
    }

    @Override
    public void onLessonPositionChanged(final int lessonNum, final int newPosition) {
        // Positions are recorded only for a logged-in member.
        if (MyApplication.instance.user != null) {
            CourseViewerUtil.recordProgress(courseData, lessonNum - 1, newPosition);
        }
    }

    @Override
    public void onProgressUpdate(final int lessonIndex, final float progress) {
        if (player == null) return;
        int position = player.getPosition();
        if (!seeking) {
            // progress is a fraction of the lesson, so with seekBarMax 1000, 0.25 sets the bar to
            // 250.
            seekBar.setProgress(Math.round(progress * seekBarMax));
            CourseViewerUtil.setTimeText(curTimeText, position);
        }
        // The lyric line for this position is found on the executor and comes back through
        // onPositionFound.
        if (lrcInfo != null && !lrcInfo.lrcList.isEmpty()) {
            new LrcIndexTask(lrcInfo.lrcList, position, this).executeOnExecutor(MyApplication.instance.executor);
        }
    }

    @Override
    public void onPlayStateChanged(final boolean isPaused) {
        // Posted because the callback may arrive off the main thread, and the button is a view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(isPaused ? R.mipmap.btn_audio_play : R.mipmap.btn_audio_pause);
            }
        });
    }

    @Override
    public void onLessonReady() {
        refreshPlaylistItem(courseData.lastLessonNo - 1);
    }

    @Override
    public void onPlaylistStart() {
        ToastUtils.showToast(this, getString(R.string.sts_17009));
    }

    @Override
    public void onPlaylistEnd() {
        // The trial lessons are over: the rest of the course is offered.
        if (mediaStateData != null && mediaStateData.limited && mediaStateData.lessonLimit < courseData.lessonCount) {
            ToastUtils.showToast(this, getString(R.string.course_trial_end));
            onTrialEnd();
        } else {
            ToastUtils.showToast(this, getString(R.string.sts_17004));
        }
    }

    /**
     * Shows lesson (the current one after a change): its names, its length, the playlist mark and
     * its lyrics.
     */
    final void showCourseItem(CourseItem2 lesson) {
        // Runs before the null check, since updateTrackInfo falls back to the current lesson.
        updateTrackInfo(lesson);
        if (lesson == null) return;
        // A lesson whose duration is 0 puts the bar at 0 rather than scaling by a zero length.
        seekBar.setProgress(lesson.duration > 0 ? CourseViewerUtil.scaleByRatio(lesson.position, lesson.duration, seekBarMax) : 0);
        CourseViewerUtil.setTimeText(curTimeText, lesson.position);
        CourseViewerUtil.setTimeText(totalTimeText, lesson.duration);
        AudioPlaylistFragment playlist = getPlaylistFragment();
        if (playlist != null && playlist.getView() != null) {
            playlist.selectLesson(lesson.lessonNo - 1);
        }
        loadLyrics(lesson);
    }

    /**
     * null stands for the current lesson.
     */
    public void updateTrackInfo(CourseItem2 lesson) {
        if (lesson == null) lesson = getCurrentLesson();
        AudioInfoFragment info = getInfoFragment();
        if (info == null || lesson == null) return;
        info.setCurTrack(lesson.name);
        CourseItem2 next = CourseViewerUtil.getNextChapter(courseData, lesson.lessonNo - 1);
        info.setNextTrack(next != null ? next.name : getString(R.string.sts_17004));
    }

    // ---------------- lyrics ----------------

    private void loadLyrics(CourseItem2 lesson) {
        // The lyrics of this file are already loaded, so they and their highlight are kept.
        if (lrcInfo != null && lesson.subtitleUrl != null && lesson.subtitleUrl.equals(lrcInfo.fileName)) {
            return;
        }
        // Clears the old lyrics first, so the previous lesson's lines are never shown for the new
        // one.
        lrcInfo = null;
        AudioLrcFragment lrcFragment = getLrcFragment();
        if (lrcFragment != null && lrcFragment.getView() != null) {
            lrcFragment.setLrcData(new LrcInfo());
            lrcFragment.resetIndexes();
        }
        // Only lessons with hasSubtitle 1 and a non-empty subtitleUrl have lyrics.
        if (lesson.hasSubtitle != 1 || lesson.subtitleUrl == null || lesson.subtitleUrl.isEmpty()) {
            return;
        }
        // The lyrics are cached under the course id and URL. A missing file is downloaded first,
        // and onSuccess then starts the parse; a present file, or a null file, goes straight to
        // LrcLoadTask.
        File file = FileCacheHelper.getHashedBookFileWithExtension(courseData.id, lesson.subtitleUrl);
        if (file != null && !file.exists()) {
            // While another download runs, none is started; onSuccess and onFailure check the
            // current lesson again and load its lyrics then.
            if (lrcDownloadTask == null) {
                lrcDownloadTask = new PdfDownloadTask(courseData.id, lesson.subtitleUrl, this);
                lrcDownloadTask.executeOnExecutor(MyApplication.instance.executor);
            }
        } else if (lrcTask == null) {
            lrcTask = new LrcLoadTask(courseData.id, lesson.subtitleUrl, this);
            lrcTask.executeOnExecutor(MyApplication.instance.executor);
        }
    }

    @Override
    public void onSuccess(int bookId, String url) {
        // Cleared first so that loadLyrics below may start a new download.
        lrcDownloadTask = null;
        CourseItem2 lesson = getCurrentLesson();
        // The file belongs to the current lesson, so it is parsed unless a parse is already
        // running.
        if (lesson != null && url.equals(lesson.subtitleUrl) && lrcTask == null) {
            lrcTask = new LrcLoadTask(bookId, url, this);
            lrcTask.executeOnExecutor(MyApplication.instance.executor);
        } else if (lesson != null && !url.equals(lesson.subtitleUrl)) {
            // The lesson changed while this file downloaded: load the current one's lyrics.
            loadLyrics(lesson);
        }
    }

    @Override
    public void onFailure(int bookId, String url) {
        // When the current lesson's own download fails, no further attempt is made. When the
        // current lesson has changed, its own lyrics are loaded.
        lrcDownloadTask = null;
        CourseItem2 lesson = getCurrentLesson();
        if (lesson != null && !url.equals(lesson.subtitleUrl)) loadLyrics(lesson);
    }

    @Override
    public void onLrcLoaded(int trackId, String filePath, LrcInfo info) {
        lrcTask = null;
        CourseItem2 lesson = getCurrentLesson();
        // The parse result is used only while its file is still the current lesson's subtitle.
        if (lesson == null || !filePath.equals(lesson.subtitleUrl)) {
            // The lesson changed while its lyrics loaded: load the current one's.
            if (lesson != null) loadLyrics(lesson);
            return;
        }
        lrcInfo = info;
        AudioLrcFragment lrcFragment = getLrcFragment();
        if (lrcFragment != null && lrcFragment.getView() != null) {
            // The indexes are reset before the new lines are set, so no old highlight applies to
            // them.
            lrcFragment.resetIndexes();
            lrcFragment.setLrcData(info);
        }
    }

    @Override
    public void onPositionFound(int lineIndex) {
        AudioLrcFragment lrcFragment = getLrcFragment();
        // An index result that arrives after the lyrics were cleared is dropped.
        if (lrcFragment != null && lrcFragment.getView() != null && lrcInfo != null) {
            lrcFragment.updateHighlight(lineIndex);
        }
    }

    // ---------------- playlist (CourseListener) ----------------

    @Override
    public void onCourseAdded(CourseItem2 lesson) {
        // A tapped lesson is switched to unless it is already the current one.
        if (player != null && lesson.lessonNo != courseData.lastLessonNo) {
            player.switchToLesson(lesson.lessonNo);
        }
    }

    @Override
    public void onDownloadLesson(CourseItem2 lesson) {
        // Only lessons the member may play are downloaded.
        if (lesson.lessonNo <= mediaStateData.lessonLimit) {
            DownloadQueueManager.getInstance().submitAsyncStart(courseData.id, courseData.type, 2, mediaStateData.encrypted, lesson.lessonNo);
        }
    }

    @Override
    public void onStopLessonDownload(CourseItem2 lesson) {
        DownloadQueueManager.getInstance().submitStatusAsync(courseData.id, lesson.lessonNo);
    }

    @Override
    public void onTrialEnd() {
        // Stops the audio and refreshes the panel before handing the book's data to startPlayback.
        if (player != null) player.stopPlayback();
        refreshPanel();
        startPlayback(bookData.id, 1, bookData.author, bookData.companyIdentifier, bookData.identifier, bookData.companyId, bookData.cover, bookData.type, true);
    }

    @Override
    public void onEnd() {
        // Stops the audio and refreshes the panel before reloading the viewer.
        if (player != null) player.stopPlayback();
        refreshPanel();
        reloadViewer(true);
    }

    // ---------------- viewer ----------------

    /** Same rule as opening the course: bought, or not a limited charge type, plays every lesson. */
    private void applyLimits() {
        // A bought book (flag 2) is never limited and charge type 3 always is. Charge type 2 is
        // limited only for a logged-in member of type 2, and every other case is unlimited.
        if (bookData.flag == 2) {
            mediaStateData.limited = false;
        } else if (bookData.chargeType == 3) {
            mediaStateData.limited = true;
        } else {
            mediaStateData.limited = bookData.chargeType == 2 && MyApplication.instance.user != null && MyApplication.instance.user.type == 2;
        }
        // For example, a limited course with trial 3 and 12 lessons gives lessonLimit 3, while an
        // unlimited one gives 12.
        mediaStateData.lessonLimit = mediaStateData.limited ? courseData.trial : courseData.lessonCount;
    }

    @Override
    public void onDataLoaded(BookItem bookItem) {
        bookData = bookItem;
        // Limits are recomputed from the new book and passed to the service, so the lessons it may
        // play change at once.
        applyLimits();
        if (player != null) {
            player.setLessonData(courseData, mediaStateData);
        }
        AudioPlaylistFragment playlist = getPlaylistFragment();
        if (playlist != null && playlist.getView() != null) {
            playlist.setBookData(bookItem);
        }
    }

    @Override
    protected void onLoginSuccess() {
        // A new VideoPlayerController runs with the book id and is handed to the viewer data
        // fragment.
        videoPlayer = new VideoPlayerController(this);
        videoPlayer.executeOnExecutor(MyApplication.instance.executor, bookData.id);
        getViewerDataFragment().setVideoPlayer(videoPlayer);
    }

    @Override
    protected void onItemPurchased(int bookId) {
        // Purchases of other items leave this viewer as it is.
        if (bookId == bookData.id) {
            onLoginSuccess();
        }
    }

    @Override
    protected void onBookReady() {
    }

    @Override
    protected void showLoading() {
    }
}
