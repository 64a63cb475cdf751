/*
 * Base for audio page fragments that shows a book page in a frame and loads its bitmaps in the
 * background. Two AsyncTasks run on the application's shared executor: one loads the bitmap for
 * pageIndex, and the other renders a list of indexes that always starts with the current page.
 * callback is stored just before the render task starts. cancelAllLoads runs from onDestroyView;
 * it stops both tasks and recycles the bitmaps of the cover and thumb views. startBackgroundLoad
 * runs a separate thread that queues page downloads for the same book and page.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;

public class AudioBaseFragment extends BaseFragment {

    protected RelativeLayout container;
    protected RelativeLayout bottomBar;

    protected ImageView coverView;
    protected ImageView thumbView;

    protected Button actionButton;
    protected TextView titleView;
    protected TextView countView;

    protected PageBitmapTask loadTask;
    protected PageRenderTask indexTask;

    protected BookInfo bookInfo;
    protected BookActivity bookActivity;
    /**
     * Set by loadIndexes just before the render task starts, and package-private so classes in
     * this package can read it.
     */
    PageRenderCallback callback;

    /**
     * Starts at -1 until a subclass assigns it; startPageLoad and loadIndexes pass on whatever
     * value it holds.
     */
    protected int pageIndex = -1;
    protected boolean loading;


    @Override
    protected void onAttachContext(Context context) {
        bookActivity = (BookActivity) getActivity();
    }

    /**
     * Any index task still running is cancelled first. A null or empty array starts nothing and
     * leaves callback as it was. Otherwise the current page is put at the front, so pageIndex 4
     * with indexes {5, 6} renders {4, 5, 6}.
     */
    public void loadIndexes(PageRenderCallback c, int[] indexes) {
        cancelIndexes();

        if (indexes != null && indexes.length != 0) {
            int[] allIndexes = new int[indexes.length + 1];
            allIndexes[0] = pageIndex;
            for (int i = 0; i < indexes.length; i++) {
                allIndexes[i + 1] = indexes[i];
            }
            callback = c;
            indexTask = new PageRenderTask(this);
            indexTask.executeOnExecutor(MyApplication.instance.executor, allIndexes);
        }
    }


    /**
     * Cancels the previous load whatever its status, then always starts a fresh task for the
     * current pageIndex.
     */
    public void startPageLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new PageBitmapTask(this);
        loadTask.executeOnExecutor(MyApplication.instance.executor, pageIndex);
    }


    public void cancelIndexes() {
        if (indexTask != null && indexTask.getStatus() != AsyncTask.Status.FINISHED) {
            indexTask.cancel(true);
            indexTask = null;
        }
    }


    /**
     * coverView is recycled without a null check, so it must already be bound; thumbView may be
     * null.
     */
    public void cancelAllLoads() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        cancelIndexes();
        BitmapRecycler.recycle(coverView);
        if (thumbView != null) {
            BitmapRecycler.recycle(thumbView);
        }
    }


    /**
     * Each call starts a new thread, and no reference is kept, so these threads cannot be
     * cancelled from here.
     */
    protected void startBackgroundLoad() {
        new LoadPagesThread(this).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending loads and frees bitmaps once the views they would fill are gone.
        cancelAllLoads();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /** Lays the page frame where the book's layout puts it; a landscape spread shows both pages. */
    protected void layoutPageFrame() {
        // Needs container, coverView, thumbView and bookInfo all set; only cancelAllLoads guards
        // thumbView against null.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        lp.leftMargin = (int) bookInfo.pageLeft;
        lp.topMargin = (int) bookInfo.pageTop;
        lp.width = (int) bookInfo.pageWidth;
        lp.height = (int) bookInfo.pageHeight;
        container.setLayoutParams(lp);
        boolean spread = DisplayUtil.isLandscape() && !bookInfo.singlePageMode;
        thumbView.setVisibility(spread ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // In a spread the cover takes half the frame, so a frame 1000 px wide gives a 500 px
        // cover; otherwise the cover takes the full width.
        left.width = spread ? lp.width / 2 : lp.width;
        coverView.setLayoutParams(left);
    }
}
