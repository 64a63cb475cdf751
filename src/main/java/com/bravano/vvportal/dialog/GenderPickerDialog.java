/*
 * A bottom-anchored dialog lets the user pick one of two genders and reports the chosen label
 * string through a TextListener when the title is tapped. onCreate seeds the label with the male
 * string. onCreateView inflates the layout, checks the male button and only then attaches
 * listeners. onCheckedChanged keeps the label in step with the radio group, and onStart applies
 * the bottom layout to the dialog window.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.callback.TextListener;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.zjupress.aHsBsV1.R;

public class GenderPickerDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup genderGroup;
    /**
     * Holds the resolved label text, not a view id; it starts as the male string so a tap on the
     * title with no change still reports a value.
     */
    private String gender;
    private TextView title;

    private TextListener listener;

    public static GenderPickerDialog newInstance() {
        return new GenderPickerDialog();
    }

    private void bindViews(View rootView) {
        title = rootView.findViewById(R.id.tv_gender_picker_title);
        genderGroup = rootView.findViewById(R.id.gender_radio);
    }

    private void checkDefaultGender() {
        // Runs before bindListeners, so this first check does not reach onCheckedChanged; the
        // matching default label comes from onCreate instead.
        genderGroup.check(R.id.gender_male);
    }

    private void bindListeners() {
        genderGroup.setOnCheckedChangeListener(this);
        title.setOnClickListener(this);
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    public void setListener(TextListener textListener) {
        listener = textListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves the previous label in place.
        switch (checkedId) {
            case R.id.gender_male:
                gender = getResources().getString(R.string.sts_15010);
                break;
            case R.id.gender_female:
                gender = getResources().getString(R.string.sts_15013);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are ignored. setListener must have been called before the title can be
        // tapped, because listener is used without a check.
        if (!ScreenUtil.isFrequentCall()) {
            listener.onTagChanged(gender);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gender = getResources().getString(R.string.sts_15010);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);

        View rootView = inflater.inflate(R.layout.dialog_gender_picker, container, false);
        bindViews(rootView);
        checkDefaultGender();
        bindListeners();

        rootView.setOnTouchListener(new ConsumeTouchListener(this));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, once the dialog window exists, rather than in onCreateView.
        DialogWindowHelper.applyBottomDialogLayout(getDialog(), getResources());
    }
}
