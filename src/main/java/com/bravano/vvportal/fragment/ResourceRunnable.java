/*
 * Defers a call to the owner's updateViews with the Resources captured at construction, so the
 * update can be posted and run later.
 */
package com.bravano.vvportal.fragment;

import android.content.res.Resources;

class ResourceRunnable implements Runnable {
    private final BookDetailFragment owner;
    private final Resources resources;

    ResourceRunnable(BookDetailFragment owner, Resources resources) {
        this.owner = owner;
        this.resources = resources;
    }

    @Override
    public void run() {
        this.owner.updateViews(this.resources);
    }
}
