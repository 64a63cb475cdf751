/*
 * Changes the user's password. onCreate makes a unique request tag and a handler and registers a
 * receiver for the result broadcasts. A commit tap hides the keyboard and runs validateInputs,
 * which stops at the first failing check and shows an inline alert that the handler hides after a
 * set delay. When every check passes, both passwords are MD5-hashed and sent with the tag, and the
 * commit button stays unclickable until ModifyPasswordCallback or ModifyPasswordReceiver
 * re-enables it. On tablets the dialog dismisses itself; on phones it calls the owner's goBack.
 * onDestroy clears pending hide tasks, cancels tagged requests and unregisters the receiver.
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

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

public class ModifyPasswordDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Used only on phones; set it through setCallback before a return tap or a closing result
     * arrives.
     */
    DialogOwner callback;

    /**
     * Created in onCreate and shared by both delayed hide tasks.
     */
    private Handler handler;

    /**
     * Package-visible so the hide tasks can reach these views.
     */
    View oldAlertIcon, newAlertIcon;
    TextView oldAlertText, newAlertText;

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

    PasswordHostActivity activity;

    private View commitButton;
    private View dismissButton;
    private View returnButton;

    /**
     * Made unique per instance in onCreate, attached to the request and used in onDestroy to
     * cancel it.
     */
    private String tag;

    private ModifyPasswordReceiver receiver;

    public ModifyPasswordDialog() {
    }

    public static ModifyPasswordDialog newInstance() {
        return new ModifyPasswordDialog();
    }

    // status codes returned by the server for the password change
    void showErrorMessage(int status) {
        if (status == 1104) {
            activity.showToast(R.string.sts_12042);
        } else if (status == 1120) {
            activity.showToast(R.string.sts_12015);
        } else if (status == 1107) {
            activity.showToast(R.string.sts_12016);
        } else if (status == 1124) {
            activity.showToast(R.string.sts_12053);
        } else if (status == 1101) {
            // 1101 shows the inline old-password alert rather than a toast; any other code, 1215
            // included, falls back to the same toast as 1124.
            showEmptyOldAlert();
        } else
            activity.showToast(R.string.sts_12053);
    }

    private void bindViews(View contentView) {
        oldPasswordInput = (EditText) contentView.findViewById(R.id.et_modify_old_password);
        newPasswordInput = (EditText) contentView.findViewById(R.id.et_modify_password_password);
        confirmPasswordInput = (EditText) contentView.findViewById(R.id.et_modify_password_confirm_password);

        oldAlertIcon = contentView.findViewById(R.id.ic_mod_alert);
        oldAlertText = (TextView) contentView.findViewById(R.id.tv_mod_alert);

        newAlertIcon = contentView.findViewById(R.id.ic_new_alert);
        newAlertText = (TextView) contentView.findViewById(R.id.tv_new_alert);

        commitButton = contentView.findViewById(R.id.btn_modify_password_commit);

        // The tablet layout has a dismiss button and the phone layout a return button; the one not
        // found stays null, and bindClickListeners uses the same isPad check.
        if (DisplayUtil.isPad()) {
            dismissButton = contentView.findViewById(R.id.btn_modify_password_dismiss_dialog);
        } else {
            returnButton = contentView.findViewById(R.id.btn_popup_frag_return);
        }
    }

    private void showOldPasswordAlert(String msg) {
        // Clears every pending hide task so an earlier timer cannot hide this alert early.
        handler.removeCallbacksAndMessages(null);
        oldAlertIcon.setVisibility(View.VISIBLE);
        oldAlertText.setVisibility(View.VISIBLE);
        TextViewHelper.setTextOrEmpty(oldAlertText, msg);
    }

    private void submitNewPassword(String oldPassword, String newPassword) {
        // Needs a network connection and a logged-in user; otherwise a toast is shown and the
        // button stays clickable.
        if (!ApiClient.isNetworkConnected() || MyApplication.instance.user == null) {
            activity.showToast(R.string.sts_14022);
            return;
        }

        // Blocks repeated taps from sending duplicate requests until a callback or result
        // broadcast re-enables the button.
        commitButton.setClickable(false);

        ApiClient.changePassword(tag, MyApplication.instance.user.account, oldPassword, newPassword,
                new ModifyPasswordCallback(this));
    }

    private void bindClickListeners() {
        commitButton.setOnClickListener(this);
        if (DisplayUtil.isPad()) {
            dismissButton.setOnClickListener(this);
        } else {
            returnButton.setOnClickListener(this);
        }
        enableCommitButton();
    }

    private void showNewPasswordAlert(String msg) {
        handler.removeCallbacksAndMessages(null);
        newAlertIcon.setVisibility(View.VISIBLE);
        newAlertText.setVisibility(View.VISIBLE);
        TextViewHelper.setTextOrEmpty(newAlertText, msg);
    }

    private void hideOldAlertDelayed() {
        Resources resources = getResources();
        // postDelayed reads the alert_dismiss_time integer as milliseconds.
        handler.postDelayed(new HideOldAlertTask(this), resources.getInteger(R.integer.alert_dismiss_time));
    }

    private void hideNewAlertDelayed() {
        Resources resources = getResources();
        handler.postDelayed(new HideNewAlertTask(this), resources.getInteger(R.integer.alert_dismiss_time));
    }

    /**
     * Checks run in order and only the first failure shows. Example: old and new both "abc123" and
     * both valid pass the first two checks, then hit the same-as-old alert, and the confirmation
     * is never compared.
     */
    private void validateInputs() {
        String oldInput = oldPasswordInput.getText().toString();
        String newInput = newPasswordInput.getText().toString();
        String confirmNewInput = confirmPasswordInput.getText().toString();

        if (TextUtils.isEmpty(oldInput) || !TextViewHelper.isValidPassword(oldInput)) {
            showEmptyOldAlert();
        } else if (TextUtils.isEmpty(newInput) || !TextViewHelper.isValidPassword(newInput)) {
            showEmptyNewAlert();
        } else if (TextUtils.equals(newInput, oldInput)) {
            showSameAsOldAlert();
        } else if (!TextUtils.equals(newInput, confirmNewInput)) {
            showMismatchAlert();
        } else {
            // Only the MD5 hex digests are sent, never the typed text.
            submitNewPassword(Md5Util.md5Hex(oldInput), Md5Util.md5Hex(newInput));
        }
    }

    /**
     * Package-visible for ModifyPasswordCallback and ModifyPasswordReceiver.
     */
    final void enableCommitButton() {
        commitButton.setClickable(true);
    }

    private void showMismatchAlert() {
        showNewPasswordAlert(getResources().getString(R.string.sts_12015));
        hideNewAlertDelayed();
    }

    private void showSameAsOldAlert() {
        showNewPasswordAlert(getResources().getString(R.string.sts_12035));
        hideNewAlertDelayed();
    }

    private void showEmptyNewAlert() {
        showNewPasswordAlert(getResources().getString(R.string.sts_12016));
        hideNewAlertDelayed();
    }

    /**
     * Used for an empty or invalid old password and for server status 1101.
     */
    private void showEmptyOldAlert() {
        showOldPasswordAlert(getResources().getString(R.string.sts_12016));
        hideOldAlertDelayed();
    }

    private void registerReceiver() {
        receiver = new ModifyPasswordReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("register_modify_pass_success");
        intentFilter.addAction("register_modify_pass_fail");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

// 生命周期

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a PasswordHostActivity, otherwise the cast throws ClassCastException.
        activity = (PasswordHostActivity) getActivity();
    }

    public void setCallback(DialogOwner object) {
        callback = object;
    }

    @Override
    public void onClick(View v) {
        // When isFrequentCall returns true, the tap is dropped.
        if (!ScreenUtil.isFrequentCall()) {
            switch (v.getId()) {
                case R.id.btn_modify_password_commit:
                    ScreenUtil.hideDialogKeyboard(getDialog());
                    validateInputs();
                    break;
                case R.id.btn_modify_password_dismiss_dialog:
                case R.id.btn_popup_frag_return:
                    // Tablets dismiss the dialog; phones hand back to the owner through goBack.
                    if (DisplayUtil.isPad()) {
                        dismissAllowingStateLoss();
                    } else {
                        callback.goBack();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = "frag_mod_password" + System.currentTimeMillis();

        handler = new Handler();

        // Registered here, before any commit can send a request.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (DisplayUtil.isPad()) {
            // Window setup applies on tablets only; on phones the content is used as it is.
            DialogWindowHelper.setupDialog(getDialog(), false);
        }

        View contentView = inflater.inflate(R.layout.dialog_modify_password, parent, false);

        bindViews(contentView);

        bindClickListeners();

        // Touching the content outside the inputs hides the keyboard.
        contentView.setOnTouchListener(new ModifyPasswordTouchListener(this));

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (DisplayUtil.isPad()) {
            // Tablet window layout is applied after super.onStart has shown the dialog.
            DialogWindowHelper.applyDialogLayout(getDialog(), getResources(), 1);
        }
    }

    @Override
    public void onDestroy() {
        // Pending hide tasks are removed so they don't touch views after destruction.
        handler.removeCallbacksAndMessages(null);

        MyApplication.instance.requestQueue.cancelAll(tag);

        BroadcastHelper.unregisterReceiver(receiver);

        super.onDestroy();
    }
}
