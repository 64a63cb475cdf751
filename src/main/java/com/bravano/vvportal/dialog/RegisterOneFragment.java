/*
 * Drives the first registration step in a popup: the user enters an account, requests a code and
 * submits it. Each click is checked locally and then sent through ApiClient with a callback
 * object. Outcomes come back either to those callbacks or as
 * register_one_success/register_one_fail broadcasts, which RegisterResultReceiver turns into calls
 * on this fragment. A 60-second ValueAnimator runs the get-code countdown, and a Handler hides
 * inline alerts after a delay set in resources. The host learns of each step through
 * RegisterOneListener, which must be set with setListener before any click or outside touch.
 */
package com.bravano.vvportal.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.async.ThirdPartyLoginHelper;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

public class RegisterOneFragment extends BaseFragment implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_IS_FORCE_REGISTER = "isForce";

    /**
     * Package-visible, like the alert views below, so the receiver and the hide tasks can reach
     * these views directly.
     */
    TextView tvGetCode;
    private TextView btnRegister;
    private EditText etAccount;
    private EditText etCode;
    private View btnDismiss;
    private View btnReturn;
    TextView tvAccountAlert;
    TextView tvCodeAlert;
    View icAccountAlert;
    View icCodeAlert;

    /**
     * Account stored by RegisterCallback.onFailure; the receiver passes it to onNextStep when a
     * flag-41 result succeeds.
     */
    String pendingAccount;
    /**
     * Read from the arguments. The values 1, 2 and 3 choose the title, the code type and the
     * submit path. Any other value requests code type 2 and keeps the layout's default title.
     */
    int type;
    private boolean isForce;
    private Handler handler;
    /**
     * Last animated value written to tvGetCode. It starts at 0, so on the first run the update for
     * value 0 leaves the 60 text set in onAnimationStart.
     */
    private int lastSecond;
    ValueAnimator countdownAnimator;
    private RegisterResultReceiver resultReceiver;
    RegisterOneListener listener;
    private PopupFragmentTitle titleBar;
    /**
     * Per-instance request tag, made unique with the current time. getCode and verifyCode receive
     * it, and onDestroy cancels queued requests by it.
     */
    private String tag;
    private String countdownSuffix;
    HostActivity activity;
    private Runnable hideCodeAlertTask;
    private Runnable hideAccountAlertTask;

    public RegisterOneFragment() {
    }

    /**
     * Stores type and isForce under the keys that onCreate reads back from getArguments.
     */
    public static RegisterOneFragment newInstance(int type, boolean isForce) {
        RegisterOneFragment fragment = new RegisterOneFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putBoolean(EXTRA_IS_FORCE_REGISTER, isForce);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "frag_regist_one" + System.currentTimeMillis();
        countdownSuffix = getResources().getString(R.string.sts_12017);
        handler = new Handler();
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(EXTRA_TYPE);
            isForce = bundle.getBoolean(EXTRA_IS_FORCE_REGISTER);
        } else {
            // Without arguments the fragment shows an error toast and asks the host to dismiss it.
            // Both activity and listener must already be set at this point.
            dismissWithError();
        }
        // The receiver and the countdown are set up once per fragment; onDestroy unregisters and
        // cancels them.
        registerResultReceiver();
        initCountdown();
        hideCodeAlertTask = new HideCodeAlertTask(this);
        hideAccountAlertTask = new HideAccountAlertTask(this);
    }

    private void dismissWithError() {
        activity.showToast(R.string.sts_14019);
        listener.onDismiss(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_login_register_one, container, false);
        bindViews(root);
        bindListeners();
        updateTitleAndHints();
        // Touches that reach the root view are reported to the host as outside touches.
        root.setOnTouchListener(new TouchDismissListener(this));
        return root;
    }

    private void bindViews(View root) {
        btnDismiss = root.findViewById(R.id.btn_register_one_dismiss_dialog);
        btnReturn = root.findViewById(R.id.btn_popup_frag_return);
        tvGetCode = root.findViewById(R.id.tv_register_get_code);
        btnRegister = root.findViewById(R.id.btn_register_register);
        etAccount = root.findViewById(R.id.et_register_account);
        etCode = root.findViewById(R.id.et_register_code);
        icAccountAlert = root.findViewById(R.id.ic_register_one_account_alert);
        icCodeAlert = root.findViewById(R.id.ic_register_one_code_alert);
        tvAccountAlert = root.findViewById(R.id.tv_register_one_account_alert);
        tvCodeAlert = root.findViewById(R.id.tv_register_one_code_alert);
        titleBar = root.findViewById(R.id.pft_register_one);
    }

    private void bindListeners() {
        tvGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        // btnDismiss may be missing from the layout. In force mode it is hidden, so this screen
        // offers no dismiss button.
        if (btnDismiss != null) {
            if (isForce) {
                btnDismiss.setVisibility(View.GONE);
            } else {
                btnDismiss.setOnClickListener(this);
            }
        }

        setButtonsClickable(true);
    }

    private void setButtonsClickable(boolean clickable) {
        tvGetCode.setClickable(clickable);
        btnRegister.setClickable(clickable);
    }

    /**
     * Type 1 changes only the title. Types 2 and 3 also relabel the register button, and type 3
     * also changes the account hint. Other types keep the layout defaults.
     */
    private void updateTitleAndHints() {
        if (type == 1) {
            titleBar.setTitle(R.string.sts_12044);
        } else if (type == 2) {
            titleBar.setTitle(R.string.sts_12043);
            TextViewHelper.setTextOrEmpty(btnRegister, getResources().getString(R.string.sts_12033));
        } else if (type == 3) {
            titleBar.setTitle(R.string.sts_12029);
            TextViewHelper.setTextOrEmpty(btnRegister, getResources().getString(R.string.sts_12012));
            etAccount.setHint(R.string.sts_12027);
        }
    }

    @Override
    public void onDestroy() {
        // Removes pending alert-hide tasks so none of them runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        MyApplication.instance.requestQueue.cancelAll(tag);
        BroadcastHelper.unregisterReceiver(resultReceiver);
        // Cancelling a running countdown fires onAnimationCancel, which puts the get-code button
        // back in its idle state.
        countdownAnimator.cancel();
        cleanup();
        super.onDestroy();
    }

    private void cleanup() {
        // For type 3 only, the third-party login button is restored through ThirdPartyLoginHelper
        // when this fragment is destroyed.
        if (type == 3) {
            ThirdPartyLoginHelper.showLoginButton();
        }
    }

    /**
     * Listens for the two result actions through BroadcastHelper; onDestroy unregisters this same
     * receiver instance.
     */
    private void registerResultReceiver() {
        resultReceiver = new RegisterResultReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("register_one_success");
        intentFilter.addAction("register_one_fail");
        BroadcastHelper.registerReceiver(resultReceiver, intentFilter);
    }

    public void setListener(RegisterOneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ScreenUtil.isFrequentCall reports as too frequent are dropped before any
        // dispatch.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        // The account and code are read from the fields at click time, so any edits made after an
        // earlier click are picked up.
        switch (v.getId()) {
            case R.id.btn_popup_frag_return:
                listener.onReturn(type);
                break;
            case R.id.btn_register_one_dismiss_dialog:
                listener.onDismiss(type);
                break;
            case R.id.tv_register_get_code:
                String account = etAccount.getText().toString();
                checkAccountAndSendCode(account);
                break;
            case R.id.btn_register_register:
                String account2 = etAccount.getText().toString();
                String code = etCode.getText().toString();
                submitRegister(account2, code);
                break;
        }
    }

    /**
     * Uses the same two account checks as submitRegister; only a non-empty account that passes
     * isValidPhoneOrEmail reaches requestCode.
     */
    private void checkAccountAndSendCode(String account) {
        if (TextUtils.isEmpty(account)) {
            showEmptyAccountAlert();
        } else if (!TextViewHelper.isValidPhoneOrEmail(account)) {
            showAccountFormatAlert();
        } else {
            requestCode(account);
        }
    }

    /**
     * Disables get-code until a callback or the receiver re-enables it. When offline, only a toast
     * is shown and the button stays clickable.
     */
    private void requestCode(String account) {
        if (ApiClient.isNetworkConnected()) {
            tvGetCode.setClickable(false);
            // types 1 and 3 request their own code type, every other type requests 2
            int codeType;
            if (type == 1) {
                codeType = 1;
            } else if (type == 3) {
                codeType = 3;
            } else {
                codeType = 2;
            }
            ApiClient.getCode(tag, account, codeType, new GetCodeCallback(this));
        } else {
            activity.showToast(R.string.sts_14022);
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty account, invalid account, then
     * empty code. For example, an empty account with code 1234 shows only the empty-account alert.
     */
    private void submitRegister(String account, String code) {
        if (TextUtils.isEmpty(account)) {
            showEmptyAccountAlert();
        } else if (!TextViewHelper.isValidPhoneOrEmail(account)) {
            showAccountFormatAlert();
        } else if (TextUtils.isEmpty(code)) {
            showEmptyCodeAlert();
        } else if (type == 3) {
            register(code, account);
        } else {
            registerWithCode(account, code);
        }
    }

    private void registerWithCode(String account, String code) {
        if (ApiClient.isNetworkConnected()) {
            // The RegisterCallback keeps the submitted account so it is still available when the
            // result arrives.
            btnRegister.setClickable(false);
            ApiClient.verifyCode(tag, account, code, new RegisterCallback(this, account));
        } else {
            activity.showToast(R.string.sts_14022);
        }
    }

    private void register(String code, String account) {
        if (ApiClient.isNetworkConnected()) {
            btnRegister.setClickable(false);
            // bindPhoneNumber takes no request tag. ValidateCodeCallback handles its reply.
            ApiClient.bindPhoneNumber(code, account, new ValidateCodeCallback(this));
        } else {
            activity.showToast(R.string.sts_14022);
        }
    }

    /**
     * Restores the idle get-code label, background and clickability. It is called by
     * GetCodeCallback, by the receiver, and when the countdown ends or is cancelled.
     */
    final void enableGetCodeButton() {
        tvGetCode.setClickable(true);
        TextViewHelper.setTextOrEmpty(tvGetCode, getResources().getString(R.string.sts_12010));
        tvGetCode.setBackgroundColor(getResources().getColor(R.color.bg_confirm_code));
    }

    final void enableRegisterButton() {
        btnRegister.setClickable(true);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Sets the starting 60 text and the timing background before any update changes the
        // number.
        TextViewHelper.setTextOrEmpty(tvGetCode, "60" + countdownSuffix);
        tvGetCode.setBackgroundColor(getResources().getColor(R.color.bg_confirm_code_timing));
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        enableGetCodeButton();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        enableGetCodeButton();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Animates from 0 to 60 linearly over 60000 ms, so the value goes up by one each second. This
     * fragment listens both to each update and to the start, end and cancel events.
     */
    private void initCountdown() {
        // counts 60 seconds
        countdownAnimator = ValueAnimator.ofInt(0, 60);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.addListener(this);
        countdownAnimator.setDuration(60000L);
        countdownAnimator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        // Updates fire every frame. Comparing against lastSecond rewrites the label only when the
        // whole-second value changes.
        if (lastSecond != value) {

            // Example: value 53 gives leftTime 7, shown as 07 followed by the suffix; value 45
            // gives 15.
            int leftTime = 60 - value;
            if (leftTime < 10) {
                TextViewHelper.setTextOrEmpty(tvGetCode, "0" + leftTime + countdownSuffix);
            } else {
                TextViewHelper.setTextOrEmpty(tvGetCode, leftTime + countdownSuffix);
            }
            lastSecond = value;
        }
    }

    private void showAccountAlert(String content) {
        // Cancelling the pending hide first gives a new alert a full delay, instead of letting an
        // earlier alert's timer hide it early.
        handler.removeCallbacks(hideAccountAlertTask);
        icAccountAlert.setVisibility(View.VISIBLE);
        tvAccountAlert.setVisibility(View.VISIBLE);
        TextViewHelper.setTextOrEmpty(tvAccountAlert, content);
    }

    private void scheduleAccountAlertHide() {
        Resources resources = getResources();
        // postDelayed reads the delay in milliseconds from the alert_dismiss_time integer
        // resource.
        handler.postDelayed(hideAccountAlertTask, resources.getInteger(R.integer.alert_dismiss_time));
    }

    private void showCodeAlert(String content) {
        handler.removeCallbacks(hideCodeAlertTask);
        icCodeAlert.setVisibility(View.VISIBLE);
        tvCodeAlert.setVisibility(View.VISIBLE);
        TextViewHelper.setTextOrEmpty(tvCodeAlert, content);
    }

    private void scheduleCodeAlertHide() {
        Resources resources = getResources();
        handler.postDelayed(hideCodeAlertTask, resources.getInteger(R.integer.alert_dismiss_time));
    }

    private void showEmptyAccountAlert() {
        showAccountAlert(getResources().getString(R.string.sts_12023));
        scheduleAccountAlertHide();
    }

    private void showAccountFormatAlert() {
        showAccountAlert(getResources().getString(R.string.sts_12024));
        scheduleAccountAlertHide();
    }

    private void showEmptyCodeAlert() {
        showCodeAlert(getResources().getString(R.string.sts_12022));
        scheduleCodeAlertHide();
    }

    /**
     * Shown in the account alert row, not the code row.
     */
    private void showCodeExpiredAlert() {
        showAccountAlert(getResources().getString(R.string.sts_12040));
        scheduleAccountAlertHide();
    }

    private void showAccountExistsAlert() {
        showAccountAlert(getResources().getString(R.string.sts_12042));
        scheduleAccountAlertHide();
    }

    /**
     * Error 1105 appears inline under the code field. Any other code, including -1 when the
     * broadcast carried no data, shows the same text as a toast.
     */
    final void handleRegisterError(int errorCode) {
        switch (errorCode) {
            case 1105:
                showCodeAlert(getResources().getString(R.string.sts_12039));
                scheduleCodeAlertHide();
                break;
            default:
                activity.showToast(R.string.sts_12039);
        }
    }

    /**
     * Codes 1104 and 1103 map to inline account alerts. Any other non-success code falls back to a
     * toast.
     */
    final void handleSendCodeResult(int errorCode) {
        switch (errorCode) {
            case 1104:
                showAccountExistsAlert();
                break;
            case 1103:
                showCodeExpiredAlert();
                break;
            default:
                activity.showToast(R.string.sts_12011);
        }
    }
}
