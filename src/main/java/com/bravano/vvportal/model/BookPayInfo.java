package com.bravano.vvportal.model;

/**
 * Download state of a book for the member: payStatus is the PDF download status, payCount the
 * download progress and timestamp the download time.
 */
public class BookPayInfo {

    public int payStatus;
    public int payCount;
    public long timestamp;

    public BookPayInfo(int payStatus, int payCount, long timestamp) {
        this.payStatus = payStatus;
        this.payCount = payCount;
        this.timestamp = timestamp;
    }
}
