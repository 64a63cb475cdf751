/*
 * Volley error callback for the avatar request started in EditInfoFragment.loadHeadImage: on any
 * failure the head view falls back to the default member head image.
 */
package com.bravano.vvportal.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zjupress.aHsBsV1.R;

class AvatarErrorListener implements Response.ErrorListener {
    final EditInfoFragment fragment;

    AvatarErrorListener(EditInfoFragment editInfoFragment) {
        fragment = editInfoFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.ivHead.setImageResource(R.mipmap.ic_member_head_def);
    }
}
