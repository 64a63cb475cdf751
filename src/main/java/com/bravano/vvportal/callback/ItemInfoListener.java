/*
 * Callback that receives course id, title, EXE_ID and sid together in one call.
 */
package com.bravano.vvportal.callback;

public interface ItemInfoListener {
    void onItemInfo(int courseId, String title, int EXE_ID, String sid);
}
