/*
 * Hosts the login flow as a non-cancelable dialog whose pages are child fragments stacked in its
 * own child FragmentManager. It puts either a force-login page or the main third-party login page
 * at the root, then rebinds itself as listener to any login or registration pages already present
 * under their tags. Page events arrive through the listener interfaces it implements. Navigation
 * events push or pop child pages, while login and exit events go to the LoginCallback2 set by
 * setCallback. The back key pops one page at a time and, at the root, is handled only in
 * force-login mode.
 */
package com.bravano.vvportal.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.async.DialogHelper;
import com.bravano.vvportal.async.ThirdPartyLoginHelper;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.zjupress.aHsBsV1.R;

public class LoginDialog extends BaseDialogFragment implements
        ForceLoginListener,
        LoginListener,
        RegisterOneListener,
        RegisterTwoListener,
        RegisterResultListener,
        LoginViewCallback,
        DialogInterface.OnKeyListener {

    private HostActivity activity;
    private FragmentManager fragmentManager;

    private boolean notFullScreen;

    /**
     * When true, the root page is the force-login page, and a back press at the root is passed to
     * a PasswordHostActivity host.
     */
    private boolean forceLogin;

    /**
     * Must be set through setCallback before any forwarded event arrives, since the forwarding
     * methods call it without a null check.
     */
    private LoginCallback2 callback;

    public static LoginDialog newInstance(boolean isNotFullScreen, boolean isForceLogin) {
        LoginDialog fragment = new LoginDialog();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate; keeping the flags in the arguments
        // Bundle lets them survive fragment recreation.
        args.putBoolean("notFullScreen", isNotFullScreen);
        args.putBoolean("isForceLogin", isForceLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A child manager makes the pages and their back stack belong to this dialog rather than
        // to the activity.
        fragmentManager = getChildFragmentManager();

        Bundle arguments = getArguments();
        if (arguments != null) {
            notFullScreen = arguments.getBoolean("notFullScreen");
            forceLogin = arguments.getBoolean("isForceLogin");
        }

        // The full-screen no-title theme is applied only when notFullScreen is true; setStyle has
        // to run here, before the dialog is created.
        if (notFullScreen) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        DialogWindowHelper.setupDialog(dialog, false);
        // Not cancelable, so the back key and outside touches don't dismiss it on their own; onKey
        // decides what back does.
        setCancelable(false);
        dialog.setOnKeyListener(this);

        View rootView = inflater.inflate(R.layout.fragment_login_dialog, container, false);

        // On recreation the root page is found by its tag instead of being added again, and the
        // listener is rebound either way.
        showLoginFragment(fragmentManager);
        // Rebinds this dialog as listener of any login or registration page already present under
        // its tag; pages that are absent are skipped.
        attachListeners(fragmentManager);
        rootView.setOnTouchListener(new LoginDialogTouchListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        boolean result = false;
        // Only the release of the back key counts, so a single press is not handled twice, once on
        // down and once on up.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            // isAtRootPage pops a page as a side effect. For example, with two pages stacked, back
            // pops one and the key is consumed. At the root without force login, false is
            // returned.
            if (isAtRootPage()) {
                if (forceLogin) {
                    if (activity instanceof PasswordHostActivity) {
                        ((PasswordHostActivity) activity).onForceLoginBackPressed();
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    // Pops one page when the back stack is not empty
    public boolean isAtRootPage() {
        // The root page is added without addToBackStack, so a count of 0 means only the root page
        // is showing.
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            return true;
        }

        popBackStack();
        return false;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast is unconditional, so the host activity must be a HostActivity.
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs in onStart, after the dialog window exists, and takes both the force-login
        // and full-screen flags.
        DialogWindowHelper.applyDialogSize(getDialog(), getResources(), 0, forceLogin, notFullScreen);
    }

    @Override
    public void onMemberKicked(BookInfo pbi) {
        callback.onMemberKicked(pbi);
    }

    @Override
    public void onLoginFailed(boolean showMsg) {
        // When showMsg is false nothing is shown. For example, handleThirdLoginResult passes false
        // for code 1110 after it has shown its own toast.
        if (showMsg)
            activity.showToast(R.string.sts_12009);
    }

    public void onRegisterOne2() {
        openRegisterStepOne();
    }

    public void onRegisterOne() {
        openRegisterStepOne();
    }

    @Override
    public void onLoginSuccess() {
        // Each of these listener events maps onto one host callback: onLoginSuccess to the phone
        // route, onLoginStart to QQ and refreshButtons to WeChat.
        callback.onPhoneLoginRequested();
    }

    @Override
    public void onLoginStart() {
        callback.onQqLoginRequested();
    }

    @Override
    public void refreshButtons() {
        callback.onWeixinLoginRequested();
    }

    @Override
    public void onLoginWithAccount(String account, String password) {
        callback.onAccountLogin(account, password);
    }

    @Override
    public void onNextStep(String account, int type) {
        // The first registration page is popped before step two is pushed, so back from step two
        // returns to the page below rather than to step one.
        popBackStack();
        openRegisterStepTwo(account, type);
    }

    @Override
    public void onReturnRequested() {
        popBackStack();
    }

    @Override
    public void onDismissRequested() {
        callback.onBackRequested();
    }

    @Override
    public void loginWithAccount(String account, String password) {
        callback.onAccountLogin(account, password);
    }

    @Override
    public void onDismiss2() {
        callback.onBackRequested();
    }

    @Override
    public void onGuestLogin() {
        callback.onBackRequested();
    }

    @Override
    public void onForgetPassword() {
        openRegisterStepTwo();
    }

    public void onResetPassword() {
        openRegisterStepTwo();
    }

    @Override
    public void onReturn() {
        popBackStack();
    }

    @Override
    public void onDismiss() {
        popBackStack();
    }

    @Override
    public void onLogin() {
        popBackStack();
    }

    @Override
    public void onRegister() {
        callback.onRegisterRequested();
    }

    @Override
    public void onDismiss(int pageType) {
        callback.onBackRequested();
    }

    @Override
    public void onRegisterSuccess(int pageType) {
        // Replaces the finished page with the result page for the same pageType.
        popBackStack();
        openRegisterResult(pageType);
    }

    @Override
    public void onRegisterSuccess2(int pageType) {
        popBackStack();
        // Pops the page and hands completion to ThirdPartyLoginHelper instead of showing a result
        // page.
        ThirdPartyLoginHelper.notifyLoginSuccess();
    }

    @Override
    public void onReturn(int pageType) {
        popBackStack();
    }

    @Override
    public void showLoginFragment() {
        openLoginFragment();
    }

    @Override
    public void onTouchOutside() {
        // Hides the soft keyboard for the dialog. Each navigation helper and popBackStack also
        // calls this, so the keyboard doesn't stay over the new page.
        ScreenUtil.hideDialogKeyboard(getDialog());
    }

    @Override
    public void onBindPhoneRequired() {
        openRegisterThree();
    }

    @Override
    public void onKickResult(boolean showMsg) {
        // These alias entry points delegate to the handlers above, so the different listener
        // interfaces share one behaviour.
        onLoginFailed(showMsg);
    }

    @Override
    public void onKickMember(BookInfo member) {
        onMemberKicked(member);
    }

    @Override
    public void onBindPhone() {
        onBindPhoneRequired();
    }

    private void openRegisterResult(int pageType) {
        // Each open helper hands DialogHelper this dialog's child manager, a tag and this dialog
        // as listener, so attachListeners can later find the page by the same tag.
        DialogHelper.showRegisterDialog(fragmentManager, "frag_tag_register_result",
                pageType, this, forceLogin);
        onTouchOutside();
    }

    private void openRegisterStepOne() {
        DialogHelper.showLoginDialog(fragmentManager, "frag_tag_register_one",
                1, this,
                forceLogin);
        onTouchOutside();
    }

    private void openRegisterThree() {
        DialogHelper.showLoginDialog(fragmentManager, "frag_tag_register_one",
                3, this,
                forceLogin);
        onTouchOutside();
    }

    private void openRegisterStepTwo(String account, int pageType) {
        // The keyboard is not hidden here; onNextStep has already done so through popBackStack.
        DialogHelper.showPlayerDialog(account, fragmentManager, "frag_tag_register_two",
                pageType, this,
                forceLogin);
    }

    private void openRegisterStepTwo() {
        DialogHelper.showLoginDialog(fragmentManager, "frag_tag_register_one",
                2, this,
                forceLogin);
        onTouchOutside();
    }

    private void showLoginFragment(FragmentManager fm) {
        if (forceLogin) {
            // The cast assumes the fragment under this tag is a ForceLoginFragment, so each tag
            // must stay tied to one page type.
            ForceLoginFragment fragment = (ForceLoginFragment) fm.findFragmentByTag("frag_tag_force_login");
            if (fragment == null) {
                fragment = ForceLoginFragment.newInstance();
                fm.beginTransaction()
                        .add(R.id.rl_login_dialog_root, fragment, "frag_tag_force_login")
                        .commit();
            }
            // Set on both newly created and restored fragments.
            fragment.setListener(this);
        } else {
            ThirdPartyLoginDialog fragment = (ThirdPartyLoginDialog) fm.findFragmentByTag("frag_tag_main_login");
            if (fragment == null) {
                fragment = ThirdPartyLoginDialog.newInstance();
                fm.beginTransaction()
                        .add(R.id.rl_login_dialog_root, fragment, "frag_tag_main_login")
                        .commit();
            }
            fragment.setCallback(this);
        }
    }

    private void openLoginFragment() {
        DialogHelper.showLoginDialog(fragmentManager, "frag_tag_login", this);
        onTouchOutside();
    }

    private void popBackStack() {
        onTouchOutside();
        // The pop is immediate, so the back stack count is already updated when onKey or a
        // following open call reads it.
        fragmentManager.popBackStackImmediate();
    }

    private void attachListeners(FragmentManager fm) {
        // Each cast assumes its tag maps to that type. The register-one tag is looked up as a
        // RegisterOneFragment for page types 1, 2 and 3 alike.
        LoginFragment fragment = (LoginFragment) fm.findFragmentByTag("frag_tag_login");
        if (fragment != null) fragment.setListener(this);
        RegisterOneFragment fragment1 = (RegisterOneFragment) fm.findFragmentByTag("frag_tag_register_one");
        if (fragment1 != null) fragment1.setListener(this);
        RegisterTwoFragment fragment2 = (RegisterTwoFragment) fm.findFragmentByTag("frag_tag_register_two");
        if (fragment2 != null) fragment2.setListener(this);
        RegisterResultFragment fragment3 = (RegisterResultFragment) fm.findFragmentByTag("frag_tag_register_result");
        if (fragment3 != null) fragment3.setListener(this);
    }

    public void setCallback(LoginCallback2 callback) {
        this.callback = callback;
    }
}
