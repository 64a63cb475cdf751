/*
 * Shows a course's lesson playlist in a RecyclerView inside MultimediaActivity, with a back button
 * that asks the activity to close the playlist. Course data, book data and the current lesson
 * position travel in the arguments bundle and are read in onCreate. Any saved state written under
 * the same keys overrides them in onCreateView. The adapter is created in onCreateView, and
 * selectLesson, setBookData and updatePlayingLesson all use it, so they require onCreateView to
 * have run. The starting lesson is selected by a posted runnable after setup.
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
import com.bravano.vvportal.adapter.MultimediaMenuAdapter;
import com.bravano.vvportal.callback.ExtendedCourseListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.activity.MultimediaActivity;
import com.zjupress.aHsBsV1.R;

public class MultimediaPlaylistFragment extends BaseFragment implements View.OnClickListener {

    private CourseInfo courseData;
    private BookItem bookData;
    /**
     * Package-private so ScrollToLessonRunnable can read it when it runs; it is -1 when no
     * position was supplied. Only selectLesson changes it, and onSaveInstanceState persists it.
     */
    int currentLessonPos;

    private View btnBack;
    private TextView tvTitle;
    private RecyclerView rvPlaylist;

    private MultimediaMenuAdapter adapter;

    private MultimediaActivity activity;
    /**
     * Must be set through setListener before onCreateView, because setupViews hands the value
     * current at that moment to the adapter; later calls only update this field.
     */
    private ExtendedCourseListener listener;


    public static MultimediaPlaylistFragment newInstance(CourseInfo courseData, BookItem bookData, int currentLessonPos) {
        MultimediaPlaylistFragment fragment = new MultimediaPlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_COURSE_DATA", courseData);
        args.putSerializable("KEY_BOOK_DATA", bookData);
        args.putInt("KEY_CURRENT_LESSON_POS", currentLessonPos);
        fragment.setArguments(args);
        return fragment;
    }

    //read the arguments passed from outside
    private void readArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            courseData = (CourseInfo) bundle.getSerializable("KEY_COURSE_DATA");
            bookData = (BookItem) bundle.getSerializable("KEY_BOOK_DATA");
            // Example: newInstance(course, book, 3) yields 3 here, while a bundle without the key
            // yields -1.
            currentLessonPos = bundle.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }

    //read saved state including the arguments saved before
    private void readSavedState(Bundle savedInstanceState) {
        // Runs after readArguments, so after recreation the saved values win: if selectLesson(5)
        // ran before the save, 5 replaces the argument's 3.
        if (savedInstanceState != null) {
            courseData = (CourseInfo) savedInstanceState.getSerializable("KEY_COURSE_DATA");
            bookData = (BookItem) savedInstanceState.getSerializable("KEY_BOOK_DATA");
            currentLessonPos = savedInstanceState.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }

    private void bindViews(View root) {
        btnBack = root.findViewById(R.id.btn_multimedia_playlist_back);
        tvTitle = (TextView) root.findViewById(R.id.tv_multimedia_playlist_title);
        rvPlaylist = (RecyclerView) root.findViewById(R.id.rv_multimedia_playlist);
    }

    //set value to views
    private void setupViews() {
        btnBack.setOnClickListener(this);
        // courseData must be non-null here, whether it came from arguments or saved state, or this
        // throws.
        tvTitle.setText(courseData.name);
        rvPlaylist.setHasFixedSize(true);
        rvPlaylist.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MultimediaMenuAdapter(activity, courseData, bookData, listener);
        rvPlaylist.setAdapter(adapter);
        // Posting defers the selection to a later pass of the UI thread's message queue, after
        // this setup. The runnable reads currentLessonPos at that time, not now.
        rvPlaylist.post(new ScrollToLessonRunnable(this));
    }

    public void selectLesson(int lessonPos) {
        adapter.setCurrentPage(lessonPos);
        currentLessonPos = lessonPos;
    }

    //---------- life cycle ----------//

    @Override
    protected void onAttachContext(Context context) {
        activity = (MultimediaActivity) getActivity();
    }

    public void setBookData(BookItem bookData) {
        this.bookData = bookData;
        adapter.setSelectedBook(bookData);
    }

    public void setListener(ExtendedCourseListener listener) {
        this.listener = listener;
    }

    public void updatePlayingLesson(int pos) {
        adapter.selectChapter(pos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_multimedia_playlist_back:
                if (activity != null) {
                    activity.closePlaylist();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_multimedia_playlist, container, false);
        readSavedState(savedInstanceState);
        bindViews(root);
        setupViews();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under the argument keys so readSavedState reads them back in onCreateView.
        outState.putSerializable("KEY_COURSE_DATA", courseData);
        outState.putSerializable("KEY_BOOK_DATA", bookData);
        outState.putInt("KEY_CURRENT_LESSON_POS", currentLessonPos);
    }

}
