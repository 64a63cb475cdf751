/*
 * Handles clicks on three widgets of the book detail screen by reaching into package-visible state
 * on the owning BookDetailFragment. Clicks that come too close together are dropped. After that,
 * the clicked view's id picks the action: pass a purchase link on, expand the intro text, or
 * report category info.
 */
package com.bravano.vvportal.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

class BookDetailActionClickListener implements View.OnClickListener {
    final BookDetailFragment fragment;

    BookDetailActionClickListener(BookDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ScreenUtil.isFrequentCall()) return;
        switch (v.getId()) {
            case R.id.book_detail_book_mark:
                if (ApiClient.isNetworkConnected()) {
                    // The purchase link is whatever text the clicked TextView shows. Empty text is
                    // ignored silently, and only non-empty text is handed to the detail listener.
                    String purchaseUrl = ((TextView)v).getText().toString();
                    if (!TextUtils.isEmpty(purchaseUrl)) {
                        fragment.detailListener.onMessage(purchaseUrl);
                    }
                } else {
                    fragment.bookStoreActivity.showNetworkError();
                }
                break;
            case R.id.btn_book_detail_more_text:
                // The intro is expanded for good: unlimited lines, with the "more" button hidden.
                // introRead records that this happened.
                fragment.introRead = true;
                fragment.introText.setMaxLines(Integer.MAX_VALUE);
                fragment.moreTextButton.setVisibility(View.GONE);
                break;
            case R.id.tv_book_detail_book_category:
                fragment.moreListener.onItemInfo(fragment.bookDetail.pageCount, "", 1, fragment.bookDetail.description);
                break;
        }
    }
}
