/*
 * Callback for a child-category tap with its position, flag and item.
 */
package com.bravano.vvportal.viewholder;

import com.bravano.vvportal.model.StatusInfo;

public interface CategoryChildListener {
    void onChildCategoryClick(int position, boolean selected, StatusInfo category);
}
