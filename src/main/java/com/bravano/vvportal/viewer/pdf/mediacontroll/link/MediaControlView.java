/*
 * Abstract RelativeLayout base for media controls drawn over book pages. A subclass receives its
 * MediaEntity and the book context through bind. It then implements playback (play, pause,
 * release, hide), hit-testing and resizing, and handles clicks as its own listener.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;

public abstract class MediaControlView extends RelativeLayout implements View.OnClickListener {

    //当前资源的实体
    public MediaEntity entity;

    /**
     * The landScape flag passes the current orientation so the subclass can lay itself out for it.
     */
    public abstract void bind(MediaEntity mediaEntity, BookActivity activity, BookInfo bookInfo, boolean landScape);

    public abstract void play();

    public abstract void pause();

    /**
     * Hit test that tells whether the point (x, y) falls on this control.
     */
    public abstract boolean isInside(float x, float y);

    public abstract void release();

    public abstract void updateSize(int width, int height);

    /**
     * Animated counterpart of updateSize that also receives the target orientation.
     */
    public abstract void updateSizeAnimated(int width, int height, boolean landscape);

    public MediaControlView(Context context) {
        super(context);
    }

    public abstract void hide();
}
