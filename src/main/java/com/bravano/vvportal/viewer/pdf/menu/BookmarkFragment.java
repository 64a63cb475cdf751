/*
 * Bookmark tab of the viewer menu: it reads the book state from the hosting BookActivity and lists
 * the bookmarked pages in a vertical RecyclerView. onAttachContext must run before onCreateView,
 * which reads activity.bookState. The host is cast to BookActivity, so any other host throws
 * ClassCastException. The activity serves as both context and click listener, and the adapter is
 * attached through a posted AdapterAttachTask.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.zjupress.aHsBsV1.R;

public class BookmarkFragment extends BaseFragment {
    private BookActivity activity;
    private BookInfo viewerData;
    /**
     * Package-private so AdapterAttachTask can set the adapter on it.
     */
    RecyclerView recyclerView;

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // readablePageCount is the cutoff for kept bookmarks, and lastPageBlank chooses the
        // one-page-lower cutoff. catalog and catalogPageMap supply row titles. The activity is
        // passed as the listener, so BookActivity must implement BookmarkClickListener.
        BookmarkAdapter adapter = new BookmarkAdapter(this, activity, activity,
                                                      viewerData.bookmarkPages, viewerData.readablePageCount,
                                                      viewerData.lastPageBlank,
                                                      viewerData.catalog, viewerData.catalogPageMap);

        // Posted rather than set directly, so the adapter is attached after onCreateView returns.
        recyclerView.post(new AdapterAttachTask(this, adapter));
    }

    private void findViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_menu_bookmark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);
        viewerData = activity.bookState;
        findViews(rootView);
        setupRecycler();
        return rootView;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookActivity) getActivity();
    }
}
