/*
 * Adapter for the lyric list that keeps its own list of LrcLine objects and binds each row through
 * LrcViewHolder, which gets the click listener. A highlight is changed by flipping the selected
 * flag on the line objects themselves and refreshing just those rows.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.viewholder.LrcLineListener;
import com.bravano.vvportal.viewholder.LrcViewHolder;
import com.bravano.vvportal.viewer.lrc.LrcInfo;
import com.bravano.vvportal.viewer.lrc.LrcLine;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

class LrcAdapter extends RecyclerView.Adapter {

    final AudioLrcFragment fragment;

    private final LayoutInflater inflater;

    private LrcLineListener listener;
    /**
     * Holds the same LrcLine objects as the LrcInfo, so selected flags set here are visible
     * through that data as well.
     */
    private ArrayList lines;

    public LrcAdapter(AudioLrcFragment fragment, Context context, LrcLineListener listener) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        lines = new ArrayList<LrcLine>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLine((LrcViewHolder) holder, position);
    }

    public void bindLine(LrcViewHolder holder, int position) {
        holder.bind((LrcLine) lines.get(position), position);
    }

    /**
     * Replaces every line and refreshes the whole list; selected flags on the new lines are not
     * reset here.
     */
    public void setData(LrcInfo lrc) {
        lines.clear();
        lines.addAll(lrc.lrcList);
        notifyDataSetChanged();
    }

    /**
     * Each index is applied only if it lies inside the list, so the initial (-1, 0) just marks row
     * 0, and (2, 3) clears row 2 and marks row 3.
     */
    public void updateHighlight(int i, int i2) {
        int size = lines.size();
        if (i >= 0 && i < size) {
            LrcLine line = (LrcLine) lines.get(i);
            line.selected = false;
            notifyItemChanged(i);
        }
        if (i2 >= 0 && i2 < size) {
            LrcLine line = (LrcLine) lines.get(i2);
            line.selected = true;
            notifyItemChanged(i2);
        }
    }

    public LrcViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.holder_lrc, parent, false);
        return new LrcViewHolder(root, listener);
    }
}
