/*
 * Edits the current user's nickname, prefilled from MyApplication's user, and hands a valid new
 * name to a DialogHost callback. Behaviour depends on DisplayUtil.isPad(). On a pad it runs as a
 * sized dialog with a dismiss button and closes itself. Elsewhere it shows a return button and
 * asks the callback to refresh instead of dismissing. Validation runs in order: network, then
 * empty or containing a space, then length, and each failure shows a toast and stops.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.activity.PasswordHostActivity;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

public class ModifyNickNameDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText nickNameInput;
    private View commitButton;
    /**
     * Only one of dismissButton and returnButton is bound, chosen by isPad, and bindListeners uses
     * the same test; the two tests must agree.
     */
    private View dismissButton;
    private View returnButton;

    private DialogHost callback;
    private PasswordHostActivity activity;

    public static ModifyNickNameDialog newInstance() {
        return new ModifyNickNameDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DisplayUtil.isPad()) {
            // The window is set up here, and sized in onStart, only on a pad.
            DialogWindowHelper.setupDialog(getDialog(), false);
        }

        View rootView = inflater.inflate(R.layout.dialog_modify_nick_name, container, false);

        bindViews(rootView);
        bindListeners();

        fillCurrentNickName();

        rootView.setOnTouchListener(new BookshelfSeriesTouchListener(this));
        return rootView;
    }

    private void bindViews(View rootView) {
        nickNameInput = rootView.findViewById(R.id.et_modify_nick_name);
        commitButton = rootView.findViewById(R.id.btn_modify_nick_name_commit);
        if (DisplayUtil.isPad()) {
            dismissButton = rootView.findViewById(R.id.btn_modify_nick_name_dismiss_dialog);
        } else {
            returnButton = rootView.findViewById(R.id.btn_popup_frag_return);
        }
    }

    private void fillCurrentNickName() {
        // With no user, the field keeps whatever text the layout gives it.
        if (MyApplication.instance.user != null) {
            TextViewHelper.setTextOrEmpty(nickNameInput, MyApplication.instance.user.nickname);
        }
    }

    private void bindListeners() {
        commitButton.setOnClickListener(this);
        if (DisplayUtil.isPad()) {
            dismissButton.setOnClickListener(this);
        } else {
            returnButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast assumes a PasswordHostActivity host, which supplies the toast and network-error
        // methods used below.
        activity = (PasswordHostActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (DisplayUtil.isPad()) {
            DialogWindowHelper.applyDialogLayout(getDialog(), getResources(), 0);
        }
    }

    public void setCallback(DialogHost callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Rapid taps are ignored. Both close buttons share onReturn, since only one of them exists
        // on a given device type.
        if (!ScreenUtil.isFrequentCall()) {
            switch (v.getId()) {
                case R.id.btn_modify_nick_name_commit:
                    onCommitNickName();
                    break;
                case R.id.btn_modify_nick_name_dismiss_dialog:
                case R.id.btn_popup_frag_return:
                    onReturn();
            }
        }
    }

    private void onReturn() {
        if (DisplayUtil.isPad()) {
            dismissAllowingStateLoss();
        } else {
            callback.refresh();
        }
    }

    private void onCommitNickName() {
        if (!ApiClient.isNetworkConnected()) {
            activity.showNetworkError();
            return;
        }

        // The keyboard is hidden before validation, so it closes even when a toast then rejects
        // the name.
        ScreenUtil.hideDialogKeyboard(getDialog());

        Editable content = nickNameInput.getText();
        String nickName = content.toString();

        // A space anywhere rejects the name, for example "a b". The text is not trimmed first, so
        // a leading space also fails.
        if (TextUtils.isEmpty(nickName) || nickName.contains(" ")) {
            activity.showToast(R.string.sts_15019);
            return;
        }

        // Length is counted in UTF-16 chars: 42 passes and 43 is rejected.
        if (nickName.length() > 42) {
            activity.showToast(R.string.sts_15012);
            return;
        }

        // Only a name that passed every check reaches the callback, and it does so before the
        // screen closes.
        callback.showMessage(nickName);

        // Closes the same way onReturn does.
        if (DisplayUtil.isPad()) {
            dismissAllowingStateLoss();
        } else {
            callback.refresh();
        }
    }
}
