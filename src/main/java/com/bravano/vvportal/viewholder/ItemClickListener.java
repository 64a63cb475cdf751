package com.bravano.vvportal.viewholder;

import com.bravano.vvportal.model.BookItem;

/**
 * Taps on a recently read book in the shelf header (BookShelfHeaderHolder).
 */
public interface ItemClickListener {
    /**
     * action 0 opens the book, 1 tells that it is for members only and 2 shows its detail page
     * so that it can be bought.
     */
    void onBookAction(BookItem bookItem, int action);
}
