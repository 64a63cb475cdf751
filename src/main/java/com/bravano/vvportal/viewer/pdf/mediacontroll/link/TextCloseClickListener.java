/*
 * Click handler for the text viewer's close button. It removes the fragment in a new transaction
 * and commits it at once.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.view.View;

class TextCloseClickListener implements View.OnClickListener {
    final TextFragment fragment;

    TextCloseClickListener(TextFragment textFragment) {
        fragment = textFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.fragmentManager.beginTransaction().remove(fragment).commit();
    }
}
