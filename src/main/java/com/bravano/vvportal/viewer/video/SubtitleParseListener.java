package com.bravano.vvportal.viewer.video;

import java.util.ArrayList;

/**
 * Receives the cues (SubtitleItem, sorted by start) parsed from the subtitle file url of bookId.
 * An unreadable file gives an empty list.
 */
public interface SubtitleParseListener {
    void onSubtitleParsed(int bookId, String url, ArrayList subtitles);
}
