/*
 * Shows one lesson of a course playlist, with its download progress, lock state and playing state.
 * bind() picks the lesson by position and fills in the name and duration. It then works out a lock
 * type from the book's charge type and flag, and chooses exactly one show* method: a lock view for
 * locked lessons past the trial count, otherwise one chosen by the lesson's fileStatus. Each show*
 * method records a state code that onClick later reads to route taps on the action area, or on the
 * row, to the matching CourseListener method. Every show* path ends in applyColor, where a lesson
 * that is playing takes precedence over the download colours.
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

public class VideoPlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final View rootView;
    private CourseListener listener;

    private TextView nameView;
    private TextView durationView;
    private ImageView durationIcon;
    public BookDownloadProgressBar progressBar;
    private ImageView actionButton;
    private TextView actionText;
    private View actionLayout;
    private ImageView playingIcon;

    private CourseItem2 courseItem;

    /**
     * Set by every bind path. showDownloading and showDownloadable set 2, which makes an action
     * tap call onStopLessonDownload. The error and undownloaded views set 3, which calls
     * onDownloadLesson. showHidden sets 4, which makes the action area do nothing. showLocked sets
     * 5 (onTrialEnd) or 6 (onEnd).
     */
    private int state;
    /**
     * Result of BookSetViews.getBookActionType for the bound book; only 1 and 2 can lock lessons,
     * and 1 chooses state 6 over 5.
     */
    private int lockType;

    public VideoPlaylistHolder(View itemView, CourseListener listener) {
        super(itemView);
        this.rootView = itemView;
        this.listener = listener;

        bindViews(itemView);
        bindClicks();
    }

    /**
     * Used for fileStatus 3: no progress bar or action icon, and state 4 leaves the action area
     * without a callback.
     */
    private void showHidden() {
        state = 4;

        progressBar.setVisibility(View.INVISIBLE);
        setDurationIconDownloaded();

        actionButton.setVisibility(View.INVISIBLE);
        clearActionText();

        applyColor(R.color.video_playlist_def);
    }

    /**
     * Fallback for any fileStatus not handled elsewhere, including 0.
     */
    private void showUndownloaded() {
        state = 3;

        progressBar.setVisibility(View.INVISIBLE);
        setDurationIconDownloaded();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.mipmap.btn_video_playlist_undownload);

        clearActionText();

        applyColor(R.color.video_playlist_def);
    }

    /**
     * Error rows share state 3 with undownloaded rows, so an action tap on them calls
     * onDownloadLesson.
     */
    private void showErrorRed() {
        state = 3;

        showProgress(R.color.video_playlist_def);
        setDurationIconUndownloaded();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.mipmap.btn_video_playlist_undownload);

        setActionText(R.color.video_playlist_red,R.string.sts_18007);

        applyColor(R.color.video_playlist_def);
    }

    /**
     * Used for fileStatus 2; it matches showErrorRed except for the dark text colour and the
     * message shown.
     */
    private void showErrorDark() {
        state = 3;

        showProgress(R.color.video_playlist_def);
        setDurationIconUndownloaded();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.mipmap.btn_video_playlist_undownload);

        setActionText(R.color.video_playlist_dark,R.string.sts_14010);

        applyColor(R.color.video_playlist_def);
    }

    /**
     * Used for fileStatus 4; it shares state 2 with showDownloading, so both route an action tap
     * the same way.
     */
    private void showDownloadable() {
        state = 2;

        showProgress(R.color.video_playlist_def);
        setDurationIconUndownloaded();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.mipmap.btn_video_playlist_download);

        setActionText(R.color.video_playlist_dark,R.string.sts_18001);

        applyColor(R.color.video_playlist_def);
    }

    /**
     * Used for fileStatus 1; only this view draws the progress in blue, and its icon is the pause
     * image.
     */
    private void showDownloading() {
        state = 2;

        showProgress(R.color.blue);
        setDurationIconUndownloaded();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.mipmap.btn_video_playlist_pause);

        setActionText(R.color.video_playlist_dark,R.string.sts_18003);

        applyColor(R.color.video_playlist_def);
    }

    /**
     * Reads courseItem, so it may only run after bind has stored the lesson.
     */
    private void showProgress(int progressColorId) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgressColor(MyApplication.instance.getResources().getColor(progressColorId));
        progressBar.setProgress(courseItem.downloadProgress);
    }

    private void setTextColor( TextView view ,int resId) {
        view.setTextColor(MyApplication.instance.getResources().getColor(resId));
    }

    private void setActionText(int colorId,int resId) {
        setTextColor(actionText, colorId);
        actionText.setText(resId);
    }

    private void clearActionText() {
        actionText.setText("                ");
    }

    private void setDurationIconUndownloaded() {
        durationIcon.setImageResource(R.mipmap.iv_video_playlist_dura_undown);
        setTextColor(durationView, R.color.video_playlist_dark);
    }

    private void setDurationIconDownloaded() {
        durationIcon.setImageResource(R.mipmap.iv_video_playlist_dura_down);
        setTextColor(durationView,R.color.video_playlist_def_duration);
    }

    private void applyColor(int colorId) {
        //播放中的文字优先级高于所有下载相关
        if (courseItem.playingState == 1) {
            showPlayingText();
        }
        else {
            setNameColor(colorId);
        }
    }

    private void setNameColor(int colorId) {
        setTextColor(nameView,colorId);
        playingIcon.setVisibility(View.INVISIBLE);
    }

    private void showPlayingText() {
        setTextColor(nameView,R.color.blue);
        playingIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Only reached when lockType is 1 or 2; 1 gives state 6 and any other value (here 2) gives
     * state 5.
     */
    private void showLocked() {
        if (lockType == 1) {
            state = 6;
        }
        else {
            state = 5;
        }

        progressBar.setVisibility(View.INVISIBLE);
        setDurationIconUndownloaded();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.mipmap.btn_video_playlist_lock);

        clearActionText();
        // Locked lessons use the dark name colour unless the lesson is playing.
        applyColor(R.color.video_playlist_dark);
    }

    private void bindViews(View view) {
        nameView = (TextView) view.findViewById(R.id.tv_video_playlist_name);
        durationView = (TextView) view.findViewById(R.id.tv_video_playlist_duration);
        durationIcon = (ImageView) view.findViewById(R.id.iv_video_playlist_duration);

        progressBar = (BookDownloadProgressBar) view.findViewById(R.id.pb_video_playlist);
        actionButton = (ImageView) view.findViewById(R.id.btn_video_playlist_action);
        actionText = (TextView) view.findViewById(R.id.tv_video_playlist_action);
        actionLayout = view.findViewById(R.id.rl_video_playlist_action);

        playingIcon = (ImageView) view.findViewById(R.id.iv_video_playlist_playing);
    }

    private void bindClicks() {
        actionLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    public void bind(CourseInfo course, BookItem book, int position) {
        // position must be a valid index into course.lessons, or get throws.
        courseItem = course.lessons.get(position);

        TextViewHelper.setTextOrEmpty(nameView, courseItem.name);
        CourseViewerUtil.setTimeText(durationView, courseItem.duration);

        lockType = BookSetViews.getBookActionType(book.chargeType, book.flag);

        // Example: with course.trial 3 and lockType 2, lessons 0 to 2 show their download state
        // and lessons from 3 onward are locked; any lockType other than 1 or 2 never locks a
        // lesson.
        if ((lockType == 2 || lockType == 1)  && position >= course.trial) {
            showLocked();
        }
        else {

            // Each fileStatus maps to one view: 1 downloading, 4 downloadable, 2 dark error, 3
            // hidden, 5 red error, anything else undownloaded.
            if (courseItem.fileStatus == 1) {
                showDownloading();
            } else if (courseItem.fileStatus == 4) {
                showDownloadable();
            } else if (courseItem.fileStatus == 2) {
                showErrorDark();
            } else if (courseItem.fileStatus == 3) {
                showHidden();
            } else if (courseItem.fileStatus == 5) {
                showErrorRed();
            } else {
                showUndownloaded();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both handled ids route locked rows to the same two lock callbacks; they differ only for
        // unlocked rows.
        switch (v.getId()) {
            case R.id.rl_video_playlist_action:
                if (state == 5) {
                    listener.onTrialEnd();
                }
                else if (state == 6) {
                    listener.onEnd();
                }
                else {
                    // State 4 matches neither branch, so the action area ignores taps on hidden
                    // rows.
                    if (state == 2) {
                        listener.onStopLessonDownload(courseItem);
                    }
                    else if (state == 3) {
                        listener.onDownloadLesson(courseItem);
                    }
                }

                break;
            // Row taps arrive under the group_video_playlist id.
            case R.id.group_video_playlist:
                if (state == 5) {
                    listener.onTrialEnd();
                }
                else if (state == 6) {
                    listener.onEnd();
                }
                else {
                    // Tapping the lesson that is already playing does nothing; any other unlocked
                    // lesson goes to onCourseAdded.
                    if (courseItem.playingState != 1) {
                        listener.onCourseAdded(courseItem);
                    }
                }

                break;
        }

    }
}
