package com.bravano.vvportal.model;

/**
 * A service message of a member. readType -1 is unread, 1 read; date is in milliseconds.
 */
public class Service2 {

    public int id;
    public int memberId;
    public String title;
    public long date;
    public String content;
    public String url;
    public int readType;
    public int type;

    public Service2(int id, int memberId, String title, long date, String content, String url,
            int readType, int type) {
        this.id = id;
        this.memberId = memberId;
        this.title = title;
        this.date = date;
        this.content = content;
        this.url = url;
        this.readType = readType;
        this.type = type;
    }
}
