/*
 * Binds one province name into a row and reports a tap anywhere on the row to the
 * ProvinceSelectListener.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

public class ProvinceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ProvinceSelectListener listener;
    private TextView nameView;

    public ProvinceHolder(View v, ProvinceSelectListener lis) {
        super(v);
        v.setOnClickListener(this);

        bindViews(v);

        listener = lis;
    }

    private void bindViews(View v) {
        nameView = (TextView) v.findViewById(R.id.tv_province_item);
    }

    public void bind(String name) {
        TextViewHelper.setTextOrEmpty(nameView, name);
    }

    @Override
    public void onClick(View v) {
        // The name is read back from the TextView, so the listener receives exactly the text the
        // row shows.
        String provinceName = nameView.getText().toString();
        listener.onProvinceSelected(provinceName);
    }
}
