/*
 * Callback that BookPackageCoverHolder uses to report a package selection.
 */
package com.bravano.vvportal.viewholder;

public interface BookPackageListener {
    void onPackageSelected();
}
