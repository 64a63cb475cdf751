/*
 * Fragment that shows the book's pages as a two-column grid of thumbnails. On attach it takes the
 * hosting BookActivity. In onCreate it makes the thread pool and handler that the view holders use
 * to decode thumbnails off the main thread and then apply them back. In onCreateView it reads the
 * book state from the activity and builds the grid. onCreateView relies on onAttachContext having
 * set the activity, and the holders rely on onCreate having made the executor and handler.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.zjupress.aHsBsV1.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailFragment extends BaseFragment {

    private BookActivity activity;

    RecyclerView recyclerView;

    /**
     * Read by every view holder for the book id and file path template; set in onCreateView.
     */
    BookInfo bookInfo;

    Handler handler;
    /**
     * A cached pool, so each uncached thumbnail gets its own task with no fixed thread cap.
     */
    ExecutorService executor;

    public static ThumbnailFragment newInstance() {
        ThumbnailFragment fragment = new ThumbnailFragment();
        return fragment;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_menu_thumbnail);
    }

    private void setupGrid() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        // A pageLayout of 1 selects the leading blank slot. The activity doubles as the page
        // listener, so a tapped thumbnail is reported to it.
        ThumbnailAdapter adapter = new ThumbnailAdapter(this, activity, bookInfo.pageCount,
                bookInfo.pageLayout == 1, bookInfo.bookmarkPages, activity);
        recyclerView.addOnScrollListener(new ThumbnailScrollListener(this));
        // The adapter is installed through the view's message queue rather than at once, so
        // binding begins only after onCreateView has returned the view.
        recyclerView.post(new ThumbnailSetAdapterTask(this, adapter));
    }

    @Override
    protected void onAttachContext(Context context) {
        // Uses getActivity rather than the context argument; the cast fails if the host is not a
        // BookActivity.
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = Executors.newCachedThreadPool();
        // Created with no looper argument, so it is bound to the thread running onCreate, and
        // finished bitmaps are applied on that thread.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragement_menu_thumbnail, container, false);
        bookInfo = activity.bookState;
        initViews(rootView);
        setupGrid();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Dropping queued callbacks keeps pending ThumbnailImageUpdater runs from touching views
        // after destruction. shutdownNow then interrupts running loads, and ThumbnailLoadTask
        // checks for that before calling back.
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
        executor.shutdownNow();
        super.onDestroy();
    }
}
