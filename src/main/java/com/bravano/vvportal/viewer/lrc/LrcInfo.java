/*
 * Holds one parsed lyric file: header values from [ti:], [ar:], [al:] and [by:] lines, the source
 * file name, and the timed LrcLine entries, which the loader sorts. toString leaves out fileName.
 */
package com.bravano.vvportal.viewer.lrc;

import java.util.ArrayList;

/**
 * 功能：抽象LRC文件，对应本地歌词文件
 *
 */
public class LrcInfo {
    public String title;
    public String artist;
    public String album;
    public String bySomeBody;
    public String offset;
    public String fileName;
    public ArrayList lrcList = new ArrayList();

    @Override
    public String toString() {
        return "VVPLrc{" +
                "title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", bySomeBody='" + bySomeBody + '\'' +
                ", offset='" + offset + '\'' +
                ", lrcList=" + lrcList +
                '}';
    }
}
