/*
 * Shows one lyric line in a RecyclerView row, marks it through the TextView's selected state, and
 * reports taps with the index passed at bind time.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.viewer.lrc.LrcLine;
import com.zjupress.aHsBsV1.R;

/**
 * One lyric line. The playing line is shown selected (highlighted); a tap reports the line.
 */
public class LrcViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView lineText;
    private final LrcLineListener listener;
    /**
     * This is the index from the last bind, not the adapter position, so a tap reports whatever
     * bind last set.
     */
    private int position;

    public LrcViewHolder(View itemView, LrcLineListener listener) {
        super(itemView);
        this.listener = listener;
        lineText = (TextView) itemView.findViewById(R.id.tv_lrc_line);
        itemView.setOnClickListener(this);
    }

    public void bind(LrcLine line, int position) {
        this.position = position;
        lineText.setText(line.text);
        // Setting this on every bind clears any highlight a recycled row kept from an earlier
        // line.
        lineText.setSelected(line.selected);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onLineClicked(position);
        }
    }
}
