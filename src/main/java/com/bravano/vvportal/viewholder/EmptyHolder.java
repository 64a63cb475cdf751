/*
 * Placeholder row holder with no fields; bindEmpty does nothing, so the inflated layout shows
 * unchanged.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyHolder extends RecyclerView.ViewHolder {

    public EmptyHolder(View itemView) {
        super(itemView);
    }

    public void bindEmpty() {
    }
}
