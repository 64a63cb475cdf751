/*
 * Robolectric tests of the search rules with no screen involved. PdfTextExtractor reads a page
 * given as XML, a text element plus one c element per character with its box, and gives the text.
 * SearchTask's private findMatches, reached by reflection, finds the keyword's hits in that text.
 * saveToCache then fills a SearchResults with the page box and one box per highlighted position. A
 * last test checks how normalizeKeyword cleans a keyword. page() wraps an XML string as a UTF-8
 * stream.
 */
package com.bravano.vvportal.viewer.pdf.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import com.bravano.vvportal.viewer.pdf.search.parser.PdfTextExtractor;
import com.bravano.vvportal.viewer.pdf.search.result.PdfSearchResult;
import com.bravano.vvportal.viewer.pdf.search.result.SearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** How hits are found in a page's text and where their letters stand on the page. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    private static ByteArrayInputStream page(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void hitsAreOneBasedTextPositionsAndTheirBoxesComeFromTheirCharacters() throws Exception {
        // "a cat &amp; Cat": the & is one character of the text; boxes for offsets 2..4 and 8..10
        String xml = "<page width=\"100\" height=\"200\"><text>a cat &amp; Cat</text>"
                + "<c i=\"2\" l=\"10\" t=\"20\" r=\"15\" b=\"30\"/><c i=\"3\" l=\"15\" t=\"20\" r=\"20\" b=\"30\"/>"
                + "<c i=\"4\" l=\"20\" t=\"20\" r=\"25\" b=\"30\"/><c i=\"8\" l=\"50\" t=\"20\" r=\"55\" b=\"30\"/>"
                + "<c i=\"9\" l=\"55\" t=\"20\" r=\"60\" b=\"30\"/><c i=\"10\" l=\"60\" t=\"20\" r=\"65\" b=\"30\"/></page>";
        PdfTextExtractor extractor = new PdfTextExtractor();
        String text = extractor.extractText(page(xml));
        assertEquals("a cat & Cat", text);

        SearchResults result = new SearchResults();
        ArrayList highlights = new ArrayList();
        // findMatches is private, so it is looked up by its exact parameter list (int, String,
        // String, ArrayList). A change to that signature fails here with NoSuchMethodException.
        java.lang.reflect.Method find = SearchTask.class.getDeclaredMethod("findMatches", int.class, String.class, String.class, ArrayList.class);
        find.setAccessible(true);
        ArrayList hits = (ArrayList) find.invoke(new SearchTask(1, 1, 3, "cat", null), 3, "cat", text, highlights);
        // case does not count; each hit keeps its own letters' positions, the page all of them
        assertEquals(2, hits.size());
        // Positions are one-based. "cat" starts at zero-based 2 in "a cat & Cat", giving 3, 4, 5,
        // and "Cat" starts at 8, giving 9, 10, 11.
        assertEquals(Arrays.asList(3, 4, 5), ((PdfSearchResult) hits.get(0)).getRects());
        assertEquals(Arrays.asList(9, 10, 11), ((PdfSearchResult) hits.get(1)).getRects());
        assertEquals(Arrays.asList(3, 4, 5, 9, 10, 11), highlights);

        result.setHighlights(highlights);
        // setHighlights comes first; the map built here has six entries, matching the six
        // highlighted positions and the six c elements.
        extractor.saveToCache(page(xml), result);
        // The page box is (0, 0, width, height) taken from the page element's attributes, here 100
        // by 200.
        assertEquals(new RectF(0, 0, 100, 200), result.getPageRects());
        assertEquals(6, result.getPageSearchMap().size());
        // The map is keyed by one-based position. Key 3 holds the box of the c element with i="2"
        // (10, 20, 15, 30), and key 11 holds that of i="10".
        assertEquals(new RectF(10, 20, 15, 30), result.getPageSearchMap().get(3));
        assertEquals(new RectF(60, 20, 65, 30), result.getPageSearchMap().get(11));
    }

    @Test
    public void aMissingOrBrokenPageFileHasNoText() {
        assertNull(new PdfTextExtractor().extractText(null));
        // Unclosed XML gives null, just as a null stream does.
        assertNull(new PdfTextExtractor().extractText(page("<page><text>unclosed")));
    }

    @Test
    public void theKeywordIsSearchedAsTypedNotAsAPattern() {
        // A run of spaces and a tab collapses to one space.
        assertEquals("a b", SearchTask.normalizeKeyword("a  \t b"));
        // Characters such as +, (, ) and . are dropped rather than read as a regular expression:
        // "c++" becomes "c" and "(a.b)" becomes "ab".
        assertEquals("c", SearchTask.normalizeKeyword("c++"));
        assertEquals("ab", SearchTask.normalizeKeyword("(a.b)"));
    }
}
