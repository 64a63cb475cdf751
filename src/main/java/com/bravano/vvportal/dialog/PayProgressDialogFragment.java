/*
 * Progress dialog with no state or logic of its own. It prepares its window through
 * DialogWindowHelper with the flag true, where PayDialogFragment passes false, and inflates the
 * progress layout. The pay handlers close it by the tag frag_tag_pay_progress.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.zjupress.aHsBsV1.R;

public class PayProgressDialogFragment extends BaseDialogFragment {

    public static PayProgressDialogFragment newInstance() {
        return new PayProgressDialogFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        //do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);

        return inflater.inflate(R.layout.dialog_pay_progress, container, false);
    }
}
