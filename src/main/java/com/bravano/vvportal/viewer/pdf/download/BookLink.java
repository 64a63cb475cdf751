package com.bravano.vvportal.viewer.pdf.download;

/**
 * A link (hotspot) on a PDF page, as listed in the media package's link.txt. The position is the
 * link's rectangle relative to the page. The show type and value say what is drawn in it, the
 * event type and value what a click does; the value is a media id for media links.
 */
public class BookLink {

    private int linkId;
    private int bookId;
    private int page;
    private float posX;
    private float posY;
    private float posW;
    private float posH;
    private int showType;
    private int eventType;
    private String showValue;
    private String eventValue;
    private String showFontColor;
    private int showFontSize;
    private String eventFontColor;
    private int eventFontSize;
    private int audioOrder;

    /**
     * A link known only by its page and one media value, which is kept as the show value.
     */
    public BookLink(int page, String showValue) {
        this.page = page;
        this.showValue = showValue;
    }

    public BookLink(int linkId, int bookId, int page, float posX, float posY, float posW, float posH,
            int showType, int eventType, String showValue, String eventValue, String showFontColor,
            int showFontSize, String eventFontColor, int eventFontSize, int audioOrder) {
        this.linkId = linkId;
        this.bookId = bookId;
        this.page = page;
        this.posX = posX;
        this.posY = posY;
        this.posW = posW;
        this.posH = posH;
        this.showType = showType;
        this.eventType = eventType;
        this.showValue = showValue;
        this.eventValue = eventValue;
        this.showFontColor = showFontColor;
        this.showFontSize = showFontSize;
        this.eventFontColor = eventFontColor;
        this.eventFontSize = eventFontSize;
        this.audioOrder = audioOrder;
    }

    public int getLinkId() {
        return linkId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getPage() {
        return page;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosW() {
        return posW;
    }

    public float getPosH() {
        return posH;
    }

    public int getShowType() {
        return showType;
    }

    public int getEventType() {
        return eventType;
    }

    public String getShowValue() {
        return showValue;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getShowFontColor() {
        return showFontColor;
    }

    public int getShowFontSize() {
        return showFontSize;
    }

    public String getEventFontColor() {
        return eventFontColor;
    }

    public int getEventFontSize() {
        return eventFontSize;
    }

    public int getAudioOrder() {
        return audioOrder;
    }
}
