package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * Common base of BookItem and Series: the item a message, a purchase record or a shelf row points
 * at. Series fills these fields by constructor position (see its constructor): name holds the
 * series identifier, code the company id, subtitle the company identifier, author the series name,
 * publisher the cover. BookItem keeps identifier, company id, company identifier and cover in
 * fields of its own and uses name, author and publisher for the book's name, author and
 * publisher. The other fields mean the same for both: price is the current price, discount the
 * original price, flag the purchase status (2 bought), level the download status, rank the
 * download progress, timestamp the update time and updatedAt the valid period in days.
 */
public class Accessory implements Serializable {

    public int id;
    public String name;
    public int code;
    public String subtitle;
    public String author;
    public String publisher;
    public double price;
    public double discount;
    public int flag;
    public int level;
    public int rank;
    public long timestamp;
    public long updatedAt;
}
