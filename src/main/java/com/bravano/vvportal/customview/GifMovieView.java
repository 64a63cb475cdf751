/*
 * Plays an animated android.graphics.Movie, decoded from a raw resource or passed in, scaled to
 * fit the measure spec and centred in the view. onMeasure picks one uniform scale, onLayout turns
 * the scaled size into centring offsets, and onDraw works out the current frame time from uptime,
 * draws that frame and posts the next redraw. This repeats while the view is visible and not
 * paused. The visibility and screen-state callbacks share a visible flag and restart the loop, and
 * setPaused moves movieStart so playback resumes from the frame shown.
 */
package com.bravano.vvportal.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.bravano.vvportal.PullToRefreshAttrs;
import com.zjupress.aHsBsV1.R;

public class GifMovieView extends View {

    /**
     * extra wait time appended after each loop of the movie
     */
    private int playInterval;
    /**
     * Volatile, so a change from another thread is seen by the next onDraw.
     */
    private volatile boolean paused = false;
    private Movie movie;
    /**
     * Position in milliseconds passed to Movie.setTime; kept between 0 and the movie duration.
     */
    private int movieTime = 0;
    /**
     * Uptime in milliseconds that counts as the start of playback; 0 means not started yet, and
     * the next frame update sets it.
     */
    private long movieStart;
    private boolean visible = true;
    /**
     * Uniform factor from onMeasure; drawFrame applies it to the canvas and to the offsets.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private int scaledWidth;
    private int scaledHeight;
    private int resId;

    public GifMovieView(Context context) {
        this(context, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        // While hidden, no redraw is posted, so the onDraw loop stops until a visibility callback
        // calls this again.
        if (visible) {
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Draws the Movie on a software layer rather than through hardware rendering.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, PullToRefreshAttrs.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);

        // Index 0 is the movie resource and index 1 the start-paused flag; -1 marks "no resource",
        // so no movie is decoded.
        resId = a.getResourceId(0, -1);
        paused = a.getBoolean(1, false);
        a.recycle();

        if (resId != -1) {
            movie = decodeRawMovie(resId);
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        // The save and restore keep the scale from leaking into later drawing on the same canvas.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        // The offsets are in screen pixels but the canvas is already scaled, so they are divided
        // back; with scale 0.5 and offsetX 20, drawing at 40 lands at 20 on screen.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    /**
     * Calculate current movie time considering start time and play interval.
     */
    private void updateFrameTime() {
        final long now = android.os.SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }

        // A duration of 0 is treated as one second, so the modulo below never divides by
        // playInterval alone.
        int dur = movie.duration();
        if (dur == 0) {
            dur = 1000;
        }
        // Each cycle lasts dur + playInterval; with dur 1000, interval 500 and 2800 ms elapsed,
        // 2800 % 1500 = 1300, clamped below to 1000, so the last frame is held during the
        // interval.
        movieTime = (int) ((now - movieStart) % (dur + playInterval));
        if (movieTime <= dur) {
            ;
        } else
            movieTime = dur;
    }

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // When paused, the frame at the stored movieTime is drawn and no redraw is posted,
            // which freezes the animation.
            if (!paused) {
                updateFrameTime();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie; a 300-pixel-wide view with scaledWidth 200 gives offsetX 50.
        offsetX = (getWidth() - scaledWidth) / 2.0f;
        offsetY = (getHeight() - scaledHeight) / 2.0f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widthFactor = 1.0f;
        float heightFactor = 1.0f;

        if (movie != null) {
            int srcWidth = movie.width();
            int srcHeight = movie.height();
            int destWidth = srcWidth;
            int destHeight = srcHeight;

            int w = View.MeasureSpec.getMode(widthMeasureSpec);
            if (w != MeasureSpec.UNSPECIFIED) {
                destWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                if (w == MeasureSpec.EXACTLY) {
                    // An exact size always sets the factor, so it can also enlarge (factor below
                    // 1); an AT_MOST size only shrinks when the source is larger.
                    widthFactor = (float) srcWidth / (float) destWidth;
                } else if (srcWidth > destWidth) {
                    widthFactor = (float) srcWidth / (float) destWidth;
                }
            }

            int h = View.MeasureSpec.getMode(heightMeasureSpec);
            if (h != MeasureSpec.UNSPECIFIED) {
                destHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                if (h == MeasureSpec.EXACTLY) {
                    heightFactor = (float) srcHeight / (float) destHeight;
                } else if (srcHeight > destHeight) {
                    heightFactor = (float) srcHeight / (float) destHeight;
                }
            }
            // The larger factor wins so both sides fit; a 400x200 source with width EXACTLY 200
            // and height AT_MOST 300 gives factors 2 and 1, scale 0.5, measured 200x100.
            float scaleNum = Math.max(widthFactor, heightFactor);
            scale = 1.0f / scaleNum;
            scaledWidth = (int) (srcWidth * scale);
            scaledHeight = (int) (srcHeight * scale);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops the redraw loop, and turning it on restarts it.
        visible = screenState == SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        // The new movie may have a different size, so layout is requested to rerun onMeasure and
        // recompute scale and offsets.
        requestLayout();
    }

    public void setMovieResource(int resId) {
        this.resId = resId;
        this.movie = decodeRawMovie(this.resId);
        requestLayout();
    }

    private Movie decodeRawMovie(int id) {
        InputStream is = getResources().openRawResource(id);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setMovieTime(int time) {
        // While playing, the next onDraw recomputes movieTime from the clock, so the value set
        // here only sticks while paused.
        this.movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Moves the start back by the paused position so playback continues from the same
            // frame; movieTime 400 at uptime 10000 gives movieStart 9600.
            movieStart = android.os.SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    public void setPlayInterval(int playInterval) {
        // No redraw is requested; the new interval applies from the next frame computation.
        this.playInterval = playInterval;
    }
}
