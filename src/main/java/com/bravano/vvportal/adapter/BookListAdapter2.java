/*
 * Shows a flat list of books as shelf rows with no header, so adapter positions equal list
 * indices. The constructor wraps each BookItem in a type-1 ShelfItem. Each bind records the book
 * id's row with putPosition. The status methods look that row up with getPosition, check that it
 * still holds the same id, change the item's level, rank or flag in place and redraw only that
 * row. This adapter records a book's row only when the row is bound.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.banner.adapter.BaseBannerAdapter;
import com.bravano.vvportal.viewholder.BookShelfItemHolder;
import com.bravano.vvportal.viewholder.BookshelfSeriesCallback;
import com.bravano.vvportal.async.BookshelfWorker;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BookListAdapter2 extends BaseBannerAdapter {
    /**
     * Holds ShelfItem wrappers rather than the BookItems passed in; getBookAt unwraps them.
     */
    private ArrayList books = new ArrayList();

    public BookListAdapter2(Context context, Handler uiHandler, ArrayList books, BookshelfSeriesCallback callback) {
        super(context, uiHandler, callback);
        // Every element must be a BookItem or the cast throws ClassCastException; type 1 is the
        // wrapper type that BookShelfAdapter treats as a single BookItem.
        for (BookItem bookItem : (ArrayList<BookItem>) books) {
            this.books.add(new ShelfItem(1, -1L, -1, bookItem, false));
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
        BookShelfItemHolder itemHolder = new BookShelfItemHolder(v, this, uiHandler, bannerWidth, bannerHeight, bannerMarginLeft, bannerMarginTop);
        ((BookShelfItemHolder) itemHolder).setListener(callback);

        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        ShelfItem shelfItem = (ShelfItem) books.get(index);
        BookItem bookItem = (BookItem) shelfItem.item;
        // Recorded on every bind so the status methods can map a book id back to the row currently
        // showing it.
        putPosition(bookItem.id, index);

        BookShelfItemHolder itemHolder = (BookShelfItemHolder) holder;
        itemHolder.bind(shelfItem, index, 1);
    }

    public void setBookProgress(int bookId, int progress) {
        int index = getPosition(bookId);
        if (index >= 0) {
            BookItem item = getBookAt(index);
            // The id check skips a stale position entry whose row now holds another book; progress
            // is stored only for items that BookshelfWorker.isItemEnabled accepts.
            if (item != null && item.id == bookId && BookshelfWorker.isItemEnabled(item)) {
                item.rank = progress;

                // A progress report moves the item to level 1 from any other level, e.g. from 4
                // after markBookPaused.
                if (item.level != 1) {
                    item.level = 1;
                }

                notifyItemChanged(index);
            }
        }
    }

    public void markBookWaiting(int bookId) {
        int index = getPosition(bookId);

        if (index >= 0) {
            BookItem item = getBookAt(index);
            if (item != null && item.id == bookId) {
                // Unlike setBookProgress, no enabled check is made here, so any matching row moves
                // to level 2.
                item.level = 2;

                notifyItemChanged(index);
            }
        }
    }

    public void markBookDone(int bookId) {
        int index = getPosition(bookId);

        if (index >= 0) {
            BookItem item = getBookAt(index);
            if (item != null && item.id == bookId) {
                item.level = 3;

                notifyItemChanged(index);
            }
        }
    }

    public void markBookDownloading(int bookId) {
        int index = getPosition(bookId);
        if (index >= 0) {
            BookItem item = getBookAt(index);
            if (item != null && item.id == bookId) {
                // A rank of 0 becomes 3 before the level changes; any other rank is kept.
                if (item.rank == 0) {
                    item.rank = 3;
                }

                item.level = 1;

                notifyItemChanged(index);
            }
        }
    }

    public void markBookPaused(int bookId) {
        int index = getPosition(bookId);

        if (index >= 0) {
            BookItem item = getBookAt(index);
            if (item != null && item.id == bookId) {
                // The same rank rule as markBookDownloading applies, but the level becomes 4
                // instead of 1.
                if (item.rank == 0) {
                    item.rank = 3;
                }

                item.level = 4;

                notifyItemChanged(index);
            }

        }

    }

    /**
     * Returns null for an index at or past the end; callers pass only non-negative indices, since
     * a negative one would make get throw.
     */
    public BookItem getBookAt(int index) {
        return index < books.size() ? (BookItem) ((ShelfItem) books.get(index)).item : null;
    }

    @Override
    public void showItem(int position) {
        // An out-of-range position leaves everything unchanged; otherwise the row's pending flag
        // is cleared.
        ShelfItem shelfItem = null;
        if (position < books.size()) {
            shelfItem = (ShelfItem) books.get(position);
        }

        if (shelfItem != null) {
            shelfItem.pending = false;
        }
    }

    /**
     * Takes a row position, not a book id, so unlike the other status methods there is no id
     * check; a negative position or one past the end does nothing.
     */
    public void markBookReady(int pos) {
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            if (item != null) {
                item.flag = 2;

                notifyItemChanged(pos);
            }
        }
    }
}
