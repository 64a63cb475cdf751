/*
 * Callback receiving the name shown in a tapped ProvinceHolder row.
 */
package com.bravano.vvportal.viewholder;

public interface ProvinceSelectListener {
    void onProvinceSelected(String name);
}
