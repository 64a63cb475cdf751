/*
 * Reader actions the EPUB toolbar sends to its host, extending the shared viewer toolbar callback.
 */
package com.bravano.vvportal.viewer.epub.toolbar;

import com.bravano.vvportal.viewer.controls.ToolbarCallback;

public interface ToolBarCallback extends ToolbarCallback{
    void seekTo(int offset);

    void onThemeChanged(String color);

    void onFontSizeChanged();

    void onPrevSection();

    void onNextSection();
}
