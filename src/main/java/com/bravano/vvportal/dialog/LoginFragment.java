/*
 * Account and password login form with return, register, forgot-password and optional dismiss
 * buttons; it reports those choices through LoginListener. A login hashes the password, blocks the
 * login button and sends a tagged request. The outcome comes back through LoginCallback or through
 * broadcasts handled by LoginReceiver. Errors appear in an inline alert that a Handler hides after
 * a configured delay. The receiver and the Handler are created in onCreate; in onDestroy they are
 * torn down and pending tagged requests are cancelled.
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
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Unique for each instance because it includes the creation time. It tags login requests so
     * that onDestroy can cancel this fragment's requests.
     */
    private String tag;
    HostActivity activity;
    LoginListener listener;

    private View dismissButton;
    private View returnButton;
    private View loginButton;
    private View registerButton;
    private View forgetPasswordButton;
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * Package-private so that AlertHideTask can hide them.
     */
    View alertIcon;
    TextView alertText;

    /**
     * Created in onCreate on the calling thread's looper. It runs AlertHideTask and is cleared on
     * each new alert and in onDestroy.
     */
    private Handler handler;
    private LoginReceiver loginReceiver;

    public static LoginFragment newInstance(){
        return new LoginFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        this.activity = (HostActivity) getActivity();
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWorkerFrage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_vvp, container, false);
        bindViews(view);
        bindListeners();
        view.setOnTouchListener(new LoginTouchListener(this));
        return view;
    }

    /**
     * Runs once per instance in onCreate, so the receiver registration pairs with the single
     * unregister in onDestroy.
     */
    private void initWorkerFrage() {
        tag = "frag_vvp_login" + System.currentTimeMillis();
        handler = new Handler();
        registerLoginReceiver();
    }

    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_worker_success");
        intentFilter.addAction("login_worker_fail");
        BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * show error message when login fail
     */
    void showLoginError(int data) {
        // Code 1110 selects sts_12025, the empty-field message. Any other code, including the -1
        // used for a failed worker, shows sts_12009, and the alert then hides itself after the
        // delay.
        Resources res = getResources();
        if (data == 1110) {
            showAlert(res.getString(R.string.sts_12025));
        } else {
            showAlert(res.getString(R.string.sts_12009));
        }
        scheduleAlertHide();
    }

    private void bindViews(View root) {
        dismissButton = root.findViewById(R.id.btn_login_dismiss_dialog);
        returnButton = root.findViewById(R.id.btn_popup_frag_return);
        loginButton = root.findViewById(R.id.btn_login_login);
        registerButton = root.findViewById(R.id.btn_login_register);
        forgetPasswordButton = root.findViewById(R.id.btn_login_forget_password);
        accountInput = (EditText) root.findViewById(R.id.et_login_account);
        passwordInput = (EditText) root.findViewById(R.id.et_login_password);
        alertIcon = root.findViewById(R.id.ic_lgoin_account_alert);
        alertText = (TextView) root.findViewById(R.id.tv_lgoin_account_alert);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        // The dismiss button may be missing from the layout, so it is wired only if it is found.
        if (dismissButton != null) {
            dismissButton.setOnClickListener(this);
        }
        setLoginButtonClickable(true);
    }

    /**
     * show the error message
     */
    private void showAlert(String msg) {
        // Any pending hide is cancelled first, so an older timer cannot cut a new alert short;
        // each caller then schedules a fresh hide.
        handler.removeCallbacksAndMessages(null);
        alertIcon.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.VISIBLE);
        TextViewHelper.setTextOrEmpty(alertText, msg);
    }

    /**
     * show error message when there is no account/password
     */
    private void showEmptyError() {
        showAlert(getResources().getString(R.string.sts_12025));
        scheduleAlertHide();
    }

    private void scheduleAlertHide() {
        Resources res = getResources();
        // The delay comes from an integer resource and is used in milliseconds, as postDelayed
        // expects.
        handler.postDelayed(new AlertHideTask(this), res.getInteger(R.integer.alert_dismiss_time));
    }

    @Override
    public void onClick(View v) {
        // Taps that ScreenUtil reports as too frequent are dropped.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login_dismiss_dialog:
                listener.onDismiss();
                break;
            case R.id.btn_popup_frag_return:
                listener.onReturn();
                break;
            case R.id.btn_login_login:
                attemptLogin();
                break;
            case R.id.btn_login_register:
                listener.onRegister();
                break;
            case R.id.btn_login_forget_password:
                listener.onForgetPassword();
                break;
        }
    }

    //first validate login info，if no error, login with the info
    private void attemptLogin() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            showEmptyError();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showEmptyError();
            return;
        }

        doLogin(account, Md5Util.md5Hex(password));
    }

    //login with your account and encrypted password
    private void doLogin(String account, String password) {
        // When offline, the button stays clickable and only the network error is shown. Otherwise
        // the button stays blocked until LoginCallback.onSuccess or a non-success broadcast in
        // LoginReceiver re-enables it.
        if(ApiClient.isNetworkConnected()){
            setLoginButtonClickable(false);
            ApiClient.login(tag, account, password, new LoginCallback(this, account, password));
        }
        else{
            activity.showNetworkError();
        }
    }

    /**
     * Only the login button is toggled; the other buttons stay active during a request.
     */
    void setLoginButtonClickable(boolean flag) {
        loginButton.setClickable(flag);
    }

    @Override
    public void onDestroy() {
        // Pending alert hides, tagged requests and the receiver are all cleared before the base
        // teardown, so queued hides and late results do not reach this destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        MyApplication.instance.requestQueue.cancelAll(tag);
        BroadcastHelper.unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

}
