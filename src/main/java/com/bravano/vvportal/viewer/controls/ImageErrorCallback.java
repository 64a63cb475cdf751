/*
 * Handles a failed Volley image request by putting the bg_course_audio mipmap into the fragment's
 * image view. This happens only while that view's tag equals this request's key; an empty or
 * different tag leaves the view unchanged.
 */
package com.bravano.vvportal.viewer.controls;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zjupress.aHsBsV1.R;

class ImageErrorCallback implements Response.ErrorListener {

    final String key;
    final AudioInfoFragment holder;

    ImageErrorCallback(AudioInfoFragment holder, String key) {
        this.holder = holder;
        this.key = key;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String currentKey = (String) holder.ivBg.getTag();
        if (!TextUtils.isEmpty(currentKey) && currentKey.equals(key)) {
            holder.ivBg.setImageResource(R.mipmap.bg_course_audio);
        }
    }
}
