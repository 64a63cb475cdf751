/*
 * Small dialog with a seek bar showing the position of the current audio, which closes itself
 * after 3 s without touch. On creation it registers a receiver for info and progress broadcasts,
 * asks the playback manager for info, and starts the dismiss timer. The info reply sets the base
 * offset, duration, link id and url index and marks the dialog ready. After that, progress
 * broadcasts move the bar. Touching the bar stops the timer; on release a user move is sent as an
 * absolute time, and the timer restarts. bookState.audioProgressShowing is true from onCreateView
 * until onDestroy.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.AudioPlaybackManager;
import com.zjupress.aHsBsV1.R;

public class AudioProgressDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener {
    private TextView curTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;

    private Handler handler;
    private DismissRunnable dismissTask;
    private ProgressReceiver receiver;
    private float ratio;
    /**
     * True when the latest bar change came from the user; reset at each touch start, so only moves
     * made during this touch are sent.
     */
    private boolean fromUser;

    int urlIndex;
    int linkId;
    /**
     * The seek bar's scale, read from a resource; bar positions run from 0 to this value.
     */
    int maxProgress;
    /**
     * Subtracted from absolute play times so the bar and the labels count from zero.
     */
    int baseOffset;
    int durationValue;
    int progressValue;

    boolean tracking;
    /**
     * False until an info reply parses; seek callbacks and progress broadcasts are ignored until
     * then.
     */
    boolean ready;

    BookActivity bookActivity;

    public static AudioProgressDialog newInstance() {
        return new AudioProgressDialog();
    }

    private void bindViews(View root) {
        curTimeView = (TextView) root.findViewById(R.id.tv_audio_prg_cur_time);
        seekBar = (SeekBar) root.findViewById(R.id.sb_audio_progress);
        totalTimeView = (TextView) root.findViewById(R.id.tv_audio_prg_total_time);
    }

    /**
     * Needs exactly six strings; an empty one counts as 0. If a parse fails, the fields read
     * before it keep their new values and ready stays unchanged. Example: offset "1000", play time
     * "4000" and duration "61000" show 3000 and 60000.
     */
    void applyAudioInfo(String[] args) {
        if (args != null && args.length == 6) {
            try {
                //解析
                baseOffset = TextUtils.isEmpty(args[0]) ? 0 : Integer.parseInt(args[0]);
                int playTime = TextUtils.isEmpty(args[1]) ? 0 : Integer.parseInt(args[1]);
                int duration = TextUtils.isEmpty(args[2]) ? 0 : Integer.parseInt(args[2]);
                ratio = TextUtils.isEmpty(args[3]) ? 0.0f : Float.parseFloat(args[3]);
                linkId = TextUtils.isEmpty(args[4]) ? 0 : Integer.parseInt(args[4]);
                urlIndex = TextUtils.isEmpty(args[5]) ? 0 : Integer.parseInt(args[5]);

                //更新进度
                ready = true;
                progressValue = playTime - baseOffset;
                durationValue = duration - baseOffset;

                CourseViewerUtil.setTimeText(curTimeView, progressValue);
                CourseViewerUtil.setTimeText(totalTimeView, durationValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void initState() {
        // Runs first in onCreateView, because scheduleDismiss and the seek callbacks need handler
        // and dismissTask.
        maxProgress = getResources().getInteger(R.integer.seek_bar_max);

        ready = false;
        handler = new Handler();
        dismissTask = new DismissRunnable(this);
    }

    private void registerReceiver() {
        receiver = new ProgressReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravano.vvportal.viewer.media.audio.info.response");
        filter.addAction("com.bravano.vvportal.viewer.media.audio.progress.response");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    private void attachSeekListener() {
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Earlier posts are removed first, so at most one dismiss is pending.
     */
    private void scheduleDismiss() {
        cancelDismiss();
        handler.postDelayed(dismissTask, 3000L);
    }

    private void cancelDismiss() {
        handler.removeCallbacks(dismissTask);
    }

    @Override
    protected void onAttachContext(Context context) {
        bookActivity = (BookActivity) getActivity();
    }

    public void dismissNow() {
        cancelDismiss();
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);
        View root = inflater.inflate(R.layout.fragment_audio_progress, container, false);
        initState();
        bindViews(root);
        attachSeekListener();
        registerReceiver();
        // Sent after the receiver is registered, so the reply reaches a registered receiver.
        AudioPlaybackManager.getInstance().sendInfoRequest();
        scheduleDismiss();
        bookActivity.bookState.audioProgressShowing = true;
        return root;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            BroadcastHelper.unregisterReceiver(receiver);
        }
        // Drops a pending dismiss so it cannot fire after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        bookActivity.bookState.audioProgressShowing = false;
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean byUser) {
        if (ready) {
            fromUser = byUser;
            // Runs for programmatic changes from ProgressReceiver too, keeping the time label in
            // step; only user moves are sent on release.
            progressValue = CourseViewerUtil.scaleByRatio(i, maxProgress, durationValue);
            CourseViewerUtil.setTimeText(curTimeView, progressValue);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogWindowHelper.applyAudioProgressLayout(getDialog(), getResources());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While set, ProgressReceiver stops moving the bar under the finger, and the auto-dismiss
        // is held off.
        tracking = true;
        fromUser = false;
        cancelDismiss();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Before the first info reply nothing here runs, so tracking stays set and no dismiss is
        // rescheduled.
        if (ready) {
            tracking = false;
            if (fromUser) {
                progressValue = CourseViewerUtil.scaleByRatio(this.seekBar.getProgress(), maxProgress, durationValue);
                // The player gets an absolute time: offset 1000 plus bar time 30000 seeks to
                // 31000, tagged with the link and url of the current audio.
                AudioPlaybackManager.getInstance().sendChangeTime(baseOffset + progressValue, linkId, urlIndex);
            }
            scheduleDismiss();
        }
    }
}
