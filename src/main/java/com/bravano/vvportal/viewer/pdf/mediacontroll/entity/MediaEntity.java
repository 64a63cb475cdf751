/*
 * Serializable description of one media item on a book page: its page identifiers, its rectangle,
 * its sort position, its source paths and URLs, its playback and size fields, and an attached
 * hotspot item. Equality and hashing use only the page id, the sort index and the type, so two
 * entities that differ in any other field count as the same item.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaEntity implements Serializable {
    public int pageId, pageIndex;

    public float top;
    public float bottom;

    public float left;
    public float right;

    public int sortIndex;
    public String title;
    public String filePath;
    public int type;
    public String mimeType;
    public String mediaUrl;

    public ArrayList subtitles;

    public int duration;
    public String cachePath;
    public int width;
    public String remark;
    public int height;
    public String description;
    public int startTime;
    public String coverUrl;

    public HotspotItem extra;

    /**
     * Compares only pageId, sortIndex and type. Two entries for the same slot on the same page are
     * equal even when their paths, URLs or rectangles differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaEntity entity = (MediaEntity) o;

        if (pageId != entity.pageId) return false;
        if (sortIndex != entity.sortIndex) return false;
        return type == entity.type;
    }

    /**
     * Combines the same three fields that equals uses, so equal entities hash alike. For example,
     * pageId 2, sortIndex 1 and type 3 give (2*31+1)*31+3 = 1956.
     */
    @Override
    public int hashCode() {
        int result = pageId;
        result = 31 * result + sortIndex;
        result = 31 * result + type;
        return result;
    }
}
