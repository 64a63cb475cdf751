/*
 * Card holder for a category with its title, a count and a grid of child categories built at bind
 * time. bind stores the category id and name, shows the count only when it is non-zero, and
 * rebuilds the child grid from scratch every time. Each tap, throttled by ScreenUtil, becomes an
 * ItemInfoListener.onItemInfo call whose id, type and name depend on which view was tapped.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.model.StatusInfo;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

public class DiscoverCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final ItemInfoListener clickListener;


    private int categoryId;
    private String categoryName;
    private LinearLayout childContainer;
    private TextView countView;
    private TextView titleView;

    private void bindViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_discover_category_title);
        countView = (TextView) itemView.findViewById(R.id.tv_discover_category_count);
    }

    public DiscoverCategoryHolder(View itemView, LayoutInflater lf, ItemInfoListener itemListener) {
        super(itemView);
        inflater = lf;
        childContainer = (LinearLayout) itemView.findViewById(R.id.ll_discover_category_child);
        bindViews(itemView);
        countView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        clickListener = itemListener;
    }

    private void bindChild(View childV, StatusInfo child) {
        if (child != null) {
            childV.setOnClickListener(this);
            // The tags carry the child's startIndex and label, which onClick reads back to report
            // that child.
            childV.setTag(R.id.child_category_id, child.startIndex);
            childV.setTag(R.id.child_category_name, child.label);
            TextViewHelper.setTextOrEmpty((TextView) childV.findViewById(R.id.tv_discover_category_child_name), child.label);
            TextViewHelper.setTextOrEmpty((TextView) childV.findViewById(R.id.tv_discover_category_child_count), String.valueOf(child.score));
        }
    }

    /**
     * Six columns on a pad, otherwise three, with rows rounded up. Example: 7 children in 3
     * columns gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows and 9 cells, the last two left blank.
     */
    private void bindChildren(CategoryInfo categoryInfo) {
        int cos;
        if (DisplayUtil.isPad()) {
            cos = 6;
        } else {
            cos = 3;
        }

        int childCount = categoryInfo.items.size();
        int rows = childCount % cos == 0 ? childCount / cos : (childCount / cos) + 1;

        // Old rows are removed first, because the grid is inflated again on every bind.
        childContainer.removeAllViews();
        if (childCount != 0) {

            for (int i = 0; i < rows; i++) {
                // Rows and cells are inflated without a parent, so the layout params given to
                // addView set their size; each cell has weight 1, so cells share a row's width
                // equally.
                LinearLayout rowC = (LinearLayout) inflater.inflate(R.layout.layout_view_group_linear_layout, null);
                for (int j = 0; j < cos; j++) {
                    int position = i * cos + j;
                    // Blank cells get a null child, so bindChild leaves them without a listener or
                    // tags and they never reach onClick.
                    StatusInfo child = position < childCount ? (StatusInfo) categoryInfo.items.get(position) : null;
                    View childV = inflater.inflate(R.layout.item_discover_category_child, null);
                    rowC.addView(childV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) MyApplication.instance.getResources().getDimension(R.dimen.category_item_height), 1));
                    bindChild(childV, child);
                }
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                childContainer.addView(rowC, llp);
            }
        }
    }

    private void bindCount(CategoryInfo categoryInfo) {
        TextViewHelper.setTextOrEmpty(titleView, categoryName);

        // An order of 0 hides the count view entirely.
        if (categoryInfo.order == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(categoryInfo.order));
        }
    }

    public void bind(CategoryInfo categoryInfo) {
        categoryId = categoryInfo.id;
        categoryName = categoryInfo.name;
        bindCount(categoryInfo);
        bindChildren(categoryInfo);
    }

    @Override
    public void onClick(View v) {

        // Taps that ScreenUtil judges too frequent are dropped before any dispatch.
        if (ScreenUtil.isFrequentCall()) return;

        switch (v.getId()) {
            // The count reports type 1 and the title type 2, both with the parent category id and
            // an empty second argument.
            case R.id.tv_discover_category_count:
                clickListener.onItemInfo(categoryId, "", 1, categoryName);
                break;
            case R.id.tv_discover_category_title:
                clickListener.onItemInfo(categoryId, "", 2, categoryName);
                break;
            // Any other id is a child cell; its startIndex tag is unboxed to int and reported with
            // type 1.
            default:
                int childCategoryId = (int) v.getTag(R.id.child_category_id);
                String childCategoryName = (String) v.getTag(R.id.child_category_name);
                clickListener.onItemInfo(childCategoryId, "", 1, childCategoryName);
                break;
        }
    }
}
