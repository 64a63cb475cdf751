/*
 * Fills one lesson row of the multimedia playlist from a CourseInfo and the book's access type.
 * bind takes the node at the adapter position from courseInfo.menus and looks up its lesson by the
 * 1-based lessonNo. It then sets the name, duration and indent, and picks either the locked state
 * or one state per fileStatus. Each state method sets playState and the download icon and label,
 * and every one ends with applyTitleColor, which overrides the cover icon and title color for the
 * lesson now playing. onClick reads playState and lessonItem as the last bind left them and hands
 * the tap to the ExtendedCourseListener.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ExtendedCourseListener;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.data.CourseItem;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.zjupress.aHsBsV1.R;

/**
 * Playlist row for one lesson. Each bind rewrites every icon, color and visibility it uses,
 * because a recycled holder keeps whatever the previous lesson left. playState decides what clicks
 * do: 2 calls onStopLessonDownload, 3 onDownloadLesson, 5 onStart, 6 onEnd, and 1 does nothing on the
 * icon.
 */
public class MultimediaLessonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final View rootView;
    private final ExtendedCourseListener listener;
    /**
     * Start margins in pixels, read once here and chosen by node depth in applyLevelMargin.
     */
    private final int levelOneMargin;
    private final int levelTwoMargin;
    private final int levelThreeMargin;
    private View lessonItemView;
    private RelativeLayout lessonLayout;
    private ImageView coverIconView;
    private TextView lessonNameView;
    private TextView durationView;
    private RelativeLayout actionLayout;
    private ImageView downloadIconView;
    private TextView downloadTextView;
    /**
     * Set by each bind and read by onClick, so a tap acts on the lesson most recently bound to
     * this holder.
     */
    private CourseItem lessonNode;
    private CourseItem2 lessonItem;
    /**
     * Access type from BookSetViews for the bound book; bindLockedState reads it to choose between
     * playState 6 and 5.
     */
    private int accessState;
    /**
     * Stays 0 until the first bind; the icon branch of onClick ignores 0 and 1 alike.
     */
    private int playState;

    public MultimediaLessonHolder(View view, ExtendedCourseListener courseListener) {
        super(view);
        rootView = view;
        listener = courseListener;

        levelOneMargin = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.multimedia_playlist_level_one_margin_l);
        levelTwoMargin = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.multimedia_playlist_level_two_margin_l);
        levelThreeMargin = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.multimedia_playlist_level_three_margin_l);

        // The views must be looked up before setClickListeners, which registers this holder on two
        // of them.
        bindViews(view);
        setClickListeners();
    }

    /**
     * Used for fileStatus 1: shows the pause icon and the progress as a percentage, so a
     * downloadProgress of 42 reads "42%". Audio rows keep playState 1, so a tap on the icon does
     * nothing; video rows get 2, so a tap calls onStopLessonDownload.
     */
    private void bindPlayingState() {
        // media type 2 is audio, anything else is video
        if (lessonItem.courseType == 2) {
            playState = 1;
            downloadIconView.setImageResource(R.mipmap.btn_multimedia_list_pause);
            downloadIconView.setVisibility(View.VISIBLE);
            setTextAndColor(downloadTextView, R.color.multimedia_playlist_def, String.format("%d%%", lessonItem.downloadProgress));
        } else {
            playState = 2;
            downloadIconView.setImageResource(R.mipmap.btn_multimedia_list_pause);
            downloadIconView.setVisibility(View.VISIBLE);
            setTextAndColor(downloadTextView, R.color.multimedia_playlist_def, String.format("%d%%", lessonItem.downloadProgress));
        }
        resetIcon();
        setTextColorRes(lessonNameView, R.color.seek_bar_multimedia_play);
        setTextColorRes(durationView, R.color.seek_bar_multimedia_buf);
        // Has to follow resetIcon and the two color calls above, since it rewrites the same cover
        // icon and title color.
        applyTitleColor(R.color.seek_bar_multimedia_play);
    }

    /**
     * Used for fileStatus 4: audio rows hide both download views; video rows show the download
     * icon with the sts_18001 label and take playState 2, so an icon tap calls
     * onStopLessonDownload.
     */
    private void bindDownloadState() {
        if (lessonItem.courseType == 2) {
            playState = 1;
            downloadIconView.setVisibility(View.INVISIBLE);
            downloadTextView.setVisibility(View.INVISIBLE);
        } else {
            playState = 2;
            downloadIconView.setImageResource(R.mipmap.btn_multimedia_list_download);
            downloadIconView.setVisibility(View.VISIBLE);
            // The cast from getText's CharSequence holds only while the string resource is plain
            // text; a styled resource would throw ClassCastException.
            setTextAndColor(downloadTextView, R.color.multimedia_playlist_def, (String) MyApplication.instance.getResources().getText(R.string.sts_18001));
        }
        resetIcon();
        setTextColorRes(lessonNameView, R.color.seek_bar_multimedia_play);
        setTextColorRes(durationView, R.color.seek_bar_multimedia_buf);
        applyTitleColor(R.color.seek_bar_multimedia_play);
    }

    /**
     * Video rows get playState 3 here, so a tap on the icon goes to onDownloadLesson instead of
     * onStopLessonDownload.
     */
    private void bindWaitingState() {
        // Audio rows hide both download views and take playState 1, so their icon ignores taps.
        if (lessonItem.courseType == 2) {
            playState = 1;
            downloadIconView.setVisibility(View.INVISIBLE);
            downloadTextView.setVisibility(View.INVISIBLE);
        } else {
            playState = 3;
            downloadIconView.setImageResource(R.mipmap.btn_multimedia_list_download);
            downloadIconView.setVisibility(View.VISIBLE);
            setTextAndColor(downloadTextView, R.color.multimedia_playlist_def, (String) MyApplication.instance.getResources().getText(R.string.sts_14010));
        }
        resetIcon();
        setTextColorRes(lessonNameView, R.color.seek_bar_multimedia_play);
        setTextColorRes(durationView, R.color.seek_bar_multimedia_buf);
        applyTitleColor(R.color.seek_bar_multimedia_play);
    }

    /**
     * Used for fileStatus 3: both media types hide the download views, and playState 1 makes the
     * icon ignore taps.
     */
    private void bindIdleState() {
        playState = 1;
        resetIcon();
        setTextColorRes(lessonNameView, R.color.seek_bar_multimedia_play);
        setTextColorRes(durationView, R.color.seek_bar_multimedia_buf);
        downloadIconView.setVisibility(View.INVISIBLE);
        downloadTextView.setVisibility(View.INVISIBLE);
        applyTitleColor(R.color.seek_bar_multimedia_play);
    }

    /**
     * Used for fileStatus 5: video rows show the download icon with sts_18007 in red and take
     * playState 3, so a tap goes to onDownloadLesson again; audio rows hide both views.
     */
    private void bindFailedState() {
        if (lessonItem.courseType == 2) {
            playState = 1;
            downloadIconView.setVisibility(View.INVISIBLE);
            downloadTextView.setVisibility(View.INVISIBLE);
        } else {
            playState = 3;
            downloadIconView.setImageResource(R.mipmap.btn_multimedia_list_download);
            downloadIconView.setVisibility(View.VISIBLE);
            setTextAndColor(downloadTextView, R.color.multimedia_playlist_red, (String) MyApplication.instance.getResources().getText(R.string.sts_18007));
        }
        resetIcon();
        setTextColorRes(lessonNameView, R.color.seek_bar_multimedia_play);
        setTextColorRes(durationView, R.color.seek_bar_multimedia_buf);
        applyTitleColor(R.color.seek_bar_multimedia_play);
    }

    /**
     * Fallback for any fileStatus that bind does not match: video rows show only the download
     * icon, with its label hidden, and a tap calls onDownloadLesson.
     */
    private void bindHiddenDownloadState() {
        if (lessonItem.courseType == 2) {
            playState = 1;
            downloadIconView.setVisibility(View.INVISIBLE);
            downloadTextView.setVisibility(View.INVISIBLE);
        } else {
            playState = 3;
            downloadIconView.setImageResource(R.mipmap.btn_multimedia_list_download);
            downloadIconView.setVisibility(View.VISIBLE);
            downloadTextView.setVisibility(View.INVISIBLE);
        }
        resetIcon();
        setTextColorRes(lessonNameView, R.color.seek_bar_multimedia_play);
        setTextColorRes(durationView, R.color.seek_bar_multimedia_buf);
        applyTitleColor(R.color.seek_bar_multimedia_play);
    }

    /**
     * Marks the lesson now playing with the selected cover for its media type and a blue title,
     * replacing the color set earlier in the bind.
     */
    private void bindSelectedIcon() {
        if (lessonItem.courseType == 2) {
            coverIconView.setImageResource(R.mipmap.ic_multimedia_list_audio_selected);
        } else {
            coverIconView.setImageResource(R.mipmap.ic_multimedia_list_video_selected);
        }
        setTextColorRes(lessonNameView, R.color.blue);
    }

    private void resetIcon() {
        if (lessonItem.courseType == 2) {
            coverIconView.setImageResource(R.mipmap.ic_multimedia_list_audio_def);
        } else {
            coverIconView.setImageResource(R.mipmap.ic_multimedia_list_video_def);
        }
    }

    /**
     * Cover used by locked rows, set from bindLockedState and again from applyTitleColor when the
     * color is not seek_bar_multimedia_play.
     */
    private void setUndownloadIcon() {
        if (lessonItem.courseType == 2) {
            coverIconView.setImageResource(R.mipmap.ic_multimedia_list_audio_undownload);
        } else {
            coverIconView.setImageResource(R.mipmap.ic_multimedia_list_video_undownload);
        }
    }

    /**
     * Indents by depth: nodeLevel 2 gets the level-three margin, 1 the level-two margin, and 0 or
     * any other value the level-one margin. The params are written back with setLayoutParams so
     * the new margin is laid out.
     */
    private void applyLevelMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lessonLayout.getLayoutParams();
        layoutParams.setMarginStart(lessonNode.nodeLevel == 2 ? levelThreeMargin : (lessonNode.nodeLevel == 1 ? levelTwoMargin : levelOneMargin));
        lessonLayout.setLayoutParams(layoutParams);
    }

    /**
     * Only level-0 nodes are shown; any other level collapses the lesson view with GONE so it
     * takes no space, though bind still sets its text and margin.
     */
    private void setItemVisible(int level) {
        if (level == 0) {
            lessonItemView.setVisibility(View.VISIBLE);
        } else {
            lessonItemView.setVisibility(View.GONE);
        }
    }

    private void bindViews(View v) {
        lessonItemView = v.findViewById(R.id.bl_multimedia_playlist_lesson_item);
        lessonLayout = (RelativeLayout) v.findViewById(R.id.rl_multimedia_playlist_lesson);
        coverIconView = (ImageView) v.findViewById(R.id.ic_multimedia_playlist);
        lessonNameView = (TextView) v.findViewById(R.id.tv_multimedia_playlist_lesson);
        durationView = (TextView) v.findViewById(R.id.tv_multimedia_playlist_duration);
        actionLayout = (RelativeLayout) v.findViewById(R.id.rl_multimedia_playlist_action);
        downloadIconView = (ImageView) v.findViewById(R.id.ic_multimedia_playlist_download);
        downloadTextView = (TextView) v.findViewById(R.id.tv_multimedia_playlist_download);
    }

    private void setTextColorRes(TextView view, int color) {
        view.setTextColor(MyApplication.instance.getResources().getColor(color));
    }

    /**
     * Forces the view visible, because an earlier bind of this recycled holder may have hidden it.
     */
    private void setTextAndColor(TextView view, int color, String text) {
        view.setVisibility(View.VISIBLE);
        view.setTextColor(MyApplication.instance.getResources().getColor(color));
        view.setText(text);
    }

    /**
     * When the lesson is playing (playingState 1), the selected icon and blue title win over the
     * requested color. Otherwise the title takes the color, and the cover is the default one only
     * for seek_bar_multimedia_play; any other color, as in the locked state, gives the undownload
     * cover.
     */
    private void applyTitleColor(int color) {
        if (lessonItem.playingState == 1) {
            bindSelectedIcon();
        } else {
            setTextColorRes(lessonNameView, color);
            if (R.color.seek_bar_multimedia_play == color) {
                resetIcon();
            } else {
                setUndownloadIcon();
            }
        }
    }

    private void setClickListeners() {
        lessonLayout.setOnClickListener(this);
        downloadIconView.setOnClickListener(this);
    }

    /**
     * position indexes courseInfo.menus, and the node's lessonNo indexes courseInfo.lessons from
     * 1, so lessonNo 1 reads lessons.get(0). With access type 1 or 2, a lesson numbered above
     * courseInfo.trial is locked: with trial 3, lesson 4 locks and lesson 3 does not. Otherwise
     * fileStatus picks the state method.
     */
    public void bind(CourseInfo courseInfo, BookItem bookItem, int position) {
        lessonNode = (CourseItem) courseInfo.menus.get(position);
        setItemVisible(lessonNode.nodeLevel);
        lessonItem = (CourseItem2) courseInfo.lessons.get(lessonNode.lessonNo - 1);
        TextViewHelper.setTextOrEmpty(lessonNameView, lessonItem.name);
        CourseViewerUtil.setTimeText(durationView, lessonItem.duration);
        applyLevelMargin();

        accessState = BookSetViews.getBookActionType(bookItem.chargeType, bookItem.flag);
        if ((accessState == 2
                || accessState == 1)
                && lessonItem.lessonNo > courseInfo.trial) {
            bindLockedState();
            // Returning here keeps the fileStatus states from overwriting the lock icon and
            // playState.
            return;
        }
        if (lessonItem.fileStatus == 1) {
            bindPlayingState();
        } else if (lessonItem.fileStatus == 4) {
            bindDownloadState();
        } else if (lessonItem.fileStatus == 2) {
            bindWaitingState();
        } else if (lessonItem.fileStatus == 3) {
            bindIdleState();
        } else if (lessonItem.fileStatus == 5) {
            bindFailedState();
        } else {
            bindHiddenDownloadState();
        }
    }

    /**
     * Access type 1 gives playState 6 and type 2 gives 5, so taps call onEnd or onTrialEnd
     * respectively. The lock icon replaces the download icon, its label is hidden, and both texts
     * take the original-price color.
     */
    private void bindLockedState() {
        if (accessState == 1) {
            playState = 6;
        } else {
            playState = 5;
        }
        setUndownloadIcon();

        setTextColorRes(lessonNameView, R.color.text_book_set_ori_price);
        setTextColorRes(durationView, R.color.text_book_set_ori_price);

        downloadIconView.setImageResource(R.mipmap.btn_multimedia_list_lock);
        downloadIconView.setVisibility(View.VISIBLE);
        downloadTextView.setVisibility(View.INVISIBLE);
        applyTitleColor(R.color.text_book_set_ori_price);
    }

    /**
     * Icon and row taps share the lock handling for playState 5 and 6. On the icon, 2 stops and 3
     * starts the lesson download, and any other state is ignored. On the row, a lesson that is not
     * already playing goes to onCourseAdded first, and onReady then runs in every unlocked case.
     */
    @Override
    public void onClick(View v) {
        // Without a listener every tap is dropped.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ic_multimedia_playlist_download:
                if (playState == 5) {
                    listener.onTrialEnd();
                    return;
                }
                if (playState == 6) {
                    listener.onEnd();
                    return;
                }
                if (playState == 2) {
                    listener.onStopLessonDownload(lessonItem);
                    return;
                }
                if (playState == 3) {
                    listener.onDownloadLesson(lessonItem);
                    return;
                }
                return;
            case R.id.rl_multimedia_playlist_lesson:
                if (playState == 5) {
                    listener.onTrialEnd();
                    return;
                }
                if (playState == 6) {
                    listener.onEnd();
                    return;
                }
                if (lessonItem.playingState != 1) {
                    listener.onCourseAdded(lessonItem);
                }
                listener.onReady();
                return;
        }
    }
}
