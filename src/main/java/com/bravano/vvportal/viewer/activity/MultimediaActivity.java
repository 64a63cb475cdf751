/*
 * Hosts the player screen for a course of audio and video lessons and drives a bound
 * MultimediaService, which holds the current lesson, the play position and the duration. onCreate
 * loads state from the saved bundle or the intent, builds the UI, then starts and binds the
 * service. The next, previous and playlist buttons stay unclickable until onServiceConnected runs
 * setupService, which hands the course to the service, restores or resumes the lesson and
 * refreshes the UI. The service then reports back through the MultimediaCallback methods, which
 * keep the seek bar, time texts, playlist, video fragment and lyric page in step. Subtitle and
 * lyric files are downloaded, parsed and indexed by background tasks, and each task is also stored
 * in the viewer data fragment so it can be reattached after recreation.
 */
package com.bravano.vvportal.viewer.activity;

import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.callback.ExtendedCourseListener;
import com.bravano.vvportal.customview.ScrollableViewPager;
import com.bravano.vvportal.customview.multimedia.MultimediaCircleIndicator;
import com.bravano.vvportal.download.DownloadListener;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.download.PdfDownloadTask;
import com.bravano.vvportal.download.UrlHelper;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.dialog.AlertDialogFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.pager.ViewerTwoPageAdapter;
import com.bravano.vvportal.prefs.AppMode;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.ToastUtils;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.async.FragmentNavigator;
import com.bravano.vvportal.viewer.controls.MultimediaLrcFragment;
import com.bravano.vvportal.viewer.controls.MultimediaPlaylistFragment;
import com.bravano.vvportal.viewer.controls.MultimediaVideoFragment;
import com.bravano.vvportal.viewer.controls.SubtitleListener;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.course.state.CourseBook;
import com.bravano.vvportal.viewer.callback.ViewerCallback;
import com.bravano.vvportal.viewer.lrc.LrcIndexTask;
import com.bravano.vvportal.viewer.lrc.LrcInfo;
import com.bravano.vvportal.viewer.lrc.LrcLoadListener;
import com.bravano.vvportal.viewer.lrc.LrcLoadTask;
import com.bravano.vvportal.viewer.lrc.PositionListener;
import com.bravano.vvportal.viewer.multimedia.MultimediaCallback;
import com.bravano.vvportal.viewer.multimedia.MultimediaService;
import com.bravano.vvportal.viewer.multimedia.MultimediaUtils;
import com.bravano.vvportal.viewer.multimedia.ServiceBinder;
import com.bravano.vvportal.viewer.video.SubtitleItem;
import com.bravano.vvportal.viewer.video.SubtitleSyncTask;
import com.bravano.vvportal.viewer.video.VideoPlayerController;
import com.bravano.vvportal.viewer.video.SubtitleParseListener;
import com.bravano.vvportal.viewer.video.SubtitleParseTask;
import com.bravano.vvportal.viewer.video.SubtitleSyncListener;
import com.zjupress.aHsBsV1.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity implements every listener interface itself, so the same instance is passed to the
 * service, the playlist and video fragments, the seek bar, the pager and each background task.
 */
public class MultimediaActivity extends BaseViewerActivity implements ServiceConnection, ViewPager.OnPageChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, DownloadListener,
        ExtendedCourseListener, CourseListener, PositionListener, LrcLoadListener, SubtitleListener, MultimediaCallback, SubtitleParseListener, SubtitleSyncListener {

    private ScrollableViewPager viewPager;
    ImageView blurView;
    private View nextButton;
    private View backButton;
    private View prevButton;
    private View playListButton;
    private ImageView repeatButton;
    private ImageView playButton;
    private SeekBar seekBar;
    private MultimediaCircleIndicator indicator;
    private TextView repeatHint;
    private TextView curTimeText;
    private TextView totalTimeText;
    private TextView titleView;

    /**
     * Index of the pager page being shown; the lyric fragment sits at page 1. The value is saved
     * across recreation and is forced back to 0 while a video lesson hides the indicator.
     */
    private int curPage;

    private BookItem bookData;
    public CourseInfo courseData;
    private CourseBook courseBook;

    /**
     * A value of 2 selects the single-track icon and hint; toggleRepeatMode moves between 1 and 2
     * and persists the choice through AppMode.
     */
    private int repeatMode;
    /**
     * The last visibility applied to the video fragment, so updateVideoVisibility only commits a
     * transaction when the value changes or the fragment is missing.
     */
    private boolean videoShown = false;
    /**
     * Set by onPause when it pauses a playing video. onResume or setupService consumes it with
     * seekAndStart and clears it, so the video resumes once.
     */
    private boolean restorePlayVideo;
    /**
     * True between onPause and onResume; it is handed to service.setOffline, including when the
     * service connects while the activity is in the background.
     */
    private boolean inBackground;

    /**
     * Upper bound of the seek bar in its own units. Play positions are converted to and from this
     * range in calcSeekProgress, updateProgress and onStopTrackingTouch.
     */
    private int seekBarMax;
    /**
     * True while the user drags the thumb; progress ticks from the service are then ignored so the
     * thumb is not pulled away from the finger.
     */
    private boolean seeking;

    public float footerHeight;
    public boolean zoomIn;
    public boolean portrait;
    private int bookActionType;
    /**
     * The orientation stored together with realZoomClicked. When the device is next turned to
     * match it, resetLandscapeFlag or resetPortraitFlag clears the flag and changes the screen
     * orientation mode.
     */
    public int realZoomOrientation;

    public boolean realZoomClicked;

    private ViewerTwoPageAdapter pagerAdapter;
    private ObjectAnimator showAnimator;
    /**
     * Posted 3 seconds after the repeat hint slides in, and removed whenever the hint is shown
     * again or the activity is destroyed.
     */
    private MediaStartRunnable hideRunnable;
    private float hintTranslationY;

    private LessonDownloadReceiver downloadReceiver;

    /**
     * Parsed lyrics for the current audio lesson. The value is null until onLrcLoaded accepts a
     * result, and it is dropped by clearLrc or when it belongs to a different subtitle file.
     */
    public LrcInfo lrcInfo;
    /**
     * Each task field is null while no task of that kind is running. The null checks before a new
     * task is created keep a second download or parse from starting for the same lesson.
     */
    private LrcLoadTask lrcTask;
    private boolean indicatorEnabled;
    private PdfDownloadTask pdfTask;
    private SubtitleParseTask subtitleTask;
    /**
     * Parsed subtitle items for the current video lesson. They are kept in the saved bundle and
     * emptied in place by clearSubtitles.
     */
    private ArrayList subtitleData;

    private Handler handler;

    private OrientationEventListener orientationListener;

    /**
     * Null until onServiceConnected, and most UI paths check it before touching the current
     * lesson, position or duration.
     */
    public MultimediaService service;

    ObjectAnimator hideAnimator2;
    ViewerCallback viewerCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoreState runs first because initState calls initActionType, which reads bookData,
        // and setupService later needs courseData and courseBook.
        restoreState(savedInstanceState);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia);

        applyConfiguration(getResources().getConfiguration());
        enableOrientationListener();
        registerDownloadReceiver();
        initState();
        // Views must be bound before initUi, setupListeners and createAnimators touch them.
        bindViews();
        initUi();
        setupListeners();
        createAnimators();
        // Controls that act on the service stay disabled until onServiceConnected turns them on;
        // onLoading also blocks the play button.
        setControlsClickable(false);
        onLoading();

        // The service is started as well as bound, so it keeps running after the activity unbinds
        // in onDestroy; only releaseResources stops it with stopService.
        startService(new Intent(this, MultimediaService.class));
        bindService(new Intent(this, MultimediaService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void showLoading() {
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * With an empty back stack, a back press first closes an open playlist and returns. Only when
     * no playlist is open are downloads, tasks and files released before super.onBackPressed runs.
     * When back stack entries exist, the press goes straight to super, which pops one.
     */
    private void handleBack() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            // no fragments on the stack
            MultimediaPlaylistFragment playList = getPlaylistFragment();
            if (playList != null) {
                // close playlist
                FragmentNavigator.removeFragment(fragmentManager, playList);
                return;
            }
            // close viewer
            releaseResources();
        }
        super.onBackPressed();
    }

    /**
     * A saved bundle takes precedence over the intent extras, and only the intent path applies
     * PLAY_LESSON_ID. The bundle keys must match those written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            courseData = (CourseInfo) savedInstanceState.getSerializable("KEY_COURSE_DATA");
            bookData = (BookItem) savedInstanceState.getSerializable("KEY_BOOK_DATA");
            courseBook = (CourseBook) savedInstanceState.getSerializable("KEY_MEDIA_STATE_DATA");
            curPage = savedInstanceState.getInt("KEY_CUR_PAGE", 0);
            zoomIn = savedInstanceState.getBoolean("KEY_ZOOM_IN", false);
            videoShown = savedInstanceState.getBoolean("KEY_VIDEO_IS_SHOW", false);
            restorePlayVideo = savedInstanceState.getBoolean("KEY_RESTORE_PLAY_VIDEO", false);
            subtitleData = (ArrayList) savedInstanceState.getSerializable("KEY_SUBTITLE_DATA");
            realZoomClicked = savedInstanceState.getBoolean("KEY_REAL_ZOOM_CLICK_FLAG");
            realZoomOrientation = savedInstanceState.getInt("KEY_REAL_ZOOM_CLICK_ORI");
        } else {
            courseData = (CourseInfo) getIntent().getSerializableExtra("KEY_COURSE_DATA");
            bookData = (BookItem) getIntent().getSerializableExtra("KEY_BOOK_DATA");
            courseBook = (CourseBook) getIntent().getSerializableExtra("KEY_MEDIA_STATE_DATA");
            applyPlayLessonId();
        }
    }

    /**
     * Turns the requested lesson id into a 1-based lesson number and stores it as lastLessonNo. It
     * is accepted when the course is not limited or the number is within the trial, and when it
     * lies in 1..lessons.size(); otherwise lesson 1 is used. Example: limited course, trial 3, id
     * maps to lesson 5, so lastLessonNo becomes 1. An id of -1, an id that is not found, or a null
     * courseBook leaves lastLessonNo unchanged.
     */
    private void applyPlayLessonId() {
        int playLessonId = getIntent().getIntExtra("PLAY_LESSON_ID", -1);
        if (playLessonId != -1) {
            int lessonIndex = MultimediaUtils.findLessonNo(courseData, playLessonId);

            if (lessonIndex != -1 && courseBook != null) {
                if ((!courseBook.limited || lessonIndex <= courseData.trial) && lessonIndex >= 1 && lessonIndex <= courseData.lessons.size()) {
                    courseData.lastLessonNo = lessonIndex;
                } else {
                    courseData.lastLessonNo = 1;
                }
            }
        }
    }

    private void bindViews() {
        blurView = (ImageView) findViewById(R.id.iv_multimedia_blur);
        nextButton = findViewById(R.id.btn_multimedia_next);
        backButton = findViewById(R.id.btn_multimedia_back);
        prevButton = findViewById(R.id.btn_multimedia_prev);
        playListButton = findViewById(R.id.btn_multimedia_play_list);
        repeatButton = (ImageView) findViewById(R.id.btn_multimedia_repeat_mode);
        playButton = (ImageView) findViewById(R.id.btn_multimedia_play);
        seekBar = (SeekBar) findViewById(R.id.sb_multimedia);
        curTimeText = (TextView) findViewById(R.id.tv_multimedia_cur_time);
        totalTimeText = (TextView) findViewById(R.id.tv_multimedia_total_time);
        titleView = (TextView) findViewById(R.id.tv_multimedia_title);
        indicator = (MultimediaCircleIndicator) findViewById(R.id.indicator_multimedia);
        viewPager = (ScrollableViewPager) findViewById(R.id.vp_multimedia);
        repeatHint = (TextView) findViewById(R.id.tv_multimedia_repeat_hint);
    }

    private void initUi() {
        // reset current time
        curTimeText.setText(R.string.sts_20001);

        // update repeat button
        updateRepeatButton();

        // setup pager
        setupPager();
    }

    /**
     * The play button is updated even before the service binds; everything else needs a service
     * and a current lesson. Orientation and video visibility come first because
     * updateVideoVisibility may create the video fragment that the later steps look up.
     */
    final void refreshUi() {
        // update play button
        updatePlayButton();

        if (getCurrentLesson() == null || service == null)
            return;

        // update screen orientation
        applyOrientationLock();

        // update video state (show/hide)
        updateVideoVisibility();

        // update playlist selection
        selectPlaylistItem(service.currentLesson.lessonNo);

        // update total time
        MultimediaUtils.setTimeText(totalTimeText, service.currentLesson.duration);

        // update course title
        TextViewHelper.setTextOrEmpty(titleView, service.course.name);

        // update current time
        MultimediaUtils.setTimeText(curTimeText, service.seekPosition);

        // Progress is derived from the service's seekPosition, and updateProgress then writes a
        // position back from that progress and starts the lyric or subtitle sync for it.
        int progress = calcSeekProgress();

        seekBar.setProgress(progress);

        updateProgress(progress);

        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        // Lyrics and subtitles of the previous lesson are cleared before the video is bound;
        // updateLessonView below starts loading the current lesson's.
        clearSubtitles();
        clearLrc();

        if (videoFragment != null) {
            videoFragment.bindLesson(service.currentLesson, service.seekPosition, progress);
        }

        updateLessonView();

        // pause video surface rendering
        pauseVideoSurface();
    }

    /**
     * Uses the duration reported by the service and falls back to the lesson's stored duration
     * while the service still reports 0. Without a service the result is 0, which puts the thumb
     * at the start.
     */
    private int calcSeekProgress() {
        int progress = 0;

        if (service != null) {
            int totalTime = (service.duration == 0) ? service.currentLesson.duration : service.duration;

            progress = MultimediaUtils.scaleByRatio(
                    service.seekPosition,
                    totalTime,
                    seekBarMax);
        }

        return progress;
    }

    /**
     * Reapplies curPage so the page shown before recreation is selected again, together with its
     * indicator dot.
     */
    private void setupPager() {
        pagerAdapter = new ViewerTwoPageAdapter(getFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(curPage);

        MultimediaUtils.updateIndicator(curPage, indicator);
    }

    private void setupListeners() {
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playListButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    /**
     * update video play/pause icon
     */
    private void updateVideoPlayIcon() {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();
        if (videoFragment != null) {
            videoFragment.updatePlayIcon();
        }
    }

    /**
     * get active video fragment if current lesson is video
     * @return video fragment
     */
    private MultimediaVideoFragment getActiveVideoFragment() {
        MultimediaVideoFragment videoFragment = getVideoFragment();

        if (videoFragment != null && isVideoLesson()) {
            return videoFragment;
        }

        return null;
    }

    /**
     * update repeat button
     */
    private void updateRepeatButton() {
        // Any value other than 2 shows the default icon and hint.
        if (repeatMode == 2) {
            repeatButton.setImageResource(R.mipmap.btn_multimedia_repeat_track);
            repeatHint.setText(R.string.sts_17006);
        } else {
            repeatButton.setImageResource(R.mipmap.btn_multimedia_repeat_def);
            repeatHint.setText(R.string.sts_17007);
        }
    }

    /**
     * update play button
     */
    private void updatePlayButton() {
        if (service != null && service.isPlaying()) {
            playButton.setImageResource(R.mipmap.btn_multimedia_pause);
        } else {
            playButton.setImageResource(R.mipmap.btn_multimedia_play);
        }
    }

    /**
     * start subtitle sync for the current position
     */
    private void loadSubtitles() {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();
        if (videoFragment == null || service == null)
            return;

        if (videoFragment.subtitleEnabled) {

            CourseItem2 lesson = getCurrentLesson();

            if (lesson == null)
                return;

            if (lesson.hasSubtitle != 0) {
                SubtitleSyncTask task = new SubtitleSyncTask(subtitleData, service.seekPosition, this);
                task.executeOnExecutor(MyApplication.instance.executor);
            }
        }
    }

    /**
     * update video visibility layout (show/hide)
     */
    private void refreshVideoVisibility() {
        if (getCurrentLesson() == null)
            return;

        updateVideoVisibility();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps curPage in step with swipes so the indicator and the saved state match the page shown.
     */
    @Override
    public void onPageSelected(int position) {
        curPage = position;
        MultimediaUtils.updateIndicator(curPage, indicator);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only drags by the user are handled here; changes made by code call updateProgress themselves
     * where they are needed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            updateProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    /**
     * The seek is committed only when the thumb is released, converted from seek bar units to the
     * service's duration. Nothing is sent while the service reports a duration of 0.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;

        if (service != null && service.duration != 0) {
            int newPlayPosition = MultimediaUtils.scaleByRatio(seekBar.getProgress(), seekBarMax, service.duration);
            service.seekTo(newPlayPosition);
        }
    }

    /**
     * Landscape enters fullscreen, closes the playlist and locks the screen to sensor landscape;
     * portrait leaves fullscreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyConfiguration(newConfig);

        if (portrait) {
            exitFullscreen();
        } else {
            enterFullscreen();
            closePlaylist();
            ScreenUtil.setSensorLandscape(this);
        }
    }

    /**
     * zoomIn and the service's streaming flag are set together, and the video layout is recomputed
     * for the new size.
     */
    private void exitFullscreen() {
        zoomIn = false;

        if (service != null) {
            service.setStreaming(false);
        }

        refreshVideoLayout();
    }

    private void enterFullscreen() {
        zoomIn = true;

        if (service != null) {
            service.setStreaming(true);
        }

        refreshVideoLayout();
    }

    /**
     * update video layout
     */
    private void refreshVideoLayout() {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();
        if (videoFragment != null) {
            videoFragment.updateLayout();
            videoFragment.reapplySize();
        }
    }

    /**
     * set portrait flag from the configuration
     * @param newConfig configuration
     */
    private void applyConfiguration(Configuration newConfig) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = true;
        }
    }

    private void enableOrientationListener() {
        orientationListener = new OrientationListener(this, this);
        orientationListener.enable();
    }

    /**
     * Works on the degree value from the orientation listener, where -1 means unknown. Angles
     * within 10 degrees of 0 or 180 take the else branch, and 81..99 or 261..279 take the inner
     * branch; all other angles are ignored. Example: at 90 degrees while portrait is true,
     * resetPortraitFlag runs; at 5 degrees while portrait is false, resetPortraitFlag also runs.
     */
    final void applyOrientationChange(int orientation) {
        // orientation unknown
        if (orientation == -1)
            return;

        if (orientation <= 350 && orientation >= 10 &&
                (orientation <= 170 || orientation >= 190)) {
            if (orientation > 80 && orientation < 100 || orientation > 260 && orientation < 280) {
                if (!portrait)
                    resetLandscapeFlag();
                else
                    resetPortraitFlag();
            }
        } else if (!portrait) {
            resetPortraitFlag();
        } else {
            resetLandscapeFlag();
        }
    }

    /**
     * While a zoom click is pending for landscape, this clears the flag and hands orientation back
     * to the sensor.
     */
    private void resetLandscapeFlag() {
        if (realZoomClicked) {
            if (realZoomOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                realZoomClicked = false;
                ScreenUtil.setAutoOrientation(this);
            }
        } else {
            if (!portrait)
                return;
        }
    }

    /**
     * While a zoom click is pending for portrait, this clears the flag and locks the screen to
     * sensor landscape. Without a pending click, the portrait flag is set to false;
     * applyConfiguration sets it again on the next configuration change.
     */
    private void resetPortraitFlag() {
        if (realZoomClicked) {
            if (realZoomOrientation == Configuration.ORIENTATION_PORTRAIT) {
                realZoomClicked = false;
                ScreenUtil.setSensorLandscape(this);
            }
        } else {
            if (portrait)
                portrait = false;
            else
                return;
        }
    }

    /**
     * The footer height depends on zoomIn, which restoreState may already have set from the saved
     * bundle.
     */
    private void initState() {
        repeatMode = AppMode.getRepeatMode();
        seekBarMax = getResources().getInteger(R.integer.seek_bar_max);
        handler = new Handler();

        if (zoomIn) {
            footerHeight = getResources().getDimension(R.dimen.rl_multimedia_footer_bar_fullscreen_height);
        } else {
            footerHeight = getResources().getDimension(R.dimen.rl_multimedia_footer_bar_height);
        }

        hintTranslationY = getResources().getDimension(R.dimen.tv_audio_hint_translationY);
        // The runnable holds this activity and is posted by showControlsTemporarily.
        hideRunnable = new MediaStartRunnable(this);

        initActionType();
    }

    /**
     * Both animators move the repeat hint between its hidden offset and 0 over 300 ms; they need
     * hintTranslationY, so they are built after initState.
     */
    private void createAnimators() {
        showAnimator = ObjectAnimator.ofFloat(repeatHint, "translationY", hintTranslationY, 0).setDuration(300L);
        hideAnimator2 = ObjectAnimator.ofFloat(repeatHint, "translationY", 0, hintTranslationY).setDuration(300L);
    }

    /**
     * Derived from the book's charge type and flag. The values 1 and 2 decide how onDataLoaded and
     * handleLessonFinished react.
     */
    private void initActionType() {
        bookActionType = BookSetViews.getBookActionType(bookData.chargeType, bookData.flag);
    }

    /**
     * Listens for the six lesson download broadcasts; the receiver is unregistered in onDestroy.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new LessonDownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_update_progress");
        filter.addAction("lesson_download_ok");
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_error");
        BroadcastHelper.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Returns 0 without course data, so index checks against this count fail instead of reading
     * the lessons list.
     */
    private int getLessonCount() {
        return courseData != null ? courseData.lessons.size() : 0;
    }

    @Override
    protected void onBookReady() {

    }

    /**
     * Sends the author, the current lesson name and the next lesson name (null on the last lesson)
     * to the viewer callback. The lyric page title is set only for non-video lessons.
     */
    private void refreshCourseInfo() {
        if (getCurrentLesson() == null || viewerCallback == null || service == null)
            return;

        CourseItem2 nextLesson = service.getNextLesson();
        String next = nextLesson != null ? nextLesson.name : null;

        viewerCallback.onLinkClicked(service.course.author, service.currentLesson.name, next);

        if (!isVideoLesson()) {
            MultimediaLrcFragment lrcFragment = getLrcFragment();
            if (lrcFragment != null) {
                lrcFragment.setTitle(service.currentLesson.name);
            }
        }
    }

    /**
     * An empty cover URL gives the default background. Otherwise the MD5 of the full URL is the
     * memory cache key. On a cache hit the bitmap goes to the callback, and a blurred cover kept
     * in the viewer data fragment is reused or a new one is scaled. On a miss, an ImageLoadTask
     * fetches the image in the background.
     */
    private void loadBlurCover() {
        if (courseData.coverUrl.isEmpty()) {
            showDefaultBackground();
        } else {
            String path = UrlHelper.getFullUrl(courseData.coverUrl);
            String md5 = Md5Util.md5Hex(path);

            Bitmap bitmap = MyApplication.instance.memoryCache.getBitmap(md5);
            if (bitmap != null) {
                // set cover
                if (viewerCallback != null) viewerCallback.onCoverLoaded(bitmap);

                // create blur cover
                Bitmap blur = getViewerDataFragment().getCover();

                if (blur != null) {
                    blurView.setImageBitmap(blur);
                } else {
                    scaleBlurBitmap(bitmap);
                }
            } else {
                ImageLoadTask task = new ImageLoadTask(this, md5, path);
                task.executeOnExecutor(MyApplication.instance.executor);
            }
        }
    }

    /**
     * Scaling runs on the shared executor with this activity passed to the task.
     */
    void scaleBlurBitmap(Bitmap bitmap) {
        BitmapScaleTask task = new BitmapScaleTask(this);
        task.executeOnExecutor(MyApplication.instance.executor, bitmap);
    }

    /**
     * Used when the course has no cover URL; the callback gets a packaged background and the blur
     * view a translucent colour.
     */
    final void showDefaultBackground() {
        if (viewerCallback != null) viewerCallback.onPageChanged(R.mipmap.bg_course_multimedia);
        blurView.setBackgroundColor(getResources().getColor(R.color.trans_white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_multimedia_back:
                handleBack();
                break;
            case R.id.btn_multimedia_prev:
                playPrevious();
                break;
            case R.id.btn_multimedia_play:
                togglePlayback();
                break;
            case R.id.btn_multimedia_next:
                playNext();
                break;
            case R.id.btn_multimedia_play_list:
                openPlaylist();
                break;
            case R.id.btn_multimedia_repeat_mode:
                toggleRepeatMode();
                break;
        }
    }

    /**
     * Slides the repeat hint in and schedules it to hide after 3 seconds. Running animators are
     * cancelled and any pending hide is removed first, so repeated taps restart the 3 second
     * window instead of stacking.
     */
    private void showControlsTemporarily() {
        if (showAnimator.isRunning())
            showAnimator.cancel();
        if (hideAnimator2.isRunning())
            hideAnimator2.cancel();

        handler.removeCallbacks(hideRunnable);
        showAnimator.start();
        handler.postDelayed(hideRunnable, 3000L);
    }

    /**
     * Task listeners are detached in onDestroy so that tasks finishing during recreation do not
     * call into the old instance. onRestoreInstanceState reattaches them from the viewer data
     * fragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key here is read back by restoreState; the task references are not saved and are
        // reattached in onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_COURSE_DATA", courseData);
        outState.putSerializable("KEY_BOOK_DATA", bookData);
        outState.putSerializable("KEY_MEDIA_STATE_DATA", courseBook);
        outState.putInt("KEY_CUR_PAGE", curPage);
        outState.putBoolean("KEY_ZOOM_IN", zoomIn);
        outState.putBoolean("KEY_VIDEO_IS_SHOW", videoShown);
        outState.putBoolean("KEY_RESTORE_PLAY_VIDEO", restorePlayVideo);
        outState.putSerializable("KEY_SUBTITLE_DATA", subtitleData);
        outState.putBoolean("KEY_REAL_ZOOM_CLICK_FLAG", realZoomClicked);
        outState.putInt("KEY_REAL_ZOOM_CLICK_ORI", realZoomOrientation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The immersive mode is reapplied because it does not survive the window losing focus.
        if (zoomIn) {
            ScreenUtil.setImmersive(getWindow().getDecorView());
        }

        // Resumes a video that onPause paused. If the service is not bound yet, restorePlayVideo
        // stays set and setupService resumes the video after it connects.
        if (isVideoLesson()) {
            if (restorePlayVideo && service != null) {
                service.seekAndStart();
                restorePlayVideo = false;
            }
        }

        inBackground = false;
        if (service != null) {
            service.setOffline(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only video lessons are paused when the activity goes to the background; audio keeps
        // playing in the service.
        if (isVideoLesson() && service != null && service.isPlaying()) {
            // pause video
            service.pausePlayback();
            restorePlayVideo = true;
        }

        inBackground = true;
        if (service != null) {
            service.setOffline(true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Tasks still running from the previous instance are taken from the viewer data fragment
        // and pointed at this one, so their results reach the new views.
        super.onRestoreInstanceState(savedInstanceState);

        lrcTask = getViewerDataFragment().getPageLoader();
        if (lrcTask != null) {
            lrcTask.setListener(this);
        }

        subtitleTask = getViewerDataFragment().getVideoListener();
        if (subtitleTask != null) {
            subtitleTask.setListener(this);
        }

        pdfTask = getViewerDataFragment().getBookInfo();
        if (pdfTask != null) {
            pdfTask.setListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The service listener is detached before unbinding so callbacks from the still running
        // service do not reach the destroyed activity.
        if (service != null) {
            service.setListener(null);
        }

        if (lrcTask != null) lrcTask.setListener(null);
        if (pdfTask != null) pdfTask.setListener(null);
        if (subtitleTask != null) subtitleTask.setListener(null);

        if (orientationListener != null)
            orientationListener.disable();

        unbindService(this);
        // Drops the pending hide runnable and any delayed runnable posted by onPrepared.
        handler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(downloadReceiver);
    }

    /**
     * Returns null while the service is unbound or has no lesson; most UI updates return early in
     * that case.
     */
    public CourseItem2 getCurrentLesson() {
        if (service != null && service.currentLesson != null) {
            return service.currentLesson;
        }

        return null;
    }

    /**
     * toggle play/pause
     */
    public void togglePlayback() {
        if (service != null) {
            service.togglePlayback();
        }
    }

    /**
     * play next lesson
     */
    public void playNext() {
        // The UI is refreshed only when the service reports that it moved to another lesson; at
        // either end it calls onLastLesson or onFirstLesson instead.
        if (service != null && service.playNextLesson()) {
            refreshVideoVisibility();
            refreshCourseInfo();
            resumeVideoSurface();
        }
    }

    /**
     * play previous lesson
     */
    public void playPrevious() {
        if (service != null && service.playPreviousLesson()) {
            refreshVideoVisibility();
            refreshCourseInfo();
            resumeVideoSurface();
        }
    }

    /**
     * toggle repeat mode
     */
    public void toggleRepeatMode() {
        // Any value other than 2, including 0 before a mode was saved, switches to 2.
        if (repeatMode == 2)
            repeatMode = 1;
        else
            repeatMode = 2;

        AppMode.setRepeatMode(repeatMode);
        updateRepeatButton();
        showControlsTemporarily();
    }

    /**
     * resume video surface rendering
     */
    public void resumeVideoSurface() {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null) {
            videoFragment.resumeSurface();
        }
    }

    /**
     * pause video surface rendering
     */
    public void pauseVideoSurface() {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null) {
            videoFragment.pauseSurface();
        }
    }

    /**
     * open playlist fragment/hide playlist fragment
     */
    public void openPlaylist() {
        // Works as a toggle. A new playlist needs a current lesson and gets the zero-based index
        // lessonNo - 1 to mark, and commitAllowingStateLoss lets it open after the state has been
        // saved.
        MultimediaPlaylistFragment playList = getPlaylistFragment();
        if (playList == null && getCurrentLesson() != null && service != null) {
            MultimediaPlaylistFragment f = MultimediaPlaylistFragment.newInstance(courseData, bookData, service.lessonNo - 1);
            f.setListener(this);
            fragmentManager.beginTransaction().add(R.id.container_multimedia_playlist, f, "frag_multi_media_playlist").commitAllowingStateLoss();
        } else {
            FragmentNavigator.removeFragment(fragmentManager, playList);
        }
    }

    /**
     * close playlist fragment
     */
    public void closePlaylist() {
        MultimediaPlaylistFragment playList = getPlaylistFragment();
        if (playList != null) {
            FragmentNavigator.removeFragment(fragmentManager, playList);
        }
    }

    @Override
    public void onSubtitleItemChanged(SubtitleItem subItem) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null) {
            videoFragment.setSubtitleText(subItem);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // setupService runs before setSuspended, so the isSuspended check inside setupService sees
        // the service state from before this connection.
        this.service = ((ServiceBinder) service).getService();
        setupService();
        setControlsClickable(true);
        this.service.setSuspended();
    }

    /**
     * The play button is left out because onLoading and onPlayButtonEnabled control its
     * clickability.
     */
    private void setControlsClickable(boolean clickable) {
        nextButton.setClickable(clickable);
        prevButton.setClickable(clickable);
        playListButton.setClickable(clickable);
    }

    private void setupService() {
        // bind course and media state
        service.bindCourse(courseData, courseBook);

        // set offline/streaming
        service.setOffline(inBackground);
        // Applies the current background and fullscreen flags, which may have changed while the
        // service was unbound.
        service.setStreaming(zoomIn);

        // set listener
        service.setListener(this);

        // When the service is not suspended, the lesson is restored and playback starts. Otherwise
        // the running service is reused: the play button is enabled, a lesson is restored only if
        // none is loaded, and a video paused by onPause resumes unless the activity is in the
        // background.
        if (!service.isSuspended()) {
            // if is not suspended - load data and play
            service.restoreLesson();
            service.playCurrentLesson(true);
        } else {
            // if is suspended - just prepare service
            onPlayButtonEnabled();
            if (service.currentLesson == null) service.restoreLesson();

            // resume video playback
            if (isVideoLesson()) {
                if (restorePlayVideo && service != null && !inBackground) {
                    service.seekAndStart();
                    restorePlayVideo = false;
                }
            }
        }

        // refresh ui, load images, bind course info
        refreshUi();
        loadBlurCover();
        refreshCourseInfo();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * A book with charge type 3 and flag 1 restarts playback. The action type and lesson limits
     * are recomputed from the new book, the playlist gets the data, and downloads for the course
     * resume unless the action type is 1 or 2.
     */
    @Override
    public void onDataLoaded(BookItem bookItem) {
        this.bookData = bookItem;

        if (bookItem.chargeType == 3 && bookItem.flag == 1) {
            restartPlayback();
        }

        initActionType();
        updateCourseState();

        MultimediaPlaylistFragment f = getPlaylistFragment();
        if (f != null) f.setBookData(bookItem);

        refreshUi();

        // broadcast
        if (bookActionType != 2 && bookActionType != 1) {
            DownloadQueueManager.getInstance().submitResumeAsync(courseData.id, courseData.type, courseBook.encrypted);
        }
    }

    /**
     * Progress pushed by the service is ignored while the user drags, so it does not fight the
     * thumb.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (!seeking) {
            seekBar.setProgress(progress);
            setVideoSeekProgress(progress);
            updateProgress(progress);
        }
    }

    private void setVideoSeekProgress(int progress) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();
        if (videoFragment != null) {
            videoFragment.setSeekProgress(progress);
        }
    }

    /**
     * Buffering progress is shown as the seek bar's secondary progress and mirrored in the video
     * controls.
     */
    @Override
    public void onVideoProgress(int percent) {
        seekBar.setSecondaryProgress(percent);
        setVideoBufferProgress(percent);
    }

    private void setVideoBufferProgress(int percent) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();
        if (videoFragment != null) {
            videoFragment.setBufferProgress(percent);
        }
    }

    @Override
    public void onLoading() {
        playButton.setClickable(false);
    }

    @Override
    public void onPlayButtonEnabled() {
        playButton.setClickable(true);
    }

    @Override
    public void onLessonCompleted(CourseItem2 item) {
        resetProgressUi(item);
    }

    @Override
    public void onReady() {
        closePlaylist();
    }

    /**
     * The progress UI is reset for the new lesson before the course info shows the new lesson's
     * names.
     */
    @Override
    public void onLessonChanged(CourseItem2 item) {
        resetProgressUi(item);
        refreshCourseInfo();
    }

    @Override
    public void onInvalidLesson(int lessonNo) {
        handleLessonFinished(lessonNo);
    }

    @Override
    public void onPlaybackStarted() {
        updatePlayButton();
        updateVideoPlayIcon();
    }

    @Override
    public void onPlaybackPaused() {
        updatePlayButton();
        updateVideoPlayIcon();
    }

    /**
     * A lesson picked in the playlist is selected unless it is already the lesson playing.
     */
    @Override
    public void onCourseAdded(CourseItem2 item) {
        if (getCurrentLesson() != null && service != null) {
            if (!service.isPlaying() || service.lessonNo != item.lessonNo) {
                service.selectLesson(item.lessonNo, false);
            }
        }
    }

    public void setViewerCallback(ViewerCallback callback) {
        this.viewerCallback = callback;
    }

    /**
     * Only lessons within lessonLimit are submitted, so lessons past the trial cannot be queued
     * for download.
     */
    @Override
    public void onDownloadLesson(CourseItem2 item) {
        if (item.lessonNo <= courseBook.lessonLimit) {
            int mediaType = item.courseType;
            boolean encrypted = courseBook.encrypted;
            int lessonNo = item.lessonNo;
            DownloadQueueManager.getInstance().submitAsyncStart(courseData.id, courseData.type, mediaType, encrypted, lessonNo);
        }
    }

    @Override
    public void onStopLessonDownload(CourseItem2 item) {
        DownloadQueueManager.getInstance().submitStatusAsync(courseData.id, item.lessonNo);
    }

    public void seekToPosition(int position) {
        if (service != null) {
            service.setSeekPosition(position);
        }
    }

    /**
     * update play position and time text from the seek bar progress
     * @param percentage seek bar progress
     */
    public void updateProgress(int percentage) {
        if (getCurrentLesson() != null && service != null && service.duration != 0) {
            int seekPosition = CourseViewerUtil.scaleByRatio(percentage, seekBarMax, service.duration);
            service.seekPosition = seekPosition;

            MultimediaUtils.setTimeText(curTimeText, seekPosition);

            MultimediaVideoFragment videoFragment = getActiveVideoFragment();

            if (videoFragment != null) {
                videoFragment.setCurrentTime(seekPosition);
            }

            if (service.currentLesson.courseType == 2) {
                startLrcLoad();
            } else {
                loadSubtitles();
            }
        }
    }

    @Override
    public void onLessonUpdated() {
        if (getCurrentLesson() != null && service != null) {
            updateLessonType(service.currentLesson);
        }
    }

    /**
     * Besides resetting the icons, an alert dialog is shown under a fixed tag.
     */
    @Override
    public void onPlaybackStopped() {
        updatePlayButton();
        updateVideoPlayIcon();
        resumeVideoSurface();

        AlertDialogFragment fragment = AlertDialogFragment.newInstance("frag_tag_alert_video_error",
                getString(R.string.sts_14028),
                null,
                getString(R.string.sts_20002),
                null,
                true,
                true);

        fragment.show(fragmentManager, "frag_tag_alert_video_error");
    }

    @Override
    public void onTrialEnd() {
        restartPlayback();
    }

    @Override
    public void onEnd() {
        reloadPlayback();
    }

    @Override
    protected void onLoginSuccess() {
        // The task result is kept in the viewer data fragment so it can be reached after
        // recreation.
        videoPlayer = (VideoPlayerController) new VideoPlayerController(this).executeOnExecutor(
                MyApplication.instance.executor,
                bookData.id);
        getViewerDataFragment().setVideoPlayer(videoPlayer);
    }

    @Override
    protected void onItemPurchased(int bookId) {
        // Only a purchase of the book being played starts the task.
        if (bookId == bookData.id) {
            videoPlayer = (VideoPlayerController) new VideoPlayerController(this).executeOnExecutor(
                    MyApplication.instance.executor,
                    bookData.id);
            getViewerDataFragment().setVideoPlayer(videoPlayer);
        }
    }

    @Override
    public void onLastLesson() {
        ToastUtils.showToast(this, getString(R.string.sts_17004));
    }

    @Override
    public void onFirstLesson() {
        ToastUtils.showToast(this, getString(R.string.sts_17009));
    }

    /**
     * Course type 3 marks a video lesson; type 2 is handled elsewhere as the audio lesson with
     * lyrics.
     */
    public boolean isVideoLesson() {
        return getCurrentLesson() != null && service != null && service.currentLesson.courseType == 3;
    }

    @Override
    public void onPrepared() {
        // The runnable is delayed 300 ms and is removed by onDestroy if the activity goes first.
        handler.postDelayed(new MultimediaRunnable(this), 300L);
    }

    @Override
    public void onPositionFound(int position) {
        // Lyric indexes are applied only while the lyric page is enabled for the current lesson.
        if (indicatorEnabled) {
            MultimediaLrcFragment lrcFragment = getLrcFragment();
            if (lrcFragment != null) {
                lrcFragment.onIndexChanged(position);
            }
        }
    }

    /**
     * set video size
     */
    @Override
    public void onVideoSize(int videoWidth, int videoHeight, boolean half) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null) {
            videoFragment.onVideoSizeChanged(videoWidth, videoHeight, half);
        }
    }

    /**
     * Clearing the download task first lets a later lesson start its own download. The file is
     * used only when the current lesson still has a subtitle and expects this file name. Otherwise
     * the current lesson's subtitle load starts again. Video lessons parse it as subtitles and
     * other lessons as lyrics, each task also stored in the viewer data fragment.
     */
    @Override
    public void onSuccess(final int bid, final String audioName) {
        // download finished
        clearPdfTask();

        if (service != null) {
            CourseItem2 lesson = getCurrentLesson();

            // check lesson
            if (lesson == null || lesson.hasSubtitle != 1 || !lesson.subtitleUrl.equals(audioName)) {
                // The lesson changed while this file downloaded: load the current one's.
                if (lesson != null && lesson.hasSubtitle == 1) updateLessonView();
                return;
            }

            if (isVideoLesson()) {
                subtitleTask = (SubtitleParseTask) new SubtitleParseTask(
                        bid,
                        audioName,
                        this).executeOnExecutor(MyApplication.instance.executor);

                getViewerDataFragment().setVideoListener(subtitleTask);
            } else {
                lrcTask = (LrcLoadTask) new LrcLoadTask(
                        bid,
                        audioName,
                        this).executeOnExecutor(MyApplication.instance.executor);

                getViewerDataFragment().setPageLoader(lrcTask);
            }
        }
    }

    @Override
    public void onFailure(int bid, String audioName) {
        // After a failed download, the current lesson's load restarts only if the lesson has since
        // changed to another subtitle file.
        clearPdfTask();
        CourseItem2 lesson = getCurrentLesson();
        if (lesson != null && lesson.hasSubtitle == 1 && !lesson.subtitleUrl.equals(audioName)) updateLessonView();
    }

    @Override
    public void onLrcLoaded(int bid, String audioName, LrcInfo info) {
        clearLrcTask();

        if (service != null) {
            CourseItem2 lesson = getCurrentLesson();

            // The result is accepted only if the current lesson is still a type 2 lesson with a
            // subtitle from the same book and file name, and the info is not null; then the lyric
            // index is synced to the current position.
            if (lesson != null && lesson.courseType == 2 && lesson.hasSubtitle == 1 && bid == bookData.id
                    && lesson.subtitleUrl.equals(audioName) && info != null) {
                lrcInfo = info;

                MultimediaLrcFragment lrcFragment = getLrcFragment();
                if (lrcFragment != null) {
                    lrcFragment.setLrcData(info, lesson.name);
                    lrcFragment.resetIndex();
                    startLrcLoad();
                }
            } else if (lesson != null && lesson.hasSubtitle == 1 && !lesson.subtitleUrl.equals(audioName)) {
                updateLessonView();
            }
        }
    }

    @Override
    public void onSubtitleParsed(int bid, String audioName, ArrayList list) {
        clearSubtitleTask();

        CourseItem2 lesson = getCurrentLesson();
        // isVideoLesson fails when there is no current lesson, so lesson is not null in the later
        // checks. An empty or null list is not stored.
        if (isVideoLesson() && lesson.hasSubtitle == 1 && bid == bookData.id && lesson.subtitleUrl.equals(audioName)
                && list != null && !list.isEmpty()) {
            subtitleData = list;
            loadSubtitles();
        } else if (lesson != null && lesson.hasSubtitle == 1 && !lesson.subtitleUrl.equals(audioName)) {
            updateLessonView();
        }
    }

    /**
     * Decides whether the course runs in trial mode: flag 2 is never limited, charge type 3 always
     * is, and charge type 2 is limited for a signed-in user of type 2. The limit is then the trial
     * count or the full lesson count, and an out-of-range lastLessonNo falls back to 1. Example:
     * limited, trial 2, lastLessonNo 4, so lastLessonNo becomes 1.
     */
    private void updateCourseState() {
        if (bookData.flag == 2) {
            courseBook.limited = false;
        } else if (bookData.chargeType == 3) {
            courseBook.limited = true;
        } else if (bookData.chargeType == 2 &&
                MyApplication.instance.user != null &&
                MyApplication.instance.user.type == 2) {
            courseBook.limited = true;
        } else {
            courseBook.limited = false;
        }

        if (courseBook.limited) {
            courseBook.lessonLimit = courseData.trial;
        } else {
            courseBook.lessonLimit = courseData.lessonCount;
        }

        if (!(courseData.lastLessonNo >= 1 && courseData.lastLessonNo <= courseBook.lessonLimit)) {
            courseData.lastLessonNo = 1;
        }
    }

    public void clearSubtitles() {
        // The list is emptied in place rather than replaced, and the video subtitle line is
        // blanked.
        if (subtitleData != null) {
            subtitleData.clear();
        }

        MultimediaVideoFragment videoFragment = getVideoFragment();
        if (videoFragment != null) {
            videoFragment.setSubtitleText(null);
        }
    }

    /**
     * Runs only from the back path before finishing. Queued downloads and running tasks are
     * cancelled, cached book files are deleted, and the service is stopped, so playback ends with
     * the screen.
     */
    private void releaseResources() {
        if (courseData != null) {
            DownloadQueueManager.getInstance().cancelAll(courseData.id);
        }

        if (pdfTask != null) {
            pdfTask.cancel(true);
            clearPdfTask();
        }

        if (lrcTask != null) {
            lrcTask.cancel(true);
            clearLrcTask();
        }

        if (subtitleTask != null) {
            subtitleTask.cancel(true);
            clearSubtitleTask();
        }

        BookTaskManager.deleteBookFile(bookData.id);
        BookTaskManager.getInstance().deleteFile(getCacheDir().getAbsolutePath());

        // stop service
        stopService(new Intent(this, MultimediaService.class));

        finish();
    }

    @Override
    public void onSubtitleToggled() {
        updateLessonView();
    }

    /**
     * Type 2 lessons go to the lyric page; every other type goes to the video path, which does
     * nothing without an active video fragment.
     */
    private void updateLessonView() {
        CourseItem2 lesson = getCurrentLesson();

        if (lesson == null)
            return;

        if (lesson.courseType == 2) {
            updateLessonType(lesson);
        } else {
            // video lesson
            updateVideoForLesson(lesson);
        }
    }

    /**
     * Records the new download state on the lesson, then refreshes that row in an open playlist.
     */
    void updateLessonDownloadState(int lessonNo, int state) {
        MultimediaPlaylistFragment playList = getPlaylistFragment();
        int lessonIndex = resolveLessonIndex(lessonNo, state);
        if (playList != null) {
            playList.updatePlayingLesson(lessonIndex);
        }
    }

    /**
     * Converts the lesson number with CourseViewerUtil.previousIndex, and only an index inside the
     * lessons list gets its fileStatus written; the index is returned even when out of range.
     */
    private int resolveLessonIndex(int lessonNo, int progress){
        int lessonId = CourseViewerUtil.previousIndex(lessonNo);

        if (lessonId >= 0 && lessonId < getLessonCount()) {
            CourseItem2 item = (CourseItem2) courseData.lessons.get(lessonId);
            item.fileStatus = progress;
        }

        return lessonId;
    }

    void updateLessonDownloadProgress(int lessonNo, int progress) {
        // For the current lesson of type 2, the download percentage is shown as secondary progress
        // multiplied by 1000; for example 45 gives 45000.
        if (lessonNo == courseData.lastLessonNo) {
            CourseItem2 lesson = CourseViewerUtil.getChapterAt(courseData, lessonNo - 1);
            if (lesson != null && lesson.courseType == 2) {
                seekBar.setSecondaryProgress(progress * 1000);
            }
        }

        int lessonIndex = CourseViewerUtil.previousIndex(lessonNo);
        // Progress is stored only for lessons the user may play. Below 100 the lesson is marked
        // with fileStatus 1 if it is not already.
        if (lessonIndex < getLessonCount() && (!courseBook.limited || lessonNo <= courseData.trial)) {
            CourseItem2 item = (CourseItem2) courseData.lessons.get(lessonIndex);
            item.downloadProgress = progress;
            if (progress < 100 && item.fileStatus != 1) {
                item.fileStatus = 1;
            }
        }

        MultimediaPlaylistFragment playList = getPlaylistFragment();
        if (playList != null) {
            playList.updatePlayingLesson(lessonIndex);
        }
    }

    /**
     * A lesson past the limit restarts playback for action type 2 and reloads the viewer for
     * action type 1; other types do nothing.
     */
    private void handleLessonFinished(int lessonNo) {
        if (lessonNo > courseBook.lessonLimit) {
            if (bookActionType == 2) {
                restartPlayback();
            } else if (bookActionType == 1) {
                reloadPlayback();
            }
        }
    }

    /**
     * These four helpers only change the video controls when the broadcast concerns the lesson the
     * service is currently on.
     */
    final void hideDownloadButtonsFor(int positionInBook) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null && service != null) {
            if (positionInBook == service.lessonNo) {
                videoFragment.hideDownloadButtons();
            }
        }
    }

    final void showDownloadIconFor(int positionInBook) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null && service != null) {
            if (positionInBook == service.lessonNo) {
                videoFragment.showDownloadIcon();
            }
        }
    }

    final void showStopIconFor(int positionInBook) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null && service != null) {
            if (positionInBook == service.lessonNo) {
                videoFragment.showStopIcon();
            }
        }
    }

    final void updateDownloadTextFor(int positionInBook) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null && service != null) {
            if (positionInBook == service.lessonNo) {
                videoFragment.updateDownloadText();
            }
        }
    }

    /**
     * Zeroes the seek bar, buffer and current time, and shows the lesson's duration on both the
     * main controls and the video fragment.
     */
    private void resetProgressUi(CourseItem2 item) {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        curTimeText.setText(R.string.sts_20001);
        MultimediaUtils.setTimeText(totalTimeText, item.duration);

        MultimediaVideoFragment videoFragment = getActiveVideoFragment();
        if (videoFragment != null) {
            videoFragment.setSeekProgress(0);
            videoFragment.setBufferProgress(0);
            videoFragment.setCurrentTime(0);
            videoFragment.setTotalTime(item.duration);
        }
    }

    private void selectPlaylistItem(int lessonNo) {
        MultimediaPlaylistFragment playList = getPlaylistFragment();
        if (playList != null) {
            // The playlist uses zero-based positions, derived from the 1-based lesson number.
            playList.selectLesson(CourseViewerUtil.previousIndex(lessonNo));
        }
    }

    private MultimediaLrcFragment getLrcFragment() {
        // Page 1 of the two-page adapter holds the lyric fragment.
        return (MultimediaLrcFragment) pagerAdapter.getFragment(viewPager, 1);
    }

    private MultimediaPlaylistFragment getPlaylistFragment() {
        return (MultimediaPlaylistFragment) fragmentManager.findFragmentByTag("frag_multi_media_playlist");
    }

    private MultimediaVideoFragment getVideoFragment() {
        return !isVideoLesson() ? null : (MultimediaVideoFragment) fragmentManager.findFragmentByTag("frag_multimedia_video");
    }

    /**
     * Shows the subtitle button only for lessons with a subtitle. With subtitles on, cached items
     * are synced directly. Otherwise a missing file is downloaded, and an existing one is parsed.
     * Either task is started only if none of its kind is running, and onSuccess or
     * onSubtitleParsed continues the chain. An AppException from the file lookup stops the load
     * for this call.
     */
    private void updateVideoForLesson(CourseItem2 item) {
        MultimediaVideoFragment videoFragment = getActiveVideoFragment();

        if (videoFragment != null) {
            if (item != null && item.hasSubtitle == 1) {
                videoFragment.showSubtitleButton();
                videoFragment.updateDownloadLayout();

                if (videoFragment.subtitleEnabled) { // show subtitle
                    if (subtitleData != null && !subtitleData.isEmpty()) {
                        loadSubtitles();
                    } else {
                        try {
                            File file = FileCacheHelper.getHashedBookFileWithExtension(bookData.id, item.subtitleUrl);
                            if (file != null && !file.exists()) {
                                // download subtitle file
                                if (pdfTask == null) {
                                    pdfTask = (PdfDownloadTask) new PdfDownloadTask(
                                            bookData.id,
                                            item.subtitleUrl,
                                            this).executeOnExecutor(MyApplication.instance.executor);
                                    getViewerDataFragment().setBookInfo(pdfTask);
                                }
                            } else {
                                // load subtitles from local file
                                if (subtitleTask == null) {
                                    subtitleTask = (SubtitleParseTask) new SubtitleParseTask(
                                            bookData.id,
                                            item.subtitleUrl,
                                            this).executeOnExecutor(MyApplication.instance.executor);
                                    getViewerDataFragment().setVideoListener(subtitleTask);
                                }
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                videoFragment.hideSubtitleButton();
                // update subtitle download icon
                videoFragment.updateDownloadLayout();
            }
        }
    }

    private void updateVideoVisibility() {
        boolean show = isVideoLesson();
        // The fragment is looked up directly here because getVideoFragment returns null for audio
        // lessons, and the fragment must exist to be hidden.
        MultimediaVideoFragment videoFragment = (MultimediaVideoFragment) fragmentManager.findFragmentByTag("frag_multimedia_video");

        if (videoShown != show || videoFragment == null) {
            videoShown = show;

            FragmentTransaction ft = fragmentManager.beginTransaction();

            // The video fragment is created the first time it is needed and is afterwards only
            // shown or hidden, not removed.
            if (videoFragment == null) {
                videoFragment = MultimediaVideoFragment.newInstance();
                videoFragment.setSubtitleListener(this);
                ft.add(R.id.multimedia_video_container, videoFragment, "frag_multimedia_video");
            }

            if (show) {
                ft.show(videoFragment).commitAllowingStateLoss();
            } else {
                ft.hide(videoFragment).commitAllowingStateLoss();
            }
        }

        // Video lessons lock the pager to page 0; other lessons show the indicator if the lyric
        // page is enabled.
        if (show) {
            hideIndicator();
        } else {
            showIndicator();
        }
    }

    private void showIndicator() {
        // Only lessons with lyrics have indicatorEnabled set, so the pager becomes swipeable only
        // for them.
        if (indicatorEnabled) {
            indicator.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(curPage);
            viewPager.scrollable = true;
        }
    }

    private void hideIndicator() {
        indicator.setVisibility(View.INVISIBLE);
        // Resetting curPage also means the saved state restores page 0 while a video lesson is
        // shown.
        curPage = 0;
        viewPager.setCurrentItem(curPage);
        viewPager.scrollable = false;
    }

    private void clearLrc() {
        lrcInfo = null;

        MultimediaLrcFragment lrcFragment = getLrcFragment();
        if (lrcFragment != null) {
            // The fragment redraws without lyrics once lrcInfo is null.
            lrcFragment.refreshLrc();
        }
    }

    private void updateLessonType(CourseItem2 lesson) {
        // Lessons with a subtitle enable the lyric page and start loading it; others jump back to
        // page 0 and disable swiping.
        if (pagerAdapter != null && lesson != null && lesson.hasSubtitle == 1) {
            indicator.setVisibility(View.VISIBLE);
            viewPager.scrollable = true;
            indicatorEnabled = true;
            startLrcTask(lesson);
        } else {
            viewPager.setCurrentItem(0);
            indicator.setVisibility(View.INVISIBLE);
            viewPager.scrollable = false;
            indicatorEnabled = false;
        }
    }

    private void startLrcTask(CourseItem2 lesson) {
        // Lyrics from another file are discarded, so a lesson change reloads them instead of
        // showing the old text.
        if (lrcInfo != null && !lrcInfo.fileName.equals(lesson.subtitleUrl)) {
            lrcInfo = null;
        }

        if (lrcInfo == null) {
            clearLrc();

            try {
                File file = FileCacheHelper.getHashedBookFileWithExtension(bookData.id, lesson.subtitleUrl);

                // A missing file is downloaded first and onSuccess then parses it; an existing
                // file is parsed straight away. Each task starts only if none of its kind is
                // running.
                if (file != null && !file.exists()) {
                    if (pdfTask == null) {
                        pdfTask = (PdfDownloadTask) new PdfDownloadTask(
                                bookData.id,
                                lesson.subtitleUrl,
                                this).executeOnExecutor(MyApplication.instance.executor);
                        getViewerDataFragment().setBookInfo(pdfTask);
                    }
                } else {
                    if (lrcTask == null) {
                        lrcTask = (LrcLoadTask) new LrcLoadTask(
                                bookData.id,
                                lesson.subtitleUrl,
                                this).executeOnExecutor(MyApplication.instance.executor);
                        getViewerDataFragment().setPageLoader(lrcTask);
                    }
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        } else {
            // Lyrics already loaded for this file only need the current line synced.
            startLrcLoad();
        }
    }

    private void startLrcLoad() {
        // Needs loaded lyrics and an enabled lyric page. The task searches lrcList for the line at
        // seekPosition and reports to this activity.
        if (service != null && lrcInfo != null && indicatorEnabled) {
            new LrcIndexTask(lrcInfo.lrcList, service.seekPosition, this).executeOnExecutor(MyApplication.instance.executor);
        }
    }

    /**
     * Each clear method resets both the field and the copy in the viewer data fragment, so a
     * recreated activity does not reattach a finished task.
     */
    private void clearPdfTask() {
        getViewerDataFragment().setBookInfo(null);
        pdfTask = null;
    }

    private void clearLrcTask() {
        getViewerDataFragment().setPageLoader(null);
        lrcTask = null;
    }

    private void clearSubtitleTask() {
        getViewerDataFragment().setVideoListener(null);
        subtitleTask = null;
    }

    /**
     * Video lessons may rotate, following the sensor in portrait and sensor landscape in
     * landscape; all other lessons are locked to portrait.
     */
    public void applyOrientationLock() {
        if (isVideoLesson()) {
            if (portrait)
                ScreenUtil.setAutoOrientation(this);
            else
                ScreenUtil.setSensorLandscape(this);
        } else {
            ScreenUtil.setPortrait(this);
        }
    }

    /**
     * Pauses the service before the viewer is restarted for the same book starting at page 1.
     */
    private void restartPlayback() {
        if (service != null) {
            service.pausePlayback();
        }

        // restart viewer
        refreshPanel();
        startPlayback(bookData.id, 1, bookData.author, bookData.companyIdentifier, bookData.identifier, bookData.companyId, bookData.cover, bookData.type, false);
    }

    /**
     * Same pause and panel refresh as restartPlayback, but reloads the existing viewer instead of
     * starting a new one.
     */
    private void reloadPlayback() {
        if (service != null) {
            service.pausePlayback();
        }

        refreshPanel();
        reloadViewer(false);
    }
}
