/*
 * ResultListener for ApiClient.changePassword. Success makes the commit button clickable again,
 * and failure hands the error code to RegisterWorker.modifyPassword under flag 44, the same flag
 * ModifyPasswordReceiver checks.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.async.RegisterWorker;
import com.bravano.vvportal.callback.ResultListener;

class ModifyPasswordCallback implements ResultListener {

    final ModifyPasswordDialog dialog;

    ModifyPasswordCallback(ModifyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        // Re-enables the button that submitNewPassword disabled.
        dialog.enableCommitButton();
    }

    @Override
    public void onFailure(String errorCode) {
        // 44: worker flag of the modify-password request
        RegisterWorker.modifyPassword(44, errorCode);
    }

}
