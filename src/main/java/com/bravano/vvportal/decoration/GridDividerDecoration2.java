/*
 * Gives each item of a GridLayoutManager or StaggeredGridLayoutManager grid a right gap of
 * dividerWidth and a bottom gap of dividerHeight. The bottom gap is dropped for items that
 * isLastRowOrColumn places at the end, judged from the span count and the adapter's total item
 * count. onDraw paints a strip under each attached child through drawHorizontal and a strip to its
 * right through drawVertical. The Paint is set to Color.TRANSPARENT, so those rectangles leave the
 * gaps looking empty.
 */
package com.bravano.vvportal.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration2 extends RecyclerView.ItemDecoration {

    private final int dividerWidth;
    private final int dividerHeight;
    private final Paint paint;

    /**
     * Each size is either -1, which means the default is used directly as pixels, or a dimension
     * resource id that getDimensionPixelSize turns into pixels.
     */
    public GridDividerDecoration2(Context context, int dividerWidth, int defaultDividerWidth, int dividerHeight, int defaultDividerHeight) {
        if (dividerWidth != -1) {
            this.dividerWidth = context.getResources().getDimensionPixelSize(dividerWidth);
        } else {
            this.dividerWidth = defaultDividerWidth;
        }
        if (dividerHeight != -1) {
            this.dividerHeight = context.getResources().getDimensionPixelSize(dividerHeight);
        } else {
            this.dividerHeight = defaultDividerHeight;
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
    }

    /**
     * 获取列数
     *
     * @param parent parent
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        // Returns -1 unless the manager is a grid or staggered grid. In that case
        // isLastRowOrColumn skips both branches and answers false, so both gaps apply.
        return spanCount;
    }

    /**
     * 是否为最后一行（横向瀑布流时为最后一列）
     *
     * @param spanCount
     *            列数
     * @param childCount
     *            数据集的总个数
     */
    private boolean isLastRowOrColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Marks the start of the final row. For 10 items and 3 spans the remainder is 1, so
            // positions from 9 count. For 9 items the remainder is 0, so one whole row is
            // subtracted and positions from 6 count.
            childCount = childCount % spanCount == 0 ? childCount - spanCount : childCount - childCount % spanCount;
            if (pos >= childCount)
                // 判断是否为最后一行,如果是最后一行则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // When the staggered grid scrolls vertically, the same remainder rule applies.
            // Otherwise a position counts when pos + 1 divides evenly by spanCount, for example 3,
            // 7 and 11 for 4 spans.
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else {
                // 如果是最后一列，则不需要绘制右边
                if ((pos + 1) % spanCount == 0)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);

        // This is the total number of adapter items, matching the adapter positions that the
        // last-row check compares against.
        int childCount = parent.getAdapter().getItemCount();

        // A true answer removes only the bottom gap, while the right gap of dividerWidth is
        // reserved for every item.
        if (isLastRowOrColumn(parent, parent.getChildAdapterPosition(view), spanCount, childCount)) {// 如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, dividerWidth, 0);
        } else {
            outRect.set(0, 0, dividerWidth, dividerHeight);
        }
    }

    /**
     * Horizontal Divider
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        View child = null;
        RecyclerView.LayoutParams params = null;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft() - params.leftMargin;
            // Adding dividerWidth carries the strip under the right gap as well, so the corner
            // between the two gaps is covered.
            int right = child.getRight() + params.rightMargin + dividerWidth;
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;

            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Vertical Divider
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        View child = null;
        RecyclerView.LayoutParams params = null;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerWidth;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
