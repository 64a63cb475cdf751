/*
 * Draws a two-button read/join switch and reports which side was tapped through a
 * ServiceSwitchListener. The highlight depends only on mode: -1 highlights read, and any other
 * value highlights join. A tap only notifies the listener and does not change mode, so the owner
 * must call setMode to move the highlight.
 */
package com.bravano.vvportal.viewholder;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

public class ServiceSwitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ServiceSwitchListener listener;
    /**
     * -1 marks read as selected; every other value marks join as selected.
     */
    private int mode;

    private TextView readView;
    private TextView joinView;

    public ServiceSwitchHolder(View itemView, int mode, ServiceSwitchListener listener) {
        super(itemView);
        this.mode = mode;
        this.listener = listener;
        findViews(itemView);
        setupClicks();
    }

    private void findViews(View itemView) {
        readView = (TextView) itemView.findViewById(R.id.tv_service_read);
        joinView = (TextView) itemView.findViewById(R.id.tv_service_join);
    }

    private void setupClicks() {
        // Applies the style for the mode given to the constructor before the click listeners are
        // attached.
        updateStyle();
        readView.setOnClickListener(this);
        joinView.setOnClickListener(this);
    }

    /**
     * Gives the active button the selected background and white text, and the other the plain
     * background and blue text. Both buttons are restyled on every call, so a recycled row keeps
     * no earlier state.
     */
    private void updateStyle() {
        Resources res = MyApplication.instance.getResources();
        if (mode == -1) {
            readView.setBackground(res.getDrawable(R.drawable.bg_corner_list_switch_left_selected));
            joinView.setBackground(res.getDrawable(R.drawable.bg_corner_list_switch_right));
            readView.setTextColor(res.getColor(R.color.white));
            joinView.setTextColor(res.getColor(R.color.blue));
        } else {
            readView.setBackground(res.getDrawable(R.drawable.bg_corner_list_switch_left));
            joinView.setBackground(res.getDrawable(R.drawable.bg_corner_list_switch_right_selected));
            readView.setTextColor(res.getColor(R.color.blue));
            joinView.setTextColor(res.getColor(R.color.white));
        }

    }

    /**
     * Stores the new mode and restyles straight away.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateStyle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_service_read:
                listener.onReadClick();
                break;
            case R.id.tv_service_join:
                listener.onJoinClick();
                break;
        }
    }
}
