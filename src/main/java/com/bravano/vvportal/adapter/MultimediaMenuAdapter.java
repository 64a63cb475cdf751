/*
 * RecyclerView adapter for a course's menu, where each entry of course.menus becomes a
 * first-level, second-level or lesson row. Every holder binds against the whole course plus the
 * selected book. setSelectedBook redraws everything. setCurrentPage moves the playing mark among
 * course.lessons and redraws only the old and new rows through selectChapter, which maps a chapter
 * number to a menu index.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.ExtendedCourseListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewholder.MultimediaLessonHolder;
import com.bravano.vvportal.viewholder.PlaylistLevelOneHolder;
import com.bravano.vvportal.viewholder.PlaylistLevelTwoHolder;
import com.bravano.vvportal.async.CourseViewerUtil;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.data.CourseItem;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class MultimediaMenuAdapter extends RecyclerView.Adapter {

    private final CourseInfo course;
    private ExtendedCourseListener listener;
    private BookItem selectedBook;

    private LayoutInflater inflater;

    public MultimediaMenuAdapter(Context context, CourseInfo course, BookItem selectedBook, ExtendedCourseListener courseListener) {
        inflater = LayoutInflater.from(context);
        listener = courseListener;
        this.course = course;
        this.selectedBook = selectedBook;
    }

    @Override
    public int getItemCount() {
        // A null course gives an empty list.
        return course != null ? course.menus.size() : 0;
    }

    // 3: lesson row, otherwise 1 or 2 by the item's level
    @Override
    public int getItemViewType(int position) {
        CourseItem item = (CourseItem) course.menus.get(position);
        if (item.nodeType == 2) {
            return 3;
        } else {
            return item.nodeLevel == 0 ? 1 : 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The default branch covers view type 1, the top-level row.
        switch (viewType) {
            default: {
                View v = inflater.inflate(R.layout.holder_multimedia_menu_one, parent, false);
                PlaylistLevelOneHolder h = new PlaylistLevelOneHolder(v);
                viewHolder = h;
                break;
            }
            case 2: {
                View v = inflater.inflate(R.layout.holder_multimedia_menu_two, parent, false);
                PlaylistLevelTwoHolder h = new PlaylistLevelTwoHolder(v);
                viewHolder = h;
                break;
            }
            case 3: {
                View v = inflater.inflate(R.layout.holder_multimedia_menu_lesson, parent, false);
                MultimediaLessonHolder h = new MultimediaLessonHolder(v, listener);
                viewHolder = h;
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaylistLevelOneHolder) {
            ((PlaylistLevelOneHolder) holder).bind(course, selectedBook, position);
        } else if (holder instanceof PlaylistLevelTwoHolder) {
            ((PlaylistLevelTwoHolder) holder).bind(course, selectedBook, position);
        } else if (holder instanceof MultimediaLessonHolder) {
            ((MultimediaLessonHolder) holder).bind(course, selectedBook, position);
        }
    }

    public void setSelectedBook(BookItem book) {
        selectedBook = book;
        notifyDataSetChanged();
    }

    //list index from 0, chapter index from 1
    public void selectChapter(int chapter) {
        // The lookup takes a 1-based id and its result is turned back to 0-based: chapter 0 is
        // looked up as 1, and a result of 5 means row 4.
        int index = CourseViewerUtil.findMatchingItemId(course.menus, chapter + 1) - 1;
        // Any result outside 0 to getItemCount() - 1 is ignored, including a lookup result of 0,
        // which gives -1.
        if (index < 0 || index >= getItemCount()) return;
        notifyItemChanged(index);
    }

    //list index from 0
    public void setCurrentPage(int courseItemIndex) {
        // An index outside course.lessons leaves every playing state unchanged.
        if (courseItemIndex < 0 || courseItemIndex >= course.lessons.size()) return;

        // Only the first lesson found playing is cleared, and its row is redrawn through its
        // 1-based lessonNo: lessonNo 2 becomes chapter 1, which is looked up as 2.
        for (CourseItem2 i : (ArrayList<CourseItem2>) course.lessons) {
            if (i.playingState == 1) {
                i.playingState = 0;
                selectChapter(i.lessonNo - 1);
                break;
            }
        }

        ((CourseItem2) course.lessons.get(courseItemIndex)).playingState = 1;
        // The new lesson's row is found from its list index: index 3 is passed as chapter 3 and
        // looked up as 4.
        selectChapter(courseItemIndex);
    }
}
