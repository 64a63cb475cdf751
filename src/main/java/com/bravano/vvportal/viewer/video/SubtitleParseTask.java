/*
 * Turns an SRT-style subtitle file into start-sorted SubtitleItem cues on a background thread and
 * hands the list to one listener on the main thread. doInBackground finds the cached file for
 * bookId and url, has ImageCacheUtil decrypt it to a cache path, and feeds a UTF-8 reader to
 * parse. If the file is missing, cannot be decrypted or fails to read, the listener gets an empty
 * list. onPostExecute stores the result and sets finished, so a listener attached later through
 * setListener still receives it.
 */
package com.bravano.vvportal.viewer.video;

import android.os.AsyncTask;

import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a downloaded subtitle file (SRT: a number line, "00:01:02,500 --> 00:01:04,000", then the
 * text lines up to a blank line) off the main thread. The file is the one PdfDownloadTask saves for
 * the url; it is decrypted to the media cache like the lyric files before it is read.
 */
public class SubtitleParseTask extends AsyncTask<Void, Void, ArrayList> {

    /**
     * Groups 1 to 4 hold the start's hours, minutes, seconds and fraction, and groups 5 to 8 hold
     * the end's. The fraction may follow a comma or a dot. Because parse uses find(), extra text
     * around the arrow line is allowed.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    private final int bookId;
    private final String url;
    private SubtitleParseListener listener;
    /**
     * finished and result are set together in onPostExecute; until then setListener only stores
     * the listener.
     */
    private boolean finished;
    private ArrayList result;

    public SubtitleParseTask(int bookId, String url, SubtitleParseListener listener) {
        this.bookId = bookId;
        this.url = url;
        this.listener = listener;
    }

    /**
     * A listener set after the parse finished gets the result at once; null detaches.
     */
    public void setListener(SubtitleParseListener listener) {
        this.listener = listener;
        if (finished) {
            // This replays the stored result, so each later call of setListener delivers it again.
            notifyResult();
        }
    }

    private void notifyResult() {
        if (listener != null) {
            listener.onSubtitleParsed(bookId, url, result);
        }
    }

    /**
     * first is 1 for the start groups and 5 for the end groups; "01:02:03,500" gives
     * ((1*60+2)*60+3)*1000+500 = 3723500.
     */
    private static int toMillis(Matcher m, int first) {
        int hour = Integer.parseInt(m.group(first));
        int minute = Integer.parseInt(m.group(first + 1));
        int second = Integer.parseInt(m.group(first + 2));
        String fraction = m.group(first + 3);
        int millis = Integer.parseInt(fraction);
        // ",5" is half a second, ",50" too, ",500" as well.
        for (int i = fraction.length(); i < 3; i++) {
            // Each missing digit multiplies by ten, so "05" becomes 50 ms, not 500.
            millis *= 10;
        }
        return ((hour * 60 + minute) * 60 + second) * 1000 + millis;
    }

    /**
     * Lines before the first time line and cues without text are skipped; the cues come back
     * sorted by start.
     */
    public static ArrayList parse(BufferedReader reader) throws IOException {
        ArrayList items = new ArrayList();
        String line;
        Matcher time = null;
        StringBuilder text = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // Drops a byte order mark and surrounding whitespace, so the time pattern and the
            // blank-line test see bare text.
            line = line.replace("\uFEFF", "").trim();
            Matcher m = TIME_LINE.matcher(line);
            // A time line closes the cue being collected even without a blank line before it; the
            // matcher is kept so addCue can read its groups later.
            if (m.find()) {
                addCue(items, time, text);
                time = m;
                text.setLength(0);
            } else if (line.isEmpty()) {
                // A blank line ends the cue. With time back to null, the number line of the next
                // block is ignored until its time line arrives.
                addCue(items, time, text);
                time = null;
                text.setLength(0);
            } else if (time != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        }
        // Flushes the last cue when the file does not end with a blank line.
        addCue(items, time, text);
        // Collections.sort is stable, so cues with equal starts keep their file order.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return ((SubtitleItem) a).start - ((SubtitleItem) b).start;
            }
        });
        return items;
    }

    private static void addCue(ArrayList items, Matcher time, StringBuilder text) {
        // A cue needs both a time line and at least one text line; end is not checked against
        // start.
        if (time != null && text.length() > 0) {
            items.add(new SubtitleItem(toMillis(time, 1), toMillis(time, 5), text.toString()));
        }
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        ArrayList items = new ArrayList();
        BufferedReader reader = null;
        try {
            File file = FileCacheHelper.getHashedBookFileWithExtension(bookId, url);
            if (file != null && file.exists()) {
                String decodePath = ImageCacheUtil.decryptToCachePath(bookId, file.getAbsolutePath(), "LRC_DECRYPT_KEY_PLACEHOLDER");
                // A null path leaves items as the empty list.
                if (decodePath != null) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(decodePath), "UTF-8"));
                    items = parse(reader);
                }
            }
        } catch (Exception e) {
            // Any failure, including a parse error part way through, returns the empty list,
            // because items is only replaced when parse returns.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList items) {
        result = items;
        finished = true;
        notifyResult();
    }
}
