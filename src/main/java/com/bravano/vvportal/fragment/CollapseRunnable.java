/*
 * Collapses the detail fragment's intro text to three lines and shows its more button when the
 * text is longer than that.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class CollapseRunnable implements Runnable {
    private final BookDetailFragment owner;

    CollapseRunnable(BookDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int lineCount = this.owner.introText.getLineCount();
        if (lineCount > 3) {
            this.owner.introText.setMaxLines(3);
            this.owner.moreTextButton.setVisibility(View.VISIBLE);
        } else if (lineCount == 0) {
            this.owner.handler.post(this);
        }
    }
}
