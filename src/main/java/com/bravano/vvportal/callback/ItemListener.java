/*
 * Callback that passes the chosen CategoryInfo through onItemSelected.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.CategoryInfo;

public interface ItemListener {
    void onItemSelected(CategoryInfo categoryInfo);
}
