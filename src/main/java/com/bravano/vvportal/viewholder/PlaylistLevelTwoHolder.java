/*
 * Binds a second-level heading row: the node name from courseInfo.menus at the position, colored
 * by the same trial comparison as the level-one heading but with no margin handling.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.data.CourseItem;
import com.zjupress.aHsBsV1.R;

public class PlaylistLevelTwoHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public PlaylistLevelTwoHolder(View v) {
        super(v);

        bindViews(v);
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_multimedia_playlist_level_two);
    }

    private void setTextColorRes(TextView view, int color) {
        view.setTextColor(MyApplication.instance.getResources().getColor(color));
    }

    public void bind(CourseInfo courseInfo, BookItem bookItem, int position) {
        CourseItem lessonNode = (CourseItem) courseInfo.menus.get(position);
        TextViewHelper.setTextOrEmpty(titleView, lessonNode.nodeName);
        int type = BookSetViews.getBookActionType(bookItem.chargeType, bookItem.flag);
        // Only access types 1 and 2 recolor the title: a nodeOrder above the id from
        // findMatchingItemId takes the original-price color, and any other node order gets black.
        // Any other type leaves the color from the previous bind.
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
