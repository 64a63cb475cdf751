/*
 * Decides, after new shelf data, whether the header cover must be rebuilt from the first entry,
 * which is read as a BookItem. It rebuilds when needsRefresh is set or the first book's id differs
 * from lastRecordId. With a cover URL it records the id, clears needsRefresh and runs
 * CoverLoadTask on the app executor; a null or empty list clears the header with a forced update.
 */
package com.bravano.vvportal.fragment;

import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.model.BookItem;

import java.util.ArrayList;

class ShelfDataRunnable implements Runnable {
    final BookshelfFragment fragment;
    final ArrayList items;

    ShelfDataRunnable(BookshelfFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        if (items != null && !items.isEmpty()) {
            BookItem bookItem = (BookItem) items.get(0);
            // For example, lastRecordId 5 and first id 8 means a change and a new cover; id 5 with
            // needsRefresh false does nothing.
            boolean firstItemChanged = fragment.lastRecordId != bookItem.id;
            //新数据 封面url改变 计算封面
            String thumb = bookItem.cover;
            if (fragment.needsRefresh || firstItemChanged) {
                if (!TextUtils.isEmpty(thumb)) {
                    fragment.needsRefresh = false;
                    fragment.lastRecordId = bookItem.id;
                    CoverLoadTask worker = new CoverLoadTask(fragment);
                    worker.executeOnExecutor(MyApplication.instance.executor, bookItem);
                } else {
                    // With no cover URL the header is cleared, and lastRecordId -1 makes the next
                    // data count as changed.
                    fragment.resetAndLoad(false);
                }
            }
        } else {
            fragment.resetAndLoad(true);
        }
    }
}
