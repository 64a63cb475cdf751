/*
 * Binds one service message row (title, formatted date and content) and forwards clicks on its
 * accessory view to a ServiceMessageListener. The click passes on the message from the most recent
 * bind.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.Service2;
import com.zjupress.aHsBsV1.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ServiceMessageListener listener;
    private Service2 message;

    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private View accessoryView;

    public ServiceMessageHolder(View itemView, ServiceMessageListener listener) {
        super(itemView);
        this.listener = listener;
        findViews(itemView);
        setupClick();
    }

    private void findViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_service_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_service_date);
        contentView = (TextView) itemView.findViewById(R.id.tv_service_content);
        accessoryView = itemView.findViewById(R.id.rl_service_accessory);
    }

    private void setupClick() {
        accessoryView.setOnClickListener(this);
    }

    public void bind(Service2 item) {
        message = item;
        TextViewHelper.setTextOrEmpty(titleView, message.title);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        // The date is read as seconds since the epoch. The long literal makes the multiplication
        // use long arithmetic, so a large value such as 1,500,000,000 seconds becomes
        // 1,500,000,000,000 ms without int overflow. Locale.CHINA affects only formatting symbols;
        // the device's default time zone decides the day.
        TextViewHelper.setTextOrEmpty(dateView, sdf.format(new Date(message.date * 1000L)));
        TextViewHelper.setTextOrEmpty(contentView, message.content);
    }

    @Override
    public void onClick(View v) {
        // Sends the message stored by the last bind call.
        listener.onServiceClick(message);
    }
}
