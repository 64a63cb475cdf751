/*
 * Feeds a RecyclerView with bookmark rows, each bound and clicked through BookmarkViewHolder. The
 * constructor prunes and sorts the list it is given in place. That list is not copied, so the
 * caller's list changes too; when BookmarkListFragment builds the adapter, this is the book
 * state's own bookmark list.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;
import java.util.Collections;

class BookmarkAdapter extends RecyclerView.Adapter {

    final BookmarkListFragment fragment;
    private final LayoutInflater inflater;
    private BookmarkListener listener;
    private ArrayList bookmarks;

    public BookmarkAdapter(BookmarkListFragment fragment, Context context, BookmarkListener listener, ArrayList bookmarks) {
        super();
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        this.bookmarks = bookmarks;
        this.listener = listener;
        // A null list becomes a private empty one, so getItemCount never sees null.
        if (this.bookmarks == null) {
            this.bookmarks = new ArrayList();
        } else {
            // Walks backward so removals do not shift the indices still to visit. It drops
            // bookmarks whose section is past totalSection, the count EpubLoadTask stores after
            // opening the book.
            for (int i=this.bookmarks.size()-1;i>-1;i--) {
                BookmarkItem item = (BookmarkItem) this.bookmarks.get(i);
                if(item.sectionNo > fragment.epubState.totalSection)
                    this.bookmarks.remove(item);
            }
            // Orders the bookmarks oldest first by add time.
            Collections.sort(this.bookmarks, new BookmarkComparator(this, fragment));
        }
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.viewer_item_epub_menu_bookmark, parent, false);
        BookmarkViewHolder holder = new BookmarkViewHolder(fragment, v);
        // Each holder reports taps straight to the listener given here.
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookmarkViewHolder) {
            BookmarkItem item = (BookmarkItem) bookmarks.get(position);
            ((BookmarkViewHolder) holder).bind(item);
        }
    }
}
