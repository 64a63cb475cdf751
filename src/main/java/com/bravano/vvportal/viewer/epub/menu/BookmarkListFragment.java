/*
 * Shows the book's bookmarks as a vertical list on the menu dialog's second page. When the view is
 * created, it reads the activity's book state and finds the RecyclerView. It then builds a
 * BookmarkAdapter over the state's bookmark list, with the activity as the tap listener.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.zjupress.aHsBsV1.R;

public class BookmarkListFragment extends BaseFragment {
	ViewerEpubState epubState;
	private EpubActivity activity;
	RecyclerView recyclerView;

	public static BookmarkListFragment newInstance() {
		return new BookmarkListFragment();
	}
	
	@Override
	protected void onAttachContext(Context context) {
		// Kept because onCreateView and setupList both need the activity; the host must be an
		// EpubActivity or the cast throws.
		activity = (EpubActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);
		
		epubState = activity.bookState;

		bindViews(v);
		setupList();
		
		return v;
	}

	private void bindViews(View v) {
		recyclerView = (RecyclerView) v.findViewById(R.id.rv_menu_bookmark);
	};

	private void setupList() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		RecyclerView.LayoutManager lm = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(lm);
		
		BookmarkAdapter adapter = new BookmarkAdapter(this, activity, activity, epubState.epubBookmarks);
		// Installing the adapter is posted to the view's queue, so it runs after onCreateView has
		// returned rather than inside it.
		recyclerView.post(new BookmarkAdapterSetter(this, adapter));
	}
}
