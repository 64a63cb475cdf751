/*
 * Plays a video in landscape on a view borrowed from the application object, with a toolbar
 * fragment, a cover image, subtitles and download controls laid over it. onCreate reads extras or
 * saved state, then binds a headless data fragment and the toolbar, then attaches the shared video
 * view. MediaPlayer, toolbar and gesture callbacks then drive the shared playState (1 playing, 2
 * paused), currentPosition and toolbarShown fields. Subtitles load in a chain of tasks: download
 * the file if it is not cached, parse it, then sync the current line to the playback position.
 * Leaving through back or zoom detaches the view and hands playback state to
 * MediaControllerFactory.
 */
package com.bravano.vvportal.viewer.activity;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.callback.DismissListener;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.download.DownloadListener;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.download.PdfDownloadTask;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.prefs.AppMode;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.async.FragmentNavigator;
import com.bravano.vvportal.viewer.controls.ToolbarActionListener;
import com.bravano.vvportal.viewer.controls.VideoToolbarFragment;
import com.bravano.vvportal.viewer.controls.ViewerRetainFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;
import com.bravano.vvportal.viewer.video.SubtitleItem;
import com.bravano.vvportal.viewer.video.SubtitleParseListener;
import com.bravano.vvportal.viewer.video.SubtitleParseTask;
import com.bravano.vvportal.viewer.video.SubtitleSyncListener;
import com.bravano.vvportal.viewer.video.SubtitleSyncTask;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;
import com.bravano.vvportal.viewer.video.view.VideoGestureListener;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PDFVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, DownloadListener, DismissListener, ToolbarActionListener, SubtitleSyncListener, SubtitleParseListener, VideoGestureListener {
    private static final String FRAG_DATA = "frag_viewer_data_video";
    /**
     * Delay in milliseconds passed to postDelayed for hideSubtitleRunnable.
     */
    private static final int SUBTITLE_HIDE_DELAY = 5_000;
    /**
     * Delay in milliseconds before hideToolbarRunnable runs; scheduleToolbarHide restarts this
     * countdown on each call.
     */
    private static final int TOOLBAR_AUTO_HIDE_DELAY = 500;

    private ExecutorService threadPool;
    private FragmentManager fragmentManager;
    private ViewerRetainFragment retainFragment;
    VideoToolbarFragment viewerControlFragment;

    Handler mainHandler;
    private VideoRefreshRunnable hideSubtitleRunnable;
    private ProgressUpdateRunnable hideToolbarRunnable;

    private RelativeLayout videoContainer;
    FullScreenVideoView videoView;

    ImageView coverImage;
    private View subtitleContainer;
    private TextView subtitleText;

    // Video state
    int currentPosition;
    public int videoDuration;
    /**
     * Seek-bar maximum read from resources; used with videoDuration to convert between seek-bar
     * progress and playback position.
     */
    public int videoMaxProgress;
    /**
     * Last progress reported by onSeekByUser; onSeekStop turns it into a playback position.
     */
    private int touchProgress;
    private int playState;
    /**
     * Height in pixels the subtitle block is raised by when the toolbar is shown and would cover
     * it.
     */
    private float controlButtonSize;
    public boolean isVideoEnabled;

    /**
     * Set in onPause when the video was playing, so that regaining window focus starts it again.
     */
    private boolean restorePlayVideo;

    /**
     * Mirrors the latest onWindowFocusChanged value; onPrepared only resumes playback while this
     * is true.
     */
    private boolean hasWindowFocus;

    // Data state
    int bookId;
    int mediaId;
    private int linkId;
    private String subtitleUrl;
    private int subtitleFlag;
    private boolean offlineRead;
    private String imageUrl;
    String imageLocalPath;
    private boolean zoomEnabled;
    private boolean videoIsFromLink;
    private String videoLocalPath;
    private String videoNtePath;
    int fileStatus;
    private boolean toolbarShown;
    private ArrayList subtitleData;

    // Subtitle positioning
    private boolean subtitleShifted;

    private LoadDownloadStateTask loadTask;
    private LessonDownloadReceiver2 downloadReceiver;

    // Task references
    private SubtitleParseTask videoDownloadTask;
    /**
     * Holds the download task that fetches the subtitle file when no cached copy exists.
     */
    private PdfDownloadTask subtitleDownloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sensor landscape lets the device flip between the two landscape orientations but never
        // go to portrait.
        setContentView(R.layout.activity_pdf_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // The order matters: readIntentExtras creates fragmentManager and mainHandler, which the
        // fragment binding, view setup and the delayed post below all use.
        registerDownloadReceiver();
        readIntentExtras(savedInstanceState);
        bindDataFragment();
        initControlFragment();
        findViews();
        initViews();

        // Posts a PdfVideoRunnable bound to this activity 500 ms later, once views and fragments
        // exist.
        mainHandler.postDelayed(new PdfVideoRunnable(this), 500L);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenUtil.setImmersive(getWindow().getDecorView());

        // Tasks detached in onSaveInstanceState are pointed back here; a finished one replays its
        // result to the listener.
        if (videoDownloadTask != null) {
            videoDownloadTask.setListener(this);
        }
        if (subtitleDownloadTask != null) {
            subtitleDownloadTask.setListener(this);
        }

        // A zero position is skipped, so a fresh start is not sent a needless seek.
        if (currentPosition != 0) {
            videoView.seekTo(currentPosition);
        }

        scheduleToolbarHide();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 暂停，记录当前播放进度
        int tempCurrentPosition = videoView.getCurrentPosition();
        // A zero reading is ignored, which keeps the position saved earlier instead of overwriting
        // it with 0.
        if (tempCurrentPosition != 0) {
            currentPosition = tempCurrentPosition;
        }

        // pauseVideo sets playState to 2, so the restorePlayVideo flag is what remembers that
        // playback should resume.
        if (playState == 1) {
            restorePlayVideo = true;
            pauseVideo();
            updatePlayControlIcon();
        }

        cancelToolbarHide();
    }

    @Override
    public void onBackPressed() {
        exitOrPopBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerDownloadReceiver in onCreate.
        BroadcastHelper.unregisterReceiver(downloadReceiver);

        // Passing null removes every pending runnable and message, including the toolbar and
        // subtitle hide runnables and the delayed startup posts.
        mainHandler.removeCallbacksAndMessages(null);
        cancelCoverLoad();

        // The video view belongs to the application object and may outlive this activity, so it is
        // detached from this layout before the reference is dropped.
        if (videoView != null && videoView.getParent() != null) {
            videoContainer.removeView(videoView);
        }

        videoView = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("KEY_TOOLBAR_SHOW", toolbarShown);
        outState.putInt("KEY_CURRENT_POSITION", currentPosition);
        outState.putInt("KEY_FILE_STATUS", fileStatus);
        outState.putInt("KEY_PLAY_STATE", playState);
        outState.putSerializable("KEY_SUBTITLE_DATA", subtitleData);
        outState.putBoolean("KEY_RESTORE_PLAY_VIDEO", restorePlayVideo);
        outState.putInt("KEY_DURATION", videoDuration);

        // Tasks can outlive this instance through the retained fragment. Their listeners are
        // cleared so they never call back into an activity that is being torn down.
        // onRestoreInstanceState or onResume reattaches them.
        if (videoDownloadTask != null) {
            videoDownloadTask.setListener(null);
        }

        if (subtitleDownloadTask != null) {
            subtitleDownloadTask.setListener(null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Task references are fetched back from the retained fragment, because the fields of a
        // recreated activity start out null.
        videoDownloadTask = getControlFragment().getVideoListener();
        if (videoDownloadTask != null) {
            videoDownloadTask.setListener(this);
        }

        subtitleDownloadTask = getControlFragment().getBookInfo();
        if (subtitleDownloadTask != null) {
            subtitleDownloadTask.setListener(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        this.hasWindowFocus = hasFocus;

        // Covers two cases: playState restored as 1 from saved state or extras, and regaining
        // focus while still marked as playing.
        if (playState == 1 && hasWindowFocus) {
            coverImage.setVisibility(View.INVISIBLE);
            videoView.start();
        }

        // Resume after onPause paused a playing video; the flag is cleared first so later focus
        // changes do not restart it.
        if (restorePlayVideo && hasWindowFocus) {
            restorePlayVideo = false;

            startVideo();

            updatePlayControlIcon();
        }
    }

    // Intent/extras reading

    private void readIntentExtras(Bundle savedInstanceState) {
        // Subtitles are on or off from a persisted app setting, not from the intent.
        isVideoEnabled = AppMode.isSubtitleEnabled();
        fragmentManager = getFragmentManager();

        videoMaxProgress = getResources().getInteger(R.integer.seek_bar_max);
        controlButtonSize = getResources().getDimension(R.dimen.btn_video_ctrl_size);

        // The handler is created on the main thread, so every runnable posted to it runs there.
        mainHandler = new Handler();
        hideSubtitleRunnable = new VideoRefreshRunnable(this);
        hideToolbarRunnable = new ProgressUpdateRunnable(this);
        threadPool = Executors.newCachedThreadPool();

        Intent intent = getIntent();

        subtitleFlag = intent.getIntExtra("KEY_HAS_SUBTITLE", 0);
        subtitleUrl = intent.getStringExtra("KEY_SUBTITLE_URL");
        bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        offlineRead = intent.getBooleanExtra("KEY_OFFLINE_READ", false);
        mediaId = intent.getIntExtra("KEY_MEDIA_ID", -1);
        linkId = intent.getIntExtra("KEY_LINK_ID", -1);
        imageUrl = intent.getStringExtra("KEY_IMAGE_URL");
        imageLocalPath = intent.getStringExtra("KEY_IMAGE_LOCAL_PATH");
        zoomEnabled = intent.getBooleanExtra("KEY_PDF_VIDEO_ZOOM", false);
        videoIsFromLink = intent.getBooleanExtra("KEY_VIDEO_IS_FROM_LINK", false);
        videoLocalPath = intent.getStringExtra("KEY_VIDEO_LOCAL_PATH");
        videoNtePath = intent.getStringExtra("KEY_VIDEO_NTE_PATH");

        // Saved state wins over the intent. A recreated activity keeps its own position, play
        // state and parsed subtitles, and a fresh one starts paused (2) at position 0 unless the
        // extras say otherwise.
        if (savedInstanceState != null) {
            toolbarShown = savedInstanceState.getBoolean("KEY_TOOLBAR_SHOW", true);
            subtitleData = (ArrayList) savedInstanceState.getSerializable("KEY_SUBTITLE_DATA");
            playState = savedInstanceState.getInt("KEY_PLAY_STATE", 2);
            currentPosition = savedInstanceState.getInt("KEY_CURRENT_POSITION", 0);
            fileStatus = savedInstanceState.getInt("KEY_FILE_STATUS", 0);
            restorePlayVideo = savedInstanceState.getBoolean("KEY_RESTORE_PLAY_VIDEO", false);
            // Only restored here; on a fresh start videoDuration stays 0 until onPrepared sets it.
            videoDuration = savedInstanceState.getInt("KEY_DURATION");
        } else {
            toolbarShown = true;
            subtitleData = null;
            playState = intent.getIntExtra("KEY_PLAY_STATE", 2);
            currentPosition = intent.getIntExtra("KEY_CURRENT_MEDIA_POSITION", 0);
            fileStatus = intent.getIntExtra("KEY_FILE_STATUS", 0);
        }
    }

    // View binding and video setup

    private void findViews() {
        videoContainer = findViewById(R.id.pdf_video);
        subtitleText = findViewById(R.id.tv_video_subtitle);
        subtitleContainer = findViewById(R.id.rl_video_subtitle);
        coverImage = findViewById(R.id.iv_video_first_image);
    }

    private void initViews() {
        // A local cover file is used when it exists; otherwise the cover is fetched from imageUrl.
        // With no local path, no cover is set here.
        if (!TextUtils.isEmpty(imageLocalPath)) {
            File imageFile = new File(imageLocalPath);
            if (imageFile.exists()) {
                coverImage.setImageURI(Uri.fromFile(imageFile));
            } else {
                loadRemoteCover();
            }
        }

        // The cover is only needed before playback begins; a playing video or a resumed position
        // hides it at once.
        if (playState == 1 || currentPosition > 0) {
            coverImage.setVisibility(View.INVISIBLE);
        }

        // The view is the same object as MyApplication.instance.pendingVideoView; this activity
        // reuses it rather than creating its own.
        videoView = (FullScreenVideoView) MyApplication.instance.pendingVideoView;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);

        // Index 0 puts the video beneath the subtitle and cover children, which RelativeLayout
        // draws later and so on top.
        videoContainer.addView(MyApplication.instance.pendingVideoView, 0);

        videoView.setKeepScreenOn(true);
        // The listeners point the shared view at this activity; clearVideoListeners undoes this on
        // exit.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setFSVVGestureListener(this);
        videoView.setVideoSizeChangeListener(this);

        // A source is set only for link videos: the local file if it exists, otherwise the URI
        // from videoNtePath. For other videos no source is set here.
        if (videoIsFromLink) {
            if (!TextUtils.isEmpty(videoLocalPath)) {
                File videoFile = new File(videoLocalPath);
                if (videoFile.exists()) {
                    videoView.setVideoPath(videoLocalPath);
                } else {
                    videoView.setVideoURI(Uri.parse(videoNtePath));
                }
            } else {
                videoView.setVideoURI(Uri.parse(videoNtePath));
            }
        }

        syncControlProgress();
        startCoverLoad();
        mainHandler.postDelayed(new PlaybackRunnable(this), 500L);
    }

    // Video playback control

    private void updatePlayControlIcon() {
        if (playState == 1) {
            viewerControlFragment.showPauseButton();
        } else {
            viewerControlFragment.showPlayButton();
        }

    }

    private void refreshToolbarState() {
        updatePlayControlIcon();
        // Every call in this class passes false, which only cancels a pending subtitle hide.
        scheduleSubtitleHide(false);
    }

    private void updateSeekBarMax() {
        // Uses the duration reported by the video view, valid once onPrepared has run.
        viewerControlFragment.setTotalTime(videoView.getDuration());
    }

    private void clearVideoListeners() {
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setFSVVGestureListener(null);
        videoView.setVideoSizeChangeListener(null);
    }

    private void clearVideoDownloadTask() {
        getControlFragment().setVideoListener(null);
        videoDownloadTask = null;
    }

    private void clearSubtitleDownloadTask() {
        getControlFragment().setBookInfo(null);
        subtitleDownloadTask = null;
    }

    /**
     * Runs on exit through finishWithBack. It detaches the shared view and stops its callbacks
     * reaching this activity, then records play state, link, position and toolbar visibility in
     * the MediaControllerFactory singleton.
     */
    private void releaseVideoAndSave() {
        videoContainer.removeView(videoView);
        clearVideoListeners();

        MediaControllerFactory.getInstance().saveState(playState, linkId, currentPosition, toolbarShown);

        // Pending subtitle tasks are cancelled and removed from the retained fragment, so they
        // cannot deliver results after exit.
        if (subtitleDownloadTask != null) {
            subtitleDownloadTask.cancel(true);
            clearSubtitleDownloadTask();
        }

        if (videoDownloadTask != null) {
            videoDownloadTask.cancel(true);
            clearVideoDownloadTask();
        }

        BookTaskManager.deleteBookFile(bookId);
    }

    private void pauseVideo() {
        videoView.pause();
        // 2 is the paused state tested throughout as playState != 1.
        playState = 2;
        // A paused video keeps its toolbar, so the pending auto-hide is dropped.
        cancelToolbarHide();
    }

    private void startVideo() {
        coverImage.setVisibility(View.INVISIBLE);
        videoView.start();
        // A position equal to the duration means playback last ended at the end. For example, with
        // videoDuration 120000 and currentPosition 120000, start is followed by a seek to 0 and a
        // seek-bar reset.
        if (currentPosition == videoDuration) {
            resetVideo();
        }
        playState = 1;
        scheduleToolbarHide();
    }

    private void resetVideo() {
        currentPosition = 0;
        videoView.seekTo(0);
        viewerControlFragment.resetProgress();
    }

    // Toolbar/UI visibility

    private boolean toggleToolbar() {
        if (toolbarShown) {
            hideControlFragment();
        } else {
            showControlFragment();
        }

        // Returns the new visibility, since hide and show flip toolbarShown.
        return toolbarShown;
    }

    private void scheduleToolbarHide() {
        // Removing first keeps at most one hide pending, so repeated calls push the hide back
        // rather than stacking.
        mainHandler.removeCallbacks(hideToolbarRunnable);
        mainHandler.postDelayed(hideToolbarRunnable, TOOLBAR_AUTO_HIDE_DELAY);
    }

    private void cancelToolbarHide() {
        mainHandler.removeCallbacks(hideToolbarRunnable);
    }

    private void scheduleSubtitleHide(boolean force) {
        mainHandler.removeCallbacks(hideSubtitleRunnable);

        // With force false the pending hide is only cancelled; nothing new is posted.
        if (force) {
            mainHandler.postDelayed(hideSubtitleRunnable, SUBTITLE_HIDE_DELAY);
        }
    }

    private void cancelSubtitleHide() {
        mainHandler.removeCallbacks(hideSubtitleRunnable);
    }

    final void hideSubtitleView() {
        subtitleContainer.setVisibility(View.INVISIBLE);
    }

    final void showSubtitleView() {
        subtitleContainer.setVisibility(View.VISIBLE);
    }

    private void moveSubtitleAboveVideo(boolean isShown) {
        // Decides whether the shown toolbar would cover the subtitles. For example, with a screen
        // height of 1080, a bottom of 1000 and a button size of 60, there is 80 px of room, which
        // is at least 60, so nothing moves. With a bottom of 1050 there is only 30 px, so the
        // block animates to translationY -60.
        int dialogBottom = subtitleContainer.getBottom();
        int screenHeight = DisplayUtil.getScreenHeight();
        int invisibleHeight = screenHeight - dialogBottom;

        if (isShown) {
            // not Initialized when dialogBottom return 0
            if (dialogBottom != 0 && invisibleHeight >= controlButtonSize) {
                return;
            }

            float translationY = subtitleContainer.getTranslationY();
            ObjectAnimator.ofFloat(subtitleContainer, "translationY", translationY, -controlButtonSize).setDuration(300).start();
            subtitleShifted = true;
        } else {
            // Only a block raised earlier is moved back, so hiding the toolbar twice does not
            // animate twice.
            if (subtitleShifted) {
                restoreSubtitlePosition();
                subtitleShifted = false;
            }
        }
    }

    private void restoreSubtitlePosition() {
        // The target offset is minus the video view's Y. For example, with the video at y 90, the
        // subtitle block animates from its current offset to -90.
        float videoContainerY = videoView.getY();
        float subtitleContainerOffsetY = subtitleContainer.getTranslationY();

        ObjectAnimator.ofFloat(subtitleContainer, "translationY", subtitleContainerOffsetY, -videoContainerY).setDuration(300).start();
    }

    private void showSubtitleText(SubtitleItem item) {
        if (item != null) {
            subtitleText.setText(item.text);
        } else {
            // A null item clears the text, so no stale line stays on screen between cues.
            subtitleText.setText("");
        }
    }

    // Subtitle state and loading

    private void loadSubtitles() {
        // Needs subtitles switched on, a URL and a non-zero flag. The sync task gets the parsed
        // list and the current position and runs on this activity's own cached pool.
        if (isVideoEnabled && !TextUtils.isEmpty(subtitleUrl) && subtitleFlag != 0) {
            new SubtitleSyncTask(subtitleData, currentPosition, this).executeOnExecutor(threadPool);
        }
    }

    /**
     * Entry point of the subtitle chain. Parsed data, if present, goes straight to syncing.
     * Otherwise a missing cache file starts a download, and onSuccess then starts parsing. A
     * cached file, or a null file result, is parsed directly.
     */
    final void loadVideoFile() {
        // Only flag value 1 shows the subtitle button; any other value, or an empty URL, hides it
        // and stops here.
        if (TextUtils.isEmpty(subtitleUrl) || subtitleFlag != 1) {
            viewerControlFragment.hideSubtitleButton();
            return;
        }

        viewerControlFragment.showSubtitleButton();

        if (isVideoEnabled) {
            if (subtitleData != null && !subtitleData.isEmpty()) {
                loadSubtitles();
            } else {
                try {
                    File diskFile = FileCacheHelper.getHashedBookFileWithExtension(bookId, subtitleUrl);
                    if (diskFile != null && !diskFile.exists()) {
                        // The null checks keep a second download or parse from starting while one
                        // is already in flight, for example after repeated subtitle toggles.
                        if (subtitleDownloadTask == null) {
                            subtitleDownloadTask = new PdfDownloadTask(bookId, subtitleUrl, this);
                            subtitleDownloadTask.executeOnExecutor(MyApplication.instance.executor);

                            // Stored in the retained fragment so that a recreated activity can
                            // find and reattach the task.
                            getControlFragment().setBookInfo(subtitleDownloadTask);
                        }

                    } else {
                        if (videoDownloadTask == null) {
                            videoDownloadTask = new SubtitleParseTask(bookId, subtitleUrl, this);
                            videoDownloadTask.executeOnExecutor(MyApplication.instance.executor);

                            getControlFragment().setVideoListener(videoDownloadTask);
                        }
                    }
                } catch (AppException e) {
                    // A failure to resolve the cache file is only logged; no subtitles load until
                    // this method runs again.
                    e.printStackTrace();
                }
            }
        }
    }

    final void syncControlProgress() {
        if (viewerControlFragment != null) {
            viewerControlFragment.updateDownloadState(fileStatus);
        }
    }

    void showProgressPercent(float progress) {
        if (viewerControlFragment != null) {
            // The value is clamped to 100 and the cast truncates. For example, 123.7 shows "100%"
            // and 45.9 shows "45%".
            if (progress > 100) {
                progress = 100;
            }
            viewerControlFragment.setDownloadProgressText(String.format("%d%%", (int) progress));
        }
    }

    private void pauseControlFragment() {
        if (viewerControlFragment != null) {
            viewerControlFragment.initDownloadProgress();
        }
    }

    // Fragment/back navigation

    private void initControlFragment() {
        // After recreation the fragment manager may already hold the toolbar; a new one is created
        // and added only when none is found.
        viewerControlFragment = CourseViewerUtil.findVideoToolbar(fragmentManager);

        FragmentTransaction transaction = FragmentNavigator.beginAnimatedTransaction(fragmentManager);

        if (viewerControlFragment == null) {
            viewerControlFragment = VideoToolbarFragment.newInstance(true, zoomEnabled);
            CourseViewerUtil.addVideoToolbar(transaction, viewerControlFragment);
        }

        // The listener is set on found and new toolbars alike, since a found one still points at
        // the old activity.
        viewerControlFragment.setListener(this);
    }

    final void hideControlFragment() {
        if (viewerControlFragment != null) {
            toolbarShown = false;
            // commitAllowingStateLoss lets this run from delayed runnables even after
            // onSaveInstanceState, where commit would throw.
            FragmentNavigator.beginAnimatedTransaction(fragmentManager).hide(viewerControlFragment).commitAllowingStateLoss();

            moveSubtitleAboveVideo(false);
        }
    }

    private void showControlFragment() {
        if (viewerControlFragment != null) {
            toolbarShown = true;
            FragmentNavigator.beginAnimatedTransaction(fragmentManager).show(viewerControlFragment).commitAllowingStateLoss();

            moveSubtitleAboveVideo(true);
        }
    }

    private void bindDataFragment() {
        // Looked up by tag so a recreated activity reuses the existing data fragment and the task
        // references it holds.
        retainFragment = (ViewerRetainFragment) fragmentManager.findFragmentByTag(FRAG_DATA);

        if (retainFragment == null) {
            retainFragment = new ViewerRetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, FRAG_DATA).commit();
        }

    }

    public ViewerRetainFragment getControlFragment() {
        return retainFragment;
    }

    private void exitOrPopBack() {
        // With no back-stack entries, back leaves the activity through finishWithBack, which also
        // releases the video. Otherwise it only pops a fragment.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finishWithBack();
        } else {
            super.onBackPressed();
        }
    }

    // Click listeners

    @Override
    public void onZoomClick() {
        // Zoom leaves through the same path as back, so playback state is handed over before
        // finishing.
        finishWithBack();
    }

    @Override
    public void onReturnClick() {
        exitOrPopBack();
    }

    @Override
    public void onShareClick() {
    }

    @Override
    public void onVideoTap() {
        // The new toolbar visibility is ignored; a tap only flips it and cancels any pending
        // subtitle hide.
        toggleToolbar();

        scheduleSubtitleHide(false);
    }

    @Override
    public void onSeekStop() {
        scheduleSubtitleHide(false);

        // A zero duration means the player has not prepared yet, so no seek is made and
        // currentPosition is left unchanged.
        if (videoDuration != 0) {
            currentPosition = CourseViewerUtil.scaleByRatio(touchProgress, videoMaxProgress, videoDuration);
            videoView.seekTo(currentPosition);
        }

        // Calls startVideo again while marked playing, which restarts the toolbar auto-hide
        // countdown after the drag.
        if (playState == 1) {
            startVideo();
        }
    }

    @Override
    public void onNextClick() {
    }

    @Override
    public void onPlaylistClick() {
    }

    @Override
    public void onPlayClick() {
        // playState decides the action; refreshToolbarState then swaps the button icon to match.
        if (playState == 1) {
            pauseVideo();
        } else {
            startVideo();
        }

        refreshToolbarState();
    }

    @Override
    public void onSubtitleClick() {
        // Turning subtitles on also calls loadVideoFile, which may download or parse the subtitle
        // file. Turning them off only hides the view.
        if (isVideoEnabled) {
            isVideoEnabled = false;
            viewerControlFragment.showDisabledSubtitle();
            hideSubtitleView();
        } else {
            isVideoEnabled = true;
            viewerControlFragment.showEnabledSubtitle();
            showSubtitleView();
            loadVideoFile();
        }
        // The choice is saved so the next launch reads it back in readIntentExtras.
        AppMode.setSubtitleEnabled(isVideoEnabled);
        refreshToolbarState();
    }

    @Override
    public void onDownloadClick() {
        // fileStatus toggles between 1 and 2. Status 1 goes to 2 through submitProgressAsync; any
        // other status goes to 1 through submitAsyncRefresh and resets the progress display. The
        // toolbar is then synced to the new status.
        if (fileStatus == 1) {
            fileStatus = 2;
            DownloadQueueManager.getInstance().submitProgressAsync(bookId, mediaId);
        } else {
            fileStatus = 1;
            DownloadQueueManager.getInstance().submitAsyncRefresh(bookId, offlineRead, mediaId);

            pauseControlFragment();
        }
        syncControlProgress();
    }

    @Override
    public void onSeekStart() {
        cancelSubtitleHide();
    }

    @Override
    public void onDismiss() {
        // The block is first reset to sit at minus the video view's Y. With the toolbar shown it
        // jumps there and may then be raised further; with the toolbar hidden it animates there
        // from 0.
        float videoContainerY = videoView.getY();
        if (toolbarShown) {
            subtitleContainer.setTranslationY(-videoContainerY);

            moveSubtitleAboveVideo(true);
        } else {
            ObjectAnimator.ofFloat(subtitleContainer, "translationY", 0, -videoContainerY).setDuration(300).start();
        }
    }

    // Video callbacks

    @Override
    public void onSeekByUser(int progress) {
        touchProgress = progress;
    }

    @Override
    public void onSeekProgressChanged(int progress, boolean videoEnded) {
        // Recomputed on every progress change, and the subtitle sync runs each time, so the shown
        // line follows both playback and dragging.
        currentPosition = CourseViewerUtil.scaleByRatio(progress, videoMaxProgress, videoDuration);
        loadSubtitles();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On completion the video pauses, the play icon comes back, and the position and seek bar
        // rewind to 0.
        pauseVideo();
        updatePlayControlIcon();
        resetVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration is only known once prepared; onSeekStop and startVideo depend on it being
        // non-zero.
        videoDuration = videoView.getDuration();

        // Converts the saved position into seek-bar units, the reverse of the conversion in
        // onSeekStop.
        int targetProgress = CourseViewerUtil.scaleByRatio(currentPosition, videoDuration, videoMaxProgress);
        viewerControlFragment.setProgress(targetProgress);

        // Resumes a restored session: a non-zero position, window focus and a playing state are
        // all required. Otherwise the video waits for onWindowFocusChanged or the play button.
        if (currentPosition != 0 && hasWindowFocus && playState == 1) {
            videoView.seekTo(currentPosition);
            startVideo();
        }

        refreshToolbarState();
        updateSeekBarMax();
        scheduleToolbarHide();
    }

    @Override
    public void onSubtitleItemChanged(SubtitleItem currentItem) {
        showSubtitleText(currentItem);
    }

    // Cover image loading

    private void loadRemoteCover() {
        // Zero maximum width and height ask Volley not to scale the decoded bitmap down. The
        // response and error listeners are bound to this activity.
        ImageRequest imageRequest = new ImageRequest(imageUrl, new VideoCoverResponseListener(this), 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new VideoCoverErrorListener(this));
        MyApplication.instance.requestQueue.add(imageRequest);
    }

    private void startCoverLoad() {
        // Any earlier task is cancelled first, so at most one is held in loadTask; onDestroy
        // cancels it too.
        cancelCoverLoad();
        loadTask = new LoadDownloadStateTask(this);
        loadTask.executeOnExecutor(MyApplication.instance.executor);
    }

    private void cancelCoverLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    void saveCoverImage(String imageUrl, Bitmap image) {
        // An empty URL skips saving. The bitmap is written by a BitmapSaveTask on the shared
        // application executor.
        if (!TextUtils.isEmpty(imageUrl)) {
            MyApplication.instance.executor.execute(new BitmapSaveTask(this, image, imageUrl));
        }
    }

    // Download receiver

    private void registerDownloadReceiver() {

        // Registered in onCreate and unregistered in onDestroy, so broadcasts reach this activity
        // for its whole lifetime.
        downloadReceiver = new LessonDownloadReceiver2(this);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("lesson_download_wait");
        intentFilter.addAction("lesson_download_start");
        intentFilter.addAction("lesson_download_stop");
        intentFilter.addAction("lesson_download_update_progress");
        intentFilter.addAction("download_stop");
        intentFilter.addAction("lesson_download_error");
        intentFilter.addAction("lesson_download_ok");

        BroadcastHelper.registerReceiver(downloadReceiver, intentFilter);
    }

    // DownloadListener

    @Override
    public void onSuccess(int taskId, String url) {
        // The finished download is dropped from the field and the retained fragment, so
        // loadVideoFile may start a new one later.
        clearSubtitleDownloadTask();

        // Parsing starts only if the downloaded URL is still the current subtitle URL with flag 1;
        // a late result for another URL is ignored.
        if (!TextUtils.isEmpty(subtitleUrl) && subtitleFlag == 1 && subtitleUrl.equals(url)) {
            videoDownloadTask = new SubtitleParseTask(taskId, url, this);
            videoDownloadTask.executeOnExecutor(MyApplication.instance.executor);

            getControlFragment().setVideoListener(videoDownloadTask);
        }
    }

    @Override
    public void onFailure(int taskId, String url) {
        // After a failure nothing retries; subtitles load again only when loadVideoFile next runs,
        // for example when subtitles are switched back on.
        clearSubtitleDownloadTask();
    }

    // Subtitle parse callback

    @Override
    public void onSubtitleParsed(int bookId, String url, ArrayList subtitles) {
        clearVideoDownloadTask();

        // The result is kept only if it matches both this book and the current subtitle URL. An
        // empty or null list leaves earlier subtitleData unchanged.
        if (!TextUtils.isEmpty(subtitleUrl) && subtitleFlag == 1 && bookId == PDFVideoActivity.this.bookId) {
            if (subtitleUrl.equals(url)) {
                if (subtitles != null && !subtitles.isEmpty()) {
                    PDFVideoActivity.this.subtitleData = subtitles;
                    loadSubtitles();
                }
            }
        }
    }

    // Back navigation

    private void finishWithBack() {
        // The activity finishes first, then the shared video view and its state are released.
        super.onBackPressed();

        releaseVideoAndSave();
    }
}
