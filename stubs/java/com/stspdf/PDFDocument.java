/*
 * Stand-in of the native PDF renderer (com.stspdf, not served), handing on to Apache PDFBox 2.0.x:
 * it opens a PDF file, gives page sizes (PDF units), extracts a page's text into a small XML file
 * (with each character's box, for marking search hits) and draws a page, scaled and shifted, into an android Bitmap. The font folder, the vendor and
 * the device are kept only: PDFBox uses the PDF's own fonts.
 */
package com.stspdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class PDFDocument {

    /** Returned by open for a file that is not a readable PDF. */
    public static final int ERROR_DAMAGED = 70104;
    public static final int ERROR_NO_FILE = 70107;

    private static String fontResource;

    private PDDocument document;
    private String fontPath;
    private String text;
    private String charBoxes;
    private PDRectangle pageBox;

    public PDFDocument(boolean encrypted) {
    }

    public static void initFontFileResource(String path, char separator) {
        fontResource = path;
    }

    public void setFontFilePath(String path) {
        fontPath = path;
    }

    public void setFC(String vendor, String device, String extra) {
    }

    /** 0 when the file opened as a PDF. */
    public int open(String path) {
        File file = new File(path);
        if (!file.exists()) return ERROR_NO_FILE;
        try {
            document = PDDocument.load(file);
            return 0;
        } catch (IOException e) {
            document = null;
            return ERROR_DAMAGED;
        }
    }

    private PDRectangle box(int page) {
        return document.getPage(page - 1).getMediaBox();
    }

    public int getPageWidth(int page) {
        return Math.round(box(page).getWidth());
    }

    public int getPageHeight(int page) {
        return Math.round(box(page).getHeight());
    }

    public void openPage(int page) {
        if (page < 1 || page > document.getNumberOfPages()) throw new IllegalArgumentException("no page " + page);
    }

    public void extractTextXml(int page) {
        try {
            final StringBuilder boxes = new StringBuilder();
            // Records the box of each character at its offset in the text; the breaks the stripper
            // adds itself have none.
            PDFTextStripper stripper = new PDFTextStripper() {
                private int offset;

                @Override
                protected void writeString(String s, List<TextPosition> positions) throws IOException {
                    if (s.length() == positions.size()) {
                        for (int i = 0; i < s.length(); i++) {
                            TextPosition p = positions.get(i);
                            boxes.append(String.format(Locale.ROOT, "<c i=\"%d\" l=\"%.2f\" t=\"%.2f\" r=\"%.2f\" b=\"%.2f\"/>",
                                    offset + i, p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
                                    p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj()));
                        }
                    }
                    offset += s.length();
                    super.writeString(s, positions);
                }

                @Override
                protected void writeLineSeparator() throws IOException {
                    offset += getLineSeparator().length();
                    super.writeLineSeparator();
                }

                @Override
                protected void writeWordSeparator() throws IOException {
                    offset += getWordSeparator().length();
                    super.writeWordSeparator();
                }
            };
            stripper.setLineSeparator("\n");
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            text = stripper.getText(document);
            charBoxes = boxes.toString();
            pageBox = box(page);
        } catch (IOException e) {
            text = null;
        }
    }

    /**
     * Writes the extracted text as {@code <page width height><text>...</text><c i l t r b/>...</page>},
     * a c for each character of the text that has a box (its 0-based offset, page units from the
     * top left); 0 when written.
     */
    public int textToXMLFile(String path) {
        if (text == null) return -1;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            w.write(String.format(Locale.ROOT, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page width=\"%.2f\" height=\"%.2f\"><text>",
                    pageBox.getWidth(), pageBox.getHeight()));
            w.write(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            w.write("</text>");
            w.write(charBoxes);
            w.write("</page>\n");
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Draws the page scaled by scale (pixels per PDF unit) with its top-left corner at (x, y) of
     * the bitmap; the rest of the bitmap is left as it is.
     */
    public void drawPage(int page, float scale, int x, int y, Bitmap bitmap) {
        try {
            BufferedImage image = new PDFRenderer(document).renderImage(page - 1, scale);
            int left = Math.max(0, x);
            int top = Math.max(0, y);
            int right = Math.min(bitmap.getWidth(), x + image.getWidth());
            int bottom = Math.min(bitmap.getHeight(), y + image.getHeight());
            if (right <= left || bottom <= top) return;
            int w = right - left;
            int h = bottom - top;
            int[] pixels = image.getRGB(left - x, top - y, w, h, null, 0, w);
            for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
            bitmap.setPixels(pixels, 0, w, left, top, w, h);
        } catch (IOException e) {
            throw new IllegalStateException("cannot draw page " + page, e);
        }
    }

    public void enforcementClear() {
        text = null;
    }

    public void free() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }
}
