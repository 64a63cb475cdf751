/*
 * Implements pull-to-refresh by stacking a header and a RecyclerView in a vertical LinearLayout
 * and sliding that container. While the list is at its top, downward drags move the container at
 * half speed and step the state among 0 (pull hint), 1 (release), 2 (refreshing) and 3 (done). On
 * release an OffsetAnimation snaps it open to 0 or closed to -headerHeight, and ReleaseListener
 * starts the refresh; refreshComplete closes it again through ResetListener. The container's top,
 * read by getCurTop, is the one position that touch handling, animation and layout all share.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravano.vvportal.PullToRefreshAttrs;
import com.zjupress.aHsBsV1.R;

public abstract class PullRefreshLayout extends FrameLayout {
    LinearLayout container;
    View header;
    RecyclerView recyclerView;

    /**
     * Called from this constructor before subclass field initializers run, so overrides must not
     * rely on their own fields; the result is cast to RecyclerView, and any other view type throws
     * ClassCastException.
     */
    protected abstract View createContentView();

    /**
     * The result is cast to View and added to the container, so overrides must return a View;
     * isBottom receives the hasHeader attribute.
     */
    protected RefreshHeader createHeaderView(boolean isBottom) { return new RefreshHeaderLayout(getContext(), isBottom);}

    private boolean hasHeader;
    /**
     * Header height in pixels; a container top of -headerHeight means the header is fully hidden
     * above the view.
     */
    int headerHeight;
    // 0:下拉提示 1:松开刷新 2:刷新中 3:刷新完成
    int state;
    RefreshListener refreshListener;
    private float lastY;
    private float initialY;
    private boolean isDragging;
    private int headerPadding;
    private float touchSlop;
    private int animDuration;
    private int bottomPadding;
    private float headerPaddingAttr;                  //padding顶部的高度

    public void setHeaderTitleWhite() {
        ((RefreshHeaderLayout)header).setTitleWhite();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the hasHeader flag and index 1 the header padding dimension, in the order of
        // the PullToRefreshRV array.
        TypedArray a = context.obtainStyledAttributes(attrs, PullToRefreshAttrs.PullToRefreshRV);
        if (a != null) {
            hasHeader = a.getBoolean(0, false);
            headerPaddingAttr = a.getDimension(1, 0);
            a.recycle();
        }

        Resources r = getResources();
        headerHeight = (int) (r.getDimension(R.dimen.ptr_head_height) + r.getDimension(R.dimen.title_bar_height) + 20);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animDuration = r.getInteger(android.R.integer.config_mediumAnimTime);

        container = new LinearLayout(context);

        container.setOrientation(LinearLayout.VERTICAL);
        header = (View) createHeaderView(hasHeader);
        container.addView(header);

        recyclerView = (RecyclerView) createContentView();
        LinearLayout.LayoutParams recyclerViewLayoutParam = new LinearLayout.LayoutParams(-1, -1);

        // Items scroll through the top padding instead of being cut at it, and the list's own
        // overscroll is off so it does not compete with the pull.
        recyclerView.setClipToPadding(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        updatePadding();
        container.addView(recyclerView, recyclerViewLayoutParam);
        // Starts as done without calling any header hook, so a later setState(3) is a no-op.
        state = 3;

        addView(container);
    }

    public View getRefreshView() {
        return recyclerView;
    }

    /**
     * Top padding is the attribute value, or the title bar height when the attribute is 0; without
     * hasHeader it is 0, and bottom padding is 0 in every case.
     */
    private void updatePadding() {
        bottomPadding = 0;
        headerPadding = 0;

        if (hasHeader) {
            if (headerPaddingAttr == 0) {
                headerPadding = (int) getResources().getDimension(R.dimen.title_bar_height);
            } else {
                headerPadding = (int) headerPaddingAttr;
            }
        }

        recyclerView.setPadding(0, headerPadding, 0, bottomPadding);
    }

    //手指抬起动画
    private void animateBack() {
        int targetTop;
        // A release past the threshold (1) snaps open to top 0; a short pull (0) slides back to
        // hidden; while refreshing or done nothing animates.
        if (1 == state) {
            targetTop = 0;
        } else if (0 == state) {
            targetTop = -headerHeight;
        } else {
            return;
        }

        // Reset lets the shared animation run again; startTop must be read before starting,
        // because each frame interpolates from it.
        scrollAnimation.reset();
        scrollAnimation.setDuration(animDuration);
        this.targetTop = targetTop;
        startTop = getCurTop();
        scrollAnimation.setAnimationListener(new ReleaseListener(this));
        container.startAnimation(scrollAnimation);
    }

    void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (this.state) {
                case 0:
                    ((RefreshHeader) header).showPullHint();
                    break;
                case 1:
                    ((RefreshHeader) header).showReleaseHint();
                    break;
                case 2:
                    ((RefreshHeader) header).showRefreshing();
                    break;
                case 3:
                    ((RefreshHeader) header).showRefreshDone();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Call when the refresh work ends; it animates the header closed, and ResetListener then
     * reports onRefreshFinished.
     */
    public void refreshComplete() {
        setState(3);
        scrollAnimation.reset();
        scrollAnimation.setDuration(animDuration);
        this.targetTop = -headerHeight;
        startTop = getCurTop();
        container.startAnimation(scrollAnimation);
        scrollAnimation.setAnimationListener(new ResetListener(this));
    }

    protected boolean isAtTop() {
        View firstChild = recyclerView.getChildAt(0);
        // An empty list has no child, so pulling is off. Otherwise the first attached child must
        // be the first item and be at or below the top padding.
        return firstChild != null && recyclerView.getChildAdapterPosition(firstChild) == 0
                && firstChild.getTop() - headerPadding >= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean yes;
        if (isAtTop()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    initialY = lastY;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = ev.getY();
                    float offsetY = currentY - initialY;
                    // Only a downward move of more than touch slop from the down point starts a
                    // drag; upward moves never intercept here.
                    if (offsetY > touchSlop) {
                        lastY = currentY;
                        isDragging = true;
                    }
                    break;
            }
            yes = isDragging || super.onInterceptTouchEvent(ev);
        } else {
            yes = super.onInterceptTouchEvent(ev);
        }

        return yes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;

        int action = event.getAction();
        if (isAtTop()) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    initialY = lastY;
                    isDragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:        //手指移动时的处理
                    float currentY = event.getY();
                    float offset = currentY - lastY;
                    // lastY only advances while dragging, so before the drag starts the offset
                    // keeps growing from the down point until it passes the slop.
                    if (!isDragging && offset > touchSlop) {
                        isDragging = true;
                    }

                    int curTop = getCurTop();
                    // Pushing up while the header is already hidden ends the drag, so the list can
                    // take the scroll.
                    if (curTop <= -headerHeight && offset < 0) {
                        isDragging = false;
                    }

                    if (2 == state) {
                        //refreshing, don't handle
                        isDragging = false;
                    }

                    if (isDragging) {
                        // Follows the finger at half speed and never goes above -headerHeight:
                        // with headerHeight 200, curTop -190 and a raw move of -40 give -20, which
                        // is clamped to -10.
                        offset = offset / 2;

                        if (offset < 0 && curTop + offset <= -headerHeight) {
                            offset = -headerHeight - curTop;
                        }

                        setOffsetTopAndBottom((int) offset);

                        if (refreshListener != null)
                            refreshListener.onPull(currentY);

                        // Uses curTop as read before this move, against refreshThreshold of 60 px:
                        // 80 gives release (1), 0 gives pull hint (0), and -200 with headerHeight
                        // 200 gives done (3).
                        if (state != 2) {
                            if (curTop >= refreshThreshold) {
                                setState(1);
                            } else if (curTop > -headerHeight && curTop < refreshThreshold) {
                                setState(0);
                            } else {
                                setState(3);
                            }
                        }
                        lastY = currentY;
                    }
                    break;
                case MotionEvent.ACTION_UP:         //手指抬起事件
                case MotionEvent.ACTION_CANCEL:
                    animateBack();
                    break;
            }

            consume = isDragging || super.onTouchEvent(event);
        } else {
            consume = super.onTouchEvent(event);
        }

        return consume;
    }

    /**
     * One instance is shared by animateBack and refreshComplete; each run resets it and sets
     * startTop and targetTop first.
     */
    Animation scrollAnimation = new OffsetAnimation(this);

    private int refreshThreshold = 60;

    int startTop;

    int targetTop;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The first layout pass puts the container at this position; later passes keep drag offsets.
        int childTop = ViewCompat.isLaidOut(container) ? getCurTop() : -headerHeight;
        container.layout(0, childTop, r - l, b - t);
    }

    /**
     * Set your RefreshListener here
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     *  这里控制列表顶部的内边距
     * @param offsetTop 顶部距离的距离
     */
    public void setRVPadding(int offsetTop) {
        headerPadding = offsetTop;
        recyclerView.setPadding(recyclerView.getPaddingLeft(), headerPadding, recyclerView.getPaddingRight(), bottomPadding);
    }

    final int getCurTop() {
        return container.getTop();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int headerWidthSpec = MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY);
        // The header gets an exact height of headerHeight, while the list is measured with the
        // full parent size.
        header.measure(widthMeasureSpec, headerWidthSpec);

        recyclerView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    final void setOffsetTopAndBottom(int offset) {
        container.offsetTopAndBottom(offset);
    }
}
