/*
 * Stand-in of the native EPUB renderer's link (com.stsepub, not served): one line piece of a link
 * on the page last drawn. A link into the book gives its section (from 1); any other link is a
 * "url" whose src is the link's text.
 */
package com.stsepub;

public class LinkValue {
    public boolean m_bIsUrl;
    public String src;
    public int m_nChapterNum;
    public float m_fLeft;
    public float m_fTop;
    public float m_fWidth;
    public float m_fHeight;
}
