/*
 * Callbacks for the alert dialog's buttons, each given the dialog's tag and the clicked view.
 */
package com.bravano.vvportal.dialog;

import android.view.View;

public interface AlertDialogListener {

    void onPositiveClick(String tag, View v);

    void onNegativeClick(String tag, View v);

}
