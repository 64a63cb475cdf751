/*
 * Stand-in of the native EPUB renderer's table-of-contents entry (com.stsepub, not served): its
 * order, the section (from 1) it points into, its title and its depth (0 at the top).
 */
package com.stsepub;

public class EpubToc {
    public int m_nPlayOrder;
    public int m_nChapter;
    public String m_text;
    public int m_nLevel;
}
