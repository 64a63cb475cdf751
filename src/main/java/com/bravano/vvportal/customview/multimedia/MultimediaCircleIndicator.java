/*
 * Draws two dots side by side and lights one of them. showIdle and showActive set a single flag
 * and call invalidate, and onDraw picks each dot's paint from that flag, so the view holds no
 * other state.
 */
package com.bravano.vvportal.customview.multimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two dots under the multimedia pager: the first is lit on the cover page (idle), the second on
 * the lyric page (active).
 */
public class MultimediaCircleIndicator extends View {

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean active;

    public MultimediaCircleIndicator(Context context) {
        this(context, null);
    }

    public MultimediaCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(0xFFFFFFFF);
        offPaint.setColor(0x66FFFFFF);
    }

    public void showIdle() {
        active = false;
        invalidate();
    }

    public void showActive() {
        active = true;
        invalidate();
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius fits both the height and a quarter of the width. At 200x40 it is min(40,
        // 50)/2 = 20, so the dots are centred at 60 and 140 and cover 40..160.
        float radius = Math.min(getHeight(), getWidth() / 4f) / 2f;
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f;
        canvas.drawCircle(cx - radius * 2, cy, radius, active ? offPaint : onPaint);
        canvas.drawCircle(cx + radius * 2, cy, radius, active ? onPaint : offPaint);
    }
}
