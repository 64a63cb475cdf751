/*
 * Picker dialog where choosing from a province list fills a text view, and tapping the title
 * reports that text back and closes the dialog. ProvinceAdapter receives this fragment as its
 * ProvinceSelectListener. onProvinceSelected writes the chosen name into provinceView. The shown
 * text is saved under "data" and restored when the view is rebuilt, and the root touch listener
 * consumes every touch.
 */
package com.bravano.vvportal.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.callback.TextListener;
import com.bravano.vvportal.helper.DialogWindowHelper;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.adapter.ProvinceAdapter;
import com.bravano.vvportal.viewholder.ProvinceSelectListener;
import com.zjupress.aHsBsV1.R;

public class ProvincePickerDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, ProvinceSelectListener {

    private Activity activity;

    private TextListener callback;

    public static ProvincePickerDialogFragment newInstance() {
        return new ProvincePickerDialogFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // activity must be set before onCreateView, because setupList passes it to the layout
        // manager and the adapter.
        activity = getActivity();
    }

    /**
     * Must be set before the title is tapped, because onClick calls it without a null check.
     */
    public void setCallback(TextListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogWindowHelper.setupDialog(getDialog(), true);

        View view = inflater.inflate(R.layout.dialog_province_picker, container, false);

        bindViews(view);

        setupList(savedInstanceState);

        bindClickListeners();

        view.setOnTouchListener(new ProvincePickerTouchListener(this));

        return view;
    }

    /**
     * The saved text is restored only when it is non-empty. An empty saved value leaves
     * provinceView as the layout created it.
     */
    private void setupList(Bundle savedInstanceState) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new ProvinceAdapter(activity, this));

        if (savedInstanceState != null) {
            String provinceName = savedInstanceState.getString("data");
            if (!TextUtils.isEmpty(provinceName)) {
                TextViewHelper.setTextOrEmpty(provinceView, provinceName);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogWindowHelper.applyBottomDialogLayout(getDialog(), getResources());
    }

    /**
     * These are assigned only in bindViews, which onCreateView runs before setupList and
     * bindClickListeners use them.
     */
    private TextView titleView, provinceView;
    private RecyclerView recyclerView;

    private void bindViews(View v) {
        titleView = v.findViewById(R.id.tv_province_picker_title);
        provinceView = v.findViewById(R.id.tv_province_picker_province);
        recyclerView = v.findViewById(R.id.rv_province_picker);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Works with setupList: the text saved here under "data" is written back when the view is
        // recreated.
        outState.putString("data", provinceView.getText().toString());
    }

    private void bindClickListeners() {
        // Only the title closes the dialog. Choosing a province in the list just updates
        // provinceView.
        titleView.setOnClickListener(this);
    }

    @Override
    public void onProvinceSelected(String province) {
        TextViewHelper.setTextOrEmpty(provinceView, province);
    }

    @Override
    public void onClick(View v) {
        if (ScreenUtil.isFrequentCall()) {
            return;
        }

        // Reports whatever text provinceView holds at that moment and then dismisses. Any click is
        // dropped first when isFrequentCall returns true.
        callback.onTitleChanged(provinceView.getText().toString());
        dismissAllowingStateLoss();
    }
}
