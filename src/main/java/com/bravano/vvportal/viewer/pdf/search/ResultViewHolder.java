/*
 * Holds one result row's three text views for reuse when rows are recycled.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.widget.TextView;

class ResultViewHolder {
    TextView outlineText;
    TextView pageNoText;
    TextView resultText;
}
