/*
 * Forwards every orientation reading from the sensor to applyOrientationChange: degrees 0 to 359,
 * or ORIENTATION_UNKNOWN when the device lies flat.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {
    final MultimediaActivity activity;

    OrientationListener(MultimediaActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        activity.applyOrientationChange(orientation);
    }
}
