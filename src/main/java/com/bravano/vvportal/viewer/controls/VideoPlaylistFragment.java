/*
 * Side panel listing a course's lessons in a RecyclerView, with the current lesson highlighted.
 * Course, book and lesson position arrive as Serializable arguments from newInstance, are read in
 * onCreate, replaced by the saved bundle when one exists, and written back in onSaveInstanceState.
 * The adapter is built in onCreateView from that data and the listener set beforehand. After the
 * list is attached, ScrollToCurrentTask selects currentPos, and highlightItem, setBookData and
 * refreshItem let the host update the list later.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.decoration.LrcItemAnimator;
import com.bravano.vvportal.adapter.VideoPlaylistAdapter;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.activity.ContentVideoActivity;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.zjupress.aHsBsV1.R;

public class VideoPlaylistFragment extends BaseFragment {
    /**
     * Panel width as a share of screen width: a third on tablets, 0.4 otherwise, e.g. 640 or 768
     * pixels on a 1920-pixel-wide screen.
     */
    public static final float widthRatio = DisplayUtil.isPad() ? 0.33333334f : 0.4f;
    private TextView countText;
    private ContentVideoActivity activity;
    private RecyclerView playlistView;
    private CourseInfo courseData;
    private BookItem bookData;
    private CourseListener playlistListener;
    private VideoPlaylistAdapter adapter;
    /**
     * Index of the highlighted lesson, -1 when no position was given; package-private so
     * ScrollToCurrentTask can read it.
     */
    int currentPos;

    public static VideoPlaylistFragment newInstance(
            CourseInfo course,
            BookItem book,
            int pos
    ) {
        VideoPlaylistFragment fragment = new VideoPlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_COURSE_DATA", course);
        args.putSerializable("KEY_BOOK_DATA", book);
        args.putInt("KEY_CURRENT_LESSON_POS", pos);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            courseData = (CourseInfo) args.getSerializable("KEY_COURSE_DATA");
            bookData = (BookItem) args.getSerializable("KEY_BOOK_DATA");
            currentPos = args.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }

    /**
     * Runs in onCreateView after the arguments were loaded, so saved values win over the originals
     * after recreation.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            courseData = (CourseInfo) savedInstanceState.getSerializable("KEY_COURSE_DATA");
            bookData = (BookItem) savedInstanceState.getSerializable("KEY_BOOK_DATA");
            currentPos = savedInstanceState.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }

    private void bindViews(View rootView) {
        countText = (TextView) rootView.findViewById(R.id.tv_video_playlist_title_count);
        playlistView = (RecyclerView) rootView.findViewById(R.id.rv_video_playlist);
    }

    private void setupPlaylist() {
        // Shows the lesson count in parentheses, e.g. "(12)" for 12 lessons.
        TextViewHelper.setTextOrEmpty(countText, "(" + courseData.lessons.size() + ")");

        playlistView.setHasFixedSize(true);
        playlistView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter receives the listener held at this moment, so setPlaylistListener has to be
        // called before the view is created.
        adapter = new VideoPlaylistAdapter(activity, courseData, bookData, playlistListener);
        playlistView.setAdapter(adapter);
        playlistView.setItemAnimator(new LrcItemAnimator());

        // Selection is posted so it runs after the current UI message, once the new adapter is
        // attached.
        playlistView.post(new ScrollToCurrentTask(this));
    }

    public void highlightItem(int position) {
        adapter.selectItem(position);
        // Recording the position keeps it for onSaveInstanceState and later ScrollToCurrentTask
        // runs.
        currentPos = position;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (ContentVideoActivity) getActivity();
    }

    public void setBookData(BookItem book) {
        // Needs the adapter, so it only works after onCreateView.
        this.bookData = book;
        adapter.setCurrent(book);
    }

    public void setPlaylistListener(CourseListener l) {
        this.playlistListener = l;
    }

    public void refreshItem(int pos) {
        adapter.refreshItem(pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_video_playlist, container, false);
        // Fixes the panel width at widthRatio of the screen width before anything else is bound.
        layoutView.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth() * widthRatio);
        restoreState(savedInstanceState);
        bindViews(layoutView);
        setupPlaylist();
        return layoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener reference when the fragment is destroyed.
        playlistListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_COURSE_DATA", courseData);
        outState.putSerializable("KEY_BOOK_DATA", bookData);
        outState.putInt("KEY_CURRENT_LESSON_POS", currentPos);
    }
}
