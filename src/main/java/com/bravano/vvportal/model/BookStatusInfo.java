package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A web (news) item of a news-type series, stored in web_url. itemType is the display style,
 * extend the expand status, webFrom the source line and upCount the praise count; isUpped is true
 * when the current member has praised it.
 */
public class BookStatusInfo implements Serializable {

    public int id;
    public int seriesId;
    public String title;
    public String summary;
    public int webOrder;
    public int serviceType;
    public int serviceId;
    public int type;
    public int itemType;
    public int extend;
    public String url;
    public String imageUrl;
    public boolean isUpped;
    public String webFrom;
    public int upCount;

    public BookStatusInfo(int id, int seriesId, String title, String summary, int webOrder,
            int serviceType, int serviceId, int type, int itemType, int extend, String url,
            String imageUrl, boolean isUpped, String webFrom, int upCount) {
        this.id = id;
        this.seriesId = seriesId;
        this.title = title;
        this.summary = summary;
        this.webOrder = webOrder;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.type = type;
        this.itemType = itemType;
        this.extend = extend;
        this.url = url;
        this.imageUrl = imageUrl;
        this.isUpped = isUpped;
        this.webFrom = webFrom;
        this.upCount = upCount;
    }
}
