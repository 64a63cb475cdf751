/*
 * Callbacks a host offers to show a message string and to refresh.
 */
package com.bravano.vvportal.dialog;

public interface DialogHost {
    void showMessage(String msg);
    void refresh();
}
