/*
 * Serializable series record built on Accessory. The constructors fill the inherited fields (id,
 * name, code, price and others) alongside series-specific ones such as thumb, url, book lists and
 * counts. Equality and hashing cover most fields but skip seriesId, bookIds, extraBooks, timestamp
 * and updatedAt, so two series can be equal while those differ.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Series extends Accessory implements Serializable {

    public int type;
    public String thumb;
    public int sellStatus;
    public String url;
    public String channelCover;

    public int seriesId;

    public String bookIdStr;
    public ArrayList mBooks;
    public int addBookCount;
    public HashMap mBooksIndex;
    //额外的显示数据
    public ArrayList extraBooks;
    public String bookIds;

    /**
     * Leaves every field at its Java default: null, 0 or false.
     */
    public Series() {}

    /**
     * Several parameters land in fields with other names: size goes to type, cover to thumb, isTry
     * to sellStatus, sell_price to price, price to discount, isNew to flag, isBinded to level and
     * status to rank. extraBooks stays null here.
     */
    public Series(int id, String name, int code, String subTitle, String author, int size,
            String publisher, String cover, int isTry, double sell_price, double price, String url,
            String channelCover, String bookIdStr, ArrayList mBooks, int addBookCount, HashMap mBooksIndex,
            int isNew, int isBinded, int status, long updatedAt, long timestamp, String bookIds, int seriesId) {
        this.seriesId = seriesId;
        this.id = id;
        this.bookIds = bookIds;
        this.name = name;
        this.code = code;
        this.subtitle = subTitle;
        this.author = author;
        this.type = size;
        this.publisher = publisher;
        this.thumb = cover;
        this.sellStatus = isTry;
        this.price = sell_price;
        this.discount = price;
        this.url = url;
        this.channelCover = channelCover;
        this.bookIdStr = bookIdStr;
        // mBooks and mBooksIndex are stored by reference, so later changes made through the
        // caller's references show up here.
        this.mBooks = mBooks;
        this.addBookCount = addBookCount;
        this.mBooksIndex = mBooksIndex;
        this.flag = isNew;
        this.level = isBinded;
        this.rank = status;
        this.timestamp = updatedAt;
        this.updatedAt = timestamp;
    }

    /**
     * Same as the main constructor plus the extra display list, which only this overload sets.
     */
    public Series(int id, String name, int code, String subTitle, String author, int size,
            String publisher, String cover, int isTry, double sell_price, double price, String url,
            String channelCover, String bookIdStr, ArrayList mBooks, int addBookCount, HashMap mBooksIndex,
            int isNew, int isBinded, int status, long updatedAt, long timestamp, String bookIds, int seriesId
            , ArrayList extraBooks) {
        this(id, name, code, subTitle, author, size, publisher, cover, isTry, sell_price, price, url
                , channelCover, bookIdStr, mBooks, addBookCount, mBooksIndex
                , isNew, isBinded, status, updatedAt, timestamp, bookIds, seriesId);
        this.extraBooks = extraBooks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class check, so this returns false for an Accessory or any other subclass.
        if (o == null || getClass() != o.getClass()) return false;

        Series series = (Series) o;

        if (id != series.id) return false;
        if (code != series.code) return false;
        if (type != series.type) return false;
        if (sellStatus != series.sellStatus) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits hashing below.
        if (Double.compare(series.price, price) != 0) return false;
        if (Double.compare(series.discount, discount) != 0) return false;
        if (addBookCount != series.addBookCount) return false;
        if (flag != series.flag) return false;
        if (level != series.level) return false;
        if (rank != series.rank) return false;
        if (name != null ? !name.equals(series.name) : series.name != null) return false;
        if (author != null ? !author.equals(series.author) : series.author != null) return false;
        if (publisher != null ? !publisher.equals(series.publisher) : series.publisher != null)
            return false;
        if (thumb != null ? !thumb.equals(series.thumb) : series.thumb != null) return false;
        if (url != null ? !url.equals(series.url) : series.url != null) return false;
        if (channelCover != null ? !channelCover.equals(series.channelCover)
                : series.channelCover != null)
            return false;
        if (subtitle != null ? !subtitle.equals(series.subtitle) : series.subtitle != null)
            return false;
        if (bookIdStr != null ? !bookIdStr.equals(series.bookIdStr) : series.bookIdStr != null)
            return false;
        if (mBooks != null ? !mBooks.equals(series.mBooks) : series.mBooks != null) return false;
        // mBooksIndex compares as a map: the same keys with equal values, whatever the iteration
        // order; null matches only null.
        return !(mBooksIndex != null
                ? !mBooksIndex.equals(series.mBooksIndex)
                : series.mBooksIndex != null);

    }


    @Override
    public int hashCode() {
        // Mixes the same fields that equals checks, in a different order, so equal series share a
        // hash.
        long temp;
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + code;
        result = 31 * result + (author != null ? author.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (publisher != null ? publisher.hashCode() : 0);
        result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
        result = 31 * result + sellStatus;
        // Each double is hashed through its bit pattern folded to 32 bits; 0.0 and -0.0 have
        // different bits, consistent with Double.compare in equals.
        temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (channelCover != null ? channelCover.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (bookIdStr != null ? bookIdStr.hashCode() : 0);
        result = 31 * result + (mBooks != null ? mBooks.hashCode() : 0);
        result = 31 * result + addBookCount;
        result = 31 * result + (mBooksIndex != null ? mBooksIndex.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + level;
        result = 31 * result + rank;
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the inherited fields and seriesId, bookIds and extraBooks; mBooks and
        // mBooksIndex print through their own toString, so large collections make long strings.
        return "Series{" +
                "type=" + type +
                ", thumb='" + thumb + '\'' +
                ", sellStatus=" + sellStatus +
                ", url='" + url + '\'' +
                ", channelCover='" + channelCover + '\'' +
                ", bookIdStr='" + bookIdStr + '\'' +
                ", mBooks=" + mBooks +
                ", addBookCount=" + addBookCount +
                ", mBooksIndex=" + mBooksIndex +
                '}';
    }
}
