/*
 * Writes lyric text to the cache path the downloads use for book 7, runs LrcLoadTask's background
 * and post-execute steps synchronously, and captures the LrcInfo handed to its callback. The tests
 * cover header tags, timestamps with and without fractions, several timestamps on one line and
 * sorting by time. They also check that a missing or malformed file yields null.
 */
package com.bravano.vvportal.viewer.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.helper.FileCacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Lyric files as the lesson downloads leave them, read by LrcLoadTask. */
@RunWith(RobolectricTestRunner.class)
public class LrcLoadTaskTest {

    private static LrcInfo load(String url, String text) throws Exception {
        // The cache file lives under external storage, so that storage is marked as mounted first.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        if (text != null) {
            // This uses the same id 7 and URL as the task below, so the task reads this very file.
            File file = FileCacheHelper.getHashedBookFileWithExtension(7, url);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<LrcInfo> got = new AtomicReference<>();
        LrcLoadTask task = new LrcLoadTask(7, url, (trackId, path, info) -> got.set(info));
        // Calling doInBackground and then onPostExecute on the test thread runs the task
        // synchronously and lets the callback fill got.
        task.onPostExecute(task.doInBackground(new Object[0]));
        return got.get();
    }

    @Test
    public void linesAreParsedAndSortedByTime() throws Exception {
        // "[00:01.00][01:02.50]first and last" gives two entries, at 1000 ms and at 60000 + 2500 =
        // 62500 ms. "[00:03]" gives 3000 ms.
        LrcInfo lrc = load("a/l1.lrc", "[ti:Birds]\n[ar:Studio]\n[00:05.00]second\n[00:01.00][01:02.50]first and last\n[00:03]no fraction\n");
        assertEquals("Birds", lrc.title);
        assertEquals("Studio", lrc.artist);
        assertEquals("a/l1.lrc", lrc.fileName);
        String[] text = {"first and last", "no fraction", "second", "first and last"};
        int[] time = {1000, 3000, 5000, 62500};
        assertEquals(4, lrc.lrcList.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(text[i], ((LrcLine) lrc.lrcList.get(i)).text);
            assertEquals(time[i], ((LrcLine) lrc.lrcList.get(i)).time);
        }
    }

    @Test
    public void aMissingOrBrokenFileGivesNoLyrics() throws Exception {
        // No file is written for this URL, so the callback receives null.
        assertNull(load("a/none.lrc", null));
        // a tag without its closing bracket fails the whole file
        assertNull(load("a/bad.lrc", "[ti:Birds\n[00:01.00]line\n"));
    }
}
