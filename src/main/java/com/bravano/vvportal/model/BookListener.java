package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * The item a scanned QR code points at, with the scanning member. openType says how the item is
 * opened, code is the activation code, purchaseStatus the member's purchase status (2 bought)
 * and activated is set once the item is to be downloaded.
 */
public class BookListener implements Serializable {

    public int userId;
    public int itemId;
    public int itemType;
    public String itemIdentifier;
    public int companyId;
    public String companyIdentifier;
    public int openType;
    public String code;
    public int lessonId;
    public int purchaseStatus;
    public boolean activated;

    public BookListener(int userId) {
        this.userId = userId;
    }
}
