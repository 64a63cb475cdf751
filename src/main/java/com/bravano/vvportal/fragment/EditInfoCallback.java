/*
 * Calls EditInfoFragment makes to its host after user actions and profile updates.
 */
package com.bravano.vvportal.fragment;

public interface EditInfoCallback {
    void onCameraRequested();

    void onGalleryRequested();

    void onModifySucceeded();

    void onAvatarUpdated();

    void onInfoRefreshed();
}
