/*
 * Callback contract for the two buttons of BookSetMenuFragment; each method is called just before
 * the menu dismisses.
 */
package com.bravano.vvportal.fragment;

public interface BookSetMenuListener {
    //personal按钮
    void onPersonalClick();
    //primary按钮
    void onPrimaryClick();
}
