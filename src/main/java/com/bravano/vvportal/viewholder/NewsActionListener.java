/*
 * Callbacks the news holders raise: channel more from NewsListHolder, and open, up and share from
 * NewsItemHolder.
 */
package com.bravano.vvportal.viewholder;

import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.OrderInfo;

public interface NewsActionListener {
    void onChannelMore(OrderInfo channel);

    void onNewsUp(BookStatusInfo news);

    void onNewsShare(BookStatusInfo news);

    void onNewsOpen(BookStatusInfo news);
}
