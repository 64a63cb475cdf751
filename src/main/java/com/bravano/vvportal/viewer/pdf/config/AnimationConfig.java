package com.bravano.vvportal.viewer.pdf.config;

/**
 * Timing of the link hotspots and the key under which a page's thumbnail is kept in the bitmap
 * cache.
 */
public class AnimationConfig {

    /** Time between two toggles of a flashing hotspot, in milliseconds. */
    public static final long FLASH_INTERVAL = 300;

    public static String getThumbnailKey(int bookId, int page) {
        return "thumbnail_" + bookId + "_" + page;
    }
}
