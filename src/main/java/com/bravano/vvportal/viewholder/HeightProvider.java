/*
 * Supplies the pixel height that NoPurchaseUpdater sizes the empty-state block from.
 */
package com.bravano.vvportal.viewholder;

public interface HeightProvider {
    int getAvailableHeight();
}
