/*
 * Full login form that offers account and password login, guest login, QQ login, registration and
 * password reset, and reports each choice through ForceLoginListener. An account login hashes the
 * password, disables the buttons and sends a request tagged with this instance's tag. Login
 * outcomes and QQ results arrive as broadcasts handled by ForceLoginReceiver, which calls back
 * into this fragment to re-enable buttons, show errors or notify the listener. The receiver is
 * registered in onCreate; in onDestroy it is unregistered and pending tagged requests are
 * cancelled.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.async.LoginWorker;
import com.bravano.vvportal.async.ThumbnailUtil;
import com.tencent.tauth.Tencent;
import com.zjupress.aHsBsV1.R;

public class ForceLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host activity, set on attach. It is used for alerts, toasts and the network error, and
     * ForceLoginReceiver and the callbacks read it too.
     */
    HostActivity activity;
    /**
     * These fields are package-private so that LoginInputWatcher can read both inputs and mark
     * loginButton as selected.
     */
    EditText accountInput;
    EditText passwordInput;
    Button loginButton;
    /**
     * Set this before any click or broadcast arrives, because the handlers call it without null
     * checks.
     */
    ForceLoginListener listener;

    private ForceLoginReceiver receiver;

    private NetworkImageView logoView;
    private Button guestLoginButton;
    private Button forgetPasswordButton;
    private Button registerButton;
    private View qqLoginView;

    /**
     * Unique for each instance because it includes the creation time. It tags login requests so
     * that onDestroy can cancel this fragment's requests.
     */
    private String tag;
    //whether QQ login is available
    private boolean rememberedFlag;

    /**
     * Created only when QQ is configured; while it is null, startQqLogin does nothing.
     */
    Tencent qqAuthApi;
    private ThirdLoginCallback thirdLoginCallback;

    public static ForceLoginFragment newInstance() {
        return new ForceLoginFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        this.activity = (HostActivity) getActivity();
    }

    public void setListener(ForceLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragmentData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_force_login, container, false);
        bindViews(view);
        loadLogo();
        bindListeners();

        // QQ support is set up only when it is configured. Without it, qqAuthApi stays null and a
        // tap on the QQ row does nothing.
        rememberedFlag = ThumbnailUtil.isQqConfigured();
        if (rememberedFlag) {
            initQqSdk();
        }

        view.setOnTouchListener(new ForceLoginTouchListener(this));
        return view;
    }

    private void initFragmentData() {
        // This runs in onCreate rather than onCreateView, so the receiver is registered once per
        // instance and matches the single unregister in onDestroy.
        tag = "frag_force_login" + System.currentTimeMillis();
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new ForceLoginReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_worker_success");
        filter.addAction("login_worker_fail");
        filter.addAction("third_login_set_btn_true");
        filter.addAction("third_login_fail");
        filter.addAction("third_login_kick_member");
        filter.addAction("third_login_bind_pn");
        filter.addAction("third_login_success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    /**
     * Code 1110 selects sts_12025, the same message shown for empty fields. Any other code,
     * including the -1 used for a failed worker, shows sts_12009.
     */
    void showLoginError(int data) {
        if (data == 1110) {
            showAlert(getString(R.string.sts_12025));
        } else {
            showAlert(getString(R.string.sts_12009));
        }
    }

    /**
     * Handles the QQ login result broadcast. Without the kick-member flag it always reports
     * success. With the flag, code 1 is success; 1216 reports a kick result of true; 1110 shows a
     * toast and reports false; any other code reports true. Every case except success then
     * refreshes the listener's buttons. A missing code reads as -1 and falls into the last case.
     */
    void handleThirdLoginResult(Intent intent) {
        int data = intent.getIntExtra("key_worker_data", -1);
        boolean isThirdKickMember = intent.getBooleanExtra("key_is_third_kick_member", false);

        if (isThirdKickMember) {
            if (data == 1) {
                listener.onLoginSuccess();
            } else if (data == 1216) {
                listener.onKickResult(true);
                listener.refreshButtons();
            } else {
                if (data == 1110) {
                    activity.showToast(R.string.sts_12025);
                    listener.onKickResult(false);
                } else {
                    listener.onKickResult(true);
                }
                listener.refreshButtons();
            }
        } else {
            listener.onLoginSuccess();
        }
    }

    /**
     * Both objects are created lazily and then kept, so calling this again for a new view reuses
     * them.
     */
    private void initQqSdk() {
        if (qqAuthApi == null) {
            qqAuthApi = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.instance);
        }
        if (thirdLoginCallback == null) {
            thirdLoginCallback = new ThirdLoginCallback(this);
        }
    }

    private void bindViews(View root) {
        logoView = (NetworkImageView) root.findViewById(R.id.iv_force_logo);
        accountInput = (EditText) root.findViewById(R.id.et_force_account);
        passwordInput = (EditText) root.findViewById(R.id.et_force_pwd);
        loginButton = (Button) root.findViewById(R.id.btn_force_login);
        guestLoginButton = (Button) root.findViewById(R.id.btn_force_guest_login);
        forgetPasswordButton = (Button) root.findViewById(R.id.btn_force_forget_pwd);
        registerButton = (Button) root.findViewById(R.id.btn_force_register);
        qqLoginView = root.findViewById(R.id.rl_force_qq_login);
    }

    private void loadLogo() {
        // Logged-in users lose the guest button. Third-party logins also lose the register button
        // and the QQ row. If both checks are true, only the first branch runs, so only the guest
        // button is hidden.
        if (LoginWorker.isLoggedIn()) {
            guestLoginButton.setVisibility(View.GONE);
        } else if (LoginWorker.isThirdPartyLogin()) {
            guestLoginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            qqLoginView.setVisibility(View.GONE);
        }
        // The logo URL joins the app's image host and logo path with a slash.
        String logoApi = MyApplication.instance.appInfo.imageHost + "/" + MyApplication.instance.appInfo.logoPath;
        ImageLoader.loadImage(logoView, logoApi, false, -1);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        guestLoginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        // Each field gets its own watcher. Both watchers recompute the selected state from the two
        // fields, so an edit to either field updates it.
        accountInput.addTextChangedListener(new LoginInputWatcher(this));
        passwordInput.addTextChangedListener(new LoginInputWatcher(this));
    }

    private void showAlert(String msg) {
        activity.showAlertDialog("frag_tag_alert_force", msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_force_login:
                attemptLogin();
                break;
            case R.id.btn_force_guest_login:
                listener.onGuestLogin();
                break;
            case R.id.btn_force_forget_pwd:
                listener.onForgetPassword();
                break;
            case R.id.btn_force_register:
                listener.onRegister();
                break;
            case R.id.rl_force_qq_login:
                startQqLogin();
                break;
        }
    }

    private void attemptLogin() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        // An empty account or an empty password shows the same message, and nothing is sent.
        if (TextUtils.isEmpty(account)) {
            showEmptyError();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showEmptyError();
            return;
        }

        // Only the MD5 hex of the password is passed on; the raw text is not kept.
        doLogin(account, Md5Util.md5Hex(password));
    }

    private void doLogin(String account, String password) {
        // The buttons are disabled before the request so repeated taps cannot send it twice.
        // ForceLoginCallback.onSuccess and the receiver's non-success branches re-enable them.
        // When offline, nothing is disabled.
        if (ApiClient.isNetworkConnected()) {
            disableButtons();
            ApiClient.login(tag, account, password, new ForceLoginCallback(this, account, password));
        } else {
            activity.showNetworkError();
        }
    }

    private void startQqLogin() {
        if (qqAuthApi == null) {
            return;
        }
        // The buttons are disabled and the listener is told before the SDK login starts.
        // ThirdLoginCallback re-enables them on cancel or error, and the receiver does so for
        // later outcomes.
        if (ApiClient.isNetworkConnected()) {
            disableButtons();
            listener.onLoginStart();
            qqAuthApi.login(activity, "all", thirdLoginCallback);
        } else {
            activity.showNetworkError();
        }
    }

    private void showEmptyError() {
        showAlert(getString(R.string.sts_12025));
    }

    private void disableButtons() {
        loginButton.setClickable(false);
        guestLoginButton.setClickable(false);
        forgetPasswordButton.setClickable(false);
        registerButton.setClickable(false);
        qqLoginView.setClickable(false);
    }

    /**
     * Called from ForceLoginCallback, ForceLoginReceiver and ThirdLoginCallback when a login
     * attempt ends or is abandoned.
     */
    final void enableButtons() {
        loginButton.setClickable(true);
        guestLoginButton.setClickable(true);
        forgetPasswordButton.setClickable(true);
        registerButton.setClickable(true);
        qqLoginView.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the QQ activity result to the SDK, which dispatches it to thirdLoginCallback;
        // neither the request code nor the result code is checked.
        Tencent.handleResultData(data, thirdLoginCallback);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and pending tagged requests are cancelled before the base
        // teardown, so late results are not delivered to this fragment.
        BroadcastHelper.unregisterReceiver(receiver);
        MyApplication.instance.requestQueue.cancelAll(tag);
        super.onDestroy();
    }

}
