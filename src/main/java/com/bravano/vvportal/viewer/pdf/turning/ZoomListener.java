package com.bravano.vvportal.viewer.pdf.turning;

/**
 * Told by the zoomed page: its scale changed, it moved, or it was zoomed back out.
 */
public interface ZoomListener {
    void onZoomChanged(float value, float focusX, float focusY);

    void onZoomScrolled(float dx, float dy);

    void onZoomExit();
}
