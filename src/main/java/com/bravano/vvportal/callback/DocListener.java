/*
 * Callback that delivers one BookItem to the implementer through onDocument.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.BookItem;

public interface DocListener {
    void onDocument(BookItem bookItem);
}
