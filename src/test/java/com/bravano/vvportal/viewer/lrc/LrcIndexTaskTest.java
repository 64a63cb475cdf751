/*
 * Checks that LrcIndexTask picks the last lyric line whose start time is at or before the playback
 * position. The lines start at 0, 1000 and 2000 ms.
 */
package com.bravano.vvportal.viewer.lrc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LrcIndexTaskTest {

    private static int lineAt(int position) {
        ArrayList<LrcLine> lines = new ArrayList<>();
        lines.add(new LrcLine("one", 0));
        lines.add(new LrcLine("two", 1000));
        lines.add(new LrcLine("three", 2000));
        // computeIndex is called directly on the test thread rather than through running the task.
        return new LrcIndexTask(lines, position, null).computeIndex();
    }

    @Test
    public void theLyricLineFollowsThePlaybackPosition() {
        assertEquals(1, lineAt(1500));
        assertEquals(2, lineAt(2500));
        assertEquals(0, lineAt(500));
    }
}
