/*
 * Shows the lessons of a CourseInfo as an audio playlist and tracks which lesson is playing. Each
 * row is an AudioPlaylistHolder inflated from one layout, and it receives the whole playlist, the
 * current BookItem and its position at bind time. The playing mark is kept on the lesson objects
 * themselves in playingState, and selectItem moves it from one lesson to another. setCurrent
 * redraws every row, while selectItem and refreshItem redraw single rows.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.viewholder.AudioPlaylistHolder;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class AudioPlaylistAdapter extends RecyclerView.Adapter {
    /**
     * Lessons come from this CourseInfo. It may be null, in which case the list is empty and every
     * position check fails.
     */
    private final CourseInfo playlist;
    private LayoutInflater inflater;
    private CourseListener listener;
    private BookItem current;

    public AudioPlaylistAdapter(Context context, CourseInfo playlist, BookItem current, CourseListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.playlist = playlist;
        this.current = current;
    }

    @Override
    public int getItemCount() {
        // A null playlist gives zero rows, so bind and select calls never reach a lesson.
        return playlist != null ? playlist.lessons.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AudioPlaylistHolder) holder, position);
    }

    public void setCurrent(BookItem current) {
        // Every row is rebound, because each holder compares its lesson with current.
        this.current = current;
        notifyDataSetChanged();
    }

    public void bindItem(AudioPlaylistHolder holder, int position) {
        // The holder gets the whole playlist, not one lesson, and picks its entry by position.
        holder.bind(playlist, current, position);
    }

    public AudioPlaylistHolder createHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.holder_audio_playlist, parent, false);
        // Every holder shares the one listener given to the constructor.
        return new AudioPlaylistHolder(layout, listener);
    }

    public void selectItem(int position) {
        // Positions outside 0 to getItemCount() - 1 are ignored without notifying anything.
        if (position >= 0 && position < getItemCount()) {
            // clear the previously selected entry; its order is 1-based
            for (CourseItem2 audio : (ArrayList<CourseItem2>) playlist.lessons) {
                // Only the first lesson found with state 1 is cleared. For example, if lessonNo 3
                // is playing, row 2 is refreshed.
                if (audio.playingState == 1) {
                    audio.playingState = 0;
                    notifyItemChanged(audio.lessonNo - 1);
                    break;
                }
            }
            ((CourseItem2) playlist.lessons.get(position)).playingState = 1;
            notifyItemChanged(position);
        }
    }

    public void refreshItem(int position) {
        // The bounds check keeps notifyItemChanged from receiving an index that has no row.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }
}
