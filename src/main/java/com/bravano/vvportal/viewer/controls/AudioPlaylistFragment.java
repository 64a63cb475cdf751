/*
 * Bottom-sheet dialog listing a course's lessons, with one row marked as the current lesson.
 * Course data, book data and the position come from the arguments in onCreate. Saved state then
 * overrides them in onCreateView before the views are built. After the adapter is attached, a
 * posted runnable reapplies currentPos through selectLesson. The adapter receives the listener at
 * creation, so setCallback must be called before onCreateView. The listener is dropped in
 * onDestroy.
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

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.callback.CourseListener;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.decoration.LrcItemAnimator;
import com.bravano.vvportal.adapter.AudioPlaylistAdapter;
import com.bravano.vvportal.viewer.activity.ContentAudioActivity;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.zjupress.aHsBsV1.R;

public class AudioPlaylistFragment extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView countView;
    private TextView closeButton;
    private RecyclerView listView;

    /**
     * -1 when neither the arguments nor the saved state carry a position.
     */
    int currentPos;
    private AudioPlaylistAdapter adapter;

    private CourseInfo courseData;
    private BookItem bookData;

    /**
     * Passed by value to the adapter when it is created; a later setCallback changes only this
     * field, not the adapter's copy.
     */
    private CourseListener callback;

    private ContentAudioActivity activity;

    public static AudioPlaylistFragment newInstance(CourseInfo courseInfo, BookItem bookItem, int curPos) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_COURSE_DATA", courseInfo);
        args.putSerializable("KEY_BOOK_DATA", bookItem);
        args.putInt("KEY_CURRENT_LESSON_POS", curPos);

        AudioPlaylistFragment fragment = new AudioPlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            courseData = (CourseInfo) args.getSerializable("KEY_COURSE_DATA");
            bookData = (BookItem) args.getSerializable("KEY_BOOK_DATA");
            // Defaults to -1 if the position key is absent.
            currentPos = args.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }

    /**
     * Runs after readArguments, so a recreated dialog shows what was saved rather than the
     * original arguments.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            courseData = (CourseInfo) savedInstanceState.getSerializable("KEY_COURSE_DATA");
            bookData = (BookItem) savedInstanceState.getSerializable("KEY_BOOK_DATA");
            currentPos = savedInstanceState.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tv_audio_playlist_title);
        countView = (TextView) root.findViewById(R.id.tv_audio_playlist_title_count);
        closeButton = (TextView) root.findViewById(R.id.tv_audio_playlist_close);
        listView = (RecyclerView) root.findViewById(R.id.rv_audio_playlist);
    }

    private void setupViews() {
        closeButton.setOnClickListener(this);
        TextViewHelper.setTextOrEmpty(titleView, getString(R.string.sts_17002));
        // courseData must be non-null here; with 12 lessons the count reads "(12)".
        TextViewHelper.setTextOrEmpty(countView, "(" + courseData.lessons.size() + ")");

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        adapter = new AudioPlaylistAdapter(activity, courseData, bookData, callback);
        listView.setAdapter(adapter);
        listView.setItemAnimator(new LrcItemAnimator());

        // Deferred to the list's message queue, so the selection is applied after the adapter is
        // in place; selectLesson also writes currentPos back.
        listView.post(new ScrollToCurrentRunnable(this));
    }

    /**
     * Needs the adapter, so it is only valid after onCreateView; the same holds for setBookData
     * and refreshLesson.
     */
    public void selectLesson(int curSec) {
        adapter.selectItem(curSec);
        currentPos = curSec;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (ContentAudioActivity) getActivity();
    }

    public void setBookData(BookItem item) {
        bookData = item;
        adapter.setCurrent(item);
    }

    public void setCallback(CourseListener c) {
        callback = c;
    }

    public void refreshLesson(int pos) {
        adapter.refreshItem(pos);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_audio_playlist_close:
                // Allows state loss so the close button still works if the host state is already
                // saved.
                dismissAllowingStateLoss();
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
        // The dialog window is configured before the layout is inflated into it.
        DialogWindowHelper.setupDialog(getDialog(), true);
        DialogWindowHelper.setWindowAnimations(getDialog(), R.style.bot_playlist);

        View root = inflater.inflate(R.layout.fragment_audio_playlist, container, false);
        restoreState(savedInstanceState);
        bindViews(root);
        setupViews();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_COURSE_DATA", courseData);
        outState.putSerializable("KEY_BOOK_DATA", bookData);
        // Saved so restoreState can rebuild the list and selection without the original arguments.
        outState.putInt("KEY_CURRENT_LESSON_POS", currentPos);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, when the dialog window exists, and again each time the dialog
        // starts.
        DialogWindowHelper.applyBottomSheetLayout(getDialog());
    }
}
