/*
 * Main login page offering up to three sign-in buttons: account login always, QQ when configured,
 * and WeChat only when weixinAvailable is true, which onCreateView sets to false. onCreate
 * registers a receiver for login broadcasts, and onDestroy unregisters it. onCreateView binds
 * views, lays out and tags the buttons, and creates SDK clients only for the available routes. A
 * click reads the button's tag to pick the route, and a third-party route disables all buttons
 * until the listener or receiver re-enables them. Results flow back through TencentLoginListener,
 * onActivityResult and ThirdLoginReceiver to the LoginViewCallback.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.async.ThumbnailUtil;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zjupress.aHsBsV1.R;

import java.util.UUID;

public class ThirdPartyLoginDialog extends BaseFragment implements View.OnClickListener {
    private IWXAPI wxApi;
    /**
     * Package-private so TencentLoginListener can pass it to the user-info fetch.
     */
    Tencent tencentAuth;
    private ThirdLoginReceiver loginReceiver;
    private TencentLoginListener tencentListener;

    /**
     * Package-private so the touch listener, the Tencent listener and the receiver can call it
     * directly; it must be set before the page receives input or broadcasts.
     */
    LoginViewCallback callback;
    HostActivity activity;

    private View returnButton;
    private View dismissButton;
    private ImageView thirdLogin1Button;
    private ImageView thirdLogin2Button;
    private ImageView thirdLogin3Button;
    private TextView thirdLogin1Text;
    private TextView thirdLogin2Text;
    private TextView thirdLogin3Text;
    private View thirdLogin2Layout;
    private View thirdLogin3Layout;

    /**
     * Set in onCreateView before setupButtonVisibility, setupThirdLoginButtons and the init calls
     * read them.
     */
    private boolean qqAvailable;
    private boolean weixinAvailable;

    public static ThirdPartyLoginDialog newInstance() {
        return new ThirdPartyLoginDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLoginReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_main, container, false);

        qqAvailable = ThumbnailUtil.isQqConfigured();
        // With this false, the WeChat client is never created and the three-button layout never
        // appears.
        weixinAvailable = false;

        bindViews(rootView);
        // Must run after bindViews because it uses the bound views; the SDK clients are created
        // afterwards.
        setupButtonVisibility();

        if (qqAvailable) {
            initQq();
        }
        if (weixinAvailable) {
            initWeixin();
        }

        rootView.setOnTouchListener(new MainLoginTouchListener(this));
        return rootView;
    }

    private void setupButtonVisibility() {
        // The count starts at 1 for the account button, which is always shown. For example, QQ
        // available and WeChat not gives 2, which shows slots 1 and 2.
        int visibleButtonCount = 1;
        if (qqAvailable) visibleButtonCount++;
        if (weixinAvailable) visibleButtonCount++;
        if (visibleButtonCount == 1) {
            thirdLogin2Layout.setVisibility(View.GONE);
            thirdLogin3Layout.setVisibility(View.GONE);
        } else if (visibleButtonCount == 2) {
            thirdLogin2Layout.setVisibility(View.VISIBLE);
            thirdLogin3Layout.setVisibility(View.GONE);
            // Hidden slots get no click listener.
            thirdLogin2Button.setOnClickListener(this);
        } else {
            thirdLogin2Layout.setVisibility(View.VISIBLE);
            thirdLogin3Layout.setVisibility(View.VISIBLE);
            thirdLogin2Button.setOnClickListener(this);
            thirdLogin3Button.setOnClickListener(this);
        }
        setupThirdLoginButtons(visibleButtonCount, qqAvailable);
        thirdLogin1Button.setOnClickListener(this);
        // When the layout has a dismiss button, it takes over from the return button. The return
        // button is made invisible but still gets a listener below.
        if (dismissButton != null) {
            dismissButton.setOnClickListener(this);
            returnButton.setVisibility(View.INVISIBLE);
        }
        returnButton.setOnClickListener(this);
    }

    // Tags: 1 = account login, 2 = QQ, 3 = WeChat
    private void setupThirdLoginButtons(int visibleButtonCount, boolean qq) {
        // The account button always takes the last visible slot. For example, count 2 with QQ puts
        // QQ in slot 1 and account in slot 2, and count 3 gives QQ, WeChat, account.
        if (visibleButtonCount == 1) {
            thirdLogin1Button.setTag(1);
            thirdLogin1Button.setImageResource(R.mipmap.btn_login_vvp);
            thirdLogin1Text.setText(R.string.sts_12048);
        } else if (visibleButtonCount == 2) {
            if (qq) {
                thirdLogin1Button.setTag(2);
                thirdLogin1Button.setImageResource(R.mipmap.btn_login_qq);
                thirdLogin1Text.setText(R.string.sts_12001);
            } else {
                thirdLogin1Button.setTag(3);
                thirdLogin1Button.setImageResource(R.mipmap.btn_login_weixin);
                thirdLogin1Text.setText(R.string.sts_19015);
            }
            thirdLogin2Button.setTag(1);
            thirdLogin2Button.setImageResource(R.mipmap.btn_login_vvp);
            thirdLogin2Text.setText(R.string.sts_12048);
        } else {
            thirdLogin1Button.setTag(2);
            thirdLogin1Button.setImageResource(R.mipmap.btn_login_qq);
            thirdLogin1Text.setText(R.string.sts_12001);

            thirdLogin2Button.setTag(3);
            thirdLogin2Button.setImageResource(R.mipmap.btn_login_weixin);
            thirdLogin2Text.setText(R.string.sts_19015);

            thirdLogin3Button.setTag(1);
            thirdLogin3Button.setImageResource(R.mipmap.btn_login_vvp);
            thirdLogin3Text.setText(R.string.sts_12048);
        }
    }

    private void bindViews(View rootView) {
        returnButton = rootView.findViewById(R.id.btn_popup_frag_return);
        dismissButton = rootView.findViewById(R.id.btn_login_dismiss_dialog);

        thirdLogin1Button = rootView.findViewById(R.id.btn_third_login_1);
        thirdLogin2Button = rootView.findViewById(R.id.btn_third_login_2);
        thirdLogin3Button = rootView.findViewById(R.id.btn_third_login_3);

        thirdLogin1Text = rootView.findViewById(R.id.tv_third_login_1);
        thirdLogin2Text = rootView.findViewById(R.id.tv_third_login_2);
        thirdLogin3Text = rootView.findViewById(R.id.tv_third_login_3);
        thirdLogin2Layout = rootView.findViewById(R.id.rl_third_login_2);
        thirdLogin3Layout = rootView.findViewById(R.id.rl_third_login_3);
    }

    @Override
    public void onClick(View v) {
        if (!ScreenUtil.isFrequentCall()) {
            switch (v.getId()) {
                case R.id.btn_popup_frag_return:
                case R.id.btn_login_dismiss_dialog:
                    callback.onDismissRequested();
                    break;
                case R.id.btn_third_login_1:
                case R.id.btn_third_login_2:
                case R.id.btn_third_login_3:
                    // Routing goes by tag rather than by id, because the same slot holds different
                    // routes depending on the count.
                    onThirdLoginClicked(v.getTag());
                    break;
            }
        }
    }

    private void onThirdLoginClicked(Object tag) {
        // An unset tag is ignored. setupThirdLoginButtons tags slot 1 in every case, and the tags
        // are boxed Integers that the cast below unboxes.
        if (tag == null) {
            return;
        }
        switch ((int) tag) {
            case 1:
                // Account login asks the host to open the login page rather than acting here.
                callback.showLoginFragment();
                break;
            case 2:
                loginWithQq();
                break;
            case 3:
                loginWithWeixin();
                break;
        }
    }


    private void initWeixin() {
        wxApi = WXAPIFactory.createWXAPI(MyApplication.instance, "-1", true);
        wxApi.registerApp("-1");
    }

    private void initQq() {
        // Created once per fragment and reused if onCreateView runs again; the listener is kept
        // the same way.
        if (tencentAuth == null) {
            tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.instance);
        }
        if (tencentListener == null) {
            tencentListener = new TencentLoginListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the QQ SDK result to tencentListener, which is null unless initQq has run.
        Tencent.handleResultData(data, tencentListener);
    }

    private void registerLoginReceiver() {
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
        // whole fragment lifetime.
        loginReceiver = new ThirdLoginReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("third_login_success");
        intentFilter.addAction("third_login_fail");
        intentFilter.addAction("third_login_bind_pn");
        intentFilter.addAction("third_login_kick_member");
        intentFilter.addAction("third_login_set_btn_true");

        BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    public void setCallback(LoginViewCallback callback) {
        this.callback = callback;
    }

    private void loginWithWeixin() {
        // The network is checked first, so the buttons are not disabled when no request can be
        // sent.
        if (!ApiClient.isNetworkConnected()) {
            activity.showNetworkError();
            return;
        }

        disableLoginButtons();
        final SendAuth.Req req = new SendAuth.Req();
        // A fresh random state value is built for each request.
        final String state = UUID.randomUUID() + "bravano";

        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi.sendReq(req);
    }

    private void loginWithQq() {
        if (!ApiClient.isNetworkConnected()) {
            activity.showNetworkError();
            return;
        }

        disableLoginButtons();
        // The result arrives through tencentListener, either directly or by way of
        // onActivityResult.
        tencentAuth.login(activity, "all", tencentListener);
    }

    void handleThirdLoginResult(Intent it) {
        // Reads an int result under "key_worker_data", giving -1 when it is absent.
        int resultCode = it.getIntExtra("key_worker_data", -1);
        boolean kickMember = it.getBooleanExtra("key_is_third_kick_member", false);
        // Acts only when the kick flag is set and the code is not 1. For example, code 1110 shows
        // its own toast and reports with showMsg false, so no second toast appears. 1216 and any
        // other code report with the default message.
        if (kickMember && resultCode != 1) {
            if (resultCode == 1216) {
                callback.onLoginFailed(true);
            } else if (resultCode == 1110) {
                activity.showToast(R.string.sts_12025);
                callback.onLoginFailed(false);
            } else {
                callback.onLoginFailed(true);
            }
        }
    }

    /**
     * Every slot is toggled, hidden ones included, so callers don't need to know how many are
     * shown.
     */
    public void enableLoginButtons() {
        thirdLogin1Button.setClickable(true);
        thirdLogin2Button.setClickable(true);
        thirdLogin3Button.setClickable(true);
    }

    /**
     * Called before a third-party request, so repeated starts are blocked until a result
     * re-enables the buttons.
     */
    public void disableLoginButtons() {
        thirdLogin1Button.setClickable(false);
        thirdLogin2Button.setClickable(false);
        thirdLogin3Button.setClickable(false);
    }
}
