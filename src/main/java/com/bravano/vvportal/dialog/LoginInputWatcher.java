/*
 * Text watcher used on both of ForceLoginFragment's inputs. It marks the login button as selected
 * only while both the account and the password are non-empty.
 */
package com.bravano.vvportal.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class LoginInputWatcher implements TextWatcher{

    final ForceLoginFragment fragment;

    LoginInputWatcher(ForceLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read again on every change instead of using the edited text, so one
        // watcher class works for either input.
        String acc = fragment.accountInput.getText().toString();
        String pwd = fragment.passwordInput.getText().toString();
        if (!TextUtils.isEmpty(acc) && !TextUtils.isEmpty(pwd)) {
            fragment.loginButton.setSelected(true);
        } else {
            fragment.loginButton.setSelected(false);
        }
    }

}
