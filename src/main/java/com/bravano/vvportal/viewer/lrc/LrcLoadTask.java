/*
 * Loads a track's lyric file in the background: it finds the cached file, decrypts it to a cache
 * path, parses it line by line into an LrcInfo and sorts the lines by time. The result goes to the
 * listener on the main thread in onPostExecute, or later when setListener attaches a listener
 * after loading has finished. Any failure yields null, and a null result is never delivered.
 */
package com.bravano.vvportal.viewer.lrc;

import android.os.AsyncTask;

import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：异步加载本地歌词文件并解析
 */
public class LrcLoadTask extends AsyncTask {
    private LrcLoadListener listener;
    private final int trackId;
    private final String fileName;
    /**
     * Set once onLoaded has run, so that a late setListener can deliver the stored result at once.
     */
    private boolean loaded;
    private LrcInfo result;

    public LrcLoadTask(int trackId, String fileName, LrcLoadListener listener) {
        this.listener = listener;
        this.trackId = trackId;
        this.fileName = fileName;
    }

    /**
     * Turns "m:ss.xx" into milliseconds, counting the fraction as a decimal part of a second: "01:02.50" is 500 +
     * 2000 + 60000 = 62500. Non-numeric parts throw.
     */
    private int parseTimestamp(String timeStr) {
        String[] timeStrs = timeStr.split(":");
        int minute = Integer.parseInt(timeStrs[0]);
        int second;
        int mills = 0;
        // Without a fraction, a tag like 03:07 counts whole seconds only and gives 187000.
        if (timeStrs[1].contains(".")) {
            String[] sub_timeStrs = timeStrs[1].split("\\.");
            second = Integer.parseInt(sub_timeStrs[0]);
            mills = Integer.parseInt(sub_timeStrs[1]);
            for (int i = sub_timeStrs[1].length(); i < 3; i++) {
                mills *= 10;
            }
        } else {
            second = Integer.parseInt(timeStrs[1]);
        }
        return mills + second * 1000 + minute * 60 * 1000;
    }

    private LrcInfo parseLrc(BufferedReader reader) throws IOException {
        LrcInfo lrc = new LrcInfo();
        lrc.fileName = this.fileName;
        String line;
        while ((line = reader.readLine()) != null) {
            parseLine(lrc, line);
        }
        return lrc;
    }

    private void notifyResult() {
        if (listener != null && result != null) {
            listener.onLrcLoaded(trackId, fileName, result);
        }
    }

    /**
     * Header tags take the text between the first four characters and the last ']'. A header line
     * without ']' throws, which loadLrc catches, so the whole file yields null.
     */
    private void parseLine(LrcInfo lrc, String line) {
        if (line.startsWith("[ti:")) {
            lrc.title = line.substring(4, line.lastIndexOf("]"));
        } else if (line.startsWith("[ar:")) {
            lrc.artist = line.substring(4, line.lastIndexOf("]"));
        } else if (line.startsWith("[al:")) {
            lrc.album = line.substring(4, line.lastIndexOf("]"));
        } else if (line.startsWith("[by:")) {
            lrc.bySomeBody = line.substring(4, line.lastIndexOf("]"));
        } else { // 支持三位时间标识[00:00.00]
            Pattern pattern = Pattern.compile("\\[(\\d{1,3}:\\d{1,2}\\.\\d{1,3})\\]|\\[(\\d{1,3}:\\d{1,2})\\]");
            Matcher matcher = pattern.matcher(line);
            // Splitting on the time tags leaves the lyric text as the last piece:
            // "[00:12.30][01:05]Hi" gives the text "Hi" for two lines, at 12300 and 65000 ms. A
            // line that holds only tags splits to nothing, so its lines get empty text.
            String[] contents = pattern.split(line);
            int len = contents.length;
            if (len >= 0) {
                String content = "";
                if (len > 0)
                    content = contents[len - 1].trim();

                // A line with no time tag, such as [offset:...], adds nothing.
                while (matcher.find()) {
                    String time = matcher.group();
                    int t = parseTimestamp(time.substring(1, time.length() - 1));
                    lrc.lrcList.add(new LrcLine(content, t));
                }
            }
        }
    }



    protected LrcInfo loadLrc(Void... params) {
        BufferedReader reader = null;
        LrcInfo lrcInfo = null;
        try {
            File file = FileCacheHelper.getHashedBookFileWithExtension(trackId, fileName);
            // A missing file leaves lrcInfo null, and so does a failed decryption.
            if (file != null && file.exists()) {

                String decodePath = ImageCacheUtil.decryptToCachePath(trackId, file.getAbsolutePath(), "LRC_DECRYPT_KEY_PLACEHOLDER");
                if (decodePath == null) {
                    return null;
                }

                reader = new BufferedReader(new FileReader(decodePath));
                lrcInfo = parseLrc(reader);
            }
        } catch (Exception e) {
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
        // Entries are added in the order their tags appear, so a line with several tags can
        // interleave times. Sorting restores the ascending order that LrcIndexTask's line search
        // relies on.
        if (lrcInfo != null)
            Collections.sort(lrcInfo.lrcList); //按照时间顺序排序
        return lrcInfo;
    }

    public void setListener(LrcLoadListener listener) {
        this.listener = listener;
        if (loaded) { // 如果已经加载了，则立即回调结果
            notifyResult();
        }
    }

    /**
     * Runs on the main thread. A null result is still stored, but notifyResult then skips the
     * callback.
     */
    protected void onLoaded(LrcInfo lrc) {
        result = lrc;
        loaded = true;
        notifyResult();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadLrc();
    }

    @Override
    protected void onPostExecute(Object o) {
        onLoaded((LrcInfo) o);
    }
}
