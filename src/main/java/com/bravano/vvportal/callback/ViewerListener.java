/*
 * Viewer callbacks: onSubmitted reports one page's answer results as counts, lists and ids, each
 * play callback receives an OrderInfo and Series pair, and onFinish takes nothing.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;

public interface ViewerListener {
    void onSubmitted(int page, int all, int correct, String correctList, String answer, String questionIds, int EXE_ID, String tryIds);

    void onAnswerReceived(BookItem bookItem);

    void onFinish();

    void onPlayStart(OrderInfo orderInfo, Series series);

    void onPlayPause(OrderInfo orderInfo, Series series);

    void onPlayStop(OrderInfo orderInfo, Series series);
}
