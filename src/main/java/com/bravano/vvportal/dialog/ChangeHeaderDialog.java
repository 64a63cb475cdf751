/*
 * Bottom dialog that offers camera, photo and cancel buttons. A camera or photo tap is reported to
 * the ChangeHeaderListener, and a tap on any of the three buttons then dismisses the dialog. The
 * views are inflated and wired in onCreateView, and the bottom layout is applied to the dialog in
 * onStart each time it starts.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.zjupress.aHsBsV1.R;

public class ChangeHeaderDialog extends BaseDialogFragment implements View.OnClickListener {

    private ChangeHeaderListener listener;

    private View cameraButton;
    private View photoButton;
    private View cancelButton;

    public static ChangeHeaderDialog newInstance() {
        return new ChangeHeaderDialog();
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    /**
     * Set this before a camera or photo tap can happen, because onClick calls the listener without
     * a null check.
     */
    public void setListener(ChangeHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);
        View view = inflater.inflate(R.layout.dialog_change_header, container, false);
        bindViews(view);
        bindListeners();
        // The root gets a touch listener that always returns true, so touches on empty space are
        // consumed and do nothing.
        view.setOnTouchListener(new ChangeHeaderTouchListener(this));
        return view;
    }

    private void bindViews(View view) {
        cameraButton = view.findViewById(R.id.btn_head_dialog_camera);
        photoButton = view.findViewById(R.id.btn_head_dialog_photo);
        cancelButton = view.findViewById(R.id.btn_head_dialog_cancel);
    }

    private void bindListeners() {
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setButtonsClickable(true);
    }

    private void setButtonsClickable(boolean clickable) {
        cameraButton.setClickable(clickable);
        photoButton.setClickable(clickable);
        cancelButton.setClickable(clickable);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogWindowHelper.applyBottomDialogLayout(getDialog(), getResources());
    }

    @Override
    public void onClick(View v) {
        // Taps that ScreenUtil reports as too frequent are dropped, and the dialog stays open.
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_head_dialog_camera:
                listener.onCamera();
                break;
            case R.id.btn_head_dialog_photo:
                listener.onPhoto();
                break;
        }
        // Cancel has no case above, so a cancel tap only reaches this dismiss. Dismissing with
        // state loss allowed avoids an exception when the state has already been saved.
        dismissAllowingStateLoss();
    }

}
