/*
 * Receives a clicked link's mediaUrl for note, web or media handling.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

public interface LinkEventListener {

    void onNoteLink(String noteLink);

    void onWebLink(String webLink);

    void onMediaLink(String mediaLink);
}
