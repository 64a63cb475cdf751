/*
 * Shows the playing track's details and cover for MultimediaActivity. On attach it registers
 * itself as the activity's ViewerCallback and unregisters on detach. The activity then pushes
 * track names, author, cover bitmaps and page changes into the views bound in onCreateView.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.viewer.activity.MultimediaActivity;
import com.bravano.vvportal.viewer.callback.ViewerCallback;
import com.zjupress.aHsBsV1.R;

public class MultimediaMainFragment extends BaseFragment implements ViewerCallback {
    private MultimediaActivity activity;

    private ImageView coverView;
    private TextView authorView;
    private TextView trackNameView;
    private TextView nextTrackView;
    private View authorRow;

    public static MultimediaMainFragment newInstance() {
        Bundle args = new Bundle();
        MultimediaMainFragment fragment = new MultimediaMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (MultimediaActivity) getActivity();
        // Registration happens on attach, before onCreateView binds the views, so the callbacks
        // rely on the activity not calling them until the view is created.
        activity.setViewerCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_main, container, false);

        bindViews(view);
        setupViews();

        return view;
    }

    private void setupViews() {

    }

    private void bindViews(View view) {
        authorView = (TextView) view.findViewById(R.id.tv_multimedia_author);
        authorRow = view.findViewById(R.id.rl_multimedia_author);

        trackNameView = (TextView) view.findViewById(R.id.tv_multimedia_track_name);
        nextTrackView = (TextView) view.findViewById(R.id.tv_multimedia_next_track);

        coverView = (ImageView) view.findViewById(R.id.iv_multimedia_cover);
    }

    @Override
    public void onDetach() {
        if (activity != null) {
            // Clears the registration so the activity no longer calls into a detached fragment.
            activity.setViewerCallback((ViewerCallback) null);
        }
        super.onDetach();
    }

    @Override
    public void onLinkClicked(String author, String trackName, String nextTrack) {
        // With no next track a fixed string is shown; otherwise the name is inserted into a format
        // string.
        if (TextUtils.isEmpty(nextTrack)) {
            TextViewHelper.setTextOrEmpty(nextTrackView, getString(R.string.sts_17004));
        } else {
            String text = String.format(getString(R.string.sts_17010), nextTrack);
            TextViewHelper.setTextOrEmpty(nextTrackView, text);
        }

        TextViewHelper.setTextOrEmpty(trackNameView, trackName);
        // An empty author hides the whole author row with INVISIBLE, which keeps its space in the
        // layout.
        if (TextUtils.isEmpty(author)) {
            authorRow.setVisibility(View.INVISIBLE);
        } else {
            authorRow.setVisibility(View.VISIBLE);
        }
        TextViewHelper.setTextOrEmpty(authorView, author);
    }

    @Override
    public void onCoverLoaded(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    @Override
    public void onPageChanged(int page) {
        // The page value is passed straight to setImageResource, so it must be a drawable resource
        // id.
        coverView.setImageResource(page);
    }
}
