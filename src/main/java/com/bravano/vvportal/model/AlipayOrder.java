package com.bravano.vvportal.model;

/**
 * An Alipay order for one item (id, type) of a member. signKey is the key the order string is
 * signed with, status the server's paid flag and priceMode the price the order was placed at.
 * buyPeriod is the bought period in days, -1 when none was given.
 */
public class AlipayOrder implements java.io.Serializable {

    public long time;
    public String signKey;
    public String partner;
    public String seller;
    public String orderNo;
    public String notifyUrl;
    public double price;
    public int memberId;
    public int id;
    public int type;
    public int status;
    public int companyId;
    public String companyIdentifier;
    public String identifier;
    public String name;
    public String intro;
    public String author;
    public String showId;
    public String categoryName;
    public long buyPeriod;
    public int priceMode;

    public AlipayOrder(long time, String signKey, String partner, String seller, String orderNo,
            String notifyUrl, double price, int memberId, int id, int type, int status,
            int companyId, String companyIdentifier, String identifier, String name, String intro,
            String author, String showId, String categoryName, long buyPeriod) {
        this.time = time;
        this.signKey = signKey;
        this.partner = partner;
        this.seller = seller;
        this.orderNo = orderNo;
        this.notifyUrl = notifyUrl;
        this.price = price;
        this.memberId = memberId;
        this.id = id;
        this.type = type;
        this.status = status;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.identifier = identifier;
        this.name = name;
        this.intro = intro;
        this.author = author;
        this.showId = showId;
        this.categoryName = categoryName;
        this.buyPeriod = buyPeriod;
    }
}
