/*
 * Video player control bar that inflates either a PDF or a plain layout. It wires that layout's
 * buttons and seek bar to this fragment and forwards click and seek events to a
 * ToolbarActionListener set by the host. The host pushes state in through the public setters: play
 * or pause icon, times, progress, title, subtitle icon and download state. Each setter does
 * nothing when its view is not bound. On every progress change, onProgressChanged reads the
 * duration and seek-bar maximum straight from the host activity, which must be
 * ContentVideoActivity or PDFVideoActivity for the current-time text to update.
 */
package com.bravano.vvportal.viewer.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.activity.ContentVideoActivity;
import com.bravano.vvportal.viewer.activity.PDFVideoActivity;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.zjupress.aHsBsV1.R;

public class VideoToolbarFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    private ImageView nextButton;
    /**
     * Read from the arguments in onCreate and only consulted in PDF mode: true hides the return
     * button, false hides the zoom button.
     */
    private boolean isZoom;
    private ImageView subtitleButton;
    private ImageView playButton;
    private ImageView returnButton;
    /**
     * Selects fragment_video_toolbar_pdf over fragment_video_toolbar in onCreateView; it stays
     * false when no arguments were given.
     */
    private boolean isPdf;
    private TextView titleText;
    private ImageView playlistButton;
    private ImageView shareButton;
    private View zoomButton;
    private ImageView downloadButton;
    private TextView downloadText;
    /**
     * Null until setListener is called. While it is null, clicks are dropped and seek events are
     * not forwarded, but the current-time text still updates.
     */
    private ToolbarActionListener listener;

    /**
     * Stores only the course under KEY_COURSE_DATA. KEY_IS_PDF and KEY_IS_ZOOM are absent, so
     * onCreate leaves both flags false and the plain layout is inflated.
     */
    public static VideoToolbarFragment newCourseInstance(CourseInfo item) {
        VideoToolbarFragment fragment = new VideoToolbarFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_COURSE_DATA", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both flags travel as fragment arguments, so they are read back after the system recreates
     * the fragment.
     */
    public static VideoToolbarFragment newInstance(boolean isPdf, boolean isZoom) {
        VideoToolbarFragment fragment = new VideoToolbarFragment();
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_PDF", isPdf);
        args.putBoolean("KEY_IS_ZOOM", isZoom);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoToolbarFragment() {
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments, both flags keep their default of false.
        if (b != null) {
            isPdf = b.getBoolean("KEY_IS_PDF", false);
            isZoom = b.getBoolean("KEY_IS_ZOOM", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View fragmentRoot;

        if (isPdf) {
            fragmentRoot = inflater.inflate(R.layout.fragment_video_toolbar_pdf, parent, false);
        } else {
            fragmentRoot = inflater.inflate(R.layout.fragment_video_toolbar, parent, false);
        }

        // Views must be bound before setupListeners runs, because it sets icons and listeners on
        // these fields.
        bindViews(fragmentRoot);
        setupListeners();

        return fragmentRoot;
    }

    /**
     * An id that is absent from the inflated layout leaves its field null, and every later use
     * checks for that.
     */
    private void bindViews(View fragmentRoot) {
        returnButton = (ImageView) fragmentRoot.findViewById(R.id.btn_content_video_return);
        playButton = (ImageView) fragmentRoot.findViewById(R.id.btn_content_video_play);
        subtitleButton = (ImageView) fragmentRoot.findViewById(R.id.btn_content_video_subtitle);
        nextButton = (ImageView) fragmentRoot.findViewById(R.id.btn_content_video_next);
        playlistButton = (ImageView) fragmentRoot.findViewById(R.id.btn_content_video_playlist);
        shareButton = (ImageView) fragmentRoot.findViewById(R.id.btn_content_video_share);

        progressBar = (SeekBar) fragmentRoot.findViewById(R.id.sb_content_video);
        currentTimeText = (TextView) fragmentRoot.findViewById(R.id.tv_content_video_cur_time);
        totalTimeText = (TextView) fragmentRoot.findViewById(R.id.tv_content_video_total_time);
        titleText = (TextView) fragmentRoot.findViewById(R.id.tv_content_video_title);

        downloadText = (TextView) fragmentRoot.findViewById(R.id.tv_video_download);
        downloadButton = (ImageView) fragmentRoot.findViewById(R.id.btn_video_download);
        zoomButton = fragmentRoot.findViewById(R.id.btn_content_video_zoom);
    }

    private void setupListeners() {
        // The bar starts in the stopped state, showing the play icon.
        showPlayButton();

        Activity activity = getActivity();
        // The subtitle icon starts enabled unless the host says otherwise. ContentVideoActivity
        // supplies autoPlay, PDFVideoActivity supplies isVideoEnabled, and any other host keeps
        // true.
        boolean videoEnabled = true;
        if (activity instanceof ContentVideoActivity) {
            videoEnabled = ((ContentVideoActivity) activity).autoPlay;
        } else if (activity instanceof PDFVideoActivity) {
            videoEnabled = ((PDFVideoActivity) activity).isVideoEnabled;
        }
        if (videoEnabled) {
            showEnabledSubtitle();
        } else {
            showDisabledSubtitle();
        }

        if (returnButton != null) returnButton.setOnClickListener(this);
        if (playButton != null) playButton.setOnClickListener(this);
        if (subtitleButton != null) subtitleButton.setOnClickListener(this);
        if (nextButton != null) nextButton.setOnClickListener(this);
        if (playlistButton != null) playlistButton.setOnClickListener(this);

        if (shareButton != null) {
            shareButton.setOnClickListener(this);
            BookSetViews.hideView(shareButton);
        }

        if (progressBar != null) progressBar.setOnSeekBarChangeListener(this);
        // Both time labels start at 0 until the host calls setTotalTime and setCurrentTime.
        if (currentTimeText != null) CourseViewerUtil.setTimeText(currentTimeText, 0);
        if (totalTimeText != null) CourseViewerUtil.setTimeText(totalTimeText, 0);

        if (downloadButton != null) downloadButton.setOnClickListener(this);
        if (zoomButton != null) zoomButton.setOnClickListener(this);
        // In PDF mode only one of return or zoom stays visible: zoomed hides return, unzoomed
        // hides zoom. Outside PDF mode, neither is hidden here.
        if (isPdf) {
            if (isZoom) {
                hideReturnButton();
            } else {
                hideZoomButton();
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its space and neighbouring views do not
     * shift.
     */
    public void hideReturnButton() {
        if (returnButton != null) returnButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no listener, every click is dropped, the return button's included.
        if (listener == null) return;

        switch (v.getId()) {
            case R.id.btn_content_video_return:
                listener.onReturnClick();
                break;
            case R.id.btn_content_video_playlist:
                listener.onPlaylistClick();
                break;
            case R.id.btn_content_video_share:
                listener.onShareClick();
                break;
            case R.id.btn_content_video_play:
                listener.onPlayClick();
                break;
            case R.id.btn_content_video_next:
                listener.onNextClick();
                break;
            case R.id.btn_content_video_subtitle:
                listener.onSubtitleClick();
                break;
            case R.id.btn_video_download:
                listener.onDownloadClick();
                break;
            case R.id.btn_content_video_zoom:
                listener.onZoomClick();
                break;
            default:
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change goes to onSeekProgressChanged, and user drags also trigger onSeekByUser
        // with the same value. A listener handling both therefore sees each drag step twice.
        if (listener != null) {
            listener.onSeekProgressChanged(progress, fromUser);
            if (fromUser) {
                listener.onSeekByUser(progress);
            }
        }

        // The time label is computed from the host's own fields: ContentVideoActivity's duration
        // and seekBarMax, or PDFVideoActivity's videoDuration and videoMaxProgress.
        // CourseViewerUtil.scaleByRatio converts progress into a time using these values.
        int duration = 0;
        int seekBarMax = 0;
        Activity activity = getActivity();
        if (activity instanceof ContentVideoActivity) {
            duration = ((ContentVideoActivity) activity).duration;
            seekBarMax = ((ContentVideoActivity) activity).seekBarMax;
        } else if (activity instanceof PDFVideoActivity) {
            duration = ((PDFVideoActivity) activity).videoDuration;
            seekBarMax = ((PDFVideoActivity) activity).videoMaxProgress;
        }
        // A duration of 0, which is also what any other host activity yields, leaves the
        // current-time text as it was.
        if (duration != 0) {
            setCurrentTime(CourseViewerUtil.scaleByRatio(progress, seekBarMax, duration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekStop();
        }
    }

    /**
     * Can be called before or after the view exists, since the listener is read on each event.
     */
    public void setListener(ToolbarActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before onCreateView or when the layout has no title view.
     */
    public void setTitle(String title) {
        if (titleText != null) {
            TextViewHelper.setTextOrEmpty(titleText, title);
        }
    }

    /**
     * Swaps only the icon; the click still goes to onPlayClick, so the host decides whether it
     * means play or pause.
     */
    public void showPauseButton() {
        if (playButton != null) {
            playButton.setImageResource(R.mipmap.btn_video_pause);
        }
    }

    public void showPlayButton() {
        if (playButton != null) {
            playButton.setImageResource(R.mipmap.btn_video_play);
        }
    }

    /**
     * Clears the secondary bar as well as the played position. If the position was not already 0,
     * SeekBar also fires onProgressChanged with fromUser false.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(0);
            progressBar.setProgress(0);
        }
    }

    /**
     * The value goes unchanged to CourseViewerUtil.setTimeText, the same call used for the current
     * time.
     */
    public void setTotalTime(int i) {
        if (totalTimeText != null) {
            CourseViewerUtil.setTimeText(totalTimeText, i);
        }
    }

    public void setCurrentTime(int i) {
        if (currentTimeText != null) {
            CourseViewerUtil.setTimeText(currentTimeText, i);
        }
    }

    /**
     * Programmatic updates also reach onProgressChanged with fromUser false. The listener gets
     * onSeekProgressChanged and the current-time text is recomputed, but onSeekByUser is not
     * called.
     */
    public void setProgress(int i) {
        if (progressBar != null) {
            progressBar.setProgress(i);
        }
    }

    public void setSecondaryProgress(int i) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(i);
        }
    }

    /**
     * Changes visibility only, as showSubtitleButton does; showEnabledSubtitle and
     * showDisabledSubtitle change the icon instead.
     */
    public void hideSubtitleButton() {
        if (subtitleButton != null) {
            subtitleButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideZoomButton() {
        if (zoomButton != null) {
            zoomButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showSubtitleButton() {
        if (subtitleButton != null) {
            subtitleButton.setVisibility(View.VISIBLE);
        }
    }

    public void showEnabledSubtitle() {
        if (subtitleButton != null) {
            subtitleButton.setImageResource(R.mipmap.btn_video_enable_subtitle);
        }
    }

    public void showDisabledSubtitle() {
        if (subtitleButton != null) {
            subtitleButton.setImageResource(R.mipmap.btn_video_disable_subtitle);
        }
    }

    public void setDownloadIcon(int resId) {
        if (downloadButton != null) {
            downloadButton.setImageResource(resId);
        }
    }

    /**
     * The argument is the text shown beside the download button, such as the "0%" set by
     * initDownloadProgress.
     */
    public void setDownloadProgressText(String key) {
        if (downloadText != null) {
            TextViewHelper.setTextOrEmpty(downloadText, key);
        }
    }

    /**
     * State 0 shows only the button, with the download icon. States 1 and 4 show both views with
     * the pause icon, and states 2 and 5 show both with the download icon. State 3 hides both and
     * leaves the icon alone. Any other value changes nothing.
     */
    public void updateDownloadState(int state) {
        switch (state) {
            case 0: {
                setDownloadVisibility(View.VISIBLE, View.INVISIBLE);
                setDownloadIcon(R.mipmap.btn_video_playlist_download);
                break;
            }
            case 1:
            case 4: {
                setDownloadVisibility(View.VISIBLE, View.VISIBLE);
                setDownloadIcon(R.mipmap.btn_video_playlist_pause);
                break;
            }
            case 2:
            case 5: {
                setDownloadVisibility(View.VISIBLE, View.VISIBLE);
                setDownloadIcon(R.mipmap.btn_video_playlist_download);
                break;
            }
            case 3: {
                setDownloadVisibility(View.INVISIBLE, View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Fills in "0%" only when the label is empty, so repeated calls never overwrite progress that
     * is already shown.
     */
    public void initDownloadProgress() {
        if (downloadText != null && TextUtils.isEmpty(downloadText.getText())) {
            TextViewHelper.setTextOrEmpty(downloadText, "0%");
        }
    }

    /**
     * Every state above hides with INVISIBLE, never GONE, so the layout keeps space for both
     * views.
     */
    private void setDownloadVisibility(int downloadButtonVisibility, int downloadTextVisibility) {
        if (downloadButton != null) {
            downloadButton.setVisibility(downloadButtonVisibility);
        }

        if (downloadText != null) {
            downloadText.setVisibility(downloadTextVisibility);
        }
    }
}
