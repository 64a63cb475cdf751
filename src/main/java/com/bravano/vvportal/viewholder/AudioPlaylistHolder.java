/*
 * Row holder for one lesson in an audio playlist, showing its name, duration, download progress
 * and a playing marker. bind picks the lesson by position, asks BookSetViews for the book's action
 * type, and applies one of several display states; each state sets the title and duration colors,
 * the icon and button visibility, and the progress bar. The chosen state also sets viewState,
 * which onClick reads to decide whether a tap reports the trial end, an end, or the lesson itself
 * to the CourseListener.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.zjupress.aHsBsV1.R;

public class AudioPlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View itemView;
    private ImageView playingIcon;
    private TextView titleView;
    private TextView durationView;
    private ImageView durationIconView;
    public BookDownloadProgressBar progressBar;
    private ImageView actionButton;

    private CourseItem2 audioItem;
    private CourseListener clickListener;

    /**
     * viewState values: STATE_NORMAL sends taps to onCourseAdded, STATE_START to onTrialEnd and
     * STATE_DIM_START to onEnd.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_START = 5;
    private static final int STATE_DIM_START = 6;

    /**
     * Action type from the last bind; setStateNext reads it to choose between the two start
     * states.
     */
    private int playState;
    private int viewState;

    public AudioPlaylistHolder(View itemView, CourseListener clickListener) {
        super(itemView);

        this.itemView = itemView;
        this.clickListener = clickListener;

        bindViews(itemView);
        setListeners();
    }

    /**
     * Dark title and no progress bar; chosen for file status 3.
     */
    private void setStateDim() {
        viewState = STATE_NORMAL;
        setTextColorRes(titleView, R.color.video_playlist_dark);
        playingIcon.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    private void setStateDefault() {
        viewState = STATE_NORMAL;
        setTextColorRes(titleView, R.color.video_playlist_def);
        playingIcon.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    /**
     * Progress drawn in blue; chosen for file status 1.
     */
    private void setStateBlue() {
        viewState = STATE_NORMAL;
        setTextColorRes(titleView, R.color.video_playlist_def);
        playingIcon.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        showProgress(R.color.blue);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    /**
     * Chosen for file status 4; renders the same as the states for statuses 2 and 5, with progress
     * in the default color.
     */
    private void setStatePaused() {
        viewState = STATE_NORMAL;
        setTextColorRes(titleView, R.color.video_playlist_def);
        playingIcon.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        showProgress(R.color.video_playlist_def);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    private void setStateLocked() {
        viewState = STATE_NORMAL;
        setTextColorRes(titleView, R.color.video_playlist_def);
        playingIcon.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        showProgress(R.color.video_playlist_def);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    private void setStateNoProgress() {
        viewState = STATE_NORMAL;
        setTextColorRes(titleView, R.color.video_playlist_def);
        playingIcon.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        showProgress(R.color.video_playlist_def);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    /**
     * Hides the progress bar and shows the action button. A playState of 1 selects STATE_DIM_START
     * and any other value STATE_START; for example, playState 2 gives STATE_START, so a tap calls
     * onTrialEnd.
     */
    private void setStateNext() {
        if (playState == 1) {
            viewState = STATE_DIM_START;
        } else {
            viewState = STATE_START;
        }
        setTextColorRes(titleView, R.color.video_playlist_def);
        playingIcon.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    /**
     * Applied after the file-status state, so it overrides it: blue title and playing icon shown,
     * with the progress bar hidden even during a download.
     */
    private void setStatePlaying() {
        viewState = STATE_NORMAL;
        setTextColorRes(titleView, R.color.blue);
        playingIcon.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        durationIconView.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColorRes(durationView, R.color.video_playlist_def);
    }

    /**
     * Reads audioItem, so it is only valid once bind has set it.
     */
    private void showProgress(final int colorRes) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgressColor(MyApplication.instance.getResources().getColor(colorRes));
        progressBar.setProgress(audioItem.downloadProgress);
    }

    private void bindViews(View itemView) {
        playingIcon = (ImageView) itemView.findViewById(R.id.iv_audio_playlist_playing);
        titleView = (TextView) itemView.findViewById(R.id.tv_audio_playlist_name);
        durationView = (TextView) itemView.findViewById(R.id.tv_audio_playlist_duration);
        durationIconView = (ImageView) itemView.findViewById(R.id.iv_audio_playlist_duration);
        progressBar = (BookDownloadProgressBar) itemView.findViewById(R.id.pb_audio_playlist);
        actionButton = (ImageView) itemView.findViewById(R.id.btn_audio_playlist_action);
    }

    private void setTextColorRes(TextView tv, int colorRes) {
        tv.setTextColor(MyApplication.instance.getResources().getColor(colorRes));
    }

    private void setListeners() {
        actionButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void bind(CourseInfo prefItem, BookItem bookItem, int position) {
        // position must be a valid index into prefItem.lessons, and the element must be a
        // CourseItem2.
        audioItem = (CourseItem2) prefItem.lessons.get(position);

        TextViewHelper.setTextOrEmpty(titleView, audioItem.name);
        CourseViewerUtil.setTimeText(durationView, audioItem.duration);

        // Example: with trial 3, positions 0 to 2 follow their file status, while positions 3 and
        // later go to setStateNext when playState is 1 or 2. Any other playState never locks
        // lessons.
        playState = BookSetViews.getBookActionType(bookItem.chargeType, bookItem.flag);
        // Items at or past the trial count of such a book show the action button instead of their state
        if ((playState == 2 || playState == 1)
                && position >= prefItem.trial) {
            setStateNext();
        } else {
            // Status values not listed, including 0, fall to the default state.
            if (audioItem.fileStatus == 1) {
                setStateBlue();
            } else if (audioItem.fileStatus == 4) {
                setStatePaused();
            } else if (audioItem.fileStatus == 2) {
                setStateNoProgress();
            } else if (audioItem.fileStatus == 3) {
                setStateDim();
            } else if (audioItem.fileStatus == 5) {
                setStateLocked();
            } else {
                setStateDefault();
            }

            // Only reached for lessons that are not locked, so a locked lesson never shows the
            // playing marker.
            if (audioItem.playingState == 1) {
                setStatePlaying();
            }
        }
    }

    /**
     * The switch matches only the playlist group id and the action button, so taps on the row
     * reach the listener only if the row's root view carries that group id. Nothing happens when
     * no listener was given.
     */
    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            switch (v.getId()) {
                case R.id.group_video_playlist:
                case R.id.btn_audio_playlist_action:
                    if (viewState == STATE_START) {
                        clickListener.onTrialEnd();
                    } else if (viewState == STATE_DIM_START) {
                        clickListener.onEnd();
                    } else {
                        clickListener.onCourseAdded(audioItem);
                    }
                    break;
            }
        }
    }
}
