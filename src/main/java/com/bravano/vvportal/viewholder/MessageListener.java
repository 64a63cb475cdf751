package com.bravano.vvportal.viewholder;

import com.bravano.vvportal.model.Message2;

/**
 * Taps on a message row of MessageHolder. position is the row the holder was last bound to.
 */
public interface MessageListener {
    void onItemRead(int position, Message2 message);

    void onItemOpen(Message2 message);

    void onItemPreview(Message2 message, int position);

    void onItemSelect(Message2 message);

    void onItemJump(Message2 message);

    void onItemMore(Message2 message);

    void onItemComment(Message2 message);
}
