/*
 * Receives the parsed lyrics for a track once loading succeeds.
 */
package com.bravano.vvportal.viewer.lrc;

public interface LrcLoadListener {
    void onLrcLoaded(int trackId, String filePath, LrcInfo lrcInfo);
}
