/*
 * Background reader for TextFragment. It decrypts the text file into the cache and appends each
 * line plus "\n" to the fragment's text. If the fragment detaches mid-read, it stops and sends no
 * message. Any read failure replaces the text with a localized error message.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.zjupress.aHsBsV1.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class TextLoadRunnable implements Runnable {
    final TextFragment fragment;

    TextLoadRunnable(TextFragment textFragment) {
        fragment = textFragment;
    }

    @Override
    public void run() {
        try {
            // Starts from empty so that a reload does not append to earlier text.
            fragment.text = "";

            FileInputStream stream = null;
            try {
                final String txtPath = ImageCacheUtil.decryptToCachePath(fragment.activity.bookState.bookId, fragment.textPath, "DECRYPTION_KEY_PLACEHOLDER");
                File file = new File(txtPath);
                stream = new FileInputStream(file);
                InputStreamReader inputReader = new InputStreamReader(stream);
                BufferedReader bufferReader = new BufferedReader(inputReader);

                String line;

                // Every line gets a trailing newline, including the last one. A file holding "a"
                // and "b" on two lines yields "a\nb\n".
                while ((line = bufferReader.readLine()) != null) {
                    fragment.text += (line + "\n");
                    // The flag is checked after each line. On detach the partial text is cleared
                    // and the run returns without messaging, while finally still closes the
                    // stream.
                    if (fragment.detached) {
                        stream.close();
                        fragment.text = "";
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.text = fragment.getString(R.string.sts_10005);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sent after both a successful read and the error fallback.
            fragment.handler.sendEmptyMessage(0);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
