/*
 * Plays a course's lessons as full-screen video, with a toolbar fragment, an optional playlist
 * fragment and a subtitle overlay. onCreate takes the course, book and media-state data from the
 * saved bundle or the launch intent, builds the toolbar and wires up the video view. After that,
 * player callbacks, toolbar clicks and playlist events drive lesson changes through playLesson and
 * playNextLesson. For each lesson, prepareLesson downloads the subtitle file if it is missing or
 * parses it if present, and loadSubtitles syncs the parsed cues to the playback position. A
 * Handler runs the progress and auto-hide timers, and pending download and parse tasks are kept in
 * the viewer data fragment so a recreated activity can reattach to them.
 */
package com.bravano.vvportal.viewer.activity;

import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.callback.DismissListener;
import com.bravano.vvportal.download.DownloadListener;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.download.PdfDownloadTask;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.prefs.AppMode;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.ToastUtils;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.BookshelfWorker;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.async.FragmentNavigator;
import com.bravano.vvportal.viewer.controls.ToolbarActionListener;
import com.bravano.vvportal.viewer.controls.VideoPlaylistFragment;
import com.bravano.vvportal.viewer.controls.VideoToolbarFragment;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.course.state.CourseBook;
import com.bravano.vvportal.viewer.video.SubtitleItem;
import com.bravano.vvportal.viewer.video.SubtitleParseTask;
import com.bravano.vvportal.viewer.video.VideoPlayerController;
import com.bravano.vvportal.viewer.video.SubtitleParseListener;
import com.bravano.vvportal.viewer.video.SubtitleSyncListener;
import com.bravano.vvportal.viewer.video.SubtitleSyncTask;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;
import com.bravano.vvportal.viewer.video.view.VideoGestureListener;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registered as listener for the video view, the toolbar and playlist fragments, the subtitle
 * tasks and lesson downloads, so all these callbacks read and change the same fields declared
 * below.
 */
public class ContentVideoActivity extends BaseViewerActivity
        implements
        CourseListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        SubtitleParseListener,
        ToolbarActionListener,
        DismissListener,
        DownloadListener,
        SubtitleSyncListener,
        VideoGestureListener {

    /**
     * Used both as intent extra names when the activity is launched and as saved-state keys in
     * onSaveInstanceState, so restoreState reads the same key from either source.
     */
    public static final String KEY_BOOK_DATA = "KEY_BOOK_DATA";
    public static final String KEY_COURSE_DATA = "KEY_COURSE_DATA";
    public static final String KEY_MEDIA_STATE_DATA = "KEY_MEDIA_STATE_DATA";

    /**
     * Saved-state keys written in onSaveInstanceState and read back in restoreState; a key added
     * to one must be added to the other.
     */
    private static final String KEY_TOOLBAR_SHOW = "KEY_TOOLBAR_SHOW";
    private static final String KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION";
    private static final String KEY_CURRENT_LESSON = "KEY_CURRENT_LESSON";
    private static final String KEY_PLAY_STATE = "KEY_PLAY_STATE";

    private static final String KEY_SUBTITLE_DATA = "KEY_SUBTITLE_DATA";

    private static final String KEY_RESTORE_PLAY_VIDEO = "KEY_RESTORE_PLAY_VIDEO";

    /**
     * Tag that getPlaylistFragment looks up; the playlist counts as open only while a fragment
     * with this tag is attached.
     */
    private static final String FRAG_VIDEO_PLAYLIST = "frag_video_playlist";
    private static final String KEY_DURATION = "KEY_DURATION";

    FullScreenVideoView videoView;

    private TextView subtitleView;
    private View subtitleLayout;

    VideoToolbarFragment controlFragment;

    /**
     * Created in restoreState, so it is null until that step of onCreate has run; it carries the
     * hide-controls and progress timers and the delayed runnables, and all of them are removed in
     * onDestroy.
     */
    Handler handler;

    private HideControlsRunnable hideControlsTask;
    
    /**
     * Always posted through scheduleProgressUpdate, which removes any pending copy first, so at
     * most one progress callback waits on the handler.
     */
    private VideoProgressRunnable progressTask;
    /**
     * Local cached pool used only for SubtitleSyncTask; the subtitle download and parse tasks run
     * on the application's executor instead.
     */
    private ExecutorService executor;

    /* 控制条是否显示 */
    private boolean toolbarShown;

    /**
     * Playback position in milliseconds, the unit used by VideoView.seekTo and getCurrentPosition;
     * it is saved, restored and written into the course progress record.
     */
    int currentPosition;
    /**
     * Length of the current video in milliseconds, set in onPrepared; while it is 0, onSeekStop
     * makes no seek.
     */
    public int duration;
    
    /**
     * Set by onPause when the video was playing; onWindowFocusChanged uses it to resume playback
     * once the window regains focus.
     */
    private boolean restorePlayVideo;
    /**
     * True while setToolbarVisible has shifted the subtitle layout up by buttonSize to clear the
     * toolbar; hiding the toolbar then slides it back.
     */
    private boolean subtitleHidden;
    /**
     * Mirrors the last onWindowFocusChanged value; onPrepared seeks and starts only when it is
     * true.
     */
    private boolean windowFocused;
    
    private float buttonSize;
    
    /**
     * Zero-based index into courseData.lessons; playLesson sets it to lessonNo - 1, and
     * onShareClick adds 1 to get the lesson number back.
     */
    int currentLesson;
    
    /**
     * 1 means playing and 2 means paused: startVideo sets 1 and pauseVideo sets 2, and a restored
     * bundle without the key falls back to 2.
     */
    private int playState;

    /**
     * Seek bar range read from resources; positions are converted between milliseconds and
     * seek-bar units through scaleByRatio using this value and duration.
     */
    public int seekBarMax;
    /**
     * Holds whether subtitles are on: it is read from and written to AppMode's subtitle setting,
     * and prepareLesson and loadSubtitles stop early while it is false.
     */
    public boolean autoPlay;
    /**
     * Value from BookSetViews for this book; playNextLesson checks it for 2 and 1 when the last
     * lesson is reached.
     */
    private int playMode;

    /**
     * Last seek-bar value reported by onSeekByUser during a drag, in seek-bar units; onSeekStop
     * converts it to milliseconds.
     */
    private int pendingSeekPosition;

    /**
     * Parsed subtitle items of the current lesson, kept across recreation; playLesson clears it so
     * a new lesson does not reuse old cues, and a non-empty list lets prepareLesson skip download
     * and parsing.
     */
    private ArrayList subtitleList;

    CourseInfo courseData;
    private BookItem bookData;
    private CourseBook mediaStateData;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Subtitle-file download in flight, or null; it is also stored in the viewer data fragment so
     * a recreated activity can take it back in onRestoreInstanceState.
     */
    private PdfDownloadTask preparedTask;

    /**
     * Subtitle parse in flight, or null; shared with the viewer data fragment the same way as
     * preparedTask.
     */
    private SubtitleParseTask videoTask;

    private void initPlayMode() {
        // Needs bookData to be set: onCreate calls it after restoreState, and onDataLoaded calls
        // it again with the new book.
        playMode = BookSetViews.getBookActionType(bookData.chargeType, bookData.flag);
    }

    /**
     * Listens for the six lesson download broadcasts; the same receiver instance is unregistered
     * in onDestroy.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new VideoLessonReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lesson_download_start");
        intentFilter.addAction("lesson_download_stop");
        intentFilter.addAction("lesson_download_update_progress");
        intentFilter.addAction("lesson_download_ok");
        intentFilter.addAction("lesson_download_wait");
        intentFilter.addAction("lesson_download_error");
        BroadcastHelper.registerReceiver(downloadReceiver, intentFilter);
    }

    private void registerPlaylistListener() {
        // Rewires a playlist fragment that is already attached, such as one restored by the
        // fragment manager, to this instance; when none is attached nothing happens.
        VideoPlaylistFragment playlistFragment = getPlaylistFragment();
        if (playlistFragment != null)
            playlistFragment.setPlaylistListener(this);
    }

    /**
     * Decides the subtitle path for the current lesson. Lessons without subtitles hide the button,
     * and with subtitles off it stops after showing the button. A cached list is synced at once;
     * otherwise the file is downloaded when missing or parsed when present, and each task starts
     * only if none of its kind is pending.
     */
    final void prepareLesson() {
        CourseItem2 currentCourseItem = CourseViewerUtil.getChapterAt(courseData, currentLesson);
        if (currentCourseItem == null || currentCourseItem.hasSubtitle != 1) {
            controlFragment.hideSubtitleButton();
            return;
        }
        // 有字幕
        controlFragment.showSubtitleButton();
        if (!autoPlay)
            return;

        if (subtitleList != null && !subtitleList.isEmpty()) {
            loadSubtitles();
            return;
        }

        try {
            // A null file goes to the parse branch below, because only a non-null file that does
            // not exist leads to the download.
            File videoFile = FileCacheHelper.getHashedBookFileWithExtension(bookData.id, currentCourseItem.subtitleUrl);
            if (videoFile != null && !videoFile.exists()) {
                // 文件不存在读取文件
                if (preparedTask == null) {
                    preparedTask = new PdfDownloadTask(bookData.id, currentCourseItem.subtitleUrl, this);
                    preparedTask.executeOnExecutor(MyApplication.instance.executor);
                    // Stored in the viewer data fragment so onRestoreInstanceState can reattach
                    // it; clearPreparedTask removes it there again once it finishes.
                    getViewerDataFragment().setBookInfo(preparedTask);
                }
            } else {
                /* 加载字幕 */
                if (videoTask == null) {
                    videoTask = new SubtitleParseTask(bookData.id, currentCourseItem.subtitleUrl, this);
                    videoTask.executeOnExecutor(MyApplication.instance.executor);
                    getViewerDataFragment().setVideoListener(videoTask);
                }
            }
        } catch (AppException e) {
            // A failing cache lookup only prints the trace; the lesson plays without subtitles
            // until prepareLesson runs again, for example from playLesson or onSubtitleClick.
            e.printStackTrace();
        }
    }

    /**
     * Connects the video view's prepared, completion, gesture and size callbacks to this activity
     * and sets the current lesson's source, then posts VideoPlayRunnable with a 500 ms delay.
     */
    private void initPlayer() {
        videoView.setKeepScreenOn(true);
        videoView.setOnPreparedListener(ContentVideoActivity.this);
        videoView.setOnCompletionListener(ContentVideoActivity.this);
        videoView.setFSVVGestureListener(this);
        videoView.setVideoSizeChangeListener(this);
        CourseItem2 currentChapterData = CourseViewerUtil.getChapterAt(courseData, currentLesson);
        // When getChapterAt gives null, no source is set here.
        if (currentChapterData != null) {
            CourseViewerUtil.setVideoSource(videoView, currentChapterData);
        }
        handler.postDelayed(new VideoPlayRunnable(this), 500);
    }

    private void findViews() {
        videoView = (FullScreenVideoView) this.findViewById(R.id.vv_content_video);
        subtitleView = (TextView) this.findViewById(R.id.tv_video_subtitle);
        subtitleLayout = this.findViewById(R.id.rl_video_subtitle);
    }

    /**
     * Reuses a toolbar fragment already in the fragment manager, as after recreation, and creates
     * one from courseData only when none is found; the listener is set in both cases so toolbar
     * clicks reach this instance.
     */
    private void initControlFragment() {
        controlFragment = CourseViewerUtil.findVideoToolbar(fragmentManager);

        FragmentTransaction ft = FragmentNavigator.beginAnimatedTransaction(fragmentManager);
        if (controlFragment == null) {
            controlFragment = VideoToolbarFragment.newCourseInstance(courseData);
            CourseViewerUtil.addVideoToolbar(ft, controlFragment);
        }
        controlFragment.setListener(this);
    }

    final void hideToolbar() {
        if (controlFragment != null) {
            toolbarShown = false;
            // commitAllowingStateLoss lets the transaction go through even after
            // onSaveInstanceState has run.
            FragmentNavigator.beginAnimatedTransaction(fragmentManager).hide(controlFragment).commitAllowingStateLoss();
            // Moves the subtitle back down if showing the toolbar had pushed it up.
            setToolbarVisible(false);
        }
        // hide list
        VideoPlaylistFragment videoPlaylistFragment = getPlaylistFragment();
        if (videoPlaylistFragment != null) {
            FragmentNavigator.removeFragment(fragmentManager, videoPlaylistFragment);
        }
    }

    private void showToolbar() {
        if (controlFragment != null) {
            toolbarShown = true;
            FragmentNavigator.beginAnimatedTransaction(fragmentManager).show(controlFragment).commitAllowingStateLoss();
            setToolbarVisible(true);
        }
    }

    private void handleBack() {
        // With an empty fragment back stack the back press leaves the player, so downloads and
        // tasks are torn down and the activity finishes; otherwise it only pops a fragment.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            releaseResources();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cancels queued lesson downloads for the course, cancels both subtitle tasks and drops them
     * from the viewer data fragment, removes the book file through BookTaskManager, then finishes.
     */
    private void releaseResources() {
        if (courseData != null) {
            DownloadQueueManager.getInstance().cancelAll(courseData.id);
        }
        if (preparedTask != null) {
            preparedTask.cancel(true);
            clearPreparedTask();
        }
        if (videoTask != null) {
            videoTask.cancel(true);
            clearVideoTask();
        }
        BookTaskManager.deleteBookFile(bookData.id);
        finish();
    }

    private void clearPreparedTask() {
        getViewerDataFragment().setBookInfo((PdfDownloadTask) null);
        preparedTask = null;
    }

    /**
     * Callers that change playState must also call updatePlayButton; pauseAndRefresh bundles both
     * steps.
     */
    private void pauseVideo() {
        videoView.pause();
        playState = 2;
        cancelProgressUpdate();
    }

    /**
     * Stores a download state on the lesson and refreshes its playlist row; the lesson value is
     * mapped to a list index through previousIndex before use.
     */
    void setLessonStatus(int lesson, int state) {
        VideoPlaylistFragment playlist = getPlaylistFragment();
        int pos = recordLessonPosition(lesson, state);
        if (playlist != null) {
            playlist.refreshItem(pos);
        }
    }

    /**
     * Creates the handler, runnables and executor first so later onCreate steps can post to them,
     * then fills the state from the saved bundle or, on a first start, from the intent extras.
     */
    private void restoreState(Bundle savedInstanceState) {
        autoPlay = AppMode.isSubtitleEnabled();
        seekBarMax = getResources().getInteger(R.integer.seek_bar_max);
        buttonSize = getResources().getDimension(R.dimen.btn_video_ctrl_size);
        handler = new Handler();
        hideControlsTask = new HideControlsRunnable(this);
        progressTask = new VideoProgressRunnable(this);
        executor = Executors.newCachedThreadPool();
        /*
         * 回收内存时，保留下状态，back stack，所有的destruction, construction步骤
		 */
        if (savedInstanceState != null) {
            // Defaults are toolbar shown, paused, position 0 and first lesson; duration defaults
            // to 0, so seeking waits for onPrepared.
            toolbarShown = savedInstanceState.getBoolean(KEY_TOOLBAR_SHOW, true);
            playState = savedInstanceState.getInt(KEY_PLAY_STATE, 2);
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION, 0);
            currentLesson = savedInstanceState.getInt(KEY_CURRENT_LESSON, 0);
            courseData = (CourseInfo) savedInstanceState.getSerializable(KEY_COURSE_DATA);
            bookData = (BookItem) savedInstanceState.getSerializable(KEY_BOOK_DATA);
            mediaStateData = (CourseBook) savedInstanceState.getSerializable(KEY_MEDIA_STATE_DATA);
            subtitleList = (ArrayList) savedInstanceState.getSerializable(KEY_SUBTITLE_DATA);
            restorePlayVideo = savedInstanceState.getBoolean(KEY_RESTORE_PLAY_VIDEO, false);
            duration = savedInstanceState.getInt(KEY_DURATION);
        } else {
            toolbarShown = true;
            // On a fresh instance playState still has its default 0 here, so a first start begins
            // in the playing state 1.
            if (playState == 0) {
                playState = 1;
            } else {
                playState = 2;
            }
            courseData = (CourseInfo) getIntent().getSerializableExtra(KEY_COURSE_DATA);
            bookData = (BookItem) getIntent().getSerializableExtra(KEY_BOOK_DATA);
            mediaStateData = (CourseBook) getIntent().getSerializableExtra(KEY_MEDIA_STATE_DATA);
            subtitleList = null;

            // Starts at the lesson given by lastLessonNo, mapped through previousIndex, and
            // resumes at the position stored on that lesson.
            int firstLesson = CourseViewerUtil.previousIndex(courseData.lastLessonNo);
            currentLesson = firstLesson;
            currentPosition = ((CourseItem2) courseData.lessons.get(currentLesson)).position;
        }
    }

    /**
     * When the toolbar appears and the subtitle bar sits too low, meaning not laid out yet (bottom
     * 0) or closer to the screen bottom than one button size, it is animated up by buttonSize over
     * 300 ms. Example: screen height 1920, bottom 1900 and buttonSize 48 give a distance of 20,
     * which is below 48, so it moves to -48.
     */
    private void setToolbarVisible(boolean isVisible) {
        int bottom = subtitleLayout.getBottom();
        int distance = DisplayUtil.getScreenHeight() - bottom;
        if (isVisible) {
            if (bottom == 0 || distance < buttonSize) {
                float startY = subtitleLayout.getTranslationY();
                float endY = -buttonSize;
                ObjectAnimator.ofFloat(subtitleLayout, "translationY", startY, endY).setDuration(300).start();
                subtitleHidden = true;
            }
        } else {
            // Only undoes a shift this method made; otherwise hiding the toolbar leaves the
            // subtitle where it is.
            if (subtitleHidden) {
                slideSubtitleUp();
                subtitleHidden = false;
            }
        }
    }

    private void startVideo() {
        videoView.start();
        // A video stopped exactly at duration is rewound to 0 after starting; before onPrepared
        // both values are 0, so the rewind and progress reset run then as well.
        if (currentPosition == duration) {
            resetPlayback();
        }
        playState = 1;
        scheduleProgressUpdate();
    }

    /**
     * Moves the player, the field and the toolbar progress to zero together so all three stay in
     * step.
     */
    private void resetPlayback() {
        currentPosition = 0;
        videoView.seekTo(0);
        controlFragment.resetProgress();
    }

    /**
     * Matches the play button to playState and restarts the auto-hide timer; while the playlist is
     * open no timer is posted.
     */
    private void refreshControls() {
        updatePlayButton();
        scheduleHideControls(false);
    }

    private void updatePlayButton() {
        if (playState == 1) {
            controlFragment.showPauseButton();
        } else {
            controlFragment.showPlayButton();
        }
    }

    final void hideSubtitle() {
        subtitleLayout.setVisibility(View.INVISIBLE);
    }

    final void showSubtitle() {
        subtitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * At the last lesson (index lessonCount - 1, for example 9 of 10), playMode 2 goes to
     * playNextBookLesson and playMode 1 to playLoopOrSingle. Any other mode, or any earlier
     * lesson, asks for the next chapter, and when there is none it shows a toast and pauses.
     */
    private void playNextLesson() {
        if (currentLesson == courseData.lessonCount - 1) {
            if (playMode == 2) {
                playNextBookLesson();
                return;
            } else if (playMode == 1) {
                playLoopOrSingle();
                return;
            }
        }
        CourseItem2 nextChapter = CourseViewerUtil.getNextChapter(courseData, currentLesson);
        if (nextChapter != null) {
            playLesson(nextChapter);
        } else {
            ToastUtils.showToast(this, getString(R.string.sts_17004));
            pauseVideo();
            updatePlayButton();
        }
    }

    private void clearSubtitles() {
        if (subtitleList != null) {
            subtitleList.clear();
        }
    }

    /**
     * Null whenever the playlist is closed; callers use this to tell whether it is open.
     */
    private VideoPlaylistFragment getPlaylistFragment() {
        return (VideoPlaylistFragment) fragmentManager.findFragmentByTag(FRAG_VIDEO_PLAYLIST);
    }

    /**
     * Returns the new visibility; with no toolbar fragment nothing changes and the old value is
     * returned.
     */
    private boolean toggleToolbar() {
        if (toolbarShown) {
            hideToolbar();
        } else {
            showToolbar();
        }
        return toolbarShown;
    }

    private void updateMaxProgress() {
        controlFragment.setTotalTime(videoView.getDuration());
    }

    private void scheduleProgressUpdate() {
        handler.removeCallbacks(progressTask);
        // The first progress callback runs 500 ms after scheduling.
        handler.postDelayed(progressTask, 500);
    }

    private void cancelProgressUpdate() {
        handler.removeCallbacks(progressTask);
    }

    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Pauses first so the current video stops before startPlayback is called with the book's data,
     * lesson 1 and true.
     */
    private void playNextBookLesson() {
        refreshPanel();
        pauseAndRefresh();
        startPlayback(bookData.id, 1, bookData.author, bookData.companyIdentifier, bookData.identifier, bookData.companyId, bookData.cover, bookData.type, true);
    }

    /**
     * Pauses and refreshes the button before reloadViewer(true) is called.
     */
    private void playLoopOrSingle() {
        refreshPanel();
        pauseAndRefresh();
        reloadViewer(true);
    }

    private void pauseAndRefresh() {
        pauseVideo();
        updatePlayButton();
    }

    private void clearVideoTask() {
        getViewerDataFragment().setVideoListener((SubtitleParseTask) null);
        videoTask = null;
    }

    /**
     * Animates the subtitle layout to minus the video view's y over 300 ms, the same target
     * onDismiss uses.
     */
    private void slideSubtitleUp() {
        float startY;
        float endY;
        startY = this.subtitleLayout.getTranslationY();
        endY = -videoView.getY();
        ObjectAnimator.ofFloat(subtitleLayout, "translationY", startY, endY).setDuration(300).start();
    }

    /**
     * Runs a SubtitleSyncTask over the cached list at currentPosition on the local executor, with
     * this activity as its listener; onSubtitleItemChanged puts the resulting text on screen.
     * Returns early when subtitles are off or the lesson has hasSubtitle 0.
     */
    private void loadSubtitles() {
        if (!autoPlay)
            return;

        CourseItem2 currentCourse = CourseViewerUtil.getChapterAt(courseData, currentLesson);
        if (currentCourse == null || currentCourse.hasSubtitle == 0)
            return;

        new SubtitleSyncTask(subtitleList, currentPosition, this).executeOnExecutor(executor);
    }

    private int getLessonCount() {
        // Returns 0 before course data is available, so the range checks below reject every index.
        return courseData != null ? courseData.lessons.size() : 0;
    }

    /**
     * Writes the state to fileStatus only for an index inside the lessons list, but returns the
     * index either way so the caller can refresh that row.
     */
    private int recordLessonPosition(int lesson, int state) {
        int pos = CourseViewerUtil.previousIndex(lesson);
        if (pos >= 0 && pos < getLessonCount()) {
            ((CourseItem2) courseData.lessons.get(pos)).fileStatus = state;
        }
        return pos;
    }

    private void showSubtitleText(SubtitleItem subtitleItem) {
        // A null item clears the text, so nothing shows between cues.
        if (subtitleItem != null) {
            subtitleView.setText(subtitleItem.text);
        } else {
            subtitleView.setText("");
        }
    }

    /**
     * Stores download progress on the lesson when the book is enabled for BookshelfWorker or the
     * lesson number is within lessonCount; any progress below 100, for example 40, also marks
     * fileStatus 1. The playlist row is refreshed whether or not the entry changed.
     */
    void setLessonProgress(int lesson, int newProgress) {
        int pos = CourseViewerUtil.previousIndex(lesson);

        if (pos < getLessonCount()) {
            if (BookshelfWorker.isItemEnabled(bookData)
                    || lesson <= courseData.lessonCount) {
                CourseItem2 chapterItem = (CourseItem2) courseData.lessons.get(pos);
                chapterItem.downloadProgress = newProgress;
                if (newProgress < 100) {
                    if (chapterItem.fileStatus != 1) {
                        chapterItem.fileStatus = 1;
                    }
                }
            }
        }
        VideoPlaylistFragment playlist = getPlaylistFragment();
        if (playlist != null)
            playlist.refreshItem(pos);
    }

    /**
     * Subtitles and position are cleared before starting so old cues and positions do not carry
     * over. currentLesson is set before startVideo and prepareLesson because prepareLesson looks
     * the lesson up by it; lessonNo 3 gives currentLesson 2. Progress is then recorded at position
     * 0.
     */
    private void playLesson(CourseItem2 course) {
        CourseViewerUtil.setVideoSource(videoView, course);
        clearSubtitles();
        resetPlayback();
        updateTitle(course);
        refreshControls();
        updatePlaylistSelection(course);
        currentLesson = course.lessonNo - 1;
        startVideo();
        prepareLesson();
        CourseViewerUtil.recordProgress(courseData, currentLesson, currentPosition);
    }

    private void updatePlaylistSelection(CourseItem2 course) {
        VideoPlaylistFragment playlist = getPlaylistFragment();
        if (playlist != null) {
            // Highlights the row for the lesson's index, derived from lessonNo through
            // previousIndex.
            int activeIndex = CourseViewerUtil.previousIndex(course.lessonNo);
            playlist.highlightItem(activeIndex);
        }
    }

    private void updateTitle(CourseItem2 courseItem) {
        if (courseItem != null)
            controlFragment.setTitle(courseItem.name);
    }

    // restarts the hide timer; it only runs when forced or no playlist is open
    private void scheduleHideControls(boolean force) {
        handler.removeCallbacks(hideControlsTask);
        VideoPlaylistFragment playlist = getPlaylistFragment();
        if (force || playlist == null) {
            handler.postDelayed(hideControlsTask, 5000);
        }
    }

    /**
     * Sets limited by the first matching rule: flag 2 is unlimited, chargeType 3 is limited,
     * chargeType 2 with a signed-in user of type 2 is limited, and anything else is unlimited. A
     * limited course allows courseData.trial lessons, otherwise lessonCount.
     */
    private void resolveDisplayFlags() {
        // decides whether every lesson of the course is unlocked
        if (bookData.flag == 2) {
            mediaStateData.limited = false;
        }
        else if (bookData.chargeType == 3) {
            mediaStateData.limited = true;
        }
        else if (bookData.chargeType == 2 && MyApplication.instance.user != null && MyApplication.instance.user.type == 2) {
            mediaStateData.limited = true;
        }
        else {
            mediaStateData.limited = false;
        }

        /* 已付费 */
        if (mediaStateData.limited) {
            mediaStateData.lessonLimit = courseData.trial;
        } else {
            mediaStateData.lessonLimit = courseData.lessonCount;
        }

        // An out-of-range resume lesson falls back to lesson 1; for example trial 3 with
        // lastLessonNo 5, or lastLessonNo 0, becomes 1.
        if (courseData.lastLessonNo < 1 || courseData.lastLessonNo > mediaStateData.lessonLimit) {
            courseData.lastLessonNo = 1;
        }
    }

    @Override
    public void onSeekByUser(int seekPos) {
        // Only stored here; the seek happens when onSeekStop sees the drag end.
        this.pendingSeekPosition = seekPos;
    }
    
    @Override
    public void onSuccess(int bookId, String videoName) {
        clearPreparedTask();
        final CourseItem2 currentChapterData = CourseViewerUtil.getChapterAt(courseData, currentLesson);

        // The lesson may have changed while the file downloaded. The subtitles are parsed only if
        // the finished file still belongs to the current lesson; otherwise the current one's load.
        if (currentChapterData == null
                || currentChapterData.hasSubtitle != 1 // 媒体类型不一致？
                || !currentChapterData.subtitleUrl.equals(videoName)) { // 文件名不匹配?
            prepareLesson();
            return;
        }
        /* 加载字幕 */
        videoTask = new SubtitleParseTask(bookId, videoName, ContentVideoActivity.this);
        videoTask.executeOnExecutor(MyApplication.instance.executor);
        getViewerDataFragment().setVideoListener(videoTask);
    }

    @Override
    public void onFailure(int bookId, String videoName) {
        // The download task is dropped so a later prepareLesson can start a new one; no retry is
        // made here.
        clearPreparedTask();
    }
    
    @Override
    public void onSubtitleParsed(int bookId, String videoName, ArrayList subList) {
        // The task is dropped first. If the lesson, book or file no longer match, prepareLesson
        // restarts the load for the current lesson. A null or empty list keeps whatever subtitles
        // were held before.
        clearVideoTask();
        final CourseItem2 currentChapterData = CourseViewerUtil.getChapterAt(courseData, currentLesson);

        if (currentChapterData == null
                || currentChapterData.hasSubtitle != 1 // 媒体类型不一致？
                || bookId != bookData.id // 书籍不匹配?
                || !currentChapterData.subtitleUrl.equals(videoName)) { // 文件名不匹配?
            prepareLesson();
            return;
        }
        if (subList == null || subList.isEmpty())
            return;
        subtitleList = subList;
        loadSubtitles();
    }

    @Override
    public void onSeekProgressChanged(int progress, boolean isFree) {
        // Converts seek-bar progress to milliseconds with scaleByRatio and resyncs the shown
        // subtitle during the drag.
        currentPosition = CourseViewerUtil.scaleByRatio(progress, seekBarMax, duration);
        loadSubtitles();
    }

    @Override
    public void onDataLoaded(BookItem bookItem) {
        // For chargeType 3 with flag 1 it moves on at once through playNextBookLesson. It then
        // recomputes play mode and lesson limits, passes the book to an open playlist, and resumes
        // the course's downloads.
        bookData = bookItem;

        if (bookData.chargeType == 3 && bookData.flag == 1) {
            playNextBookLesson();
        }

        initPlayMode();
        resolveDisplayFlags();
        VideoPlaylistFragment videoPlaylistFragment = getPlaylistFragment();
        if (videoPlaylistFragment != null) {
            videoPlaylistFragment.setBookData(bookItem);
        }
        releaseVideo();
        // 更新课程下载状态
        DownloadQueueManager.getInstance().submitResumeAsync(courseData.id, courseData.type, mediaStateData.encrypted);
    }

    @Override
    public void onCourseAdded(CourseItem2 course) {
        // Plays the picked lesson, then toggles the toolbar.
        playLesson(course);
        toggleToolbar();
    }

    @Override
    public void onSubtitleItemChanged(SubtitleItem subtitleItem) {
        showSubtitleText(subtitleItem);
    }

    @Override
    protected void onBookReady() {
    }

    @Override
    public void onDownloadLesson(CourseItem2 srcCourse) {
        // Lessons beyond lessonLimit are ignored, so a limited course queues only up to its trial
        // count; with a limit of 3, lesson 4 is not queued.
        if (srcCourse.lessonNo <= mediaStateData.lessonLimit) {
            DownloadQueueManager.getInstance().submitAsyncStart(courseData.id, courseData.type, 3, mediaStateData.encrypted, srcCourse.lessonNo);
        }
    }

    @Override
    protected void showLoading() {

    }

    @Override
    public void onStopLessonDownload(CourseItem2 item) {
        DownloadQueueManager.getInstance().submitStatusAsync(courseData.id, item.lessonNo);
    }

    @Override
    public void onDismiss() {
        float endY;
        float startY;
        // With the toolbar up, the subtitle jumps to minus the video's y and setToolbarVisible may
        // lift it further; with the toolbar down it animates there from 0 over 300 ms.
        endY = -videoView.getY();

        if (toolbarShown) {
            subtitleLayout.setTranslationY(endY);
            setToolbarVisible(true);
        } else {
            startY = 0;
            ObjectAnimator.ofFloat(subtitleLayout, "translationY", startY, endY).setDuration(300).start();
        }
    }

    @Override
    public void onReturnClick() {
        handleBack();
    }

    @Override
    protected void onItemPurchased(int newStatus) {
        // Only a purchase matching the current book id starts a new VideoPlayerController, which
        // is then stored in the viewer data fragment.
        if (newStatus == bookData.id) {
            videoPlayer = new VideoPlayerController(ContentVideoActivity.this);
            videoPlayer.executeOnExecutor(MyApplication.instance.executor, bookData.id);
            getViewerDataFragment().setVideoPlayer(videoPlayer);
        }
    }

    @Override
    public void onTrialEnd() {
        playNextBookLesson();
    }

    @Override
    public void onPlayClick() {
        // Switches between playing and paused based on playState, then refreshes the button and
        // restarts the hide timer.
        if (playState == 1) {
            pauseVideo();
        } else {
            startVideo();
        }
        refreshControls();
    }

    @Override
    public void onEnd() {
        playLoopOrSingle();
    }

    @Override
    public void onSubtitleClick() {
        // Turning subtitles on also runs prepareLesson so the current lesson's file is fetched or
        // parsed; the choice is saved through AppMode, which restoreState reads on the next start.
        if (autoPlay) {
            autoPlay = false;
            controlFragment.showDisabledSubtitle();
            hideSubtitle();
        } else {
            autoPlay = true;
            controlFragment.showEnabledSubtitle();
            showSubtitle();
            prepareLesson();
        }
        AppMode.setSubtitleEnabled(autoPlay);
        refreshControls();
    }

    @Override
    protected void onLoginSuccess() {
        videoPlayer = new VideoPlayerController(ContentVideoActivity.this);
        videoPlayer.executeOnExecutor(MyApplication.instance.executor, bookData.id);
        getViewerDataFragment().setVideoPlayer(videoPlayer);
    }

    @Override
    public void onNextClick() {
        playNextLesson();
    }

    @Override
    public void onSeekStart() {
        cancelHideControls();
    }

    @Override
    public void onSeekStop() {
        scheduleHideControls(false);
        // Converts the stored drag value with scaleByRatio, seeks, and restarts playback if it was
        // playing; with duration 0 no seek is made.
        if (duration != 0) {
            currentPosition = CourseViewerUtil.scaleByRatio(pendingSeekPosition, seekBarMax, duration);
            videoView.seekTo(currentPosition);
        }
        /* 当前正好播放状态 */
        if (playState == 1) {
            startVideo();
        }
    }

    @Override
    public void onDownloadClick() {

    }

    @Override
    public void onZoomClick() {

    }

    @Override
    public void onPlaylistClick() {
        // Opens the playlist if it is absent and stops the hide timer so the toolbar stays up
        // while it is open; closing it forces a new 5-second hide timer.
        VideoPlaylistFragment videoPlaylistFragment = getPlaylistFragment();
        if (videoPlaylistFragment == null) {
            cancelHideControls();
            videoPlaylistFragment = VideoPlaylistFragment.newInstance(courseData, bookData, currentLesson);
            videoPlaylistFragment.setPlaylistListener(this);
            FragmentNavigator.beginAnimatedTransaction(fragmentManager).add(R.id.container_video_playlist, videoPlaylistFragment, FRAG_VIDEO_PLAYLIST)
                    .commitAllowingStateLoss();
        } else {
            FragmentNavigator.removeFragment(fragmentManager, videoPlaylistFragment);
            /* 延迟隐藏'工具条' */
            scheduleHideControls(true);
        }
    }

    @Override
    public void onShareClick() {
        // playMedia gets the one-based lesson number; when it returns true, the video pauses.
        boolean res = playMedia(bookData, currentLesson + 1, mediaStateData.openTime);
        if (res) {
            pauseAndRefresh();
        }
    }

    @Override
    public void onVideoTap() {
        toggleToolbar();
        // The hide timer is restarted after the toggle, and it is posted only when no playlist is
        // open.
        scheduleHideControls(false);
    }
    
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        /* 暂停视频 */
        pauseVideo();
        // Records position 0 for the finished lesson after rewinding, then advances;
        // playNextLesson may instead pause at the end of the course.
        updatePlayButton();
        /* 复位 */
        resetPlayback();
        /* 记录播放进度 */
        CourseViewerUtil.recordProgress(courseData, currentLesson, currentPosition);
        /* 下一节 */
        playNextLesson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_video);
        // Order matters: restoreState creates the handler and loads courseData and bookData, which
        // initControlFragment, initPlayMode and initPlayer need, and findViews must come before
        // initPlayer, which uses the video view.
        registerDownloadReceiver();
        restoreState(savedInstanceState);
        initControlFragment();
        registerPlaylistListener();
        initPlayMode();
        findViews();
        initPlayer();
        handler.postDelayed(new VideoStartRunnable(this), 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        // Drops every pending runnable, including the timers and the delayed posts made in
        // onCreate and initPlayer.
        handler.removeCallbacksAndMessages(null);

        // Detaches this instance from running tasks. onRestoreInstanceState reattaches a recreated
        // instance to the tasks held by the viewer data fragment.
        if (videoTask != null) {
            videoTask.setListener(null);
        }

        if (preparedTask != null) {
            preparedTask.setListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        int pos = videoView.getCurrentPosition();
        // A 0 from the player keeps the last known position instead of overwriting it.
        if (pos != 0) {
            currentPosition = pos;
            /* 记录播放进度 */
            CourseViewerUtil.recordProgress(courseData, currentLesson, currentPosition);

        }
        if (playState == 1) {
            // 暂停状态栏里面的播放按钮状态为播放状态
            restorePlayVideo = true;
            pauseVideo();
            updatePlayButton();
        }
        cancelProgressUpdate();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Records the duration and shows the position on the toolbar in seek-bar units; it seeks
        // and starts only when there is a saved position, the window has focus and the state is
        // playing.
        duration = videoView.getDuration();
        int progress = CourseViewerUtil.scaleByRatio(currentPosition, duration, seekBarMax);
        controlFragment.setCurrentTime(progress);
        if (currentPosition != 0 && windowFocused && playState == 1) {
            videoView.seekTo(currentPosition);
            startVideo();
        }
        refreshControls();
        updateMaxProgress();
        scheduleProgressUpdate();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the tasks fetched from the viewer data fragment fill the fields
        // that start out null in a recreated instance.
        videoTask = getViewerDataFragment().getVideoListener();
        if (videoTask != null) {
            videoTask.setListener(this);
        }
        preparedTask = getViewerDataFragment().getBookInfo();
		if (preparedTask != null) {
			preparedTask.setListener(this);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setImmersive(getWindow().getDecorView());
        // Seeks to the saved position when there is one, with 0 treated as none.
        if (currentPosition != 0)
            videoView.seekTo(currentPosition);
        scheduleProgressUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Everything written here is read back by restoreState under the same keys.
        outState.putBoolean(KEY_TOOLBAR_SHOW, toolbarShown);
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        outState.putInt(KEY_CURRENT_LESSON, currentLesson);
        outState.putInt(KEY_PLAY_STATE, playState);
        outState.putSerializable(KEY_COURSE_DATA, courseData);
        outState.putSerializable(KEY_BOOK_DATA, bookData);
        outState.putSerializable(KEY_MEDIA_STATE_DATA, mediaStateData);
        outState.putSerializable(KEY_SUBTITLE_DATA, subtitleList);
        outState.putBoolean(KEY_RESTORE_PLAY_VIDEO, restorePlayVideo);
        outState.putInt(KEY_DURATION, duration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        windowFocused = hasFocus;
        // With focus back, a playing state resumes the view. A pause made by onPause is undone
        // through restorePlayVideo, which is cleared so it fires only once.
        if (playState == 1 && windowFocused) {
            /* 恢复 */
            videoView.start();
        }
        /* 重新播放视频 */
        if (restorePlayVideo && windowFocused) {
            restorePlayVideo = false;
            startVideo();
            refreshControls();
        }
    }
}
