/*
 * Screen for entering an activation code. A commit click checks the input and starts an online
 * activation through UserWorker. The fragment's receiver listens for the success and failure
 * actions and calls back into finishActivation or showActivateResult. These either hand control to
 * the host activity or purchase flow, or show a timed alert. showAlert reveals the alert, and
 * ActivateHideAlertRunnable, posted on the fragment's Handler, hides it later. The receiver lives
 * from onCreate to onDestroy, where pending hides and tagged requests are also cancelled.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.async.UserWorker;
import com.bravano.vvportal.callback.LoadListener;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

public class ActivateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttachContext; package-visible so ActivateBroadcastReceiver can
     * check it and show toasts through it.
     */
    PasswordHostActivity activity;

    private EditText codeInput;
    private View commitButton;
    /**
     * Package-visible so ActivateHideAlertRunnable can make it invisible after the delay.
     */
    View alertView;
    private TextView alertText;

    /**
     * Unique per instance; onDestroy cancels queued requests carrying this tag.
     */
    private String fragmentTag;

    /**
     * Created in onCreate on the main thread's looper; it runs the delayed alert hides.
     */
    private Handler handler;

    /**
     * Optional; when null, the finish and return actions notify no one.
     */
    private LoadListener callback;

    private ActivateBroadcastReceiver receiver;

    private boolean showTitle;
    private PopupFragmentTitle titleBar;
    private View returnButton;

    /**
     * Values go into the arguments Bundle so the framework keeps them across recreation; me
     * becomes the independent flag read in onCreate.
     */
    public static ActivateFragment newInstance(boolean showTitle, boolean me) {
        ActivateFragment fragment = new ActivateFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_SHOW_TITLE", showTitle);
        bundle.putBoolean("KEY_INDEPENDENT", me);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void initListeners() {
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        returnButton.setOnClickListener(new ActivateReturnClickListener(this));

        commitButton.setOnClickListener(this);
    }

    /**
     * Maps the failure broadcast's result code to a message. 4005 and 5002 have their own strings.
     * Any other value, including a missing extra read as 0, gets the general one.
     */
    void showActivateResult(Intent intent) {
        int ret = intent.getIntExtra("bundle_key_api_result", 0);
        if (ret == 4005) {
            showAlertAndHide(getString(R.string.sts_13027));
        } else if (ret == 5002) {
            showAlertAndHide(getString(R.string.sts_16008));
        } else {
            showAlertAndHide(getString(R.string.sts_16007));
        }
    }

    private void bindViews(View rootView) {
        codeInput = (EditText) rootView.findViewById(R.id.et_activate);
        commitButton = rootView.findViewById(R.id.btn_activate_commit);
        alertView = rootView.findViewById(R.id.rl_activate_alert);
        alertText = (TextView) rootView.findViewById(R.id.tv_activate_alert);

        titleBar = (PopupFragmentTitle) rootView.findViewById(R.id.pft_activate);
        returnButton = rootView.findViewById(R.id.btn_popup_frag_return);
    }

    private void showAlert(String str) {
        // Clears a pending hide first, so an earlier timer cannot hide this new message early.
        handler.removeCallbacksAndMessages(null);
        alertView.setVisibility(View.VISIBLE);
        alertText.setText(str);
    }

    final void finishCallback() {
        if (callback != null) {
            callback.onLoadFinished();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (PasswordHostActivity) getActivity();
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    private void showAlertAndHide(String str) {
        showAlert(str);
        scheduleAlertHide();
    }

    /**
     * The delay comes from the alert_dismiss_time integer resource and is taken as milliseconds by
     * postDelayed.
     */
    private void scheduleAlertHide() {
        Resources res = getResources();
        int hideDelayTime = res.getInteger(R.integer.alert_dismiss_time);
        handler.postDelayed(new ActivateHideAlertRunnable(this), hideDelayTime);
    }

    @Override
    public void onClick(View v) {
        // Taps that ScreenUtil treats as too frequent are ignored, so rapid repeats do not start
        // several activations.
        if (ScreenUtil.isFrequentCall())
            return;
        commitActivation();
    }

    /**
     * Empty input only shows an alert and sends nothing. With no network, the host activity shows
     * its error instead.
     */
    private void commitActivation() {
        String code = codeInput.getText().toString();

        if (TextUtils.isEmpty(code)) {
            showAlertAndHide(getString(R.string.sts_16015));
        } else {
            if (ApiClient.isNetworkConnected()) {
                UserWorker.activateOnline(code, -1, -1, -1, -1, "", "", null);
            } else {
                activity.showNetworkError();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Appending the creation time makes the tag differ between instances created at different
        // milliseconds.
        fragmentTag = "fragment_activate" + System.currentTimeMillis();

        handler = new Handler();

        // The receiver's lifetime follows the fragment, not its view: it is unregistered only in
        // onDestroy.
        registerReceiver();

        Bundle bundle = getArguments();
        if (bundle != null) {
            showTitle = bundle.getBoolean("KEY_SHOW_TITLE");
            independent = bundle.getBoolean("KEY_INDEPENDENT");
        }
    }

    /**
     * Read from KEY_INDEPENDENT; finishActivation uses it to choose between finishing through the
     * callback and host, or switching to purchase.
     */
    private boolean independent;

    private void registerReceiver() {
        receiver = new ActivateBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("activate_success");
        intentFilter.addAction("activate_fail");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate, container, false);
        bindViews(view);
        initListeners();

        // Consuming every touch keeps taps from passing through this view to views lying beneath
        // it.
        view.setOnTouchListener(new ActivateTouchListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        // Drops pending alert hides so no runnable touches the view after destroy.
        handler.removeCallbacksAndMessages(null);
        MyApplication.instance.requestQueue.cancelAll(fragmentTag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * In independent mode, the callback is notified and the host is told it is activated with the
     * inverse of hasLoginPage. For example, a host with a login page gets onActivated(false).
     * Otherwise a switch-to-purchase broadcast is sent with false.
     */
    final void finishActivation() {
        if (independent) {
            finishCallback();
            boolean modelOb = activity.hasLoginPage();
            activity.onActivated(!modelOb);
        } else {
            BroadcastHelper.sendSwitchToPurchase(false);
        }
    }
}
