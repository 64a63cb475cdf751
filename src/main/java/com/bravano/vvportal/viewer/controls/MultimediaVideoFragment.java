/*
 * Drives the video playback screen: it binds the toolbar, seek bar, subtitle and download
 * controls, forwards user actions to the hosting MultimediaActivity, and sizes the video surface
 * to keep the clip's aspect ratio. The activity pushes state back in through the public setters
 * such as bindLesson, setSeekProgress, setSubtitleText and updateDownloadText. The MediaPlayer
 * comes from the activity's service and is connected to the surface holder through
 * SurfaceCallback, with one delayed retry via AttachDisplayTask when no player is ready. A
 * 5-second timer on hideHandler hides the toolbar, and clicks and seek gestures restart or cancel
 * it. activity.portrait chooses between the margined cover layout and the fullscreen layout.
 */
package com.bravano.vvportal.viewer.controls;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.DismissListener;
import com.bravano.vvportal.customview.VideoSurface;
import com.bravano.vvportal.customview.VideoSurfaceListener;
import com.bravano.vvportal.customview.VideoSurfaceParent;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.prefs.AppMode;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.activity.MultimediaActivity;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.multimedia.MultimediaUtils;
import com.bravano.vvportal.viewer.video.SubtitleItem;
import com.zjupress.aHsBsV1.R;

import java.util.Locale;

public class MultimediaVideoFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoSurfaceListener, DismissListener {
    /**
     * Host activity, set in onAttachContext; package-private so AttachDisplayTask can reach its
     * service.
     */
    MultimediaActivity activity;
    /**
     * Set by SurfaceCallback when the surface is created; attachDisplay hands it to the player.
     */
    SurfaceHolder surfaceHolder;
    /**
     * Mirrors the persisted AppMode flag; it is read back from AppMode on every view creation, not
     * from the saved bundle.
     */
    public boolean subtitleEnabled;
    private View rootView, header, footer, subtitleLayout, returnButton, fullscreenFooter;
    /**
     * Whether the toolbar for the current orientation should be visible; saved across recreation
     * and defaults to true.
     */
    private boolean toolbarShown;
    /**
     * bottomMargin, topMargin and coverSize are pixel sizes loaded once in onCreate; videoWidth
     * and videoHeight hold the last clip size reported in copy mode, 0 until then.
     */
    private int bottomMargin, topMargin, coverSize, videoWidth, videoHeight;
    /**
     * True while the subtitle layout is translated up by activity.footerHeight, so hiding the
     * toolbar knows whether to slide it back.
     */
    private boolean footerSlidUp;
    /**
     * delayHandler carries the one-second attach retry and hideHandler the auto-hide; both are
     * cleared in onDestroy.
     */
    private Handler delayHandler, hideHandler;
    private SubtitleListener subtitleListener;
    private AutoHideTask hideRunnable;

    private ImageView playButton, nextButton, zoomOutButton, fullscreenSubtitleButton;
    private ImageView downloadBottomButton, zoomInButton, subtitleButton;
    private ImageView downloadTopButton;

    private SeekBar seekBar;
    private RelativeLayout downloadBottomLayout;
    private TextView currentTimeText, totalTimeText, subtitleText,
            downloadBottomText, titleText, downloadTopText;
    private VideoSurface videoSurface;
    private VideoSurfaceParent surfaceParent;

    // Toolbars swallow touches so they don't reach the video surface
    private void setTouchBlockers() {
        header.setOnTouchListener(new ConsumeTouchListenerA(this));

        fullscreenFooter.setOnTouchListener(new ConsumeTouchListenerB(this));

        footer.setOnTouchListener(new ConsumeTouchListenerC(this));
    }

    /**
     * Connects the service's MediaPlayer to the current surface holder; if the service or the
     * player is missing it schedules a retry one second later instead of failing.
     */
    final void attachDisplay() {
        if (activity.service != null) {
            MediaPlayer mediaPlayer = activity.service.getPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            } else {
                scheduleAttach();
            }
        } else {
            scheduleAttach();
        }
    }

    /**
     * AttachDisplayTask repeats the check once and does not reschedule itself, so each failed
     * attempt is followed by exactly one retry.
     */
    private void scheduleAttach() {
        delayHandler.postDelayed(new AttachDisplayTask(this), 1000);
    }

    private void onNextClicked() {
        activity.playNext();
    }

    private void playOrPause() {
        activity.togglePlayback();
    }

    /**
     * Lessons with status 1 or 4 get their download stopped and every other status starts one;
     * this matches bindLesson, which shows the stop icon for the same two statuses. No current
     * lesson means nothing happens.
     */
    private void onDownloadClicked() {
        CourseItem2 course = activity.getCurrentLesson();
        if (course != null) {
            if (course.fileStatus != 1 &&
                    course.fileStatus != 4) {
                activity.onDownloadLesson(course);
            } else {
                activity.onStopLessonDownload(course);
            }
        }
    }

    /**
     * Records the request on the activity with orientation code 1 before letting the sensor pick a
     * landscape side.
     */
    private void onZoomInClicked() {
        activity.realZoomClicked = true;
        activity.realZoomOrientation = 1;
        ScreenUtil.setSensorLandscape(activity);
    }

    /**
     * Counterpart of onZoomInClicked: records code 2 and forces portrait; both the return and
     * zoom-out buttons land here.
     */
    private void onReturnClicked() {
        activity.realZoomClicked = true;
        activity.realZoomOrientation = 2;
        ScreenUtil.setPortrait((Activity) activity);
    }

    /**
     * The listener is told only when subtitles are turned on, not off. The new state is persisted
     * through AppMode so restoreState picks it up on the next view creation, then the icons and
     * subtitle visibility are refreshed.
     */
    private void toggleSubtitle() {
        if (subtitleEnabled) {
            subtitleEnabled = false;
        } else {
            subtitleEnabled = true;
            if (subtitleListener != null) {
                subtitleListener.onSubtitleToggled();
            }
        }

        AppMode.setSubtitleEnabled(subtitleEnabled);
        updateSubtitleIcons();
    }

    /**
     * Animates from wherever the layout currently sits back to its resting offset over 300 ms, so
     * an interrupted slide continues from its current point.
     */
    private void showSubtitleLayout() {
        float startPos = subtitleLayout.getTranslationY();
        ObjectAnimator.ofFloat(subtitleLayout, "translationY", new float[]{startPos, 0}).setDuration(300).start();
    }

    /**
     * Slides the subtitles up by the footer height over 300 ms, starting from the current offset.
     */
    private void hideSubtitleLayout() {
        float startPos = subtitleLayout.getTranslationY();
        ObjectAnimator.ofFloat(subtitleLayout, "translationY", new float[]{startPos, -activity.footerHeight}).setDuration(300).start();
    }

    // Lifts the subtitles while the toolbar would cover them, and drops them back once it hides
    private void updateFooterLayout() {
        // Example: parent bottom 600, subtitle bottom 560 and footerHeight 120 leave 40 pixels of
        // space, too little, so the subtitles slide up. A bottom of 0 means the layout is not
        // measured yet and also triggers the slide.
        int marginBottom = subtitleLayout.getBottom();
        int sufferBottomSpace = surfaceParent.getBottom() - marginBottom;

        if (toolbarShown) {
            // With enough room below the subtitles nothing moves and footerSlidUp keeps its
            // previous value.
            if (marginBottom != 0 && sufferBottomSpace >= activity.footerHeight) {
                return;
            }

            hideSubtitleLayout();
            footerSlidUp = true;
        } else {
            // Slides back only if an earlier show moved them, so repeated hides do not animate.
            if (footerSlidUp) {
                showSubtitleLayout();
                footerSlidUp = false;
            }
        }
    }

    /**
     * Called on surface taps and by AutoHideTask after the timeout; updateFooterVisibility then
     * hides all three bars regardless of orientation.
     */
    final void hideToolbar() {
        toolbarShown = false;
        updateFooterVisibility();
        updateFooterLayout();
    }

    /**
     * Showing also restarts the 5-second auto-hide through updateFooterVisibility.
     */
    private void showToolbar() {
        toolbarShown = true;
        updateFooterVisibility();
        updateFooterLayout();
    }

    private void toggleToolbar() {
        if (toolbarShown) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Removing first keeps at most one pending hide, so each call restarts the full 5000 ms
     * countdown instead of stacking hides.
     */
    private void scheduleAutoHide() {
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 5000);
    }

    private void cancelAutoHide() {
        hideHandler.removeCallbacks(hideRunnable);
    }

    // Fits the surface into the available area keeping the video's aspect ratio
    private void adjustVideoSize(int vw, int vh) {
        // Zero width or height means no clip size is known yet, as with the initial field values;
        // the layout params stay as inflated and the divisions below are avoided.
        if (vw == 0 || vh == 0) {
            return;
        }

        int maxWidth, maxHeight;

        // Landscape may use the whole screen height; portrait is limited to the cover area height.
        if (!activity.portrait) {
            maxHeight = DisplayUtil.getScreenHeight();
        } else {
            maxHeight = coverSize;
        }

        maxWidth = DisplayUtil.getScreenWidth();

        // If either screen bound is 0 the ratio step is skipped and the surface gets the raw
        // bounds.
        if (maxHeight != 0 && maxWidth != 0) {
            // Compares vw/vh with maxWidth/maxHeight by cross-multiplying in integers. Example in
            // portrait, screen width 1080, coverSize 600, clip 1920x1080: 1,152,000 < 1,166,400,
            // so width shrinks to 1920*600/1080 = 1066 and height stays 600. Equal ratios change
            // neither bound.
            if (vw * maxHeight < maxWidth * vh) {
                maxWidth = vw * maxHeight / vh;
            } else if (vw * maxHeight > maxWidth * vh) {
                maxHeight = vh * maxWidth / vw;
            }
        }

        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        lp.width = maxWidth;
        lp.height = maxHeight;
        videoSurface.setLayoutParams(lp);
    }

    /**
     * Toolbar flag and clip size come from the saved bundle and the subtitle flag from AppMode;
     * without a bundle the toolbar starts shown and the clip size keeps the current field values.
     */
    private void restoreState(Bundle savedInstanceState) {
        subtitleEnabled = AppMode.isSubtitleEnabled();

        if (savedInstanceState != null) {
            toolbarShown = savedInstanceState.getBoolean("KEY_TOOBAR_SHOW", true);
            videoWidth = savedInstanceState.getInt("KEY_VIDEO_W");
            videoHeight = savedInstanceState.getInt("KEY_VIDEO_H");
        } else {
            toolbarShown = true;
        }
    }

    private void bindViews(View container) {
        fullscreenFooter = container.findViewById(R.id.rl_multimedia_video_fullscreen_footer);
        header = container.findViewById(R.id.rl_multimedia_video_header);
        playButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_play);
        nextButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_next);
        zoomOutButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_zoom_out);
        fullscreenSubtitleButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_fullscreen_subtitle);
        seekBar = (SeekBar) container.findViewById(R.id.sb_multimedia_video);
        currentTimeText = (TextView) container.findViewById(R.id.tv_multimedia_video_cur_time);
        totalTimeText = (TextView) container.findViewById(R.id.tv_multimedia_video_total_time);
        footer = container.findViewById(R.id.rl_multimedia_video_footer);
        zoomInButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_zoom_in);
        subtitleButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_subtitle);
        downloadBottomLayout = (RelativeLayout) container.findViewById(R.id.rl_multimedia_video_download_bot);
        downloadBottomButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_download_bot);
        downloadBottomText = (TextView) container.findViewById(R.id.tv_multimedia_video_download_bot);
        titleText = (TextView) container.findViewById(R.id.tv_multimedia_video_fullscreen_title);
        returnButton = container.findViewById(R.id.btn_multimedia_video_return);
        downloadTopButton = (ImageView) container.findViewById(R.id.btn_multimedia_video_download_top);
        downloadTopText = (TextView) container.findViewById(R.id.tv_multimedia_video_download_top);
        subtitleLayout = container.findViewById(R.id.rl_multimedia_video_subtitle);
        subtitleText = (TextView) container.findViewById(R.id.tv_multimedia_video_subtitle);
        videoSurface = (VideoSurface) container.findViewById(R.id.surface_multimedia);
        surfaceParent = (VideoSurfaceParent) container.findViewById(R.id.rl_multimedia_video);
        rootView = container.findViewById(R.id.root_multimedia_video);
    }

    /**
     * The arguments bundle is empty; the fragment gets lesson data from the host activity and from
     * its public setters.
     */
    public static MultimediaVideoFragment newInstance() {
        Bundle args = new Bundle();
        MultimediaVideoFragment fragment = new MultimediaVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Makes both download labels visible before setting text, since updateDownloadText may have
     * hidden them for an earlier status.
     */
    private void setDownloadText(String txt) {
        showDownloadText();
        TextViewHelper.setTextOrEmpty(downloadBottomText, txt);
        TextViewHelper.setTextOrEmpty(downloadTopText, txt);
    }

    private void loadDimensions() {
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.vp_multimedia_margin_b);
        topMargin = getResources().getDimensionPixelSize(R.dimen.vp_multimedia_margin_t);
        coverSize = getResources().getDimensionPixelSize(R.dimen.iv_multimedia_cover_size);
    }

    /**
     * Must run after bindViews and restoreState: the icon, layout and footer updates at the end
     * read the bound views and the restored subtitle and toolbar flags.
     */
    private void bindListeners() {
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        downloadBottomButton.setOnClickListener(this);
        downloadTopButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        fullscreenSubtitleButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        surfaceParent.setOnVideoGroupSizeChangeListener(this);
        surfaceParent.setVideoSurfaceGestureListener(this);

        addSurfaceCallback();

        updateSubtitleIcons();
        updateLayout();
        setTouchBlockers();
    }

    private void addSurfaceCallback() {
        videoSurface.getHolder().addCallback(new SurfaceCallback(this));
    }

    /**
     * Keeps both subtitle buttons and the subtitle layout in step with subtitleEnabled; the layout
     * uses INVISIBLE so it keeps its place when hidden.
     */
    private void updateSubtitleIcons() {
        if (subtitleEnabled) {
            subtitleButton.setImageResource(R.mipmap.btn_multimedia_video_subtitle_selected);
            fullscreenSubtitleButton.setImageResource(R.mipmap.btn_multimedia_video_subtitle_selected);
            subtitleLayout.setVisibility(View.VISIBLE);
        } else {
            subtitleButton.setImageResource(R.mipmap.btn_multimedia_video_subtitle_def);
            fullscreenSubtitleButton.setImageResource(R.mipmap.btn_multimedia_video_subtitle_def);
            subtitleLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Landscape shows the header and fullscreen footer, portrait only the plain footer; any shown
     * state restarts the auto-hide timer, so updateLayout also restarts it.
     */
    private void updateFooterVisibility() {
        if (toolbarShown) {
            if (!activity.portrait) {
                footer.setVisibility(View.INVISIBLE);
                header.setVisibility(View.VISIBLE);
                fullscreenFooter.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.VISIBLE);
                header.setVisibility(View.INVISIBLE);
                fullscreenFooter.setVisibility(View.INVISIBLE);
            }
            scheduleAutoHide();
        } else {
            footer.setVisibility(View.INVISIBLE);
            header.setVisibility(View.INVISIBLE);
            fullscreenFooter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fullscreen: the root loses its margins and the surface parent fills it.
     */
    private void applyFullscreenLayout() {
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        lp1.setMargins(0, 0, 0, 0);
        rootView.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) surfaceParent.getLayoutParams();
        lp2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceParent.setLayoutParams(lp2);
    }

    /**
     * Portrait: the root keeps its top and bottom margins and the surface parent is coverSize
     * tall, the same height adjustVideoSize uses as its portrait bound.
     */
    private void layoutWithMargins() {
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        lp1.setMargins(0, topMargin, 0, bottomMargin);
        rootView.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) surfaceParent.getLayoutParams();
        lp2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp2.height = coverSize;
        surfaceParent.setLayoutParams(lp2);
    }

    @Override
    public void onSurfaceClick() {
        toggleToolbar();
        if (!toolbarShown) {
            cancelAutoHide();
        }
    }

    public void setSeekProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Sizes reported with copyMode false are ignored; accepted sizes are stored for
     * onSaveInstanceState and reapplySize.
     */
    public void onVideoSizeChanged(int w, int h, boolean copyMode) {
        if (copyMode) {
            videoWidth = w;
            videoHeight = h;
            adjustVideoSize(videoWidth, videoHeight);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast throws ClassCastException unless the host is a MultimediaActivity; the other
        // members assume this field is set.
        activity = (MultimediaActivity) getActivity();
    }

    public void setSubtitleListener(SubtitleListener l) {
        this.subtitleListener = l;
    }

    /**
     * Text and icons come from the given course, but updateDownloadText at the end reads the
     * activity's current lesson instead. Status 3 hides the download buttons, 1 and 4 show the
     * stop icon, others the download icon; both icon paths make the buttons visible again.
     */
    public void bindLesson(CourseItem2 course, int pos, int seekProgress) {
        setTitle(course.name);
        MultimediaUtils.setTimeText(currentTimeText, pos);
        MultimediaUtils.setTimeText(totalTimeText, course.duration);

        updatePlayIcon();

        setSeekProgress(seekProgress);

        if (course.fileStatus == 3) {
            hideDownloadButtons();
        } else if (course.fileStatus == 1 ||
                course.fileStatus == 4) {
            showStopIcon();
        } else {
            showDownloadIcon();
        }

        updateDownloadText();
    }

    /**
     * A null item clears the line instead of leaving the previous subtitle on screen.
     */
    public void setSubtitleText(SubtitleItem subtitleItem) {
        if (subtitleItem != null) {
            subtitleText.setText(subtitleItem.text);
        } else {
            subtitleText.setText("");
        }
    }

    public void setTitle(String title) {
        TextViewHelper.setTextOrEmpty(titleText, title);
    }

    public void setBufferProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    /**
     * Picks the layout from activity.portrait, then reapplies toolbar visibility for that
     * orientation.
     */
    public void updateLayout() {
        if (!activity.portrait) {
            applyFullscreenLayout();
        } else {
            layoutWithMargins();
        }

        updateFooterVisibility();
    }

    public void setCurrentTime(int progress) {
        MultimediaUtils.setTimeText(currentTimeText, progress);
    }

    @Override
    public void onDismiss() {
        // Toolbar shown: recompute whether the subtitles need lifting. Hidden: slide them back to
        // rest, without touching footerSlidUp.
        if (toolbarShown) {
            updateFooterLayout();
        } else {
            showSubtitleLayout();
        }
    }

    public void setTotalTime(int duration) {
        MultimediaUtils.setTimeText(totalTimeText, duration);
    }

    public void showDownloadIcon() {
        showDownloadButtons();
        downloadBottomButton.setImageResource(R.mipmap.btn_multimedia_video_download);
        downloadTopButton.setImageResource(R.mipmap.btn_multimedia_video_download);
    }

    public void showStopIcon() {
        showDownloadButtons();
        downloadBottomButton.setImageResource(R.mipmap.btn_multimedia_video_download_stop);
        downloadTopButton.setImageResource(R.mipmap.btn_multimedia_video_download_stop);
    }

    public void hideDownloadButtons() {
        downloadBottomButton.setVisibility(View.INVISIBLE);
        downloadTopButton.setVisibility(View.INVISIBLE);
    }

    public void showDownloadButtons() {
        downloadBottomButton.setVisibility(View.VISIBLE);
        downloadTopButton.setVisibility(View.VISIBLE);
    }

    public void hideDownloadText() {
        downloadBottomText.setVisibility(View.INVISIBLE);
        downloadTopText.setVisibility(View.INVISIBLE);
    }

    public void showDownloadText() {
        downloadBottomText.setVisibility(View.VISIBLE);
        downloadTopText.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when there is no current lesson. Status 1 shows the progress, e.g.
     * downloadProgress 42 becomes "42%" since %% is a literal percent sign; 2, 4 and 5 show fixed
     * strings; 3 and any other status hide the labels.
     */
    public void updateDownloadText() {
        CourseItem2 course = activity.getCurrentLesson();
        if (course != null) {
            if (course.fileStatus == 1) {
                setDownloadText(String.format(Locale.getDefault(), "%d%%", course.downloadProgress));
            } else if (course.fileStatus == 4) {
                setDownloadText((String) MyApplication.instance.getResources().getText(R.string.sts_18001));
            } else if (course.fileStatus == 2) {
                setDownloadText((String) MyApplication.instance.getResources().getText(R.string.sts_14010));
            } else if (course.fileStatus == 3) {
                hideDownloadText();
            } else if (course.fileStatus == 5) {
                setDownloadText((String) MyApplication.instance.getResources().getText(R.string.sts_18007));
            } else {
                hideDownloadText();
            }
        }
    }

    public void updatePlayIcon() {
        // Shows the pause image only while the service exists and reports playing; otherwise the
        // play image.
        if (activity.service != null && activity.service.isPlaying()) {
            playButton.setImageResource(R.mipmap.btn_multimedia_pause);
        } else {
            playButton.setImageResource(R.mipmap.btn_multimedia_play);
        }
    }

    public void showSubtitleButton() {
        subtitleButton.setVisibility(View.VISIBLE);
        fullscreenSubtitleButton.setVisibility(View.VISIBLE);
    }

    /**
     * The portrait button becomes GONE and takes no space, while the fullscreen one is only
     * INVISIBLE.
     */
    public void hideSubtitleButton() {
        subtitleButton.setVisibility(View.GONE);
        fullscreenSubtitleButton.setVisibility(View.INVISIBLE);
    }

    public void updateDownloadLayout() {
        CourseItem2 course = activity.getCurrentLesson();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) downloadBottomLayout.getLayoutParams();
        // Removing the rule before adding one keeps a single START_OF anchor. With no lesson, or a
        // lesson whose hasSubtitle is nonzero, the download block sits before the subtitle button,
        // otherwise before the zoom-in button.
        lp.removeRule(RelativeLayout.START_OF);

        if (course == null || course.hasSubtitle != 0) {
            lp.addRule(RelativeLayout.START_OF, R.id.btn_multimedia_video_subtitle);
        } else {
            lp.addRule(RelativeLayout.START_OF, R.id.btn_multimedia_video_zoom_in);
        }

        downloadBottomLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // Both download buttons share one handler, as do return and zoom-out, and both subtitle
        // buttons.
        switch (v.getId()) {
            case R.id.btn_multimedia_video_download_bot:
            case R.id.btn_multimedia_video_download_top:
                onDownloadClicked();
                break;
            case R.id.btn_multimedia_video_return:
            case R.id.btn_multimedia_video_zoom_out:
                onReturnClicked();
                break;
            case R.id.btn_multimedia_video_zoom_in:
                onZoomInClicked();
                break;
            case R.id.btn_multimedia_video_subtitle:
            case R.id.btn_multimedia_video_fullscreen_subtitle:
                toggleSubtitle();
                break;
            case R.id.btn_multimedia_video_play:
                playOrPause();
                break;
            case R.id.btn_multimedia_video_next:
                onNextClicked();
                break;
        }

        // Any click on a bound control restarts the auto-hide countdown, including ids not matched
        // above.
        scheduleAutoHide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so handlers, hideRunnable and dimensions
        // are created once while onCreateView runs again for each new view.
        setRetainInstance(true);
        delayHandler = new Handler();
        hideHandler = new Handler();
        hideRunnable = new AutoHideTask(this);

        loadDimensions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_multimedia_video, container, false);

        // Flags first, then views, then listeners that read both; the stored clip size is applied
        // once videoSurface exists.
        restoreState(savedInstanceState);
        bindViews(layoutView);
        bindListeners();
        adjustVideoSize(videoWidth, videoHeight);
        // The root swallows all touches so they never fall through to whatever lies beneath the
        // fragment.
        layoutView.setOnTouchListener(new ConsumeTouchListener(this));

        return layoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all pending messages keeps the attach retry and the auto-hide from touching the
        // fragment after destruction.
        delayHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reach the activity, so setSeekProgress calls made by the activity are
        // not echoed back to it.
        if (fromUser) {
            activity.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_TOOBAR_SHOW", toolbarShown);
        outState.putInt("KEY_VIDEO_W", videoWidth);
        outState.putInt("KEY_VIDEO_H", videoHeight);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the toolbar up while dragging; onStopTrackingTouch restarts the timer.
        activity.onStartTrackingTouch(seekBar);
        cancelAutoHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.onStopTrackingTouch(seekBar);
        scheduleAutoHide();
    }

    public void reapplySize() {
        // Re-fits the surface with the last stored clip size, e.g. after the available area
        // changes.
        adjustVideoSize(videoWidth, videoHeight);
    }

    public void detachDisplay() {
        // Unhooks the player from the surface; SurfaceCallback calls it when the surface is
        // destroyed.
        if (activity.service != null) {
            MediaPlayer mediaPlayer = activity.service.getPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    public void resumeSurface() {
        // The null check allows calls before bindViews has run. resumeSurface shows the mask and
        // pauseSurface hides it.
        if (surfaceParent != null) {
            surfaceParent.showMask();
        }
    }

    public void pauseSurface() {
        if (surfaceParent != null) {
            surfaceParent.hideMask();
        }
    }
}
