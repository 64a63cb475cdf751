/*
 * Reads a link's text file, found through ImageCacheUtil, line by line on a background thread into
 * the view's textContent. It then posts message 2 so ViewMessageCallback puts the text in
 * textView. A null path gives empty text, and a read error replaces the text with a localized
 * error string.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.zjupress.aHsBsV1.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class TextContentLoader extends Thread {
    final LinkItemView view;

    TextContentLoader(LinkItemView view) {
        this.view = view;
    }

    public void run() {
        try {
            // The field is appended to while reading, so it is cleared first for a reused view;
            // ViewMessageCallback reads it only when message 2 arrives.
            view.textContent = "";
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = null;
            try {
                String path = ImageCacheUtil.decryptToCachePath(view.bookInfo.bookId, view.entity.title, "BOOK_FILE_KEY_PLACEHOLDER");
                if (path == null) {
                    view.textContent = "";
                }
                else {
                    fis = new FileInputStream(new File(path));
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader reader = new BufferedReader(isr);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Every line gets a trailing newline, so two lines a and b become a,
                        // newline, b, newline.
                        view.textContent += line + "\n";
                        // view detached: drop the text and skip the UI update
                        if (view.isDetached) {
                            fis.close();
                            view.textContent = "";
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Text read before the failure is discarded; the error string still reaches the UI
                // through message 2.
                e.printStackTrace();
                view.textContent = MyApplication.instance.getString(R.string.sts_10005);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            view.handler.sendEmptyMessage(2);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
