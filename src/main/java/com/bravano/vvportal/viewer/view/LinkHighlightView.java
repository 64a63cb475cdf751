package com.bravano.vvportal.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the media link that is playing: a translucent box with a border over the link's place on
 * the page (the coordinates of the link layer).
 */
public class LinkHighlightView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF box;

    public LinkHighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.argb(70, 255, 160, 0));
        border.setColor(Color.rgb(255, 120, 0));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3f);
    }

    public void show(RectF box) {
        this.box = box;
        invalidate();
    }

    public void clear() {
        box = null;
        invalidate();
    }

    /** The box marked now, or null. */
    public RectF getBox() {
        return box;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (box != null) {
            canvas.drawRect(box, fill);
            canvas.drawRect(box, border);
        }
    }
}
