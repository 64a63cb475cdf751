/*
 * Row holder for a child category name that highlights the name by swapping text styles and passes
 * taps to a CategoryChildListener.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.model.StatusInfo;
import com.zjupress.aHsBsV1.R;

public class CategoryChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView nameView;
    private StatusInfo categoryChild;
    private final CategoryChildListener listener;
    private int position;
    private boolean selected;

    public CategoryChildHolder(View itemView, CategoryChildListener clickListener) {
        super(itemView);
        this.listener = clickListener;
        nameView = (TextView) itemView.findViewById(R.id.tv_category_child_item);
        itemView.setOnClickListener(this);
    }

    public void bind(int position, StatusInfo statusInfo) {
        this.position = position;
        // The flag sent on click comes from startIndex being -1, not from statusInfo.selected,
        // which only picks the text style below.
        selected = statusInfo.startIndex == -1;
        categoryChild = statusInfo;
        nameView.setText(statusInfo.label);
        if (statusInfo.selected) {
            nameView.setTextAppearance(MyApplication.instance, R.style.tv_child_cate_name_high_light);
        } else {
            nameView.setTextAppearance(MyApplication.instance, R.style.tv_child_cate_name);
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the position and item from the latest bind; taps are ignored when no listener
        // was given.
        if (listener != null) {
            listener.onChildCategoryClick(position, selected, categoryChild);
        }
    }
}
