/*
 * Callback through which ChangeHeaderDialog reports whether the user chose camera or photo.
 */
package com.bravano.vvportal.dialog;

public interface ChangeHeaderListener {

    void onCamera();

    void onPhoto();

}
