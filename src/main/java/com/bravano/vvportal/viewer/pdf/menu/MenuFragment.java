/*
 * Hosts the contents list inside BookActivity, and depends on the lifecycle order. onAttachContext
 * takes the activity. onCreateView reads the book state and finds the list. onActivityCreated
 * builds the adapter from the catalog.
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

import java.util.ArrayList;

/**
 * Menu page listing the book's table-of-contents entries. The hosting BookActivity receives a
 * tapped entry's page as the PageChangeListener.
 */
public class MenuFragment extends BaseFragment {

    private BookActivity activity;
    BookInfo bookInfo;

    RecyclerView recyclerView;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_menu_menu);
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList bookmarks = null;
        // A null or empty catalog is passed on as null, which the adapter turns into an empty
        // list.
        if (bookInfo.catalog != null && !bookInfo.catalog.isEmpty()) {
            bookmarks = bookInfo.catalog;
        }
        // The activity is passed twice: once as the Context for inflating rows and once as the
        // PageChangeListener that receives a tapped entry's page.
        MenuAdapter adapter = new MenuAdapter(this, activity, activity, bookmarks);
        // The adapter is not set here. A task posted to the list's message queue sets it on a
        // later pass of the main thread.
        recyclerView.post(new BookmarkSetAdapterTask(this, adapter));
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookActivity, or this cast throws ClassCastException.
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupRecycler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);
        // bookInfo must be set here, before onActivityCreated runs setupRecycler, which reads
        // the catalog. View holders also read it later for the preview limit.
        bookInfo = activity.bookState;
        initViews(rootView);
        return rootView;
    }
}
