/*
 * Shows short, centered toasts using custom layouts instead of the platform's default look.
 * showToast uses a text-only layout, and showPayToast adds an icon chosen by the success flag.
 * Both create a new Toast on each call, so they need a thread with a Looper, normally the main
 * thread.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zjupress.aHsBsV1.R;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast toast = new Toast(context);
        // This layout must contain a TextView with id tv_toast, or findViewById returns null and
        // setText throws.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_no_img, null);

        TextView tv_toast = view.findViewById(R.id.tv_toast);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);

        tv_toast.setText(msg);

        toast.show();
    }

    public static void showPayToast(Context context, String msg, boolean isPaySuccess) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);

        TextView tv_toast = view.findViewById(R.id.tv_toast);
        // This layout must contain both tv_toast and iv_toast for the calls below to work.
        ImageView iv_toast = view.findViewById(R.id.iv_toast);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);

        tv_toast.setText(msg);

        if (isPaySuccess) {
            iv_toast.setImageResource(R.mipmap.ic_pay_toast_success);
        } else {
            iv_toast.setImageResource(R.mipmap.ic_pay_toast_fail);
        }

        toast.show();
    }
}
