/*
 * Scrolls the fragment's book list to a stored position; CategoryReceiver posts it to the list
 * after appending a page.
 */
package com.bravano.vvportal.fragment;

class ScrollToPositionTask implements Runnable {
    final CategoryReceiver receiver;
    final int position;

    ScrollToPositionTask(CategoryReceiver receiver, int position) {
        this.receiver = receiver;
        this.position = position;
    }

    @Override
    public void run() {
        receiver.fragment.bookList.scrollToPosition(position);
    }
}
