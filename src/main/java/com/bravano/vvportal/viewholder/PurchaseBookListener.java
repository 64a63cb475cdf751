/*
 * Receives cover, expired-cover and download taps from a PurchaseBookHolder, with the bound record
 * and position.
 */
package com.bravano.vvportal.viewholder;

import android.view.View;

import com.bravano.vvportal.model.PurchaseRecord;

public interface PurchaseBookListener {
    void onCoverClick(View v, PurchaseRecord book, int position);

    void onExpiredCoverClick(View v, PurchaseRecord book, int position);

    void onDownloadClick(View v, PurchaseRecord book, int position);
}
