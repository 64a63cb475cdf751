package com.bravano.vvportal.model;

/**
 * A bought item (type 1 book, 2 series) as stored in buy_record. time is the purchase time,
 * validPeriod the valid period in days and expirationTime the end of validity in seconds.
 * status is the item's download status and item the loaded BookItem or Series, or null.
 */
public class PurchaseRecord {

    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public int buyCompanyId;
    public int type;
    public long time;
    public String name;
    public String cover;
    public String author;
    public String categoryName;
    public double price;
    public int status;
    public int goodsType;
    public long validPeriod;
    public long expirationTime;
    public Accessory item;

    public PurchaseRecord(int id, String identifier, int companyId, String companyIdentifier,
            int buyCompanyId, int type, long time, String name, String cover, String author,
            String categoryName, double price, int status, int goodsType, long validPeriod,
            long expirationTime, Accessory item) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.buyCompanyId = buyCompanyId;
        this.type = type;
        this.time = time;
        this.name = name;
        this.cover = cover;
        this.author = author;
        this.categoryName = categoryName;
        this.price = price;
        this.status = status;
        this.goodsType = goodsType;
        this.validPeriod = validPeriod;
        this.expirationTime = expirationTime;
        this.item = item;
    }

    /**
     * Two records are for the same item when id and type match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchaseRecord that = (PurchaseRecord) o;
        return id == that.id && type == that.type;
    }

    @Override
    public int hashCode() {
        return 31 * id + type;
    }
}
