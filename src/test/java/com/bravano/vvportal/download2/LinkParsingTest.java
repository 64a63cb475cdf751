/*
 * Saves link JSON for book 107 through BookDataLoader and reads the stored links back, one page at
 * a time, through BookDownloadDao. The link helper builds each link with fixed fractions for x, y,
 * w and h, so only the id, page, event type and event value differ between cases. The second test
 * shows that a save that throws leaves the page with none of its earlier links.
 */
package com.bravano.vvportal.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * link.txt as the download keeps it: links by kind, positions as fractions of the page, an audio
 * link's segments ("media_start_end" joined by "|"), and what the reader reads back for a page.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkParsingTest {
    private static final int BOOK = 107;

    private static DownloadInfo book() {
        // Only the book id matters here; the remaining fields are zero, false or empty.
        return new DownloadInfo(BOOK, 1, 0, 0, 0, 0, 0, 0, 0, 0L, false, false, "", "", 0);
    }

    private static String link(int id, int page, int eventType, String eventValue) {
        // quote turns the event value into a JSON string, so a segment array is stored as text
        // inside the link.
        return "{\"link_id\":" + id + ",\"link_book_id\":" + BOOK + ",\"link_page\":" + page
                + ",\"link_position_x\":0.25,\"link_position_y\":0.5,\"link_position_w\":0.3,\"link_position_h\":0.1"
                + ",\"link_show_type\":2,\"link_show_value\":\"\",\"link_event_type\":" + eventType
                + ",\"link_event_value\":" + org.json.JSONObject.quote(eventValue) + ",\"link_order\":" + id + "}";
    }

    @Test
    public void linksKeepTheirPlaceOnThePageAndTheirAudioSegments() throws Exception {
        String segments = "[{\"media_id\":5,\"start\":\"0\",\"end\":\"1200\"},{\"media_id\":7,\"start\":\"300\",\"end\":\"900\"}]";
        // kinds "1" to "6" are read, any other key is not
        BookDataLoader.getInstance().saveLinkItems("{\"2\":[" + link(1, 1, 2, segments) + "],\"1\":[" + link(2, 1, 1, "3")
                + "],\"9\":[" + link(3, 1, 1, "4") + "]}", book());

        ArrayList links = BookDownloadDao.getInstance().getBookLinks(BOOK, 1);
        // Only the kind-2 and kind-1 links are kept; the kind-9 link is dropped.
        assertEquals(2, links.size());
        MediaEntity audio = (MediaEntity) links.get(0);
        assertEquals(1, audio.pageId);
        // x and y come back as left and top, while w and h are kept unchanged in right and bottom.
        assertEquals(0.25f, audio.left, 0.0001f);
        assertEquals(0.5f, audio.top, 0.0001f);
        assertEquals(0.3f, audio.right, 0.0001f);
        assertEquals(0.1f, audio.bottom, 0.0001f);
        // Each segment is joined as media_start_end and the segments are separated by "|", giving
        // 5_0_1200 and 7_300_900.
        assertEquals("5_0_1200|7_300_900", audio.mediaUrl);
        assertEquals(2, audio.subtitles.size());
        // Each subtitle is a map holding the segment's id, start and end as strings.
        HashMap second = (HashMap) audio.subtitles.get(1);
        assertEquals("7", second.get("KEY_MEDIA_ID"));
        assertEquals("300", second.get("KEY_START_TIME"));
        assertEquals("900", second.get("KEY_END_TIME"));
        // a page jump keeps its page as it came
        assertEquals("3", ((MediaEntity) links.get(1)).mediaUrl);
    }

    @Test
    public void aBadSegmentLeavesTheBookWithNoLinks() throws Exception {
        BookDataLoader.getInstance().saveLinkItems("{\"1\":[" + link(1, 2, 1, "3") + "]}", book());
        assertEquals(1, BookDownloadDao.getInstance().getBookLinks(BOOK, 2).size());
        try {
            // The segment array holds the number 5 rather than an object, so the save throws
            // JSONException.
            BookDataLoader.getInstance().saveLinkItems("{\"2\":[" + link(1, 2, 2, "[5]") + "]}", book());
            fail("a segment that is no object is refused");
        } catch (JSONException expected) {
            // The page's earlier link is gone after the failed save.
            assertTrue(BookDownloadDao.getInstance().getBookLinks(BOOK, 2).isEmpty());
        }
    }
}
