/*
 * Presents a CourseInfo's lessons as a video playlist with one VideoPlaylistHolder per lesson. The
 * playing lesson is marked in each CourseItem2's playingState. selectItem clears the old mark,
 * sets the new one and refreshes both rows. setCurrent stores the current BookItem and rebinds all
 * rows. Holders read the playlist, current and their position on each bind.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.viewholder.VideoPlaylistHolder;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class VideoPlaylistAdapter extends RecyclerView.Adapter {
    /**
     * This may be null. getItemCount then reports zero, so every positional method becomes a
     * no-op.
     */
    private final CourseInfo playlist;
    private LayoutInflater inflater;
    private CourseListener listener;
    private BookItem current;

    public VideoPlaylistAdapter(Context context, CourseInfo playlist, BookItem current, CourseListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.playlist = playlist;
        this.current = current;
    }

    @Override
    public int getItemCount() {
        // With no playlist, no rows exist.
        return playlist != null ? playlist.lessons.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoPlaylistHolder) holder, position);
    }

    public void setCurrent(BookItem current) {
        // Every row is rebound so each holder can compare its lesson with the new current item.
        this.current = current;
        notifyDataSetChanged();
    }

    public void bindItem(VideoPlaylistHolder holder, int position) {
        // The holder receives the whole playlist and finds its lesson by position.
        holder.bind(playlist, current, position);
    }

    public VideoPlaylistHolder createHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.holder_video_playlist, parent, false);
        return new VideoPlaylistHolder(layout, listener);
    }

    public void refreshItem(int position) {
        // Out-of-range positions are skipped without notifying.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void selectItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            // clear the previously selected entry; its order is 1-based
            for (CourseItem2 course : (ArrayList<CourseItem2>) playlist.lessons) {
                // The loop stops at the first playing lesson. For example, lessonNo 5 maps to row
                // 4, which is refreshed.
                if (course.playingState == 1) {
                    course.playingState = 0;
                    notifyItemChanged(course.lessonNo - 1);
                    break;
                }
            }
            ((CourseItem2) playlist.lessons.get(position)).playingState = 1;
            notifyItemChanged(position);
        }
    }
}
