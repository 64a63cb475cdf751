/*
 * Drives a shelf whose position 0 is a header built from pendingBooks and whose position n ≥ 1
 * shows books.get(n - 1), a single book (type 1) or a series. Binding records type-1 rows in the
 * base class's map and other rows in positionByBookId. Each status method first posts a
 * ProgressUpdateTask so series containing the book recompute their state, then finds, checks and
 * redraws the book's own row. refreshBooks swaps in a new list and hands old and new to
 * MergeBooksTask, which runs syncBooks on the executor.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.banner.adapter.BaseBannerAdapter;
import com.bravano.vvportal.viewholder.BookShelfHeaderHolder;
import com.bravano.vvportal.viewholder.BookShelfItemHolder;
import com.bravano.vvportal.viewholder.BookshelfSeriesCallback;
import com.bravano.vvportal.viewholder.ItemClickListener;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.async.BookshelfWorker;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BookShelfAdapter extends BaseBannerAdapter {
    /**
     * Package-private because ProgressUpdateTask reads it from an executor thread; row n of the
     * adapter is element n - 1.
     */
    ArrayList books;
    private BookShelfHeaderHolder headerHolder;
    /**
     * Receives what-0 messages from ProgressUpdateTask whose obj is the row position of a series
     * to redraw; may be null, in which case no messages are sent.
     */
    final Handler handler;
    /**
     * Backs the header row; removeBookAndGetList returns this same list object, not a copy.
     */
    private ArrayList pendingBooks;
    /**
     * Maps non-type-1 item ids to adapter positions including the header offset;
     * SparseIntArray.get returns 0 for an absent id, which every caller rejects with a position >
     * 0 check.
     */
    private SparseIntArray positionByBookId;
    private ItemClickListener headerListener;

    public BookShelfAdapter(Context context, Handler uiHandler, Handler handler, BookshelfSeriesCallback callback, ItemClickListener headerListener) {
        super(context, uiHandler, callback);
        this.headerListener = headerListener;
        this.handler = handler;
        positionByBookId = new SparseIntArray();
        books = new ArrayList();
        pendingBooks = new ArrayList();
    }

    /**
     * Schedules BookUpdateTask for the item before dropping it, then clears the id from whichever
     * position map its type uses and broadcasts a book or series deletion. Rows after it keep
     * stale positions until the next bind, which is why the caller calls notifyDataSetChanged.
     */
    private void removeBook(ShelfItem shelfItem) {
        saveBook(shelfItem);
        books.remove(shelfItem);

        if (shelfItem.type == 1) {
            removePosition(shelfItem.item.id);

            BroadcastHelper.sendDetailDelCollection(shelfItem.item.id);
        } else {
            positionByBookId.delete(shelfItem.item.id);

            BroadcastHelper.sendSeriesDetailDelCollection(shelfItem.item.id);
        }
    }

    private void updateBookStatus(ShelfItem oldItem, ShelfItem newItem) {
        // A book's kind is its chargeType and a series always counts as kind 3, e.g. a book whose
        // chargeType goes from 1 to 3 is handled like a series.
        int kindNew = newItem.type == 1 ? ((BookItem) newItem.item).chargeType : 3;
        int kindOld = oldItem.type == 1 ? ((BookItem) oldItem.item).chargeType : 3;

        // 类型发生变化时
        if (kindNew != kindOld) {
            if (kindNew == 3) {
                // Items with flag 2 are left alone even when the kind changed to 3.
                if (newItem.item.flag != 2) {
                    markBookPending(newItem);
                }
            } else if (kindNew == 2) {
                // Kind 2 is marked only while a member is set and its memberType is 2.
                if (MyApplication.instance.user != null && MyApplication.instance.user.type == 2) {
                    markBookPending(newItem);
                }
            }
        }
    }

    /**
     * Runs on the executor through MergeBooksTask. Each old item is matched against the new list
     * by type and id; matched pairs go through updateBookStatus and the old item is dropped from
     * unsyncedBooks. Old items that no longer appear are passed to asyncSync, e.g. old [A, B] and
     * new [A] syncs only B. A null or empty new list does nothing.
     */
    void syncBooks(ArrayList books, ArrayList oldBooks) {
        if (books != null && !books.isEmpty()) {
            ArrayList unsyncedBooks = new ArrayList();
            unsyncedBooks.addAll(oldBooks);

            for (int i = 0; i < oldBooks.size(); i++) {
                ShelfItem oldItem = (ShelfItem) oldBooks.get(i);
                for (ShelfItem newItem : (ArrayList<ShelfItem>) books) {
                    if (newItem.type == oldItem.type && newItem.item.id == oldItem.item.id) {
                        updateBookStatus(oldItem, newItem);

                        unsyncedBooks.remove(oldItem);
                        // Stops at the first new item with the same type and id, so duplicates in
                        // the new list are compared only once.
                        break;
                    }
                }
            }

            for (ShelfItem pending : (ArrayList<ShelfItem>) unsyncedBooks) {
                BookTaskManager.getInstance().asyncSync(pending);
            }
        }
    }

    /**
     * Removes the type-1 books whose ids appear in a comma-separated id string, e.g. "3,12"
     * becomes ",3,12," which contains ",12," but not ",1,", so book 1 is kept. Matches are
     * collected first because removeBook changes books, which would break the loop over it.
     */
    private void removeBooksByIds(String bookIdStr) {
        ArrayList toRemove = new ArrayList();
        for (ShelfItem shelfItem : (ArrayList<ShelfItem>) books) {
            if (shelfItem.type == 1 && ("," + bookIdStr + ",").contains("," + shelfItem.item.id + ",")) {
                toRemove.add(shelfItem);
            }
        }

        // The batch delete runs before each removeBook, so storage is updated before the rows and
        // position maps.
        BookShelfTasks.batchDelete(toRemove);

        for (ShelfItem shelfItem : (ArrayList<ShelfItem>) toRemove) {
            removeBook(shelfItem);
        }
    }

    private void saveBook(ShelfItem shelfItem) {
        MyApplication.instance.executor.execute(new BookUpdateTask(this, shelfItem));
    }

    /**
     * When a series is removed, the single books listed in its bookIdStr are removed from the
     * shelf too, then a recommendation refresh is broadcast and the removed item is passed to
     * BookShelfTasks.saveShelfItem.
     */
    private ArrayList prepareBookList(ShelfItem shelfItem) {
        if (shelfItem.type != 1) {
            removeBooksByIds(((Series) shelfItem.item).bookIdStr);
        }

        BroadcastHelper.sendRecRefreshData();
        BookShelfTasks.saveShelfItem(shelfItem);

        return pendingBooks;
    }

    private void markBookPending(ShelfItem shelfItem) {
        // An item at level 3 is left untouched; any other level becomes 2 and the item is queued
        // for asyncSync.
        if (shelfItem.item.level != 3) {
            shelfItem.item.level = 2;
            BookTaskManager.getInstance().asyncSync(shelfItem);
        }
    }

    /**
     * Type 1 uses the base class's map, type 2 uses positionByBookId (0 when absent), and any
     * other type gives -1.
     */
    private int findBookPosition(int bookId, int type) {
        int position = -1;
        if (type == 1) {
            position = getPosition(bookId);
        } else if (type == 2) {
            position = getPositionByBookId(bookId);
        }

        return position;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty shelf still has one row.
        return books.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder;
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.holder_book_shelf_header, parent, false);
            itemHolder = new BookShelfHeaderHolder(v, this);
            ((BookShelfHeaderHolder) itemHolder).setListener(headerListener);
        } else {
            View v = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
            itemHolder = new BookShelfItemHolder(v, this, uiHandler, bannerWidth, bannerHeight, bannerMarginLeft, bannerMarginTop);
            ((BookShelfItemHolder) itemHolder).setListener(callback);
        }

        return itemHolder;
    }

    public void updateHeaderBitmap(Bitmap bitmap, boolean end) {
        // Does nothing until the header row has been bound.
        if (headerHolder != null) {
            headerHolder.setBitmap(bitmap, end);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        if (holder instanceof BookShelfHeaderHolder) {
            BookShelfHeaderHolder headerHolder = (BookShelfHeaderHolder) holder;
            headerHolder.bindPendingBooks(pendingBooks);
            // Kept so updateHeaderBitmap can reach the header; it stays null until the header has
            // been bound once.
            this.headerHolder = headerHolder;

        } else if (holder instanceof BookShelfItemHolder) {
            // Shifts by one for the header; positions are stored as adapter indices, e.g.
            // books.get(0) is recorded at index 1.
            ShelfItem shelfItem = (ShelfItem) books.get(index - 1);
            if (shelfItem.type == 1) {
                putPosition(shelfItem.item.id, index);
            } else {
                positionByBookId.put(shelfItem.item.id, index);
            }

            BookShelfItemHolder itemHolder = (BookShelfItemHolder) holder;
            itemHolder.bind(shelfItem, index, 2);
        }
    }

    /**
     * A null pendingBooks keeps the current header list, and a null or empty books keeps the
     * current rows. notifyDataSetChanged() is called either way.
     */
    public synchronized void refreshBooks(ArrayList books, ArrayList pendingBooks) {
        if (pendingBooks != null) {
            this.pendingBooks.clear();
            this.pendingBooks.addAll(pendingBooks);
        }

        if (books != null && !books.isEmpty()) {
            // The old contents are copied before clearing so the background merge compares against
            // the previous list, not the new one.
            ArrayList oldBooks = new ArrayList();
            oldBooks.addAll(this.books);

            MyApplication.instance.executor.execute(new MergeBooksTask(this, books, oldBooks));

            // Stored positions belong to the old rows and are cleared; onBindViewHolder fills them
            // in again as the new rows are bound.
            clearPositions();
            this.books.clear();
            positionByBookId.clear();

            this.books.addAll(books);

        }

        notifyDataSetChanged();
    }

    public void setBookProgress(int bookId, int progress) {
        // Posted before the row lookup, so series containing the book are updated even when the
        // book has no row of its own.
        postProgressUpdate(bookId, 0);

        int index = getPosition(bookId);
        // Index 0 is the header, so only positions > 0 can be book rows.
        if (index > 0) {
            ShelfItem shelfItem = getBookAt(index);
            if (shelfItem != null && shelfItem.item.id == bookId && BookshelfWorker.isRecordEnabled(shelfItem)) {
                shelfItem.item.rank = progress;

                if (shelfItem.item.level != 1) {
                    shelfItem.item.level = 1;
                }

                notifyItemChanged(index);
            }
        }
    }

    public void markBookReady(int bookId, int type) {
        int position = findBookPosition(bookId, type);
        if (position > 0) {
            ShelfItem shelfItem = getBookAt(position);
            // The two type tests must agree so a book and a series sharing an id are not confused,
            // e.g. type 2 finds a series row and shelfItem.type 2 gives false == false.
            if (shelfItem != null && shelfItem.item.id == bookId && (shelfItem.type == 1) == (type == 1)) {
                shelfItem.item.flag = 2;
                notifyItemChanged(position);
            }
        }
    }

    public ArrayList getBooks() {
        return books;
    }

    public void markBookWaiting(int bookId) {
        postProgressUpdate(bookId, 2);

        int index = getPosition(bookId);
        if (index > 0) {
            ShelfItem shelfItem = getBookAt(index);
            if (shelfItem != null && shelfItem.item.id == bookId) {
                shelfItem.item.level = 2;

                notifyItemChanged(index);
            }
        }
    }

    /**
     * Returns the pending list when a matching row was removed and null otherwise;
     * notifyDataSetChanged runs in both cases because a removal shifts every later row.
     * Synchronized with refreshBooks so the list is not swapped during a removal.
     */
    public synchronized ArrayList removeBookAndGetList(int bookId, int type) {
        ArrayList toUnzip = null;

        int position = findBookPosition(bookId, type);
        if (position > 0) {
            ShelfItem shelfItem = getBookAt(position);
            if (shelfItem != null && shelfItem.item.id == bookId && (shelfItem.type == 1) == (type == 1)) {
                removeBook(shelfItem);

                toUnzip = prepareBookList(shelfItem);
            }
        }

        notifyDataSetChanged();

        return toUnzip;
    }

    public void clearBooks() {
        // Both position maps are cleared with the list, since their entries would point at rows
        // that no longer exist.
        clearPositions();
        books.clear();
        pendingBooks.clear();
        positionByBookId.clear();
        notifyDataSetChanged();
    }

    public void markBookDone(int bookId) {
        postProgressUpdate(bookId, 3);

        int index = getPosition(bookId);
        if (index > 0) {
            ShelfItem shelfItem = getBookAt(index);
            if (shelfItem != null && shelfItem.item.id == bookId) {
                shelfItem.item.level = 3;

                notifyItemChanged(index);
            }
        }
    }

    /**
     * The mark methods pass states 0 to 4; the value reaches BookSetViews.getDisplaySizes as the
     * book's new state.
     */
    public void postProgressUpdate(int bookId, int state) {
        MyApplication.instance.executor.execute(new ProgressUpdateTask(this, bookId, state));
    }

    public void markBookDownloading(int bookId) {
        postProgressUpdate(bookId, 1);

        int index = getPosition(bookId);
        if (index > 0) {
            ShelfItem shelfItem = getBookAt(index);
            if (shelfItem != null && shelfItem.item.id == bookId) {
                // A rank of 0 becomes 3; any other rank is kept.
                if (shelfItem.item.rank == 0) {
                    shelfItem.item.rank = 3;
                }

                shelfItem.item.level = 1;
            }

            notifyItemChanged(index);
        }
    }

    public void markBookPaused(int bookId) {
        postProgressUpdate(bookId, 4);

        int index = getPosition(bookId);
        if (index > 0) {
            ShelfItem shelfItem = getBookAt(index);
            if (shelfItem != null && shelfItem.item.id == bookId) {
                // The same rank rule as markBookDownloading applies, but the level becomes 4.
                if (shelfItem.item.rank == 0) {
                    shelfItem.item.rank = 3;
                }

                shelfItem.item.level = 4;

                notifyItemChanged(index);
            }
        }
    }

    public void resetBookCategory(int categoryId) {
        // Looks the id up in the series map; the type check below skips a single book that shares
        // the id.
        int position = findBookPosition(categoryId, 2);
        if (position > 0) {
            ShelfItem shelfItem = getBookAt(position);
            if (shelfItem != null && shelfItem.type != 1 && shelfItem.item.id == categoryId) {
                ((Series) shelfItem.item).addBookCount = 0;

                notifyItemChanged(position);
            }
        }

        // Runs whether or not a matching row was found.
        BookShelfTasks.deleteBook(categoryId);
    }

    @Override
    public void showItem(int position) {
        ShelfItem shelfItem = getBookAt(position);
        if (shelfItem != null) {
            shelfItem.pending = false;
        }
    }

    /**
     * Shifts for the header and returns null past the end; callers pass positions > 0, as index 0
     * would make get(-1) throw.
     */
    private ShelfItem getBookAt(int index) {
        return index - 1 < books.size() ? (ShelfItem) books.get(index - 1) : null;
    }

    /**
     * Returns 0 when the id has no recorded row.
     */
    final int getPositionByBookId(int bookId) {
        return positionByBookId.get(bookId);
    }
}
