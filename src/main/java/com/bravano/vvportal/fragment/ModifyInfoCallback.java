/*
 * Result listener for ApiClient.logout in modifyInfo. onSuccess calls the fragment's
 * onModifyFailed, and onFailure hands the response string to EditInfoBroadcaster.parseAsync with
 * flag 51, the value EditInfoReceiver checks for these results.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.EditInfoBroadcaster;
import com.bravano.vvportal.callback.ResultListener;

class ModifyInfoCallback implements ResultListener {
    final EditInfoFragment fragment;

    ModifyInfoCallback(EditInfoFragment editInfoFragment) {
        fragment = editInfoFragment;
    }

    @Override
    public void onSuccess() {
        fragment.onModifyFailed();
    }

    @Override
    public void onFailure(String response) {
        EditInfoBroadcaster.parseAsync(51, response);
    }
}
