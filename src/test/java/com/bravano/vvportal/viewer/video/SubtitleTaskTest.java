/*
 * Robolectric tests of subtitle handling. parse() reports external storage as mounted, writes the
 * SRT text into the file FileCacheHelper names for book 9 and the url, then runs SubtitleParseTask
 * and takes the cue list from its callback. at() does the same with SubtitleSyncTask to get the
 * cue for a position. Both call doInBackground and then onPostExecute on the test thread, so the
 * callback has fired before they return.
 */
package com.bravano.vvportal.viewer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.helper.FileCacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Subtitle files (SRT) read by SubtitleParseTask, and the cue SubtitleSyncTask finds for a position. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTaskTest {

    private static ArrayList parse(String url, String text) throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        if (text != null) {
            // When text is null no file is written, which is how the missing-file case is built.
            File file = FileCacheHelper.getHashedBookFileWithExtension(9, url);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<ArrayList> got = new AtomicReference<>();
        SubtitleParseTask task = new SubtitleParseTask(9, url, (bookId, u, list) -> got.set(list));
        task.onPostExecute(task.doInBackground());
        return got.get();
    }

    private static SubtitleItem at(ArrayList cues, int position) {
        AtomicReference<SubtitleItem> got = new AtomicReference<>();
        SubtitleSyncTask task = new SubtitleSyncTask(cues, position, got::set);
        task.onPostExecute(task.doInBackground());
        return got.get();
    }

    @Test
    public void cuesAreParsedInTheirOrder() throws Exception {
        // The file opens with a byte order mark and lists its cues as 2, 1, 3. The checks below
        // expect them in start order.
        ArrayList cues = parse("v/v1.srt", "\uFEFF2\n00:00:02,500 --> 00:00:04,000\nsecond\n\n"
                + "1\n00:00:00,000 --> 00:00:01,900\nfirst line\nand more\n\n3\n00:01:02.5 --> 00:01:03,000\nlast");
        assertEquals(3, cues.size());
        SubtitleItem first = (SubtitleItem) cues.get(0);
        // A cue's two text lines are kept joined by "\n".
        assertEquals("first line\nand more", first.text);
        assertEquals(0, first.start);
        assertEquals(1900, first.end);
        assertEquals(2500, ((SubtitleItem) cues.get(1)).start);
        // "00:01:02.5" uses a dot and one fraction digit; it is expected as 62 s + 500 ms = 62500
        // ms.
        assertEquals(62500, ((SubtitleItem) cues.get(2)).start);
        // a missing file gives no cues
        assertTrue(parse("v/none.srt", null).isEmpty());
    }

    @Test
    public void theCueShownFollowsThePosition() throws Exception {
        ArrayList cues = new ArrayList();
        cues.add(new SubtitleItem(0, 900, "one"));
        cues.add(new SubtitleItem(1000, 1900, "two"));
        cues.add(new SubtitleItem(3000, 3900, "three"));
        assertEquals("one", at(cues, 0).text);
        // 1900 is exactly the end of "two" and still selects it, so a cue's end counts as inside
        // it.
        assertEquals("two", at(cues, 1900).text);
        // 3500 falls within 3000..3900, the span of "three".
        assertEquals("three", at(cues, 3500).text);
        // between cues and after the last one nothing is shown
        assertNull(at(cues, 2500));
        // 4000 is past the last end, 3900; an empty list also gives null.
        assertNull(at(cues, 4000));
        assertNull(at(new ArrayList(), 0));
    }
}
