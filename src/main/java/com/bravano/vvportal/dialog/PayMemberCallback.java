/*
 * Detail callback for the pay dialog's book request. onSuccess closes the dialog with the failure
 * toast. onFailure passes the response, the user id and the dialog's notInViewer flag to
 * DetailLoader.queueSeriesFetch.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.DetailLoader;

class PayMemberCallback implements ResultListener {
    final PayDialogFragment dialog;
    final int userId;

    PayMemberCallback(PayDialogFragment dialog, int userId) {
        this.dialog = dialog;
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        dialog.dismissWithFailure();
    }

    @Override
    public void onFailure(String response) {
        DetailLoader.queueSeriesFetch(response, userId, dialog.notInViewer);
    }
}
