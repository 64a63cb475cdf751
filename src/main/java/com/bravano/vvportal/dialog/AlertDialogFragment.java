/*
 * Shows an alert dialog with an optional title, message, positive button and negative button, all
 * set up through newInstance and read back in onCreate. onCreateView inflates the layout and binds
 * the views, then applyContent copies the stored texts into them, showing only the buttons whose
 * text is non-empty. A click disables both buttons and passes the dialog's tag to the matching
 * listener. The dialog then closes, unless the tag is the update-app tag with keepOpenOnUpdate
 * set. Credentials from setAccountCredentials survive recreation through the saved-state bundle;
 * for the kick-member tag they are attached to both buttons as view tags.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

public class AlertDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set by bindViews; null until onCreateView has run, so the set* text methods below only work
     * after that.
     */
    private TextView negativeButton, positiveButton, titleView, messageView;

    /**
     * Copied from the arguments in onCreate; tag picks the special cases in onClick and
     * applyContent.
     */
    private String positiveText, negativeText, title, message, tag;

    private View divider, buttonBar;

    /**
     * Not part of the arguments: set through setAccountCredentials and restored from
     * savedInstanceState in onCreate.
     */
    private String account, password, loginToken;

    private int userType;

    /**
     * Kept separate: onClick calls only onPositiveClick on listener and only onNegativeClick on
     * negativeListener, so each button needs its own listener set.
     */
    private AlertDialogListener listener, negativeListener;
    /**
     * Read only together with the update-app tag.
     */
    private boolean keepOpenOnUpdate;
    private boolean cancelableOutside, cancelable;

    /**
     * Packs every value into the arguments Bundle so the fragment can be recreated with them; the
     * keys must match those onCreate reads. Note that message comes before title here.
     */
    public static AlertDialogFragment newInstance(String tag, String positiveText, String negativeText, String message, String title, boolean cancelableOutside, boolean cancelable) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = new Bundle();

        args.putString("KEY_POS", positiveText);
        args.putString("KEY_MSG", message);
        args.putString("KEY_NEG", negativeText);
        args.putString("KEY_TITLE", title);
        args.putBoolean("KEY_CANCELABLE_OUTSIDE", cancelableOutside);
        args.putBoolean("KEY_CANCELABLE", cancelable);
        args.putString("KEY_TAG", tag);

        f.setArguments(args);
        return f;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty text leaves the button and bar at their layout visibility; a non-empty text
     * also reveals the whole button bar.
     */
    public void setPositiveText(String text) {
        if (!TextUtils.isEmpty(text)) {
            TextViewHelper.setTextOrEmpty(positiveButton, text);
            positiveButton.setVisibility(View.VISIBLE);
            buttonBar.setVisibility(View.VISIBLE);
        }
    }

    public void setAccountCredentials(String account, String password, int userType, String loginToken) {
        this.account = account;
        this.password = password;
        this.userType = userType;
        this.loginToken = loginToken;
    }

    public void setKeepOpenOnUpdate(boolean keepOpenOnUpdate) {
        this.keepOpenOnUpdate = keepOpenOnUpdate;
    }

    public void setNegativeListener(AlertDialogListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * A non-empty negative text also reveals the divider between the two buttons.
     */
    public void setNegativeText(String text) {
        if (!TextUtils.isEmpty(text)) {
            TextViewHelper.setTextOrEmpty(negativeButton, text);
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String text) {
        if(!TextUtils.isEmpty(text)) {
            TextViewHelper.setTextOrEmpty(titleView, text);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other setters, this leaves the message view's visibility unchanged.
     */
    public void setMessage(String text) {
        if(!TextUtils.isEmpty(text)) {
            TextViewHelper.setTextOrEmpty(messageView, text);
        }
    }

    private void bindViews(View view) {
        positiveButton = view.findViewById(R.id.alert_dialog_btn_pos);
        negativeButton = view.findViewById(R.id.alert_dialog_btn_neg);
        titleView = view.findViewById(R.id.tv_alert_dialog_title);
        messageView = view.findViewById(R.id.tv_alert_dialog_message);
        buttonBar = view.findViewById(R.id.alert_dialog_bl);
        divider = view.findViewById(R.id.alert_dialog_btn_divider);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Disabling both buttons before dispatching stops a second tap from firing a callback
        // again while the dialog is dismissing.
        negativeButton.setClickable(false);
        positiveButton.setClickable(false);

        switch (v.getId()) {
            case R.id.alert_dialog_btn_pos:
                if (listener != null)
                    listener.onPositiveClick(tag, v);
                break;
            case R.id.alert_dialog_btn_neg:
                if (negativeListener != null)
                    negativeListener.onNegativeClick(tag, v);
                break;
        }

        // The update-app tag with keepOpenOnUpdate keeps the dialog open and makes both buttons
        // usable again. Every other case dismisses, allowing state loss so a click after the state
        // is saved does not throw.
        if (tag.equals("frag_tag_alert_update_app") && keepOpenOnUpdate) {
            negativeButton.setClickable(true);
            positiveButton.setClickable(true);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Credentials come from saved state while the texts and flags come from the arguments, so
        // both sources are read.
        restoreState(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            positiveText = args.getString("KEY_POS");
            negativeText = args.getString("KEY_NEG");
            title = args.getString("KEY_TITLE");
            message = args.getString("KEY_MSG");
            tag = args.getString("KEY_TAG");
            cancelableOutside = args.getBoolean("KEY_CANCELABLE_OUTSIDE");
            cancelable = args.getBoolean("KEY_CANCELABLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cancelableOutside goes to the window helper; setCancelable below governs cancelling by
        // the back key.
        DialogWindowHelper.setupDialog(getDialog(), cancelableOutside);

        setCancelable(cancelable);

        View view = inflater.inflate(R.layout.dialog_alert, container, false);

        bindViews(view);
        // Must follow bindViews, because applyContent writes into the bound views.
        applyContent();

        // The listener returns true, so every touch on the root view is consumed.
        view.setOnTouchListener(new AlertDialogTouchListener(this));

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            account = savedInstanceState.getString("KEY_ACCOUNT");
            password = savedInstanceState.getString("KEY_PASSWORD");
            userType = savedInstanceState.getInt("KEY_USER_TYPE");
            loginToken = savedInstanceState.getString("KEY_LOGIN_TOKEN");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Keys must match restoreState so the credentials come back after recreation.
     */
    private void saveState(Bundle outState) {
        outState.putString("KEY_ACCOUNT", account);
        outState.putString("KEY_PASSWORD", password);
        outState.putInt("KEY_USER_TYPE", userType);
        outState.putString("KEY_LOGIN_TOKEN", loginToken);
    }

    private void applyContent() {
        setPositiveText(positiveText);
        setNegativeText(negativeText);
        setMessage(message);
        setTitle(title);

        // For the kick-member tag, the credentials are attached to both buttons under resource-id
        // keys. A listener can then read them from the View it receives; userType is boxed to an
        // Integer. This needs setAccountCredentials to have been called before onCreateView.
        if (tag.equals("frag_tag_alert_kick_member")) {
            positiveButton.setTag(R.id.release_device_login_password, password);
            positiveButton.setTag(R.id.release_device_login_account, account);
            positiveButton.setTag(R.id.release_device_user_type, userType);
            positiveButton.setTag(R.id.release_device_login_token, loginToken);
            negativeButton.setTag(R.id.release_device_login_password, password);
            negativeButton.setTag(R.id.release_device_login_account, account);
            negativeButton.setTag(R.id.release_device_user_type, userType);
            negativeButton.setTag(R.id.release_device_login_token, loginToken);
        } else if (tag.equals("frag_tag_alert_update_app")) {
            positiveButton.setTag(R.id.alert_update_app, keepOpenOnUpdate);
            negativeButton.setTag(R.id.alert_update_app, keepOpenOnUpdate);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applied each time the dialog starts, after its window exists.
        DialogWindowHelper.applyAlertDialogLayout(getDialog(), getResources());
    }
}
