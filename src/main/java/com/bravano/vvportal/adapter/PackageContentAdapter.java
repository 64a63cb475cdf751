/*
 * Shows the books of a package as cover tiles, one PackageContentHolder per BookItem. The grid
 * geometry is fixed at construction: column count, cover width and height, and horizontal and
 * vertical spacing. These are passed to each holder with the Series firstPage and the
 * ViewerListener, so the holders do their own sizing. Binding only hands over the position and the
 * BookItem.
 */
package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.viewholder.PackageContentHolder;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class PackageContentAdapter extends RecyclerView.Adapter {
    /**
     * Along with the float sizes below, this is never changed after construction and is copied
     * into every holder.
     */
    private final int columnCount;
    private final float coverWidth;
    private final float coverHeight;
    private final float spacingX;
    private final float spacingY;
    /**
     * The same firstPage object is given to every holder.
     */
    private final Series firstPage;
    private ViewerListener callback;
    private ArrayList items;
    private LayoutInflater inflater;
    private Activity activity;

    public PackageContentAdapter(Activity activity, ArrayList items, int columnCount, float coverWidth, float coverHeight, float spacingX, float spacingY, Series firstPage, ViewerListener callback) {
        this.activity = activity;
        this.columnCount = columnCount;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        this.firstPage = firstPage;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);
        if (items == null) {
            this.items = new ArrayList();
        } else {
            // The caller's list is kept by reference, so outside changes show up after the next
            // notify.
            this.items = items;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PackageContentHolder) holder, position);
    }

    public void bindItem(PackageContentHolder holder, int position) {
        // Each element is cast to BookItem on bind.
        holder.bindItem(position, (BookItem) items.get(position));
    }


    public PackageContentHolder createHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.item_package_content_book, parent, false);
        // The holder takes spacing before the cover sizes, and height before width. This order
        // differs from the constructor, so the arguments are not interchangeable.
        return new PackageContentHolder(layout, activity, columnCount, spacingX, spacingY, coverHeight, coverWidth, firstPage, callback);
    }
}
