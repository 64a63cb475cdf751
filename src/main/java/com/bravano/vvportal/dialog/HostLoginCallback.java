package com.bravano.vvportal.dialog;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.async.DialogHelper;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

/**
 * The host's side of the login dialog: opens it (forced after a kicked session), answers its
 * outward events, offers releaseDevice when the account is logged in on another device (1216),
 * and once a login succeeds closes the dialog and tells the app ("login_success").
 */
public class HostLoginCallback extends BroadcastReceiver implements LoginCallback2, AlertDialogListener {

    static final String TAG_LOGIN_DIALOG = "frag_tag_login_dialog";
    static final String TAG_KICK_MEMBER = "frag_tag_alert_kick_member";
    static final String TAG_BEEN_KICK = "frag_tag_alert_been_kick";

    /** releaseDevice's user type for an account login, whose member record is not known yet. */
    private static final int ACCOUNT_USER_TYPE = 1;

    final PasswordHostActivity activity;
    private final String requestTag;
    private boolean registered;

    public HostLoginCallback(PasswordHostActivity activity) {
        this.activity = activity;
        this.requestTag = "host_login" + System.currentTimeMillis();
    }

    /**
     * Opens the login dialog, or takes over the one already open (after the host was recreated).
     * The forced one comes with the notice that the session was ended by another device.
     */
    public void show(boolean forced) {
        FragmentManager fm = activity.getFragmentManager();
        // Two refused answers in a row both ask for the forced login; the first one's dialog must
        // be found by the second.
        fm.executePendingTransactions();
        LoginDialog open = (LoginDialog) fm.findFragmentByTag(TAG_LOGIN_DIALOG);
        if (open != null) {
            open.setCallback(this);
        } else {
            DialogHelper.showConfirmDialog(fm, TAG_LOGIN_DIALOG, false, forced, this);
            if (forced) {
                DialogHelper.showAlertDialog(activity.getResources(), fm, TAG_BEEN_KICK);
            }
        }
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("login_worker_success");
            filter.addAction("third_login_success");
            BroadcastHelper.registerReceiver(this, filter);
            registered = true;
        }
    }

    /** Closes the login dialog and stops listening for login results. */
    public void close() {
        DialogHelper.dismissLoginDialog(activity.getFragmentManager());
        if (registered) {
            BroadcastHelper.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * An account login (login_worker_success) or a QQ login (third_login_success) that ended with
     * status 1; a QQ login without the kick flag was already checked and saved by its worker.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastHelper.isActivityDestroyed(activity)) {
            BroadcastHelper.unregisterReceiver(this);
            registered = false;
            return;
        }
        int status = intent.getIntExtra("key_worker_data", -1);
        boolean checked = "third_login_success".equals(intent.getAction())
                && !intent.getBooleanExtra("key_is_third_kick_member", false);
        if (checked || status == 1) {
            close();
            BroadcastHelper.sendLoginSuccess();
        }
    }

    @Override
    public void onMemberKicked(BookInfo pbi) {
        // The QQ member is known by the ticket of the 1216 answer (its login token), not a password.
        offerReleaseDevice(pbi.account, "", pbi.type, pbi.loginToken);
    }

    @Override
    public void onAccountLogin(String account, String password) {
        offerReleaseDevice(account, password, ACCOUNT_USER_TYPE, "");
    }

    private void offerReleaseDevice(String account, String password, int userType, String token) {
        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag(TAG_KICK_MEMBER) == null) {
            DialogHelper.showCustomAlert(activity.getResources(), fm, TAG_KICK_MEMBER, this, account, password, userType, token);
        }
    }

    /** Log in here: the other device's session ends and this one logs in (answered as a login). */
    @Override
    public void onPositiveClick(String tag, View v) {
        if (!TAG_KICK_MEMBER.equals(tag)) return;
        String account = (String) v.getTag(R.id.release_device_login_account);
        String password = (String) v.getTag(R.id.release_device_login_password);
        int userType = (Integer) v.getTag(R.id.release_device_user_type);
        String token = (String) v.getTag(R.id.release_device_login_token);
        if (ApiClient.isNetworkConnected()) {
            ApiClient.releaseDevice(requestTag, new ReleaseDeviceCallback(activity, account, password), account, password, userType, token);
        } else {
            activity.showNetworkError();
        }
    }

    /** The member keeps the session on the other device; the login dialog stays open. */
    @Override
    public void onNegativeClick(String tag, View v) {
    }

    /** The forced login's account login or QQ login succeeded. */
    @Override
    public void onPhoneLoginRequested() {
        DialogHelper.dismissLoginDialog(activity.getFragmentManager());
    }

    /** A QQ sign-in starts; its outcome comes back as a broadcast. */
    @Override
    public void onQqLoginRequested() {
    }

    /** The forced login re-enabled its buttons; nothing of the host's depends on them. */
    @Override
    public void onWeixinLoginRequested() {
    }

    /** The register page opens inside the login dialog. */
    @Override
    public void onRegisterRequested() {
        LoginDialog open = (LoginDialog) activity.getFragmentManager().findFragmentByTag(TAG_LOGIN_DIALOG);
        if (open != null) {
            open.onRegisterOne();
        }
    }

    /** Closed, or the guest goes on as a guest. */
    @Override
    public void onBackRequested() {
        close();
    }
}
