package com.bravano.vvportal.activity;

/**
 * The primary page of BookSetActivity, told when its book set is to be read again.
 */
public interface BookSetDataCallback {
    void onRequestBookSet();
}
