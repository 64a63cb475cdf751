package com.bravano.vvportal.model;

/**
 * A member message. itemType is the accessory type (1 book, 2 series, 3 service), link the
 * accessory content (the target id or address), extra the accessory extra text (for service
 * messages "page&qiuheti&url") and item the attached BookItem or Series, or null.
 * accessoryStatus is the purchase status of the item; readStatus 1 is unread, 2 read.
 */
public class Message2 implements Comparable<Message2> {

    /** Older messages first (by time); MessageAdapter puts each new one in front of the list. */
    @Override
    public int compareTo(Message2 other) {
        return Long.compare(time, other.time);
    }

    public int id;
    public String content;
    public String title;
    public long time;
    public int itemType;
    public String link;
    public String extra;
    public int accessoryStatus;
    public Accessory item;
    public int readStatus;
    public int memberId;
    public int memberType;

    public Message2(int id, String content, String title, long time, int itemType, String link,
            String extra, int accessoryStatus, Accessory item, int readStatus, int memberId,
            int memberType) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.time = time;
        this.itemType = itemType;
        this.link = link;
        this.extra = extra;
        this.accessoryStatus = accessoryStatus;
        this.item = item;
        this.readStatus = readStatus;
        this.memberId = memberId;
        this.memberType = memberType;
    }
}
