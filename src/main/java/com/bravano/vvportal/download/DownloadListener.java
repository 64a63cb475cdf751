/*
 * Callback that reports a book download's outcome with the book id and the source URL.
 */
package com.bravano.vvportal.download;

public interface DownloadListener {
    void onSuccess(int bookId, String url);
    void onFailure(int bookId, String url);
}
