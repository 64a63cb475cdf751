/*
 * Parses a page map for a three-page, 30-byte PDF and builds per-page file entries from it.
 * parsePageMap takes a page cap and keeps ranges only up to that cap. buildPageFiles turns the map
 * into one entry per requested page and throws IOException when a page has no range.
 */
package com.bravano.vvportal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.viewer.pdf.download.PdfPageFile;
import com.bravano.vvportal.viewer.pdf.download.PdfPageMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PdfFileUtilsTest {

    /**
     * Three pages of ten bytes each, with inclusive byte offsets: page 1 is 0 to 9, page 2 is 10
     * to 19 and page 3 is 20 to 29.
     */
    private static final String MAP = "{\"md5\":\"m\",\"filesize\":30,\"pagenumber\":3,\"pages\":["
            + "{\"page\":1,\"start\":0,\"end\":9,\"md5\":\"a\"},"
            + "{\"page\":2,\"start\":10,\"end\":19,\"md5\":\"b\"},"
            + "{\"page\":3,\"start\":20,\"end\":29,\"md5\":\"c\"}]}";

    @Test
    public void pageMapGivesEachPagesInclusiveRangeUpToTheCap() throws Exception {
        PdfPageMap map = PdfFileUtils.parsePageMap(MAP, 2);
        assertEquals(2, map.pageNumber);
        assertEquals(30, map.fileSize);
        assertEquals(10, map.pageRanges.get(2).start);
        assertEquals(19, map.pageRanges.get(2).end);
        // Inclusive ends give a length of 19 - 10 + 1 = 10.
        assertEquals(10, map.pageRanges.get(2).length());
        assertNull(map.pageRanges.get(3));
        // A map without pages parses to null.
        assertNull(PdfFileUtils.parsePageMap("{\"md5\":\"m\"}", 2));
    }

    @Test
    public void pageFilesFollowTheMapAndAGapFails() throws Exception {
        PdfPageMap map = PdfFileUtils.parsePageMap(MAP, 3);
        ArrayList<PdfPageFile> files = PdfFileUtils.buildPageFiles(3, 9, "b9", false, null, null, map);
        assertEquals(3, files.size());
        assertEquals(20, files.get(2).start);
        assertEquals(29, files.get(2).end);
        try {
            PdfFileUtils.buildPageFiles(4, 9, "b9", false, null, null, map);
            // AssertionError is not an IOException, so it escapes the catch and fails the test if
            // no exception was thrown.
            throw new AssertionError("a page without range must fail");
        } catch (IOException expected) {
            // page 4 is not in the map
        }
    }
}
