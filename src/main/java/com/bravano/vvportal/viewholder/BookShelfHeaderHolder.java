/*
 * Fills the shelf's header row. setBitmap sets the background image, and bindPendingBooks rebuilds
 * one card per BookItem with its cover and name. Each card carries its book as its view tag, and
 * onClick reads that tag back and turns the book's state into an action code for the
 * ItemClickListener.
 */
package com.bravano.vvportal.viewholder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.adapter.BookShelfAdapter;
import com.bravano.vvportal.async.BookshelfWorker;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.BookItem;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

/**
 * The shelf's first row: the member's recently read books (newest first, one card each) over the
 * blurred cover of the first of them.
 */
public class BookShelfHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView backgroundView;
    private final ViewGroup recordsView;
    private final TextView emptyView;
    private ItemClickListener listener;

    public BookShelfHeaderHolder(View view, BookShelfAdapter adapter) {
        super(view);
        backgroundView = (ImageView) view.findViewById(R.id.iv_bs_header_bg);
        recordsView = (ViewGroup) view.findViewById(R.id.ll_bs_header_records);
        emptyView = (TextView) view.findViewById(R.id.tv_bs_header_empty);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null bitmap shows the plain background.
     */
    public void setBitmap(Bitmap bitmap, boolean end) {
        if (bitmap != null) {
            backgroundView.setImageBitmap(bitmap);
        } else {
            // Clearing the image keeps a reused holder from showing an earlier bitmap.
            backgroundView.setImageDrawable(null);
        }
    }

    /**
     * One card per read record, in the order given.
     */
    public void bindPendingBooks(ArrayList records) {
        // Old cards are removed first, so binding again does not stack duplicates.
        recordsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // This cast is unchecked: an element that is not a BookItem throws ClassCastException
        // here. records must not be null.
        for (BookItem book : (ArrayList<BookItem>) records) {
            // Inflating with attachToRoot false gives the card layout params from recordsView;
            // addView attaches it below.
            View card = inflater.inflate(R.layout.holder_book_shelf_record, recordsView, false);
            NetworkImageView cover = (NetworkImageView) card.findViewById(R.id.iv_bs_record_cover);
            ImageLoader.loadImage(cover, ImageLoader.getCoverUrl(book.type, book.companyIdentifier, book.identifier, book.cover, false), true, book.type);
            TextViewHelper.setTextOrEmpty((TextView) card.findViewById(R.id.tv_bs_record_name), book.name);
            // onClick relies on this tag to know which book was tapped.
            card.setTag(book);
            card.setOnClickListener(this);
            recordsView.addView(card);
        }
        // The empty hint shows only when no card was added.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A readable book opens (0); one for members only gives 1 and one to be bought 2.
     */
    @Override
    public void onClick(View v) {
        // Taps before setListener are ignored.
        if (listener == null) return;
        BookItem book = (BookItem) v.getTag();
        int action;
        // For example, a book that isItemEnabled rejects with chargeType 2 gives action 1; with
        // any other chargeType it gives 2.
        if (BookshelfWorker.isItemEnabled(book)) {
            action = 0;
        } else if (book.chargeType == 2) {
            action = 1;
        } else {
            action = 2;
        }
        listener.onBookAction(book, action);
    }
}
