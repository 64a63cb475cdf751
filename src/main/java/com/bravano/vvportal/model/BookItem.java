package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A book of the catalogue. id, name (book name), author, publisher (copyright line), price
 * (current price), discount (original price), flag (purchase status), level (download status),
 * rank (download progress), timestamp (update time) and updatedAt (valid period) are inherited
 * from Accessory; code and subtitle are not used by books.
 */
public class BookItem extends Accessory implements Serializable {

    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public int chargeType;
    public String cover;
    public String intro;
    public int pageCount;
    public int lastPage;
    public long discountStart;
    public long discountEnd;
    public double discountPrice;
    public int trialPage;
    public int type;
    public float readProgress;
    public int viewType;

    /**
     * Leaves every field at its default: zero, false or null.
     */
    public BookItem() {}

    /**
     * lastPage and readProgress are the member's reading position (page or section, and the
     * fraction read); downloadStatus and downloadProgress go to level and rank.
     */
    public BookItem(int id, String identifier, int companyId, String companyIdentifier, String name,
            String author, String publisher, int chargeType, String cover, double price,
            double originalPrice, String intro, int pageCount, int purchaseStatus, int lastPage,
            int downloadStatus, int downloadProgress, long updateTime, long discountStart,
            long discountEnd, double discountPrice, int trialPage, int type, float readProgress,
            long validPeriod, int viewType) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.author = author;
        this.publisher = publisher;
        this.chargeType = chargeType;
        this.cover = cover;
        this.price = price;
        this.discount = originalPrice;
        this.intro = intro;
        this.pageCount = pageCount;
        this.flag = purchaseStatus;
        this.lastPage = lastPage;
        this.level = downloadStatus;
        this.rank = downloadProgress;
        this.timestamp = updateTime;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.trialPage = trialPage;
        this.type = type;
        this.readProgress = readProgress;
        this.updatedAt = validPeriod;
        this.viewType = viewType;
    }

    /**
     * Books are the same book when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((BookItem) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
