/*
 * Listener for the logout alert: the positive button calls the fragment's modifyInfo, and the
 * negative button has no effect here.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import com.bravano.vvportal.dialog.AlertDialogListener;

class PickerDialogCallback implements AlertDialogListener {
    final EditInfoFragment fragment;

    PickerDialogCallback(EditInfoFragment editInfoFragment) {
        fragment = editInfoFragment;
    }

    @Override
    public void onPositiveClick(String tag, View view) {
        fragment.modifyInfo();
    }

    @Override
    public void onNegativeClick(String tag, View view) {
    }
}
