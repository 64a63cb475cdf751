/*
 * Feeds a RecyclerView with table-of-contents rows, creating a MenuViewHolder per row and binding
 * each one to the EpubTocEntry at its position. Every holder gets the same listener.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.viewer.epub.model.EpubTocEntry;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

class MenuAdapter extends RecyclerView.Adapter {
	
	final MenuListFragment fragment;
	private final LayoutInflater inflater;
	private PageSelectListener listener;
	private ArrayList items;
	
	public MenuAdapter(MenuListFragment fragment, Context context, PageSelectListener listener, ArrayList items) {
		super();
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		
		// A null list is replaced by an empty one, so getItemCount returns 0. A non-null list is
		// used as given, without a copy, so later changes to it show up here.
		this.items = new ArrayList();
		if(items != null)
			this.items = items;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int itemType) {
		return newMenuViewHolder(group, itemType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int positi) {
		bindItem((MenuViewHolder) holder, positi);		
	}
	
	public void bindItem(MenuViewHolder holder, int position) {
		// Items are cast to EpubTocEntry, so the list must hold only that type.
		EpubTocEntry item = (EpubTocEntry) items.get(position);
		holder.bind(item);
	}

	public MenuViewHolder newMenuViewHolder(ViewGroup group, int itemType) {
		View v = inflater.inflate(R.layout.viewer_item_menu_bookmark, group, false);
		MenuViewHolder holder = new MenuViewHolder(fragment, v);
		holder.setListener(listener);
		return holder;
	}

}
