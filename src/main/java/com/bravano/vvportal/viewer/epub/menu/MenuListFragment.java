/*
 * Shows the book's table of contents as a vertical list on the menu dialog's first page.
 * onCreateView reads the activity's book state and finds the RecyclerView. onActivityCreated runs
 * afterwards and builds a MenuAdapter over the state's menu entries, with the activity as the tap
 * listener.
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

import java.util.ArrayList;

public class MenuListFragment extends BaseFragment {
	
	ViewerEpubState epubState;
	private EpubActivity activity;
	RecyclerView recyclerView;

	public static MenuListFragment newInstance() {
		return new MenuListFragment();
	}

	@Override
	protected void onAttachContext(Context context) {
		activity = (EpubActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);
		
		// setupList later reads epubMenuArray from this state, so the state must be set here first
		// and the array must not be null.
		epubState = activity.bookState;

		bindViews(v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupList();
	}

	private void bindViews(View v) {
		recyclerView = (RecyclerView) v.findViewById(R.id.rv_menu_menu);
	};

	private void setupList() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		RecyclerView.LayoutManager lm = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(lm);

		ArrayList items = null;
		// An empty array is passed on as null; MenuAdapter then falls back to its own empty list.
		if(!epubState.epubMenuArray.isEmpty())
			items = epubState.epubMenuArray;
		MenuAdapter adapter = new MenuAdapter(this, activity, activity, items);
		recyclerView.post(new MenuAdapterSetter(this, adapter));
	}
}
