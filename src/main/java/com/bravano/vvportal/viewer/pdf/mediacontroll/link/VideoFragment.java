/*
 * Full-screen video fragment. onCreate reads the media entity, two fullscreen flags and a start
 * position from the arguments. onCreateView inflates the container and builds a SmallVideoView
 * from the activity's book state, orientation and page mode. It then shows the player's controls
 * and hands over the start position.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;
import com.zjupress.aHsBsV1.R;

public class VideoFragment extends BaseFragment {

    private BookActivity activity;

    private RelativeLayout container;
    private SmallVideoView videoPlayer;

    private MediaEntity mediaEntity;

    /**
     * The playback offset handed to the player. It defaults to 0 when the arguments omit it.
     */
    private int startPosition;

    private boolean fullscreen;
    private boolean fullscreenState;

    /**
     * Needs activity from onAttachContext and mediaEntity from onCreate, so it may run only from
     * onCreateView.
     */
    private void setupView() {
        container.setOnClickListener(new VideoClickListener(this));

        videoPlayer = new SmallVideoView(activity);
        container.addView(videoPlayer);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoPlayer.setLayoutParams(params);
        videoPlayer.setUp(activity, activity.bookState, mediaEntity, activity.isLandscape, activity.singlePageMode);

        videoPlayer.showControls();

        // Assigned after setUp, so the player holds the configured start offset.
        videoPlayer.seekPosition = startPosition;
    }

    public void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.startPlayback();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookActivity) getActivity();
    }

    public void resumePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // The entity must be stored under "mediaEntity" as a Serializable. It is null if
            // absent.
            mediaEntity = (MediaEntity) args.getSerializable("mediaEntity");
            fullscreen = args.getBoolean("fullscreenStyle", true);
            fullscreenState = args.getBoolean("fullscreenState", true);
            startPosition = args.getInt("startPosition", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parameter container shadows the field, so this.container receives the inflated root.
        this.container = (RelativeLayout) inflater.inflate(R.layout.viewer_layout_fullscreen_video, container, false);

        setupView();

        return this.container;
    }
}
