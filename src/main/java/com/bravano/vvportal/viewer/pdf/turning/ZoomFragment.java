package com.bravano.vvportal.viewer.pdf.turning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.controls.AudioBaseFragment;
import com.bravano.vvportal.viewer.pdf.menu.PageChangeListener;
import com.zjupress.aHsBsV1.R;

/**
 * The page (or spread) shown zoomed in: pinch scales it about the fingers (1 to 4 times), a drag
 * moves it and a fling throws it, always keeping the screen covered where the page is larger than
 * the screen. Released at scale 1 or less, it hands back to page turning (onZoomExit). A tap at
 * the left or right fifth turns the page, elsewhere it shows or hides the toolbars.
 *
 * Where the page stands is kept in the book state: zoomScale, and zoomX / zoomY, the screen
 * position of the zoomed page's top left corner negated (the offset the reader's overlay layers
 * scroll by).
 */
public class ZoomFragment extends AudioBaseFragment {

    static final float MAX_SCALE = 4f;

    private ZoomListener zoomListener;
    private PageChangeListener pageListener;
    private View bookmarkMark;
    private OverScroller scroller;
    private int bookmarkPage = -1;
    private boolean bookmarked;

    public static ZoomFragment newInstance() {
        return new ZoomFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        bookInfo = bookActivity.bookState;
        zoomListener = bookActivity;
        pageListener = bookActivity;
        scroller = new OverScroller(bookActivity);
        View view = inflater.inflate(R.layout.viewer_fragment_zoom, parent, false);
        container = (RelativeLayout) view.findViewById(R.id.rl_page_images);
        coverView = (ImageView) view.findViewById(R.id.iv_page_left);
        thumbView = (ImageView) view.findViewById(R.id.iv_page_right);
        bookmarkMark = view.findViewById(R.id.iv_zoom_bookmark);

        layoutPageFrame();
        container.setPivotX(0f);
        container.setPivotY(0f);

        if (bookInfo.isZoomMode) {
            showPage(bookInfo.leftPage);
            apply();
        }
        return view;
    }

    /** Shows the page (the left page of a spread) and its bookmark mark. */
    public void showPage(int page) {
        if (container == null) return;
        pageIndex = page;
        startPageLoad();
        updateBookmark();
    }

    public void setBookmark(int page, boolean marked) {
        bookmarkPage = page;
        bookmarked = marked;
        updateBookmark();
    }

    private void updateBookmark() {
        if (bookmarkMark == null) return;
        boolean shown = bookmarked && (bookmarkPage == pageIndex || bookmarkPage == bookInfo.rightPage);
        bookmarkMark.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /** Back to the unzoomed page. */
    public void reset() {
        if (scroller != null) scroller.forceFinished(true);
        if (bookInfo == null) return;
        bookInfo.zoomScale = 1f;
        bookInfo.zoomX = -bookInfo.pageLeft;
        bookInfo.zoomY = -bookInfo.pageTop;
        apply();
    }

    public void startScale(float focusX, float focusY) {
        scroller.forceFinished(true);
        // the pinch starts from the page as it stands
        if (bookInfo.zoomScale < 1f) bookInfo.zoomScale = 1f;
    }

    /** Scales by factor, keeping the page point under the focus where it is. */
    public void scale(float factor, float focusX, float focusY) {
        float old = bookInfo.zoomScale;
        float scale = Math.max(1f, Math.min(MAX_SCALE, old * factor));
        // page left edge on screen, L = -zoomX; the focus stays over the same page point
        float l = -bookInfo.zoomX;
        float t = -bookInfo.zoomY;
        l = focusX - (focusX - l) * scale / old;
        t = focusY - (focusY - t) * scale / old;
        bookInfo.zoomScale = scale;
        bookInfo.zoomX = -l;
        bookInfo.zoomY = -t;
        clamp();
        apply();
        zoomListener.onZoomChanged(bookInfo.zoomScale, bookInfo.zoomX, bookInfo.zoomY);
    }

    public void startScroll(float dx, float dy) {
        scroller.forceFinished(true);
        scroll(dx, dy);
    }

    /** Moves the page by the drag (dx, dy: the distance the finger went left and up). */
    public void scroll(float dx, float dy) {
        bookInfo.zoomX += dx;
        bookInfo.zoomY += dy;
        clamp();
        apply();
        zoomListener.onZoomScrolled(bookInfo.zoomX, bookInfo.zoomY);
    }

    public void fling(float velocityX, float velocityY) {
        if (!bookInfo.isZoomMode || container == null) return;
        float[] range = range();
        scroller.fling((int) bookInfo.zoomX, (int) bookInfo.zoomY, (int) -velocityX, (int) -velocityY,
                (int) range[0], (int) range[1], (int) range[2], (int) range[3]);
        container.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset() && container != null) {
                    bookInfo.zoomX = scroller.getCurrX();
                    bookInfo.zoomY = scroller.getCurrY();
                    apply();
                    zoomListener.onZoomScrolled(bookInfo.zoomX, bookInfo.zoomY);
                    container.postOnAnimation(this);
                }
            }
        });
    }

    public void onTouchDown() {
        if (scroller != null) scroller.forceFinished(true);
    }

    /** Let go at the page's own size: zoom ends. */
    public void onTouchUp() {
        if (bookInfo != null && bookInfo.isZoomMode && bookInfo.zoomScale <= 1f) {
            reset();
            zoomListener.onZoomExit();
        }
    }

    /** A tap on the zoomed page: the outer fifths turn the page, the middle toggles the toolbars. */
    public boolean handleTap(float x, float y) {
        return tap(pageListener, x);
    }

    /** The reader's tap, zoomed or not: the left or right fifth turns the page, elsewhere the toolbars show or hide. */
    static boolean tap(PageChangeListener pageListener, float x) {
        int width = DisplayUtil.getDisplayMetrics().widthPixels;
        if (x < width / 5f) {
            pageListener.previousPage();
        } else if (x > width * 4f / 5f) {
            pageListener.nextPage();
        } else {
            pageListener.onMenuToggle();
        }
        return true;
    }

    /** Lowest and highest zoomX, then zoomY: a page larger than the screen covers it, a smaller one stays centred. */
    private float[] range() {
        android.util.DisplayMetrics dm = DisplayUtil.getDisplayMetrics();
        float w = bookInfo.pageWidth * bookInfo.zoomScale;
        float h = bookInfo.pageHeight * bookInfo.zoomScale;
        float[] r = new float[4];
        if (w > dm.widthPixels) {
            r[0] = 0;
            r[1] = w - dm.widthPixels;
        } else {
            r[0] = r[1] = -(dm.widthPixels - w) / 2f;
        }
        if (h > dm.heightPixels) {
            r[2] = 0;
            r[3] = h - dm.heightPixels;
        } else {
            r[2] = r[3] = -(dm.heightPixels - h) / 2f;
        }
        return r;
    }

    private void clamp() {
        float[] r = range();
        bookInfo.zoomX = Math.max(r[0], Math.min(r[1], bookInfo.zoomX));
        bookInfo.zoomY = Math.max(r[2], Math.min(r[3], bookInfo.zoomY));
    }

    private void apply() {
        if (container == null) return;
        container.setScaleX(bookInfo.zoomScale);
        container.setScaleY(bookInfo.zoomScale);
        // the container's top left lies at (pageLeft, pageTop) before moving
        container.setTranslationX(-bookInfo.zoomX - bookInfo.pageLeft);
        container.setTranslationY(-bookInfo.zoomY - bookInfo.pageTop);
    }

    @Override
    public void onDestroyView() {
        if (scroller != null) scroller.forceFinished(true);
        super.onDestroyView();
        container = null;
    }
}
