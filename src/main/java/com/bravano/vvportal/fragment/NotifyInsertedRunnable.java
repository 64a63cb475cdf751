/*
 * Posted by MoreDataReceiver after appending books. It scrolls the fragment's RecyclerView to the
 * saved position, which is the first appended row.
 */
package com.bravano.vvportal.fragment;

class NotifyInsertedRunnable implements Runnable {
    final int position;
    final MoreDataReceiver receiver;

    NotifyInsertedRunnable(MoreDataReceiver moreDataReceiver, int i) {
        this.receiver = moreDataReceiver;
        this.position = i;
    }

    @Override
    public void run() {
        this.receiver.fragment.recyclerView.scrollToPosition(this.position);
    }
}
