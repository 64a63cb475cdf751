/*
 * Click handler that closes an image fragment by removing it from its activity's fragment manager
 * and committing the transaction at once.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.view.View;

class ImageCloseClickListener implements View.OnClickListener {
    final ImageFragment fragment;

    ImageCloseClickListener(ImageFragment imageFragment) {
        fragment = imageFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.fragmentManager.beginTransaction().remove(fragment).commit();
    }
}
