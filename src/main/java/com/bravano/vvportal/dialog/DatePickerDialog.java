/*
 * Bottom dialog holding a DatePicker. Tapping its title reads the picked date, formats it as
 * year-month-day text, hands it to the TextListener and dismisses the dialog. Views are bound in
 * onCreateView, and the bottom layout is applied in onStart.
 */
package com.bravano.vvportal.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.callback.TextListener;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.zjupress.aHsBsV1.R;

public class DatePickerDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextListener listener;

    private TextView titleText;
    private DatePicker datePicker;

    public static DatePickerDialog newInstance() {
        return new DatePickerDialog();
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    /**
     * Set this before the title can be tapped, because onClick passes the date to it without a
     * null check.
     */
    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        bindViews(view);
        bindListeners();
        view.setOnTouchListener(new DatePickerTouchListener(this));
        return view;
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_date_picker_title);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
    }

    private void bindListeners() {
        // The title is the only clickable view, so tapping it works as the confirm action.
        titleText.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogWindowHelper.applyBottomDialogLayout(getDialog(), getResources());
    }

    @Override
    public void onClick(View v) {
        if (ScreenUtil.isFrequentCall()) {
            return;
        }
        // DatePicker months are zero-based, so a picked March reads as 2 and becomes 3 here.
        int month = datePicker.getMonth() + 1;
        // Only the month is zero-padded: month 3 gives "03" and month 11 stays "11". The day is
        // appended below without padding, so day 5 stays "5".
        String monthStr = month < 10 ? "0" + month : String.valueOf(month);
        String date = datePicker.getYear() + "-" + monthStr + "-" + datePicker.getDayOfMonth();
        listener.onNameChanged(date);
        dismissAllowingStateLoss();
    }

}
