/*
 * Second step of a register or set-password flow: the user enters a password twice for an account
 * given in newInstance. onRegisterClicked checks three things: the account is non-empty, the
 * password is valid, and the confirmation matches. It then sends the MD5 hex of the password to
 * ApiClient.regist when type is 1, or to ApiClient.changePasswordByToken for any other type. The
 * register button stays disabled until a callback or RegisterTwoReceiver re-enables it. Those
 * helper classes read the package-private fields here. Navigation goes through a
 * RegisterTwoListener, which must be set before any click or touch, because it is called without a
 * null check.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

public class RegisterTwoFragment extends BaseFragment implements View.OnClickListener {

    private View returnButton;

    private EditText passwordEdit, confirmPasswordEdit;
    private TextView registerButton;

    private PopupFragmentTitle titleBar;

    /**
     * Package-private so HideAlertRunnable can hide them.
     */
    TextView alertText;
    View alertIcon;

    /**
     * 1 selects the regist path and its title. RegisterTwoReceiver passes this value to
     * onRegisterSuccess.
     */
    int type;

    private Handler handler;

    /**
     * Reset to empty strings in onCreate and when offline. They are filled only on the type 1
     * path, for RegisterTwoBindCallback to read.
     */
    String pendingAccount, pendingPassword;

    private RegisterTwoReceiver receiver;

    /**
     * Set in onAttachContext; RegisterTwoReceiver checks it before handling any broadcast.
     */
    HostActivity hostActivity;
    RegisterTwoListener listener;
    /**
     * Unique per instance (prefix plus the current time in millis), so onDestroy cancels only this
     * fragment's requests.
     */
    private String tag;

    private String account;
    /**
     * When true, the dismiss button is hidden instead of given a click listener.
     */
    private boolean forceMode;
    private View dismissButton;

    public static RegisterTwoFragment newInstance(String account, int type, boolean isForce) {
        RegisterTwoFragment f = new RegisterTwoFragment();

        Bundle args = new Bundle();
        args.putString("account", account);
        args.putInt("type", type);
        args.putBoolean("isForce", isForce);
        f.setArguments(args);

        return f;
    }

    @Override
    protected void onAttachContext(Context context) {
        hostActivity = (HostActivity) getActivity();
    }

    public void setListener(RegisterTwoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (ScreenUtil.isFrequentCall()) return;
        switch (v.getId()) {
            case R.id.btn_register_two_dismiss_dialog:
                listener.onDismissRequested();
                break;
            case R.id.btn_popup_frag_return:
                listener.onReturnRequested();
                break;
            case R.id.btn_register_register_two:
                onRegisterClicked();
                break;
        }
    }

    /**
     * Also called from onCreate when there are no arguments, so the listener and hostActivity must
     * already be set at that point.
     */
    private void exitWithError() {
        hostActivity.showToast(R.string.sts_14019);
        listener.onDismissRequested();
    }

    /**
     * Receives the hashed password and the account. Both are stored before the request goes out so
     * the failure callback can reuse them. When offline, the pending values are cleared and the
     * button stays clickable.
     */
    private void retryRegister(String password, String newName) {
        if(ApiClient.isNetworkConnected()) {
            registerButton.setClickable(false);

            pendingPassword = password;
            pendingAccount = newName;

            ApiClient.regist(tag, pendingAccount, pendingPassword, new RegisterTwoBindCallback(this));
        } else {
            hostActivity.showToast(R.string.sts_14022);
            resetPending();
        }
    }

    /**
     * Sets no pending values; when offline it only shows a toast, and the button stays clickable.
     */
    private void registerAccount(String password, String account) {
        if(ApiClient.isNetworkConnected()) {
            registerButton.setClickable(false);

            ApiClient.changePasswordByToken(tag, account, password, new RegisterTwoPasswordCallback(this));
        } else {
            hostActivity.showToast(R.string.sts_14022);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "frag_regist_two" + System.currentTimeMillis();

        handler = new Handler();
        // Registered here and unregistered in onDestroy, so the receiver's lifetime matches the
        // fragment's, not its view's.
        registerReceiver();
        resetPending();

        Bundle args = getArguments();
        if (args != null) {
            account = args.getString("account");
            type = args.getInt("type");
            forceMode = args.getBoolean("isForce");
        } else {
            exitWithError();
        }
    }

    private void resetPending() {
        pendingPassword = "";
        pendingAccount = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_register_two, container, false);

        bindViews(v);
        bindClickListeners();
        updateTitle();

        v.setOnTouchListener(new RegisterTwoTouchListener(this));

        return v;
    }

    private void bindViews(View v) {
        dismissButton = v.findViewById(R.id.btn_register_two_dismiss_dialog);
        returnButton = v.findViewById(R.id.btn_popup_frag_return);
        alertIcon = v.findViewById(R.id.ic_register_two_alert);
        alertText = v.findViewById(R.id.tv_register_two_alert);
        passwordEdit = v.findViewById(R.id.et_register_password);
        confirmPasswordEdit = v.findViewById(R.id.et_register_confirm_password);
        registerButton = v.findViewById(R.id.btn_register_register_two);
        titleBar = v.findViewById(R.id.pft_register_two);
    }

    /**
     * Type 1 keeps the layout's button text; any other type also replaces the button text.
     */
    private void updateTitle() {
        if (type == 1) titleBar.setTitle(R.string.sts_12044);
        else {
            titleBar.setTitle(R.string.sts_12043);
            TextViewHelper.setTextOrEmpty(registerButton, getResources().getString(R.string.sts_14033));
        }
    }

    private void bindClickListeners() {
        registerButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        // The layout may lack the dismiss button, hence the null check. In forceMode it is hidden,
        // so this flow cannot be left that way.
        if(dismissButton != null){
            if(forceMode){
                dismissButton.setVisibility(View.GONE);
            }else{
                dismissButton.setOnClickListener(this);
            }
        }

        // Restored on each view creation, since a request may have left it unclickable.
        registerButton.setClickable(true);
    }

    private void onRegisterClicked() {
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // Checks run in order. An empty account exits with an error; an empty or invalid password
        // shows the invalid message; then a mismatch shows the mismatch message. The confirmation
        // is compared with the raw text before hashing.
        if (!TextUtils.isEmpty(account)) {
            if (!TextUtils.isEmpty(password) && TextViewHelper.isValidPassword(password)) {
                if (confirmPassword.equals(password)) {
                    if (type == 1) retryRegister(Md5Util.md5Hex(password), account);
                    else registerAccount(Md5Util.md5Hex(password), account);
                } else
                    showPasswordMismatch();
            } else
                showInvalidPassword();
        } else {
            exitWithError();
        }
    }

    /**
     * Called by both request callbacks and by RegisterTwoReceiver when a request finishes or
     * fails.
     */
    final void enableRegisterButton() {
        registerButton.setClickable(true);
    }

    private void showPasswordMismatch() {
        showAlert(getResources().getString(R.string.sts_12015));
        scheduleAlertDismiss();
    }

    private void showInvalidPassword() {
        showAlert(getResources().getString(R.string.sts_12016));
        scheduleAlertDismiss();
    }

    /**
     * Removing pending callbacks first lets a new message get a full display time, instead of
     * being hidden early by an earlier message's scheduled hide.
     */
    private void showAlert(String message) {
        handler.removeCallbacksAndMessages(null);
        alertIcon.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.VISIBLE);
        TextViewHelper.setTextOrEmpty(alertText, message);
    }

    private void scheduleAlertDismiss() {
        Resources res = getResources();
        handler.postDelayed(new HideAlertRunnable(this), res.getInteger(R.integer.alert_dismiss_time));
    }

    private void registerReceiver() {
        receiver = new RegisterTwoReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("register_two_success");
        filter.addAction("register_two_fail");
        filter.addAction("login_worker_success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate set up: pending hides, in-flight requests under this tag, and the
        // receiver.
        handler.removeCallbacksAndMessages(null);
        MyApplication.instance.requestQueue.cancelAll(tag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Maps a server status to a toast; 1124 and every unmatched code show the same string.
     */
    final void showRegisterError(int errorCode) {
        if (errorCode == 1104)
            hostActivity.showToast(R.string.sts_12042);
        // 两次密码的输入不一致
        else if (errorCode == 1120)
            hostActivity.showToast(R.string.sts_12015);
        // 密码格式错误
        else if (errorCode == 1107)
            hostActivity.showToast(R.string.sts_12016);
        else if (errorCode == 1124)
            hostActivity.showToast(R.string.sts_12053);
        else
            hostActivity.showToast(R.string.sts_12053);
    }

    /**
     * Unlike showRegisterError, there is no 1124 case; all unmatched codes share one fallback
     * toast.
     */
    final void showLoginError(int errorCode) {
        if (errorCode == 1104)
            hostActivity.showToast(R.string.sts_12042);
        else if (errorCode == 1120)
            hostActivity.showToast(R.string.sts_12015);
        else if (errorCode == 1107)
            hostActivity.showToast(R.string.sts_12016);
        else
            hostActivity.showToast(R.string.sts_12046);
    }

}
