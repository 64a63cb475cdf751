package com.bravano.vvportal.viewholder;

import android.view.View;

import com.bravano.vvportal.model.ShelfItem;

/**
 * Taps on a shelf row (BookShelfItemHolder). position is the adapter position of the row.
 */
public interface BookshelfSeriesCallback {
    /**
     * The delete button of a row opened by a long press: the item is to leave the shelf.
     */
    void onItemClick(View v, int position, ShelfItem item);

    /**
     * action 1 starts (or resumes) the download, 4 stops it, 3 asks to buy the item and 2 tells
     * that the item is for members only.
     */
    void onItemAction(View v, int position, ShelfItem item, int action);

    /**
     * The cover of a readable book (open it) or of a series (show its books).
     */
    void onItemOpen(View v, int position, ShelfItem item);
}
