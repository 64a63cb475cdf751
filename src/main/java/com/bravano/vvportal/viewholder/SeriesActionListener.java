/*
 * Click callbacks a SeriesDetailHolder fires for its collect label and its free or pay label.
 */
package com.bravano.vvportal.viewholder;

import android.view.View;

import com.bravano.vvportal.model.BookWorkerData;

public interface SeriesActionListener {
    void onCollectClick(View view);

    void onFreeClick(View view, BookWorkerData data, int payType);
}
