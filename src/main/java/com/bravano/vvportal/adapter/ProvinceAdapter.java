/*
 * RecyclerView adapter that lists the entries of the province string-array resource, with one
 * ProvinceHolder row per string and the same select listener given to each.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.viewholder.ProvinceHolder;
import com.bravano.vvportal.viewholder.ProvinceSelectListener;
import com.zjupress.aHsBsV1.R;

public class ProvinceAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final String[] provinces;
    private ProvinceSelectListener listener;

    public ProvinceAdapter(Context context, ProvinceSelectListener listener) {
        inflater = LayoutInflater.from(context);
        // The array is loaded once, and its length fixes the row count for the adapter's lifetime.
        provinces = context.getResources().getStringArray(R.array.province);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return provinces.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_province, parent, false);
        return new ProvinceHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ProvinceHolder) holder).bind(provinces[position]);
    }
}
