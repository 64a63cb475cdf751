package com.bravano.vvportal.viewer.pdf.search.parser;

import android.graphics.RectF;
import android.util.Xml;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.search.result.SearchResults;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a page's search file, written by the PDF engine (PDFDocument.textToXMLFile):
 * {@code <page width height><text>page text</text><c i l t r b/>...</page>}, where each c gives
 * the box (page units, origin top left) of the character at 0-based offset i of the text.
 * Characters the engine adds itself (line and word breaks) have no box.
 */
public class PdfTextExtractor {

    /** The page's text, or null when there is no file or it cannot be read; closes the stream. */
    public String extractText(InputStream in) {
        if (in == null) return null;
        try {
            XmlPullParser parser = open(in);
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "text".equals(parser.getName())) {
                    return parser.nextText();
                }
            }
            return "";
        } catch (Exception e) {
            // an unreadable file counts as a page without text
            ErrorLogger.log(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Puts into result the page box and the box of each highlighted character: the highlights are
     * 1-based positions, so the character at offset i is position i + 1. Closes the stream.
     */
    public void saveToCache(InputStream in, SearchResults result) {
        if (in == null) return;
        try {
            XmlPullParser parser = open(in);
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("page".equals(parser.getName())) {
                    result.setPageRects(new RectF(0, 0, number(parser, "width"), number(parser, "height")));
                } else if ("c".equals(parser.getName())) {
                    Integer position = Integer.parseInt(parser.getAttributeValue(null, "i")) + 1;
                    if (result.getHighlights().contains(position)) {
                        result.getPageSearchMap().put(position, new RectF(number(parser, "l"), number(parser, "t"),
                                number(parser, "r"), number(parser, "b")));
                    }
                }
            }
        } catch (Exception e) {
            // the hits stay listed, only without marks on the page
            ErrorLogger.log(e);
        } finally {
            close(in);
        }
    }

    private static XmlPullParser open(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        return parser;
    }

    private static float number(XmlPullParser parser, String name) {
        return Float.parseFloat(parser.getAttributeValue(null, name));
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
