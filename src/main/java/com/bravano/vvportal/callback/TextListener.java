/*
 * Three String callbacks for title, name and tag changes; the tag callback's parameter is named
 * time.
 */
package com.bravano.vvportal.callback;

public interface TextListener {
    void onTitleChanged(String title);

    void onNameChanged(String name);

    void onTagChanged(String time);
}
