/*
 * Shows the lyrics of the current lesson as a list that follows playback. The host activity calls
 * setLrcData to load lines and onIndexChanged as playback moves. The fragment highlights the new
 * line through LrcAdapter2 and scrolls to it unless LrcScrollListener2 has set userScrolling.
 * Tapping a line seeks the activity to that line's time. The last and current indices survive
 * recreation through the saved state bundle.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.decoration.LrcItemAnimator;
import com.bravano.vvportal.viewholder.LrcLineListener;
import com.bravano.vvportal.viewer.activity.MultimediaActivity;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.lrc.LrcInfo;
import com.bravano.vvportal.viewer.lrc.LrcLine;
import com.zjupress.aHsBsV1.R;

public class MultimediaLrcFragment extends BaseFragment implements LrcLineListener {
    private MultimediaActivity activity;
    
    private TextView titleView;
    private LrcInfo lrcData;
    RecyclerView lrcList;

    private LrcAdapter2 adapter;

    /**
     * Created in onCreate on the main thread; LrcScrollListener2 posts its delayed runnables here
     * with itself as the token.
     */
    Handler handler;

    /**
     * Index of the line playback is at; LrcScrollRunnable scrolls back to it after the user stops
     * scrolling.
     */
    int currentIndex;
    /**
     * Index of the highlighted line, or -1 when none is highlighted, so updateHighlight skips it.
     */
    private int lastIndex;
    /**
     * True from the start of a drag until two seconds after it ends; while set, onIndexChanged
     * does not scroll the list.
     */
    boolean userScrolling;

    public static MultimediaLrcFragment newInstance() {
        Bundle args = new Bundle();
        MultimediaLrcFragment fragment = new MultimediaLrcFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (MultimediaActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_lrc, container, false);

        restoreState(savedInstanceState);

        bindViews(view);
        setupList();

        return view;
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastIndex = savedInstanceState.getInt("key_last_index");
            currentIndex = savedInstanceState.getInt("key_cur_index");
        } else {
            resetIndex();
        }
    }

    /**
     * Creates the adapter; setLrcData, onIndexChanged and refreshLrc use it and the list, so they
     * need this view to have been created first.
     */
    private void setupList() {
        lrcList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new LrcAdapter2(this, activity, this);
        lrcList.setAdapter(adapter);
        lrcList.setItemAnimator(new LrcItemAnimator());
        lrcList.addOnScrollListener(new LrcScrollListener2(this));

        // Loads lyrics the activity already holds, titled with the current lesson's name; with no
        // lesson the list stays empty until setLrcData is called.
        if (activity.lrcInfo != null) {
            CourseItem2 course = activity.getCurrentLesson();
            if (course != null) {
                setLrcData(activity.lrcInfo, course.name);
            }
        }
    }

    @Override
    public void onLineClicked(int position) {
        // Bounds are checked against the fragment's LrcInfo list, which holds the same lines in
        // the same order as the adapter.
        if (lrcData != null && position >= 0 && position < lrcData.lrcList.size()) {
            LrcLine lrcLine = (LrcLine) lrcData.lrcList.get(position);
            activity.seekToPosition(lrcLine.time);
        }
    }

    public void setTitle(String title) {
        TextViewHelper.setTextOrEmpty(titleView, title);
    }

    public void setLrcData(LrcInfo lrcInfo, String lrcPath) {
        this.lrcData = lrcInfo;

        // The title shows the lesson name.
        TextViewHelper.setTextOrEmpty(titleView, lrcPath);

        adapter.setLrcData(lrcInfo);
    }

    public void onIndexChanged(int index) {
        currentIndex = index;
        
        // Only a changed index redraws rows; for example lastIndex 3 and index 4 clears row 3,
        // selects row 4 and stores 4.
        if (lastIndex != index) {
            adapter.updateHighlight(lastIndex, index);
            lastIndex = index;
        }

        if (!userScrolling) {
            lrcList.scrollToPosition(index);
        }
    }

    /**
     * Sets both indices to -1, meaning no line; restoreState uses this when there is no saved
     * state.
     */
    public void resetIndex() {
        lastIndex = -1;
        currentIndex = -1;
    }

    public void refreshLrc() {
        adapter.clearLines();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_last_index", lastIndex);
        outState.putInt("key_cur_index", currentIndex);
    }

    private void bindViews(View view) {
        lrcList = (RecyclerView) view.findViewById(R.id.rv_multimedia_lrc);
        titleView = (TextView) view.findViewById(R.id.tv_lrc_title);
    }
}
