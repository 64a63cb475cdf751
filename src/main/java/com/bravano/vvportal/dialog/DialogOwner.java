package com.bravano.vvportal.dialog;

/**
 * Lets a dialog ask its owner to go back in place of dismissing itself.
 */
public interface DialogOwner {
    void goBack();
}
