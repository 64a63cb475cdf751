/*
 * Detail callback for the pay dialog's series request. onSuccess closes the dialog with the
 * failure toast. onFailure forwards the response, the user id and notInViewer to
 * DetailLoader.queueBookFetch.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.DetailLoader;

class PaySeriesCallback implements ResultListener {
    final PayDialogFragment dialog;
    final int userId;

    PaySeriesCallback(PayDialogFragment dialog, int userId) {
        this.dialog = dialog;
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        dialog.dismissWithFailure();
    }

    @Override
    public void onFailure(String response) {
        DetailLoader.queueBookFetch(response, userId, dialog.notInViewer);
    }
}
