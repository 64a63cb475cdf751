/*
 * Spaces the items of a linearly laid-out RecyclerView by dividerSize in the orientation given at
 * construction. In a vertical list, getItemOffsets puts the gap below every item, and onDraw fills
 * it across the padded width through drawHorizontal. In a horizontal list, the gap goes to the
 * right of every item except the last, and drawVertical fills it across the padded height. The
 * Paint is transparent, so the gap shows as empty space.
 */
package com.bravano.vvportal.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerSize;

    private int orientation;

    private final Paint paint;

    /**
     * Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted; any other value throws
     * IllegalArgumentException. A dividerSize of -1 selects defaultSize in pixels, and any other
     * value is read as a dimension resource id.
     */
    public LinearDividerDecoration(Context context, int orientation, int dividerSize, int defaultSize) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        } else {

            if (dividerSize != -1) {
                this.dividerSize = context.getResources().getDimensionPixelSize(dividerSize);
            } else {
                this.dividerSize = defaultSize;
            }
            this.orientation = orientation;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.TRANSPARENT);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = lp.getViewLayoutPosition();
            // Compares the layout position with the state's item count. With 5 items, positions 0
            // to 3 get a right gap of dividerSize and position 4 leaves the rect as passed in. An
            // item count of 0 also adds no gap.
            int itemCount = state.getItemCount();
            // no spacing after the last item
            if (itemCount != 0 && position != itemCount - 1) {
                outRect.set(0, 0, dividerSize, 0);
            }
        }
    }
}
