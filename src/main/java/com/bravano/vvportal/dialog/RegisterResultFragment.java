/*
 * Shows the registration result screen with a login button and an optional dismiss button. The
 * type from newInstance chooses the title and texts, and isForce hides the dismiss button. Clicks
 * and outside touches go to a RegisterResultListener, which must be set before any of them
 * happens.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

public class RegisterResultFragment extends BaseFragment implements View.OnClickListener {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_IS_FORCE_REGISTER = "isForce";

    private TextView tvResult;
    private TextView btnLogin;
    private View btnDismiss;
    private int type;
    RegisterResultListener listener;
    private HostActivity activity;
    private boolean isForce;
    private PopupFragmentTitle titleBar;

    public RegisterResultFragment() {
    }

    /**
     * Uses the same type and isForce argument keys as RegisterOneFragment.newInstance.
     */
    public static RegisterResultFragment newInstance(int type, boolean isForce) {
        RegisterResultFragment fragment = new RegisterResultFragment();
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
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(EXTRA_TYPE);
            isForce = bundle.getBoolean(EXTRA_IS_FORCE_REGISTER);
        } else {
            // Missing arguments show an error toast and ask the host to dismiss; activity and
            // listener must already be set at this point.
            dismissWithError();
        }
    }

    private void dismissWithError() {
        activity.showToast(R.string.sts_14019);
        listener.onDismiss2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_login_register_result, container, false);
        bindViews(root);
        bindListeners();
        updateTexts();
        // Any touch that reaches the root view goes to listener.onTouchOutside.
        root.setOnTouchListener(new RegisterResultTouchListener(this));
        return root;
    }

    /**
     * Type 1 sets only the title and the result text. Every other type also relabels the login
     * button.
     */
    private void updateTexts() {
        if (type == 1) {
            titleBar.setTitle(R.string.sts_12044);
            TextViewHelper.setTextOrEmpty(tvResult, getResources().getString(R.string.sts_12045));
        } else {
            titleBar.setTitle(R.string.sts_12043);
            TextViewHelper.setTextOrEmpty(tvResult, getResources().getString(R.string.sts_12052));
            TextViewHelper.setTextOrEmpty(btnLogin, getResources().getString(R.string.sts_14028));
        }
    }

    private void bindViews(View root) {
        btnDismiss = root.findViewById(R.id.btn_register_result_dismiss_dialog);
        btnLogin = root.findViewById(R.id.btn_register_lgoin);
        tvResult = root.findViewById(R.id.tv_register_result_result);
        titleBar = root.findViewById(R.id.pft_register_result);
    }

    private void bindListeners() {
        btnLogin.setOnClickListener(this);
        // In force mode the dismiss button is hidden, so login is the only button handled here.
        if (isForce) {
            btnDismiss.setVisibility(View.GONE);
        } else {
            btnDismiss.setOnClickListener(this);
        }
    }

    public void setListener(RegisterResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ScreenUtil.isFrequentCall flags are dropped before the listener sees them.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_register_lgoin:
                listener.onLogin();
                break;
            case R.id.btn_register_result_dismiss_dialog:
                listener.onDismiss2();
                break;
        }
    }
}
