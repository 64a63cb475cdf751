/*
 * Click listener that does nothing. Setting it makes the text container clickable, so taps on the
 * background are consumed there.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.view.View;

class TextEmptyClickListener implements View.OnClickListener {
    final TextFragment fragment;

    TextEmptyClickListener(TextFragment textFragment) {
        fragment = textFragment;
    }

    @Override
    public void onClick(View v) {
    }
}
