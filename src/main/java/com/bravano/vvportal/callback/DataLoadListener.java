/*
 * Callback that receives one loaded BookItem through onLoaded.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.BookItem;

public interface DataLoadListener {
    void onLoaded(BookItem book);
}
