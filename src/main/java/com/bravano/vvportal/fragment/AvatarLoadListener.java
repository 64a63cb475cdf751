/*
 * Volley success callback for the avatar request. The decoded bitmap is stored in both the memory
 * and disk caches under the MD5 hex of its URL, which is the same key loadHeadImage reads, and is
 * then shown in the fragment's head view.
 */
package com.bravano.vvportal.fragment;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.Md5Util;

class AvatarLoadListener implements Response.Listener {
    final EditInfoFragment fragment;
    final String key;

    AvatarLoadListener(EditInfoFragment editInfoFragment, String str) {
        fragment = editInfoFragment;
        key = str;
    }

    public void onAvatarLoaded(Bitmap bitmap) {
        MyApplication.instance.memoryCache.put(Md5Util.md5Hex(key), bitmap);
        MyApplication.instance.diskCache.putBitmap(Md5Util.md5Hex(key), bitmap);
        fragment.ivHead.setImageBitmap(bitmap);
    }

    @Override
    public void onResponse(Object obj) {
        onAvatarLoaded((Bitmap) obj);
    }
}
