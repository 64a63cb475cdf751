/*
 * Shows BookItems as small image cells through ImageListHolder. The display options are set once
 * in the constructor: title shown, and description, icon and selection off. allChecked is passed
 * to every bind and recomputed after each content change. It is true only while every item's type
 * passes StateChecks.isType2To4, or while the list is empty.
 */
package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewholder.ImageListHolder;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.prefs.StateChecks;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class SmallImageAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private boolean allowSelect;
    private boolean allChecked;
    private ArrayList items;
    private int columnCount;
    private final DisplaySettings callback;
    private boolean showTitle;
    private final boolean showDesc;
    private final boolean showIcon;
    private final LayoutInflater inflater;
    private final ViewerListener imageLoader;

    public SmallImageAdapter(Activity activity, ArrayList items, DisplaySettings callback, int columnCount, ViewerListener imageLoader) {
        this.columnCount = columnCount;
        this.activity = activity;
        this.callback = callback;
        this.showTitle = true;
        this.showDesc = false;
        this.allowSelect = false;
        this.showIcon = false;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(activity);
        allChecked = true;
        if (items != null) {
            // Keeps the caller's list itself, so setItems and clearItems also change that list.
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
    }

    private void updateAllChecked() {
        // Starts true and stops at the first item that fails the check, e.g. types [2, 5] give
        // false if 5 fails; an empty list stays true.
        allChecked = true;
        for (BookItem bookItem : (ArrayList<BookItem>) items) {
            if (!StateChecks.isType2To4(bookItem.type)) {
                allChecked = false;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageListHolder) holder, position);
    }

    public void bindItem(ImageListHolder holder, int pos) {
        BookItem item = (BookItem) items.get(pos);
        holder.bind(pos, item, allChecked, null);
    }

    public void setItems(ArrayList items) {
        this.items.clear();

        // A null or empty argument leaves the adapter empty; allChecked is still recomputed and
        // becomes true.
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
        }

        updateAllChecked();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList items) {
        // A null or empty argument changes nothing and causes no redraw.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);

            updateAllChecked();
            notifyDataSetChanged();
        }
    }

    public ImageListHolder createItemHolder(ViewGroup root, int viewType) {
        View holderView = inflater.inflate(R.layout.item_small_img, root, false);
        // The item count is taken when the holder is created, so later changes to the list are not
        // reflected in it.
        return new ImageListHolder(holderView, activity, showIcon, showDesc, allowSelect, showTitle, columnCount, callback, imageLoader, items.size());
    }

    public ArrayList getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
        // Set directly because an empty list always counts as all checked.
        allChecked = true;
        notifyDataSetChanged();
    }
}
