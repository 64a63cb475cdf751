/*
 * Shows the lyric lines of the current audio in a RecyclerView, highlights the line being played
 * and scrolls to it. updateHighlight keeps lastIndex and curIndex, tells the adapter to clear the
 * old row and mark the new one, and scrolls only while userScrolling is false. userScrolling and
 * handler are package-visible so that the scroll listener can pause auto-scrolling and later hand
 * it back. Tapping a line seeks the activity to that line's time. Both indexes survive recreation
 * through the saved state.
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

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.decoration.LrcItemAnimator;
import com.bravano.vvportal.viewholder.LrcLineListener;
import com.bravano.vvportal.viewer.activity.ContentAudioActivity;
import com.bravano.vvportal.viewer.lrc.LrcInfo;
import com.bravano.vvportal.viewer.lrc.LrcLine;
import com.zjupress.aHsBsV1.R;

public class AudioLrcFragment extends BaseFragment implements LrcLineListener {
    RecyclerView lrcView;

    /**
     * -1 means no row is marked; the adapter skips indexes outside the list, so -1 is harmless.
     */
    private int lastIndex;
    /**
     * Kept even when the row does not change, so ScrollSettleRunnable can jump back to the latest
     * line.
     */
    int curIndex;

    public boolean userScrolling;

    private ContentAudioActivity audioActivity;
    private LrcAdapter adapter;
    private LrcInfo data;

    /**
     * Created in onCreate, before any view exists, because the scroll listener posts its delayed
     * hand-back tasks here.
     */
    Handler handler;

    public static AudioLrcFragment newInstance() {
        AudioLrcFragment f = new AudioLrcFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * With no saved state both indexes go back to -1.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastIndex = savedInstanceState.getInt("key_last_index");
            curIndex = savedInstanceState.getInt("key_cur_index");
        } else {
            resetIndexes();
        }
    }

    private void bindViews(View root) {
        lrcView = (RecyclerView) root.findViewById(R.id.rv_lrc);
    }

    private void setupRecycler() {
        lrcView.setLayoutManager(new LinearLayoutManager(audioActivity));

        adapter = new LrcAdapter(this, audioActivity, this);
        lrcView.setAdapter(adapter);

        lrcView.setItemAnimator(new LrcItemAnimator());
        lrcView.addOnScrollListener(new LrcScrollListener(this));

        // Lyrics that are already loaded are shown now; setLrcData needs the adapter, so later
        // data can only arrive after onCreateView.
        if (audioActivity.lrcInfo != null) {
            setLrcData(audioActivity.lrcInfo);
        }
    }

    @Override
    public void onLineClicked(int position) {
        // Out-of-range positions and clicks before any data is set are ignored.
        if (data != null && position >= 0 && position < data.lrcList.size()) {
            LrcLine line = (LrcLine) data.lrcList.get(position);
            audioActivity.seekTo(line.time);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        audioActivity = (ContentAudioActivity) getActivity();
    }

    public void setLrcData(LrcInfo lrc) {
        data = lrc;
        adapter.setData(lrc);
    }

    public void resetIndexes() {
        lastIndex = -1;
        curIndex = -1;
    }

    /**
     * Example: lastIndex 2 and index 3 clear row 2, mark row 3 and set lastIndex to 3. A repeat
     * call with 3 only scrolls again.
     */
    public void updateHighlight(int index) {
        curIndex = index;

        if (lastIndex != index) {
            adapter.updateHighlight(lastIndex, index);
            lastIndex = index;
        }

        if (!userScrolling) {
            lrcView.scrollToPosition(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_lrc, container, false);
        // bindViews must come before setupRecycler, which uses lrcView and may already push data
        // into the adapter.
        restoreState(savedInstanceState);
        bindViews(root);
        setupRecycler();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_last_index", lastIndex);
        outState.putInt("key_cur_index", curIndex);
    }
}
