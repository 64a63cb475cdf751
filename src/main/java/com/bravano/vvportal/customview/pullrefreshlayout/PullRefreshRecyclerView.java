/*
 * Concrete pull-to-refresh layout whose content is a plain RecyclerView built with the view's
 * context; all touch, header and animation handling comes from PullRefreshLayout.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PullRefreshRecyclerView extends PullRefreshLayout {
    public PullRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createContentView() {
        return new RecyclerView(getContext());
    }
}
