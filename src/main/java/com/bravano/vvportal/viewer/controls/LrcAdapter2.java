/*
 * RecyclerView adapter that shows lyric lines, one LrcViewHolder per line. setLrcData replaces the
 * whole list from an LrcInfo, and clearLines empties it. updateHighlight moves the selected flag
 * between two positions and redraws only those rows. Each holder is built with the listener passed
 * to the constructor, so line clicks reach that listener.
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

class LrcAdapter2 extends RecyclerView.Adapter {
    final MultimediaLrcFragment fragment;
    private final LayoutInflater inflater;
    private LrcLineListener callback;
    /**
     * Holds LrcLine objects in a list separate from LrcInfo.lrcList but sharing the same line
     * objects, so a selected flag set here is visible through both.
     */
    private ArrayList lines;

    public LrcAdapter2(MultimediaLrcFragment fragment, Context context, LrcLineListener callback) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        lines = new ArrayList();
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLrcHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLrcHolder((LrcViewHolder) holder, position);
    }

    public void bindLrcHolder(LrcViewHolder holder, int position) {
        LrcLine line = (LrcLine) lines.get(position);
        holder.bind(line, position);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public void setLrcData(LrcInfo lrc) {
        lines.clear();
        lines.addAll(lrc.lrcList);

        notifyDataSetChanged();
    }

    /**
     * Indices outside 0..size-1, such as the -1 used for no line, are ignored; for example
     * updateHighlight(-1, 0) only selects and redraws row 0.
     */
    public void updateHighlight(int oldIndex, int newIndex) {
        int count = this.lines.size();

        if (oldIndex >= 0 && oldIndex < count) {
            ((LrcLine) this.lines.get(oldIndex)).selected = false;
            notifyItemChanged(oldIndex);
        }

        if (newIndex >= 0 && newIndex < count) {
            ((LrcLine) this.lines.get(newIndex)).selected = true;
            notifyItemChanged(newIndex);
        }
    }

    public LrcViewHolder createLrcHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_lrc, parent, false);
        return new LrcViewHolder(view, this.callback);
    }

    public void clearLines() {
        lines.clear();
        notifyDataSetChanged();
    }
}
