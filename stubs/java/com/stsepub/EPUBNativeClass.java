/*
 * Stand-in of the native EPUB renderer (com.stsepub, not served). It reads the EPUB file it is
 * given (a zip: container.xml, the package's spine of sections, the table of contents from the
 * NCX, and each section's XHTML text, links and images), splits one section's text into pages by
 * the layout size and the font settings (size, character, line and paragraph spacing, borders),
 * and draws a page plainly into an android Bitmap: the page colour, the text lines in the font
 * colour, links in the link colour, images scaled into their boxes. The links and images it
 * reports are those of the page drawn last. Sections are numbered from 1, pages too. The vendor
 * and device key are kept only: the file is read as a plain EPUB.
 */
package com.stsepub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Keeps one open book in static state that every synchronized method shares, so all callers see
 * the same book, settings and current page. openEpubFile follows container.xml to the package
 * file, fills the spine with the path of each itemref found in the manifest, and walks the NCX
 * navMap depth-first into the table of contents. Each section's XHTML is split into text and image
 * blocks once and then cached until clearSection or freeEpub. layout wraps those blocks into pages
 * using fixed per-character widths derived from the current font size and spacing. The calls are
 * meant to run in this order: openEpubFile, the setters, setEpubSectionNum, parseEpubPage, then
 * getEpubBitmap, whose page becomes the one that getEpubLinkList and getEpubImage report. The
 * setters do not redo the layout, so pages stay as they were laid out until parseEpubPage runs
 * again.
 */
public class EPUBNativeClass {

    // ---- the open book
    private static ZipFile zip;
    private static final List<String> spine = new ArrayList<>();
    private static final ArrayList toc = new ArrayList();
    private static final Map<Integer, List<Block>> sectionBlocks = new HashMap<>();

    // ---- settings
    private static String fontPath;
    private static int fontSize = 24;
    private static int charSpace;
    private static int lineSpace;
    private static int paragraphSpace;
    private static int borderX;
    private static int borderY;
    private static int fontColor = Color.BLACK;
    private static int backColor = Color.WHITE;
    private static int linkColor = Color.BLUE;
    private static boolean parseLink = true;

    // ---- the section laid out last and the page drawn last
    private static int curSection;
    private static List<Page> curPages;
    private static int curPage;
    private static int pageWidth;
    private static int pageHeight;

    // ---------------------------------------------------------------- document

    public static synchronized void CreateStsEpubDocInstance() {
        freeEpub();
    }

    public static synchronized void setSafetyFileInfo(String vendor, String deviceId, String key) {
    }

    public static synchronized boolean openEpubFile(String path) {
        freeEpub();
        try {
            zip = new ZipFile(path);
            String opfPath = "";
            Document container = parseXml(read("META-INF/container.xml"));
            for (Element e : elements(container, "rootfile")) {
                opfPath = e.getAttribute("full-path");
                break;
            }
            Document opf = parseXml(read(opfPath));
            String base = dirOf(opfPath);
            Map<String, String> hrefs = new HashMap<>();
            for (Element e : elements(opf, "item")) {
                hrefs.put(e.getAttribute("id"), resolve(base, e.getAttribute("href")));
            }
            String tocId = "";
            for (Element e : elements(opf, "spine")) {
                tocId = e.getAttribute("toc");
            }
            for (Element e : elements(opf, "itemref")) {
                String href = hrefs.get(e.getAttribute("idref"));
                if (href != null) spine.add(href);
            }
            String ncx = hrefs.get(tocId);
            if (ncx != null && zip.getEntry(ncx) != null) {
                Document d = parseXml(read(ncx));
                for (Element e : elements(d, "navMap")) {
                    readNavPoints(e, 0, dirOf(ncx));
                }
            }
            return !spine.isEmpty();
        } catch (Exception e) {
            freeEpub();
            return false;
        }
    }

    private static void readNavPoints(Element parent, int level, String base) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !localName(n).equals("navPoint")) continue;
            Element p = (Element) n;
            EpubToc t = new EpubToc();
            String order = p.getAttribute("playOrder");
            t.m_nPlayOrder = order.isEmpty() ? toc.size() + 1 : Integer.parseInt(order.trim());
            t.m_nLevel = level;
            t.m_text = "";
            for (Element e : elements(p, "text")) {
                t.m_text = e.getTextContent().trim();
                break;
            }
            for (Element e : elements(p, "content")) {
                t.m_nChapter = sectionOf(resolve(base, e.getAttribute("src")));
                break;
            }
            toc.add(t);
            readNavPoints(p, level + 1, base);
        }
    }

    public static synchronized int getEpubSectionSum() {
        return spine.size();
    }

    public static synchronized ArrayList getEpubTocList() {
        return new ArrayList(toc);
    }

    public static synchronized void preClearKeepedEpubPage() {
        curPage = 0;
    }

    public static synchronized void freeTextInfo() {
        curPages = null;
        curSection = 0;
    }

    public static synchronized void freeEpub() {
        if (zip != null) {
            try {
                zip.close();
            } catch (Exception ignored) {
            }
        }
        zip = null;
        spine.clear();
        toc.clear();
        sectionBlocks.clear();
        curPages = null;
        curSection = 0;
        curPage = 0;
    }

    // ---------------------------------------------------------------- settings

    public static synchronized void setFontFilePath(String path) {
        fontPath = path;
    }

    public static synchronized void setEpubFontSize(int size) {
        fontSize = size;
    }

    public static synchronized void setEpubCharSpace(int space) {
        charSpace = space;
    }

    public static synchronized void setEpubLineSpace(int space) {
        lineSpace = space;
    }

    public static synchronized void setEpubParagraphSpace(int space) {
        paragraphSpace = space;
    }

    public static synchronized void setEpubBorder(int x, int y) {
        borderX = x;
        borderY = y;
    }

    public static synchronized void setEpubParseLink(boolean parse) {
        parseLink = parse;
    }

    public static synchronized void setEpubLinkColor(int r, int g, int b, int a) {
        linkColor = Color.argb(a, r, g, b);
    }

    public static synchronized void setEpubFontColor(int r, int g, int b, int a) {
        fontColor = Color.argb(a, r, g, b);
    }

    public static synchronized void setEpubBackColor(int r, int g, int b, int a) {
        backColor = Color.argb(a, r, g, b);
    }

    /** Drops the laid-out section (the settings changed). */
    public static synchronized void freeEpubPage() {
        curPages = null;
        curSection = 0;
        curPage = 0;
    }

    /** Drops the parsed sections' text (read again on the next layout). */
    public static synchronized void clearSection() {
        sectionBlocks.clear();
    }

    // ---------------------------------------------------------------- pages

    public static synchronized int computeEpubPage(int width, int height, int section) {
        return layout(section, width, height).size();
    }

    public static synchronized void setEpubSectionNum(int section) {
        curSection = section;
        curPages = null;
        curPage = 0;
    }

    public static synchronized void parseEpubPage(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        curPages = layout(curSection, width, height);
        curPage = 0;
    }

    public static synchronized int getEpubSectionNum() {
        return curSection;
    }

    public static synchronized int getEpubPageSum() {
        return curPages == null ? 0 : curPages.size();
    }

    public static synchronized int getEpubPageNum() {
        return curPage;
    }

    /** Draws page (from 1) of the section laid out last; it becomes the current page. */
    public static synchronized Bitmap getEpubBitmap(int page, int x, int y) {
        if (curPages == null || page < 1 || page > curPages.size() || pageWidth <= 0 || pageHeight <= 0) {
            return null;
        }
        curPage = page;
        Page p = curPages.get(page - 1);
        Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        Typeface typeface = loadTypeface();
        if (typeface != null) paint.setTypeface(typeface);
        for (Piece piece : p.pieces) {
            if (piece.image != null) {
                Bitmap img = decodeImage(piece.image);
                RectF box = new RectF(piece.x, piece.y, piece.x + piece.width, piece.y + piece.height);
                if (img != null) {
                    canvas.drawBitmap(img, null, box, paint);
                } else {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(box, paint);
                }
            } else {
                boolean link = piece.chapter > 0 || piece.url != null;
                paint.setColor(link ? linkColor : fontColor);
                paint.setUnderlineText(link);
                canvas.drawText(piece.text, piece.x, piece.y + fontSize, paint);
                paint.setUnderlineText(false);
            }
        }
        return bitmap;
    }

    /** The links of the page drawn last, one per line piece. */
    public static synchronized ArrayList getEpubLinkList() {
        ArrayList links = new ArrayList();
        if (curPages == null || curPage < 1 || curPage > curPages.size() || !parseLink) return links;
        for (Piece piece : curPages.get(curPage - 1).pieces) {
            if (piece.image == null && (piece.chapter > 0 || piece.url != null)) {
                LinkValue l = new LinkValue();
                l.m_bIsUrl = piece.chapter <= 0;
                l.src = piece.url;
                l.m_nChapterNum = piece.chapter;
                l.m_fLeft = piece.x;
                l.m_fTop = piece.y;
                l.m_fWidth = piece.width;
                l.m_fHeight = piece.height;
                links.add(l);
            }
        }
        return links;
    }

    /** Adds the images of the page drawn last. */
    public static synchronized void getEpubImage(ImageValue value) {
        if (curPages == null || curPage < 1 || curPage > curPages.size()) return;
        for (Piece piece : curPages.get(curPage - 1).pieces) {
            if (piece.image != null) {
                ImageValue.EpubImage i = new ImageValue.EpubImage();
                i.imgkey = piece.image;
                i.x0 = piece.x;
                i.y0 = piece.y;
                i.x1 = piece.x + piece.width;
                i.y1 = piece.y + piece.height;
                i.width = piece.naturalWidth;
                i.height = piece.naturalHeight;
                value.imglist.add(i);
            }
        }
    }

    /** Draws the image imgkey of the book scaled over the whole bitmap. */
    public static synchronized void renderEpubImage(String imgkey, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Bitmap img = decodeImage(imgkey);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (img != null) {
            canvas.drawBitmap(img, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        } else {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        }
    }

    /** The start of page's text, at most count characters. */
    public static synchronized boolean getEpubPageString(int page, int count, Abbreviation abbreviation) {
        if (curPages == null || page < 1 || page > curPages.size()) return false;
        String text = curPages.get(page - 1).text.toString().trim();
        for (int i = 0; i < text.length() && i < count; i++) {
            abbreviation.wordlist.add((int) text.charAt(i));
        }
        return true;
    }

    // ---------------------------------------------------------------- layout

    static class Run {
        String text;
        int chapter;
        String url;
    }

    static class Block {
        List<Run> runs = new ArrayList<>();
        String image;
        int imageWidth;
        int imageHeight;
    }

    static class Piece {
        String text;
        int chapter;
        String url;
        String image;
        int naturalWidth;
        int naturalHeight;
        float x;
        float y;
        float width;
        float height;
    }

    static class Page {
        List<Piece> pieces = new ArrayList<>();
        StringBuilder text = new StringBuilder();
    }

    private static float advance(char c) {
        return (c >= 0x2E80 ? fontSize : fontSize * 0.55f) + charSpace;
    }

    private static List<Page> layout(int section, int width, int height) {
        List<Page> pages = new ArrayList<>();
        List<Block> blocks = blocksOf(section);
        if (blocks.isEmpty() || width <= 0 || height <= 0) return pages;
        float areaW = width - 2f * borderX;
        float areaH = height - 2f * borderY;
        if (areaW < fontSize) areaW = width;
        if (areaH < fontSize) areaH = height;
        float lineH = fontSize + lineSpace;
        float paraGap = lineH * paragraphSpace / 100f;
        Page page = new Page();
        pages.add(page);
        float y = 0;
        for (Block b : blocks) {
            if (b.image != null) {
                float w = b.imageWidth;
                float h = b.imageHeight;
                float scale = Math.min(1f, Math.min(areaW / w, areaH / h));
                w *= scale;
                h *= scale;
                if (y > 0 && y + h > areaH) {
                    page = new Page();
                    pages.add(page);
                    y = 0;
                }
                Piece p = new Piece();
                p.image = b.image;
                p.naturalWidth = b.imageWidth;
                p.naturalHeight = b.imageHeight;
                p.x = borderX + (areaW - w) / 2;
                p.y = borderY + y;
                p.width = w;
                p.height = h;
                page.pieces.add(p);
                y += h + paraGap;
                continue;
            }
            // the block's characters with the run each belongs to
            StringBuilder all = new StringBuilder();
            List<Run> owner = new ArrayList<>();
            for (Run r : b.runs) {
                for (int i = 0; i < r.text.length(); i++) {
                    all.append(r.text.charAt(i));
                    owner.add(r);
                }
            }
            String text = all.toString();
            int start = 0;
            while (start < text.length()) {
                while (start < text.length() && text.charAt(start) == ' ') start++;
                if (start >= text.length()) break;
                int end = start;
                float lineW = 0;
                int lastSpace = -1;
                while (end < text.length()) {
                    float a = advance(text.charAt(end));
                    if (lineW + a > areaW && end > start) break;
                    if (text.charAt(end) == ' ') lastSpace = end;
                    lineW += a;
                    end++;
                }
                if (end < text.length() && lastSpace > start && text.charAt(end) != ' ') end = lastSpace;
                if (y > 0 && y + lineH > areaH) {
                    page = new Page();
                    pages.add(page);
                    y = 0;
                }
                // one piece per run on this line
                float x = borderX;
                int i = start;
                while (i < end) {
                    Run r = owner.get(i);
                    int j = i;
                    float w = 0;
                    while (j < end && owner.get(j) == r) {
                        w += advance(text.charAt(j));
                        j++;
                    }
                    Piece p = new Piece();
                    p.text = text.substring(i, j);
                    p.chapter = r.chapter;
                    p.url = r.url;
                    p.x = x;
                    p.y = borderY + y;
                    p.width = w;
                    p.height = lineH;
                    page.pieces.add(p);
                    x += w;
                    i = j;
                }
                page.text.append(text, start, end).append(' ');
                y += lineH;
                start = end;
            }
            y += paraGap;
        }
        return pages;
    }

    // ---------------------------------------------------------------- XHTML

    private static final Pattern TOKEN = Pattern.compile("<!--.*?-->|<([/!?]?)([A-Za-z0-9:_-]*)([^>]*)>|([^<]+)", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([A-Za-z:_-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final String BLOCK_TAGS = " p div h1 h2 h3 h4 h5 h6 li br tr blockquote section article pre hr ";

    private static List<Block> blocksOf(int section) {
        List<Block> blocks = sectionBlocks.get(section);
        if (blocks != null) return blocks;
        blocks = new ArrayList<>();
        if (zip != null && section >= 1 && section <= spine.size()) {
            try {
                String path = spine.get(section - 1);
                parseSection(new String(read(path), "UTF-8"), dirOf(path), blocks);
            } catch (Exception e) {
                blocks.clear();
            }
        }
        sectionBlocks.put(section, blocks);
        return blocks;
    }

    private static void parseSection(String html, String base, List<Block> blocks) {
        Block cur = new Block();
        int skip = 0;
        int linkChapter = 0;
        boolean linkUrl = false;
        List<Run> linkRuns = null;
        Matcher m = TOKEN.matcher(html);
        while (m.find()) {
            if (m.group(4) != null) {
                if (skip > 0) continue;
                String text = decode(m.group(4)).replaceAll("\\s+", " ");
                if (text.trim().isEmpty() && cur.runs.isEmpty()) continue;
                Run r = new Run();
                r.text = text;
                r.chapter = linkChapter;
                if (linkRuns != null) linkRuns.add(r);
                cur.runs.add(r);
                continue;
            }
            if (m.group(2) == null || m.group(2).isEmpty()) continue;
            String name = m.group(2).toLowerCase();
            int colon = name.indexOf(':');
            if (colon >= 0) name = name.substring(colon + 1);
            boolean closing = "/".equals(m.group(1));
            if (name.equals("head") || name.equals("script") || name.equals("style")) {
                skip += closing ? -1 : (m.group(3).endsWith("/") ? 0 : 1);
                continue;
            }
            if (skip > 0) continue;
            if (BLOCK_TAGS.contains(" " + name + " ")) {
                cur = flush(cur, blocks);
            } else if (name.equals("a")) {
                if (!closing) {
                    String href = attr(m.group(3), "href");
                    linkChapter = 0;
                    linkUrl = false;
                    if (href != null && !href.isEmpty() && !href.startsWith("#")) {
                        int target = href.contains(":") ? 0 : sectionOf(resolve(base, href));
                        if (target > 0) linkChapter = target;
                        else linkUrl = true;
                    }
                    linkRuns = new ArrayList<>();
                } else {
                    if (linkUrl && linkRuns != null) {
                        // a link out of the book searches its text
                        StringBuilder sb = new StringBuilder();
                        for (Run r : linkRuns) sb.append(r.text);
                        for (Run r : linkRuns) r.url = sb.toString().trim();
                    }
                    linkChapter = 0;
                    linkUrl = false;
                    linkRuns = null;
                }
            } else if (name.equals("img") || name.equals("image")) {
                String src = attr(m.group(3), "src");
                if (src == null) src = attr(m.group(3), "xlink:href");
                if (src == null) src = attr(m.group(3), "href");
                if (src != null) {
                    cur = flush(cur, blocks);
                    Block img = new Block();
                    img.image = resolve(base, src);
                    int[] size = imageSize(img.image);
                    img.imageWidth = size[0];
                    img.imageHeight = size[1];
                    blocks.add(img);
                }
            }
        }
        flush(cur, blocks);
    }

    private static Block flush(Block cur, List<Block> blocks) {
        StringBuilder sb = new StringBuilder();
        for (Run r : cur.runs) sb.append(r.text);
        if (!sb.toString().trim().isEmpty()) {
            blocks.add(cur);
            return new Block();
        }
        return cur.runs.isEmpty() ? cur : new Block();
    }

    private static String attr(String attrs, String name) {
        Matcher m = ATTR.matcher(attrs);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) {
                return decode(m.group(3) != null ? m.group(3) : m.group(4));
            }
        }
        return null;
    }

    private static String decode(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);").matcher(s);
        int last = 0;
        while (m.find()) {
            sb.append(s, last, m.start());
            String e = m.group(1);
            if (e.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(e.substring(2), 16));
            else if (e.startsWith("#")) sb.appendCodePoint(Integer.parseInt(e.substring(1)));
            else if (e.equals("amp")) sb.append('&');
            else if (e.equals("lt")) sb.append('<');
            else if (e.equals("gt")) sb.append('>');
            else if (e.equals("quot")) sb.append('"');
            else if (e.equals("apos")) sb.append('\'');
            else if (e.equals("nbsp")) sb.append(' ');
            else sb.append(m.group());
            last = m.end();
        }
        sb.append(s.substring(last));
        return sb.toString();
    }

    // ---------------------------------------------------------------- zip and paths

    private static byte[] read(String path) throws Exception {
        ZipEntry entry = zip.getEntry(path);
        if (entry == null) throw new java.io.FileNotFoundException(path);
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static String dirOf(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i + 1);
    }

    private static String resolve(String base, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) href = href.substring(0, hash);
        try {
            href = java.net.URLDecoder.decode(href, "UTF-8");
        } catch (Exception ignored) {
        }
        String[] parts = (base + href).split("/");
        List<String> out = new ArrayList<>();
        for (String p : parts) {
            if (p.isEmpty() || p.equals(".")) continue;
            if (p.equals("..")) {
                if (!out.isEmpty()) out.remove(out.size() - 1);
            } else {
                out.add(p);
            }
        }
        return String.join("/", out);
    }

    private static int sectionOf(String path) {
        int i = spine.indexOf(path);
        return i < 0 ? 0 : i + 1;
    }

    private static Document parseXml(byte[] bytes) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setValidating(false);
        try {
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception ignored) {
        }
        DocumentBuilder b = f.newDocumentBuilder();
        return b.parse(new java.io.ByteArrayInputStream(bytes));
    }

    private static String localName(Node n) {
        String name = n.getNodeName();
        int i = name.indexOf(':');
        return i < 0 ? name : name.substring(i + 1);
    }

    private static List<Element> elements(Node root, String local) {
        List<Element> out = new ArrayList<>();
        NodeList all = root instanceof Document ? ((Document) root).getElementsByTagName("*") : ((Element) root).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (localName(all.item(i)).equals(local)) out.add((Element) all.item(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- images and font

    /** Width and height from a PNG, GIF or JPEG header; 100 x 100 when unknown. */
    private static int[] imageSize(String path) {
        try {
            byte[] b = read(path);
            if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
                return new int[]{be32(b, 16), be32(b, 20)};
            }
            if (b.length > 10 && b[0] == 'G' && b[1] == 'I') {
                return new int[]{(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
            }
            int i = 2;
            while (b.length > 4 && (b[0] & 0xff) == 0xFF && i + 9 < b.length) {
                int marker = b[i + 1] & 0xff;
                int len = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
                if (marker >= 0xC0 && marker <= 0xC3) {
                    return new int[]{(b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff), (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff)};
                }
                i += 2 + len;
            }
        } catch (Exception ignored) {
        }
        return new int[]{100, 100};
    }

    private static int be32(byte[] b, int o) {
        return (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
    }

    private static Bitmap decodeImage(String path) {
        try {
            byte[] b = read(path);
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static Typeface loadTypeface() {
        if (fontPath == null || fontPath.isEmpty()) return null;
        try {
            File f = new File(fontPath);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                f = null;
                if (files != null) {
                    for (File c : files) {
                        String n = c.getName().toLowerCase();
                        if (n.endsWith(".ttf") || n.endsWith(".otf")) {
                            f = c;
                            break;
                        }
                    }
                }
            }
            return f != null && f.isFile() ? Typeface.createFromFile(f) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
