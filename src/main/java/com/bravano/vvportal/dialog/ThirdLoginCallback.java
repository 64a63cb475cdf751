/*
 * QQ SDK listener for ForceLoginFragment. On completion it starts an async fetch of the QQ user
 * info using the fragment's qqAuthApi. Cancel and error both re-enable the buttons, report a kick
 * result of true and refresh the listener's buttons.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.async.ThirdPartyLoginHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ThirdLoginCallback implements IUiListener {

    final ForceLoginFragment fragment;

    ThirdLoginCallback(ForceLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        fragment.enableButtons();
        fragment.listener.onKickResult(true);
        fragment.listener.refreshButtons();
    }

    @Override
    public void onComplete(Object obj) {
        ThirdPartyLoginHelper.fetchQqUserInfoAsync(fragment.qqAuthApi);
    }

    @Override
    public void onError(UiError uiError) {
        fragment.enableButtons();
        fragment.listener.onKickResult(true);
        fragment.listener.refreshButtons();
    }

}
