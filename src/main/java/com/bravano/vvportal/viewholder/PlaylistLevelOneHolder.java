/*
 * Binds a top-level heading row of the course playlist. bind spaces the block by position, shows
 * the node name from courseInfo.menus, and with access type 1 or 2 picks the title color by
 * comparing the node order with the trial range.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.data.CourseItem;
import com.zjupress.aHsBsV1.R;

public class PlaylistLevelOneHolder extends RecyclerView.ViewHolder {
    private final int blockMargin;
    private View blockView;
    private TextView titleView;

    public PlaylistLevelOneHolder(View v) {
        super(v);

        blockMargin = MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.multimedia_playlist_bl_margin);

        bindViews(v);
    }

    /**
     * Every row keeps blockMargin below it; only position 0 drops the top margin. With a
     * blockMargin of 24, the first row gets (0,0,0,24) and the rest get (0,24,0,24).
     */
    private void applyTopMargin(int position) {
        int topMargin = position != 0 ? blockMargin : 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blockView.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, blockMargin);
        blockView.setLayoutParams(layoutParams);
    }

    private void bindViews(View v) {
        blockView = v.findViewById(R.id.bl_multimedia_playlist);
        titleView = (TextView) v.findViewById(R.id.tv_multimedia_playlist_level_one);
    }

    private void setTextColorRes(TextView view, int color) {
        view.setTextColor(MyApplication.instance.getResources().getColor(color));
    }

    public void bind(CourseInfo courseInfo, BookItem bookItem, int position) {
        applyTopMargin(position);
        CourseItem lessonNode = (CourseItem) courseInfo.menus.get(position);
        TextViewHelper.setTextOrEmpty(titleView, lessonNode.nodeName);
        int type = BookSetViews.getBookActionType(bookItem.chargeType, bookItem.flag);
        // The title takes the original-price color when nodeOrder exceeds the id that
        // findMatchingItemId returns for the lessons and trial count, else black: with id 5,
        // nodeOrder 6 gets the original-price color and 5 stays black. Other access types leave
        // the color the view already had.
        if (type == 2
                || type == 1) {
            int itemId = CourseViewerUtil.findMatchingItemId(courseInfo.lessons, courseInfo.trial);
            if (lessonNode.nodeOrder > itemId) {
                setTextColorRes(titleView, R.color.text_book_set_ori_price);
            } else {
                setTextColorRes(titleView, R.color.black);
            }
        }
    }
}
