package com.bravano.vvportal.download;

import com.bravano.vvportal.MyApplication;

/**
 * Turns a book file's relative path (as the book info gives it) into its URL on the file server.
 */
public class UrlHelper {

    public static String getFullUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        return MyApplication.instance.appInfo.fileServerUrl + "/" + path;
    }
}
