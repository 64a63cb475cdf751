/*
 * Stores and reads the SQLite rows behind book and course downloads: book settings, links, menus,
 * page music, media, lessons, bookmarks, read records, and file_info, which serves as the download
 * queue for each book or course. Reads pair a DatabaseManager2 query with releaseDatabase in a
 * finally block. Multi-row writes run in one transaction and rethrow any failure as
 * java.sql.SQLException. insertBookDownloadFiles and insertCourseDownloadFiles rebuild file_info
 * from book_link, media_list and book_page_bgm rows, or from lesson_info rows, so the matching
 * save methods must run first. Other methods then read that queue by page, media or lesson, sum
 * its sizes and flag entries with markFileDownloaded.
 */
package com.bravano.vvportal.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.database2.DatabaseManager2;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.data.CourseItem;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.pdf.data.MenuItem;
import com.bravano.vvportal.viewer.pdf.download.BgmItem;
import com.bravano.vvportal.viewer.pdf.download.BookConfig;
import com.bravano.vvportal.viewer.pdf.download.BookLink;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.download.FileInfo;
import com.bravano.vvportal.viewer.pdf.download.MediaInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.HotspotItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A singleton with no per-instance fields. All state lives in the tables reached through
 * DatabaseManager2, so any thread holding the instance works on the same data.
 */
public class BookDownloadDao {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile BookDownloadDao instance = null;

    private BookDownloadDao() {
    }

    /**
     * Builds a DownloadInfo with zeroed counters for the current user, inserts it as a new
     * download_info row and returns it. The row is filled from fields of the freshly built object,
     * not from the parameters. The stored values therefore depend on how the DownloadInfo
     * constructor assigns its arguments. MyApplication.instance.user must be non-null, or the user
     * id read fails with a NullPointerException.
     */
    private DownloadInfo createDownloadInfo(int bookId, int pageNo, boolean isOffline, boolean updateTime, String zipUrl, String fontUrl, int version) throws SQLException {
        DownloadInfo downloadInfo = new DownloadInfo(bookId, pageNo, MyApplication.instance.user.id, 0, 0, 0, 0, 0, 0, 0L, isOffline, updateTime, zipUrl, fontUrl, version);

        ContentValues v = new ContentValues();
        v.put("download_book_id", downloadInfo.bookId);
        v.put("download_member_id", downloadInfo.bodyStart);
        v.put("download_media_progress", downloadInfo.bodyEnd);
        v.put("download_pdf_progress", downloadInfo.authStart);
        v.put("download_media_status", downloadInfo.authEnd);
        v.put("download_pdf_status", downloadInfo.fileSize);
        v.put("download_update_status", downloadInfo.fileSize);
        v.put("download_time", downloadInfo.timestamp);
        // Offline is stored as 1 for true and 2 for false. readDownloadInfo treats only 1 as true,
        // and clearOfflineFlag writes 2 to switch the flag off.
        v.put("download_is_offline", downloadInfo.encrypted ? 1 : 2);
        DatabaseManager2.getInstance().insert("download_info", "download_book_id", v);

        return downloadInfo;
    }

    /**
     * The shared projection for getOrCreateDownloadInfo and getDownloadInfo. It must list every
     * column readDownloadInfo reads: a missing column gives getColumnIndex -1, and the following
     * getInt or getLong on that index fails.
     */
    private String[] downloadColumns() {
        return new String[]{
                "download_book_id",
                "download_member_id",
                "download_media_progress",
                "download_pdf_progress",
                "download_media_status",
                "download_pdf_status",
                "download_update_status",
                "download_book_info_status",
                "download_time",
                "download_is_offline"};
    }

    /**
     * Maps the cursor's current row to a DownloadInfo. The page number, the two URLs and the
     * version come from the caller, not the row, and the update-time argument is always false
     * here. getOrCreateDownloadInfo sets openFlag itself after this call.
     */
    private DownloadInfo readDownloadInfo(Cursor c, String zipUrl, String fontUrl, int version, int pageNo) {
        return new DownloadInfo(
                c.getInt(c.getColumnIndex("download_book_id")),
                pageNo,
                c.getInt(c.getColumnIndex("download_member_id")),
                c.getInt(c.getColumnIndex("download_media_progress")),
                c.getInt(c.getColumnIndex("download_pdf_progress")),
                c.getInt(c.getColumnIndex("download_media_status")),
                c.getInt(c.getColumnIndex("download_pdf_status")),
                c.getInt(c.getColumnIndex("download_update_status")),
                c.getInt(c.getColumnIndex("download_book_info_status")),
                c.getLong(c.getColumnIndex("download_time")),
                c.getInt(c.getColumnIndex("download_is_offline")) == 1, false,
                zipUrl, fontUrl, version);
    }

    /**
     * Turns one book_link row into a MediaEntity by reusing its fields. link_show_type goes to
     * sortIndex, link_show_value to filePath, link_event_type to type, and link_event_value to
     * mediaUrl. The font and audio-order columns are read into locals and used only by the fill
     * helpers. For example, a row with show type 5 and show value "12" looks up key "12" in
     * mediaPathAndId, takes its title and mimeType, and sets remark and width from the show font
     * color and size.
     */
    private MediaEntity readBookLink(int pageNo, HashMap mediaPathAndId, Cursor c) {
        MediaEntity linkInfo = new MediaEntity();

        linkInfo.pageId = c.getInt(c.getColumnIndex("link_id"));
        linkInfo.pageIndex = pageNo;
        linkInfo.left = c.getFloat(c.getColumnIndex("link_pos_x"));
        linkInfo.top = c.getFloat(c.getColumnIndex("link_pos_y"));
        linkInfo.right = c.getFloat(c.getColumnIndex("link_pos_w"));
        linkInfo.bottom = c.getFloat(c.getColumnIndex("link_pos_h"));
        linkInfo.sortIndex = c.getInt(c.getColumnIndex("link_show_type"));
        linkInfo.filePath = c.getString(c.getColumnIndex("link_show_value"));
        linkInfo.type = c.getInt(c.getColumnIndex("link_event_type"));
        linkInfo.mediaUrl = c.getString(c.getColumnIndex("link_event_value"));
        int linkAudioOrder = c.getInt(c.getColumnIndex("link_audio_order"));
        String linkShowFontColor = c.getString(c.getColumnIndex("link_show_font_color"));
        int linkShowFontSize = c.getInt(c.getColumnIndex("link_show_font_size"));
        String linkEventFontColor = c.getString(c.getColumnIndex("link_event_font_color"));
        int linkEventFontSize = c.getInt(c.getColumnIndex("link_event_font_size"));
        // Show types 3, 4 and 5 treat link_show_value as a media id key into mediaPathAndId. For
        // other show types, filePath keeps the raw value.
        if (3 == linkInfo.sortIndex || 4 == linkInfo.sortIndex || 5 == linkInfo.sortIndex) {
            fillShowMediaInfo(mediaPathAndId, linkInfo, linkShowFontColor, linkShowFontSize);
        }

        // The event type picks the enrichment. Type 2 holds a "|"-separated list of media
        // segments, type 3 a single media id, and types 4 to 6 a media id with extra fields. Any
        // other type leaves subtitles unset, so readers must allow null there.
        if (2 == linkInfo.type) {
            fillMediaKeysByIds(mediaPathAndId, linkInfo, linkAudioOrder);
        } else if (3 == linkInfo.type) {
            fillMediaKeys(mediaPathAndId, linkInfo);
        } else if (4 == linkInfo.type || 5 == linkInfo.type || 6 == linkInfo.type) {
            fillAudioInfo(mediaPathAndId, linkInfo, linkEventFontColor, linkEventFontSize);
        }
        return linkInfo;
    }

    /**
     * Removes the whole queue for one book or course id. The rebuild methods call it inside their
     * own transaction, so the old rows come back if the following inserts fail.
     */
    private void deleteFileInfo(SQLiteDatabase db, int bookId) {
        db.delete("file_info", "file_book_id=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Reads a file_info row without file_media_id and fixes the media id at 0.
     * getCourseLessonFiles uses it because its join query does not select file_media_id, so
     * readFileInfoWithMedia would fail there.
     */
    private FileInfo readFileInfo(Cursor c, int bookId, int status) {
        int type = c.getInt(c.getColumnIndex("file_type"));
        int page = c.getInt(c.getColumnIndex("file_page_no"));
        long size = c.getLong(c.getColumnIndex("file_size"));
        String path = c.getString(c.getColumnIndex("file_url"));
        return new FileInfo(bookId, type, page, 0, size, path, status);
    }

    /**
     * Reads a file_info row including its media id. The cursor projection must contain file_type,
     * file_page_no, file_media_id, file_size and file_url.
     */
    private FileInfo readFileInfoWithMedia(Cursor c, int bookId, int status) {
        int type = c.getInt(c.getColumnIndex("file_type"));
        int page = c.getInt(c.getColumnIndex("file_page_no"));
        int mediaId = c.getInt(c.getColumnIndex("file_media_id"));
        long size = c.getLong(c.getColumnIndex("file_size"));
        String path = c.getString(c.getColumnIndex("file_url"));
        return new FileInfo(bookId, type, page, mediaId, size, path, status);
    }

    /**
     * Decides whether one queue row joins the list built by getPdfFileList. Types 15 and 12 are
     * always added with their stored status. Types 8 and 23 are added whatever their status: every
     * row when beyondLimit is true, otherwise only when the row's media id is in mediaIds. Every
     * other type is added only while its status is 0. Example: a type 8 row with media id 7,
     * beyondLimit false and mediaIds [7, 9] is added; media id 5 is skipped.
     */
    private void addFileIfNeeded(int bookId, boolean beyondLimit, ArrayList mediaIds, ArrayList fileInfoList, Cursor c, int status, int fileType) {
        if (fileType != 15 && fileType != 12) {
            if (fileType != 8 && fileType != 23) {
                if (status == 0)
                    fileInfoList.add(readFileInfoWithMedia(c, bookId, 0));
            } else {
                int mediaId;
                boolean add = true;
                if (!beyondLimit) {
                    mediaId = c.getInt(c.getColumnIndex("file_media_id"));
                    add = false;
                    // mediaIds holds Integer values from getVideoIdsByState, so each element is
                    // cast and unboxed for the comparison.
                    for (Object mediaId1 : mediaIds) {
                        if (mediaId == (Integer) mediaId1) {
                            add = true;
                            break;
                        }
                    }
                }
                if (add)
                    fileInfoList.add(readFileInfoWithMedia(c, bookId, 0));
            }
        } else {
            // Unlike the other branches, this keeps the row's real download status. Callers can
            // then tell whether the zip or PDF entry is already done.
            FileInfo fileInfo = readFileInfoWithMedia(c, bookId, status);
            if (fileType == 15) {
                // Type 15 is pushed to the front, so it comes first whatever the file_order_no
                // sort put before it.
                fileInfoList.add(0, fileInfo);
            } else {
                fileInfoList.add(fileInfo);
            }
        }
    }

    /**
     * Collects, for links with show type 3, a mapping from the media id in link_show_value to the
     * link's page. Integer.parseInt throws NumberFormatException on a non-numeric value. Inside
     * insertBookDownloadFiles, that aborts and rolls back the whole rebuild.
     */
    private void loadLinkPages(SQLiteDatabase db, int bookId, SparseArray pageMap) {
        Cursor c2 = db.query("book_link", new String[]{"link_page", "link_show_value"},
                "link_show_type=? AND link_book_id=?",
                new String[]{String.valueOf(3), String.valueOf(bookId)}, null, null, "link_page DESC ");
        if (c2 != null) {
            int pageNo;
            int shouldShowPageNo;
            String linkShowValue;
            while (c2.moveToNext()) {
                pageNo = c2.getInt(c2.getColumnIndex("link_page"));
                linkShowValue = c2.getString(c2.getColumnIndex("link_show_value"));
                if (!TextUtils.isEmpty(linkShowValue)) {
                    shouldShowPageNo = Integer.parseInt(linkShowValue);
                    putMinPage(pageMap, shouldShowPageNo, pageNo);
                }
            }
            c2.close();
        }
    }

    /**
     * Adds media ids referenced by event types 2, 3 and 4 to the page map. Type 2 may name several
     * media, and types 3 and 4 name exactly one. The descending page order makes the smallest page
     * the last one written for each id.
     */
    private void loadEventPages(SQLiteDatabase db, int bookId, SparseArray pageMap) {
        Cursor c2 = db.query("book_link", new String[]{"link_page", "link_event_value", "link_event_type"},
                "(link_event_type=? OR link_event_type=? OR link_event_type=?) AND link_book_id=?",
                new String[]{String.valueOf(2), String.valueOf(3), String.valueOf(4), String.valueOf(bookId)},
                null, null, "link_page DESC ");
        if (c2 != null) {
            int pageNo;
            int shouldShowPageNo;
            String linkEventValue;
            int eventType;
            String[] pArray;
            while (c2.moveToNext()) {
                pageNo = c2.getInt(c2.getColumnIndex("link_page"));
                linkEventValue = c2.getString(c2.getColumnIndex("link_event_value"));
                eventType = c2.getInt(c2.getColumnIndex("link_event_type"));
                if (!TextUtils.isEmpty(linkEventValue)) {
                    if (eventType == 2) {
                        // value is a "|"-separated list of "mediaId_start_end" entries
                        pArray = linkEventValue.split("\\u007c");
                        for (String tempPArr : pArray) {
                            // Only segments that split into exactly three parts are used, and the
                            // first part is the media id. Example: "12_0_30|15_5_9" on page 6
                            // writes keys 12 and 15 with page 6. A segment like "12_0" is ignored.
                            String[] valueArr = tempPArr.split("_");
                            if (valueArr.length == 3) {
                                String mediaId = valueArr[0];
                                if (!TextUtils.isEmpty(mediaId)) {
                                    shouldShowPageNo = Integer.parseInt(mediaId);
                                    putMinPage(pageMap, shouldShowPageNo, pageNo);
                                }
                            }
                        }
                    } else {
                        // Type 3 and 4 values must be a bare integer media id, otherwise parseInt
                        // throws and the rebuild is rolled back.
                        shouldShowPageNo = Integer.parseInt(linkEventValue);
                        putMinPage(pageMap, shouldShowPageNo, pageNo);
                    }
                }
            }
            c2.close();
        }
    }

    /**
     * Either branch stores pageNo, so each call simply replaces the entry. The callers get the
     * smallest page only because they feed rows in descending page order.
     */
    private void putMinPage(SparseArray pageMap, int shouldShowPageNo, int pageNo) {
        Integer tempPageNo = (Integer) pageMap.get(shouldShowPageNo);
        if (null != tempPageNo && pageNo < tempPageNo) {
            pageMap.put(shouldShowPageNo, pageNo);
        } else {
            pageMap.put(shouldShowPageNo, pageNo);
        }
    }

    /**
     * Builds a map from media id to the page at which that media should be queued. Link pages are
     * loaded first, then event pages, then per-page music. Each later loader overwrites earlier
     * entries for the same id, and the book-wide music id is forced to page 0 last.
     */
    private SparseArray collectPageMap(SQLiteDatabase db, int bookId, int bgm) {
        SparseArray pageMap = new SparseArray();
        loadLinkPages(db, bookId, pageMap);
        loadEventPages(db, bookId, pageMap);
        loadBgmPages(db, bookId, pageMap);
        // A bgm of 0 or less means the book has no book-wide music, the same rule getBookLinkInfo
        // applies with its check against 0.
        if(bgm > 0){
            pageMap.put(bgm, 0);
        }
        return pageMap;
    }

    /**
     * Writes each page's music media id straight into the map, replacing any link or event page
     * recorded earlier. The descending order leaves the smallest music page for each id.
     */
    private void loadBgmPages(SQLiteDatabase db, int bookId, SparseArray pageMap){
        Cursor c2 = db.query("book_page_bgm", new String[]{"bgm_book_page", "bgm_media_id"},
                "bgm_book_id=?",
                new String[]{String.valueOf(bookId)}, null, null, "bgm_book_page DESC ");
        if (c2 != null) {
            int pageNo;
            int mediaId;
            String linkEventValue;
            while (c2.moveToNext()) {
                pageNo = c2.getInt(c2.getColumnIndex("bgm_book_page"));
                // bgm_media_id is read as text and parsed, so a non-numeric value throws and
                // aborts the enclosing rebuild.
                linkEventValue = c2.getString(c2.getColumnIndex("bgm_media_id"));
                if (!TextUtils.isEmpty(linkEventValue)) {
                    mediaId = Integer.parseInt(linkEventValue);
                    pageMap.put(mediaId, pageNo);
                }
            }
            c2.close();
        }
    }

    /**
     * Queues every media row of the given type whose id appears in pageMap. file_page_no gets the
     * mapped page and file_order_no gets the pageNo argument. Media not referenced by a link,
     * event or music entry is skipped. For example, with 40 pages insertBookFiles passes order 41
     * for media type 1 (file type 7) and 42 for media type 2 (file type 8).
     */
    private void insertMediaFiles(SQLiteDatabase db, int bookId, SparseArray pageMap, int pageNo, int mediaType, int fileType) {
        Cursor c2 = db.query("media_list", new String[]{"media_id", "media_file_size", "media_url", "media_subtitle_url"},
                "media_book_id=? AND media_type=?",
                new String[]{String.valueOf(bookId), String.valueOf(mediaType)}, null, null, null);
        if (c2 != null) {
            // One ContentValues is reused for every insert. insertFileInfo clears it first, so no
            // columns leak from one row to the next.
            ContentValues tempV = new ContentValues();
            int mediaId;
            long size;
            String url;
            String subTitle;
            Integer shouldShowPageNo;
            while (c2.moveToNext()) {
                mediaId = c2.getInt(c2.getColumnIndex("media_id"));
                size = c2.getLong(c2.getColumnIndex("media_file_size"));
                url = c2.getString(c2.getColumnIndex("media_url"));
                subTitle = c2.getString(c2.getColumnIndex("media_subtitle_url"));
                shouldShowPageNo = (Integer) pageMap.get(mediaId);
                if (null != shouldShowPageNo) {
                    insertFileInfo(db, tempV, bookId, fileType, shouldShowPageNo, mediaId, size, url, 0, pageNo);
                    // A video (file type 8) with a subtitle URL also queues a type 23 row. That
                    // row has the same media id and size, and both its page and its order are the
                    // mapped page.
                    if (fileType == 8 && !TextUtils.isEmpty(subTitle)) {
                        insertFileInfo(db, tempV, bookId, 23, shouldShowPageNo, mediaId, size, subTitle, 0, shouldShowPageNo);
                    }
                }
            }
            c2.close();
        }
    }

    /**
     * Queues all media for a book after the base files are in place. It first adds the files that
     * links jump to, then builds the media-to-page map, then adds media types 1 and 2 as file
     * types 7 and 8. It runs on the caller's transaction database and expects book_link,
     * media_list and book_page_bgm to be filled already.
     */
    private void insertBookFiles(SQLiteDatabase db, int bookId, BookConfig bookConfig) {
        ArrayList<BookLink> bookLinkList = loadBookLinks(db, bookId);
        insertMediaForLinks(db, bookId, bookLinkList);

        SparseArray pageMap = collectPageMap(db, bookId, bookConfig.bgm);
        insertMediaFiles(db, bookId, pageMap, bookConfig.pageCount + 1, 1, 7);
        insertMediaFiles(db, bookId, pageMap, bookConfig.pageCount + 2, 2, 8);
    }

    /**
     * For each jump link, looks up the media row whose id equals the link value and queues it.
     * Media type 3 becomes file type 4, type 2 becomes file type 5, and anything else becomes file
     * type 6. A link whose value matches no media row adds nothing. Duplicate values in the list
     * queue the same file more than once.
     */
    private void insertMediaForLinks(SQLiteDatabase db, int bookId, ArrayList<BookLink> bookLinkList) {
        Cursor c2;
        String linkShowValue;
        String tableCol2 = "media_id=? AND media_book_id=?";

        String[] queryCol3 = new String[3];
        queryCol3[0] = "media_type";
        queryCol3[1] = "media_file_size";
        queryCol3[2] = "media_url";

        String[] valueCol2 = new String[2];
        // This first slot is overwritten with each link's value before every query, so only the
        // book id slot keeps its value across iterations.
        valueCol2[0] = "0";
        valueCol2[1] = String.valueOf(bookId);

        long size;
        int mediaId;
        String url;
        int mediaType;
        int pageNo;
        int fileType;

        for (BookLink link : bookLinkList) {
            linkShowValue = link.getShowValue();
            valueCol2[0] = linkShowValue;

            c2 = db.query("media_list", queryCol3, tableCol2, valueCol2, null, null, null);
            if (c2 != null) {
                ContentValues tempV = new ContentValues();
                if (c2.moveToNext()) {
                    mediaType = c2.getInt(c2.getColumnIndex("media_type"));
                    size = c2.getLong(c2.getColumnIndex("media_file_size"));
                    url = c2.getString(c2.getColumnIndex("media_url"));
                    if (mediaType == 3) {
                        fileType = 4;
                    } else if (mediaType == 2) {
                        fileType = 5;
                        size = 0;
                        int firstDotPos = url.lastIndexOf(".");
                        url = url.substring(0, firstDotPos) + ".jpg";
                    } else {
                        fileType = 6;
                    }
                    mediaId = 0;
                    try {
                        // A non-numeric link value was already matched as a string in the query.
                        // Here it only fails the parse, and the row is queued with media id 0
                        // instead of aborting.
                        mediaId = TextUtils.isEmpty(linkShowValue) ? 0 : Integer.parseInt(linkShowValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    pageNo = link.getPage();
                    int order = pageNo;

                    // Links on page 1 get fixed negative orders (-3, -2 or -4 by media type),
                    // which sort them ahead of rows ordered by page number. Links on other pages
                    // use their page as the order.
                    if (order == 1) {
                        if (mediaType == 3) {
                            order = -3;
                        } else if (mediaType == 2) {
                            order = -2;
                        } else {
                            order = -4;
                        }
                    }

                    insertFileInfo(db, tempV, bookId, fileType, pageNo, mediaId, size, url, 0, order);
                }
                c2.close();
            }
        }
    }

    /**
     * Gathers the links whose files need queuing: show types 3, 4 and 5 keyed by their show value,
     * then event types 5 and 6 keyed by their event value. Rows with an empty value are dropped.
     */
    private ArrayList<BookLink> loadBookLinks(SQLiteDatabase db, int bookId) {
        ArrayList<BookLink> bookLinkList = new ArrayList<>();
        loadJumpLinks(db, bookId, bookLinkList);
        loadEventLinks(db, bookId, bookLinkList);
        return bookLinkList;
    }

    private void loadJumpLinks(SQLiteDatabase db, int bookId, ArrayList<BookLink> bookLinkList) {
        Cursor c2 = db.query("book_link", new String[]{"link_page", "link_show_value"},
                "(link_show_type=? OR link_show_type=? OR link_show_type=?) AND link_book_id=?",
                new String[]{String.valueOf(4), String.valueOf(5), String.valueOf(3), String.valueOf(bookId)}, null, null, null);
        if (c2 != null) {
            int pageNo;
            String linkShowValue;
            BookLink link;
            while (c2.moveToNext()) {
                pageNo = c2.getInt(c2.getColumnIndex("link_page"));
                linkShowValue = c2.getString(c2.getColumnIndex("link_show_value"));
                if (!TextUtils.isEmpty(linkShowValue)) {
                    link = new BookLink(pageNo, linkShowValue);
                    bookLinkList.add(link);
                }
            }
            c2.close();
        }
    }

    private void loadEventLinks(SQLiteDatabase db, int bookId, ArrayList<BookLink> bookLinkList) {
        Cursor c2 = db.query("book_link", new String[]{"link_page", "link_event_value"},
                "(link_event_type=? OR link_event_type=?) AND link_book_id=?",
                new String[]{String.valueOf(5), String.valueOf(6), String.valueOf(bookId)}, null, null, null);
        if (c2 != null) {
            int pageNo;
            String linkEventValue;
            BookLink link;
            while (c2.moveToNext()) {
                pageNo = c2.getInt(c2.getColumnIndex("link_page"));
                linkEventValue = c2.getString(c2.getColumnIndex("link_event_value"));
                if (!TextUtils.isEmpty(linkEventValue)) {
                    link = new BookLink(pageNo, linkEventValue);
                    bookLinkList.add(link);
                }
            }
            c2.close();
        }
    }

    /**
     * Queues one type 13 row for each page from 1 to pageCount. Every row points at bigPdfUrl and
     * uses order pageCount + 3. Example: 3 pages give rows for pages 1, 2 and 3, each with order
     * 6. A page count of 0 or less adds nothing.
     */
    private void insertPageFiles(SQLiteDatabase db, int bookId, BookConfig bookConfig, ContentValues tempV) {
        for (int j = 1; j <= bookConfig.pageCount; j++) {
            insertFileInfo(db, tempV, bookId, 13, j, 0, 0, bookConfig.bigPdfUrl, 0, bookConfig.pageCount + 3);
        }
    }

    /**
     * The reduced set used when downloadInfo.flag is 1: the zip as type 16 with order -2 and the
     * PDF as type 17 with order -1. No font or per-page rows are added.
     */
    private void insertPdfFiles(SQLiteDatabase db, DownloadInfo downloadInfo, BookConfig bookConfig) {
        ContentValues tempV = new ContentValues();
        insertFileInfo(db, tempV, downloadInfo.bookId, 16, 0, 0, 0, bookConfig.bigZipUrl, 0, -2);
        insertFileInfo(db, tempV, downloadInfo.bookId, 17, 0, 0, 0, bookConfig.bigPdfUrl, 0, -1);
    }

    /**
     * The full set for other flags: the font as type 1 with order -5, the zip as type 15 with
     * order -6, and the PDF as type 12 with order -1, followed by one row per page. The negative
     * orders sort these ahead of page and media rows in getPdfFileList. The font keeps the status
     * it had before the rebuild.
     */
    private void insertDownloadFiles(SQLiteDatabase db, DownloadInfo downloadInfo, BookConfig bookConfig, int fontCheckStatus) {
        ContentValues tempV = new ContentValues();
        insertFileInfo(db, tempV, downloadInfo.bookId, 1, 0, 0, 0, bookConfig.fontUrl, fontCheckStatus, -5);
        insertFileInfo(db, tempV, downloadInfo.bookId, 15, 0, 0, 0, bookConfig.bigZipUrl, 0, -6);
        insertFileInfo(db, tempV, downloadInfo.bookId, 12, 0, 0, 0, bookConfig.bigPdfUrl, 0, -1);

        insertPageFiles(db, downloadInfo.bookId, bookConfig, tempV);
    }

    /**
     * Returns the download status of the book's font row (type 1), or 0 when there is none. With
     * several rows, the last one read wins. It must run before deleteFileInfo removes that row,
     * which is why insertBookDownloadFiles calls it ahead of the transaction.
     */
    private int getPdfFontLoadStatus(int bookId) throws SQLException {
        int checkStatus = 0;
        String tableCol2 = "file_book_id=? AND file_type=1";
        String[] valueCol2 = new String[]{String.valueOf(bookId)};
        Cursor c3 = DatabaseManager2.getInstance().query("file_info", new String[]{"file_download_status"}, tableCol2, valueCol2, null, null, null);
        try {
            if (c3 != null) {
                while (c3.moveToNext()) {
                    checkStatus = c3.getInt(c3.getColumnIndex("file_download_status"));
                }
                c3.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get pdf font load status", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return checkStatus;
    }

    /**
     * Counts all queue rows for a book. The completion checks use it so that a book with no queue
     * reports not completed, instead of counting zero pending rows as done.
     */
    private int getBookFileCount(int bookId) throws SQLException {
        int count = 0;
        String tableCol2 = "file_book_id=?";
        String[] valueCol2 = new String[]{String.valueOf(bookId)};
        Cursor c3 = DatabaseManager2.getInstance().query("file_info", new String[]{"file_book_id"}, tableCol2, valueCol2, null, null, null);
        try {
            if (c3 != null) {
                count = c3.getCount();
                c3.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to check book download file info", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return count;
    }

    /**
     * Writes one queue row. fileOrder goes to file_page_no and fileAddOrder to file_order_no, the
     * column the PDF and course lists sort by. SQLiteDatabase.insert returns -1 on failure instead
     * of throwing, and that result is not checked here.
     */
    private void insertFileInfo(SQLiteDatabase db, ContentValues tempV, int bookId, int fileType, int fileOrder, int mediaId, long fileSize, String fileUrl, int downloadStatus, int fileAddOrder) {
        tempV.clear();
        tempV.put("file_book_id", bookId);
        tempV.put("file_type", fileType);
        tempV.put("file_page_no", fileOrder);
        tempV.put("file_order_no", fileAddOrder);
        tempV.put("file_media_id", mediaId);
        tempV.put("file_size", fileSize);
        tempV.put("file_url", fileUrl);
        tempV.put("file_download_status", downloadStatus);
        db.insert("file_info", "file_book_id", tempV);
    }

    /**
     * tables and idColumns are parallel arrays: entry j of one pairs with entry j of the other, so
     * both must have the same length and order.
     */
    private void deleteByBookId(SQLiteDatabase db, String[] tables, String[] idColumns, int bookId) {
        for (int j = 0; j < tables.length; j++) {
            db.delete(tables[j], idColumns[j] + "=?", new String[]{String.valueOf(bookId)});
        }
    }

    /**
     * Like deleteByBookId, but each table also needs its member column to match. All three arrays
     * are parallel and must line up index by index.
     */
    private void deleteByBookIdAndMember(SQLiteDatabase db, String[] tables, String[] idColumns, String[] memberColumns, int bookId, int memberId) {
        for (int j = 0; j < tables.length; j++) {
            db.delete(tables[j], idColumns[j] + "=? AND " + memberColumns[j] + "=?",
                    new String[]{String.valueOf(bookId), String.valueOf(memberId)});
        }
    }

    /**
     * Builds an extra WHERE fragment that starts with " AND ". One value gives " AND col=v".
     * Several give " AND (col=a OR col=b OR col=c)", for example [3, 5, 8] becomes " AND
     * (file_page_no=3 OR file_page_no=5 OR file_page_no=8)". Values are written into the SQL text
     * rather than bound as arguments. An empty list returns an empty string, and getPdfJumpFiles
     * skips the call in that case.
     */
    private String buildOrCondition(ArrayList valueList, String column) {
        int j = 0;
        StringBuilder builder = new StringBuilder();
        int size = valueList.size();
        if (size == 1) {
            String value = String.valueOf(valueList.get(0));
            builder.append(" AND ").append(column).append("=").append(value);
        } else {
            for (; j < size; j++) {
                String value = String.valueOf(valueList.get(j));
                if (j == 0) {
                    builder.append(" AND ").append("(").append(column).append("=").append(value);
                } else if (j == size - 1) {
                    builder.append(" OR ").append(column).append("=").append(value).append(")");
                } else {
                    builder.append(" OR ").append(column).append("=").append(value);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Columns refreshed by updateBookInfo. Page count, size, dimensions, URLs, book type and
     * bgm_play_state are left out, so those stored values survive an update.
     */
    private ContentValues buildBookUpdateValues(BookConfig bookConfig) {
        ContentValues v = new ContentValues();
        v.put("book_free_page", bookConfig.freePage);
        v.put("book_bgm", bookConfig.bgm);
        v.put("book_bgm_start", bookConfig.bgmStart);
        v.put("book_bgm_end", bookConfig.bgmEnd);
        v.put("book_bgm_loop", bookConfig.bgmLoop);
        v.put("book_page_bgm_loop", bookConfig.pageBgmLoop);
        v.put("book_display", bookConfig.display);
        v.put("book_menu_visible", bookConfig.menuVisible);
        v.put("book_update_time", bookConfig.updateTime);
        v.put("book_orientation", bookConfig.orientation);
        v.put("book_type_setting", bookConfig.typeSetting);
        v.put("book_page_show_type", bookConfig.pageShowType);
        v.put("ppt_page_show_type", bookConfig.pptPageShowType);
        return v;
    }

    /**
     * Every book_info column, for the replacing insert in saveBookInfo. Because it includes
     * bgm_play_state, a save overwrites any state stored earlier by updateBgmPlayState.
     */
    private ContentValues buildBookInfoValues(BookConfig bookConfig) {
        ContentValues v = new ContentValues();
        v.put("book_id", bookConfig.bookId);
        v.put("book_page", bookConfig.pageCount);
        v.put("book_free_page", bookConfig.freePage);
        v.put("book_size", bookConfig.size);
        v.put("book_width", bookConfig.width);
        v.put("book_height", bookConfig.height);
        v.put("book_bgm", bookConfig.bgm);
        v.put("book_bgm_start", bookConfig.bgmStart);
        v.put("book_bgm_end", bookConfig.bgmEnd);
        v.put("book_bgm_loop", bookConfig.bgmLoop);
        v.put("book_page_bgm_loop", bookConfig.pageBgmLoop);
        v.put("book_display", bookConfig.display);
        v.put("book_menu_visible", bookConfig.menuVisible);
        v.put("book_file_url", bookConfig.fileUrl);
        v.put("book_font_url", bookConfig.fontUrl);
        v.put("book_type", bookConfig.bookType);
        v.put("book_update_time", bookConfig.updateTime);
        v.put("book_big_zip_url", bookConfig.bigZipUrl);
        v.put("book_big_pdf_url", bookConfig.bigPdfUrl);
        v.put("book_first_pdf_url", bookConfig.firstPdfUrl);
        v.put("book_big_pdf_map_url", bookConfig.bigPdfMapUrl);
        v.put("book_big_auth_url", bookConfig.bigAuthUrl);
        v.put("book_big_auth_map_url", bookConfig.bigAuthMapUrl);
        v.put("book_orientation", bookConfig.orientation);
        v.put("book_type_setting", bookConfig.typeSetting);
        v.put("book_page_show_type", bookConfig.pageShowType);
        v.put("ppt_page_show_type", bookConfig.pptPageShowType);
        v.put("bgm_play_state", bookConfig.bgmPlayState);
        return v;
    }

    /**
     * Empties each listed table with a delete on "1=1". All deletes share one transaction, so a
     * failure on any table leaves every table unchanged and is rethrown as SQLException.
     */
    private void clearTables(String[] tableArray) throws SQLException {
        SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
        db.beginTransaction();
        try {
            for (String aTableArray : tableArray) {
                db.delete(aTableArray, "1=1", null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("delete table from array error", e);
        } finally {
            db.endTransaction();
            DatabaseManager2.getInstance().releaseDatabase();
        }
    }

    /**
     * Maps each media id, as a string, to a four-element list. Index 0 is the hashed local file
     * path, index 1 a fixed string, index 2 the subtitle URL, and index 3 the file state as an
     * Integer. The fill helpers require size 4 and read this exact layout. Any failure, including
     * one from FileCacheHelper, is rethrown as SQLException, and the cursor is closed in finally
     * if still open.
     */
    private HashMap getMediaPathMap(int bookId) throws SQLException {
        HashMap mediaMap = new HashMap();
        Cursor cursor = DatabaseManager2.getInstance().query("media_list", new String[]{"media_id", "media_url", "media_subtitle_url", "media_file_state"},
                "media_book_id=?", new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ArrayList mediaInfo = new ArrayList<>();
                    String fileUrl = cursor.getString(cursor.getColumnIndex("media_url"));
                    int mediaId = cursor.getInt(cursor.getColumnIndex("media_id"));
                    String subTitle = cursor.getString(cursor.getColumnIndex("media_subtitle_url"));
                    int mediaState = cursor.getInt(cursor.getColumnIndex("media_file_state"));
                    mediaInfo.add(FileCacheHelper.getHashedBookFile(bookId, fileUrl).getAbsolutePath());
                    // The fill helpers and the music methods pass this fixed string on as mimeType
                    // or as the KEY_MEDIA_PWD value.
                    mediaInfo.add("MEDIA_PASSWORD_PLACEHOLDER");
                    mediaInfo.add(subTitle);
                    mediaInfo.add(mediaState);
                    mediaMap.put(String.valueOf(mediaId), mediaInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get media path and id by book id", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return mediaMap;
    }

    /**
     * Returns the hashed local path for one media item. It returns an empty string when the media
     * row is missing or its URL is empty, and also when FileCacheHelper throws AppException, which
     * is only printed. getMediaUrl handles its own database release.
     */
    private String getMediaPath(int bookId, int mediaId) throws SQLException {
        String mediaUrl = "";
        String url = getMediaUrl(bookId, mediaId);
        try {
            if (!TextUtils.isEmpty(url)) {
                mediaUrl = FileCacheHelper.getHashedBookFile(bookId, url).getAbsolutePath();
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
        return mediaUrl;
    }

    /**
     * Enriches a show-type link from the media map, keyed by its show value. Every match sets
     * title to the local path and mimeType to the fixed string. Show type 3 also takes the
     * subtitle URL into cachePath and the file state into startTime. Show type 5 copies the show
     * font color and size into remark and width. An unknown key changes nothing.
     */
    private void fillShowMediaInfo(HashMap mediaPathAndId, MediaEntity linkInfo, String linkShowFontColor, int linkShowFontSize) {
        ArrayList mediaInfo = (ArrayList) mediaPathAndId.get(linkInfo.filePath);
        if (mediaInfo != null && mediaInfo.size() == 4) {
            linkInfo.title = (String) mediaInfo.get(0);
            linkInfo.mimeType = (String) mediaInfo.get(1);

            if (3 == linkInfo.sortIndex) {
                linkInfo.cachePath = (String) mediaInfo.get(2);
                linkInfo.startTime = (Integer) mediaInfo.get(3);
            }

            if (5 == linkInfo.sortIndex) {
                linkInfo.remark = linkShowFontColor;
                linkInfo.width = linkShowFontSize;
            }
        }
    }

    /**
     * Gives an event type 3 link one subtitle map with start and end times "0", the local file
     * name and the fixed string. The list is created empty even when the media id is unknown, so
     * it is never null after this call.
     */
    private void fillMediaKeys(HashMap mediaPathAndId, MediaEntity linkInfo) {
        linkInfo.subtitles = new ArrayList<>();
        HashMap tempM = new HashMap<>();
        ArrayList mediaInfo = (ArrayList) mediaPathAndId.get(linkInfo.mediaUrl);
        if (mediaInfo != null && mediaInfo.size() == 4) {
            tempM.put("KEY_MEDIA_ID", linkInfo.mediaUrl);
            tempM.put("KEY_START_TIME", "0");
            tempM.put("KEY_END_TIME", "0");
            tempM.put("KEY_FILE_NAME", String.valueOf(mediaInfo.get(0)));
            tempM.put("KEY_MEDIA_PWD", String.valueOf(mediaInfo.get(1)));

            linkInfo.subtitles.add(tempM);
        }
    }

    /**
     * Builds one map for each "|"-separated segment of the event value and copies link_audio_order
     * into duration. Segments with three parts set id, start and end. Example: "12_0_30|abc"
     * yields two maps: the first holds id 12, times 0 and 30, plus file keys if media 12 exists.
     * The second stays empty, because the lookup key "" never matches a numeric id, but it is
     * still added.
     */
    private void fillMediaKeysByIds(HashMap mediaPathAndId, MediaEntity linkInfo, int linkAudioOrder) {
        linkInfo.duration = linkAudioOrder;
        linkInfo.subtitles = new ArrayList<>();
        String linkKeys = linkInfo.mediaUrl;
        String[] mArr = linkKeys.split("\\u007c");

        for (String resultMediaInfo : mArr) {
            HashMap tempM = new HashMap<>();
            String[] mArr2 = resultMediaInfo.split("_");
            String mediaId = "";

            if (mArr2.length == 3) {
                mediaId = String.valueOf(mArr2[0]);
                tempM.put("KEY_MEDIA_ID", mediaId);
                tempM.put("KEY_START_TIME", String.valueOf(mArr2[1]));
                tempM.put("KEY_END_TIME", String.valueOf(mArr2[2]));
            }

            ArrayList resultMediaInfo1 = (ArrayList) mediaPathAndId.get(mediaId);
            if (resultMediaInfo1 != null && resultMediaInfo1.size() == 4) {
                tempM.put("KEY_FILE_NAME", String.valueOf(resultMediaInfo1.get(0)));
                tempM.put("KEY_MEDIA_PWD", String.valueOf(resultMediaInfo1.get(1)));
            }

            linkInfo.subtitles.add(tempM);
        }
    }

    /**
     * Enriches event types 4 to 6 from the media map, keyed by the event value. coverUrl gets the
     * local path and mimeType the fixed string. Type 4 also takes the subtitle URL and file state
     * into cachePath and startTime. Type 6 copies the event font color and size into description
     * and height. Type 5 gets only the first two.
     */
    private void fillAudioInfo(HashMap mediaPathAndId, MediaEntity linkInfo, String linkEventFontColor, int linkEventFontSize) {
        ArrayList mediaInfo = (ArrayList) mediaPathAndId.get(linkInfo.mediaUrl);
        if (mediaInfo != null && mediaInfo.size() == 4) {
            linkInfo.coverUrl = String.valueOf(mediaInfo.get(0));
            linkInfo.mimeType = String.valueOf(mediaInfo.get(1));
            if (4 == linkInfo.type) {
                linkInfo.cachePath = (String) mediaInfo.get(2);
                linkInfo.startTime = (Integer) mediaInfo.get(3);
            }
            if (6 == linkInfo.type) {
                linkInfo.description = linkEventFontColor;
                linkInfo.height = linkEventFontSize;
            }
        }
    }

    /**
     * Queues a file without a media id and uses the lesson number as both page and order, so
     * course files sort by lesson.
     */
    private void insertFileInfoSimple(SQLiteDatabase db, ContentValues tempV, int bookId, int fileType, int fileOrder, long fileSize, String fileUrl) {
        insertFileInfo(db, tempV, bookId, fileType, fileOrder, 0, fileSize, fileUrl, 0, fileOrder);
    }

    /**
     * Queues every lesson file of a course. Lessons with an empty URL are skipped. Course type 2
     * gives file type 21. Type 3 gives a type 19 thumbnail (the URL with its extension replaced by
     * .jpg) and file type 22. A subtitle becomes type 20. Example: lesson 3, type 3, URL "v/a.mp4"
     * with a subtitle gives rows 19 "v/a.jpg", 20 and 22 "v/a.mp4", all at page and order 3.
     */
    private void insertLessonFiles(SQLiteDatabase db, int bookId) {
        Cursor c2 = db.query("lesson_info", new String[]{"lesson_no", "lesson_size", "lesson_file_url", "lesson_subtitle_url", "lesson_has_subtitle", "lesson_course_type"},
                "lesson_course_id=?", new String[]{String.valueOf(bookId)}, null, null, null);
        if (c2 != null) {
            ContentValues tempV = new ContentValues();
            int orderNo;
            long fileSize;
            String fileUrl;
            int hasSubTitle;
            String subTitleUrl;
            int type;
            int fileType;
            String fileThumbUrl;
            int dotPos;
            while (c2.moveToNext()) {
                orderNo = c2.getInt(c2.getColumnIndex("lesson_no"));
                hasSubTitle = c2.getInt(c2.getColumnIndex("lesson_has_subtitle"));
                type = c2.getInt(c2.getColumnIndex("lesson_course_type"));
                fileSize = c2.getLong(c2.getColumnIndex("lesson_size"));
                fileUrl = c2.getString(c2.getColumnIndex("lesson_file_url"));
                subTitleUrl = c2.getString(c2.getColumnIndex("lesson_subtitle_url"));
                fileThumbUrl = "";
                if (TextUtils.isEmpty(fileUrl))
                    continue;
                dotPos = fileUrl.lastIndexOf(".");
                // The dotPos > 0 guard means a URL without a dot, or with a dot only at index 0,
                // gets no thumbnail rather than a substring failure.
                if (dotPos > 0) {
                    fileThumbUrl = fileUrl.substring(0, dotPos) + ".jpg";
                }

                fileType = -1;
                if (type == 2) {
                    fileType = 21;
                } else if (type == 3) {
                    if (!TextUtils.isEmpty(fileThumbUrl))
                        insertFileInfoSimple(db, tempV, bookId, 19, orderNo, 0, fileThumbUrl);
                    fileType = 22;
                }

                if (hasSubTitle == 1 && !TextUtils.isEmpty(subTitleUrl))
                    insertFileInfoSimple(db, tempV, bookId, 20, orderNo, 0, subTitleUrl);

                // A lesson of any other course type queues at most its subtitle, never the main
                // file.
                if (fileType != -1)
                    insertFileInfoSimple(db, tempV, bookId, fileType, orderNo, fileSize, fileUrl);
            }
            c2.close();
        }
    }

    /**
     * Queues the course cover as type 18 with order -1, ahead of any lesson with a non-negative
     * number. getCourseLessonFiles always returns this row.
     */
    private void insertCourseFile(SQLiteDatabase db, CourseInfo courseInfo) {
        insertFileInfo(db, new ContentValues(), courseInfo.id, 18, 0, 0, 0, courseInfo.coverUrl, 0, -1);
    }

    // ================================================================
    // 公开方法
    // ================================================================

    public static BookDownloadDao getInstance() {
        // Double-checked locking: the unsynchronized read avoids taking the lock once the instance
        // exists, and the second check inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (BookDownloadDao.class) {
                if (instance == null) {
                    instance = new BookDownloadDao();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the course row by deleting and inserting inside one transaction, so readers never
     * see the course missing after a failed insert. A null argument does nothing.
     */
    public void saveCourseInfo(CourseInfo courseInfo) throws SQLException {
        if (courseInfo != null) {
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                db.delete("course_info", "course_id=?", new String[]{String.valueOf(courseInfo.id)});
                ContentValues v = new ContentValues();
                v.put("course_id", courseInfo.id);
                v.put("course_type", courseInfo.type);
                v.put("course_name", courseInfo.name);
                v.put("course_author", courseInfo.author);
                v.put("course_cover_url", courseInfo.coverUrl);
                v.put("course_media_url", courseInfo.mediaUrl);
                v.put("course_size", courseInfo.size);
                v.put("course_trial", courseInfo.trial);
                v.put("course_lesson_count", courseInfo.lessonCount);
                v.put("course_update_time", courseInfo.updateTime);
                db.insert("course_info", "course_id", v);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("add course info data error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Only inserts, so lessons already stored for the course remain unless deleteLessons ran
     * first. Download progress always starts at 0. Every element must be a CourseItem2; any other
     * type throws ClassCastException, which rolls back the batch and is rethrown as SQLException.
     */
    public void saveLessons(ArrayList lessonList) throws SQLException {
        if (lessonList != null && !lessonList.isEmpty()) {
            ContentValues v = new ContentValues();
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                int size = lessonList.size();
                CourseItem2 lesson;
                for (int i = 0; i < size; i++) {
                    lesson = (CourseItem2) lessonList.get(i);
                    v.clear();
                    v.put("lesson_id", lesson.lessonId);
                    v.put("lesson_course_id", lesson.courseId);
                    v.put("lesson_course_type", lesson.courseType);
                    v.put("lesson_no", lesson.lessonNo);
                    v.put("lesson_name", lesson.name);
                    v.put("lesson_file_url", lesson.fileUrl);
                    v.put("lesson_subtitle_url", lesson.subtitleUrl);
                    v.put("lesson_has_subtitle", lesson.hasSubtitle);
                    v.put("lesson_duration", lesson.duration);
                    v.put("lesson_size", lesson.size);
                    v.put("lesson_file_download_progress", 0);
                    v.put("lesson_file_status", lesson.fileStatus);
                    db.insert("lesson_info", "lesson_id", v);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert lesson info error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Runs outside any transaction. Pair it with saveLessons to replace a course's lessons.
     */
    public void deleteLessons(int courseId) throws SQLException {
        DatabaseManager2.getInstance().delete("lesson_info", "lesson_course_id=?", new String[]{String.valueOf(courseId)});
    }

    /**
     * Inserts menu nodes in one transaction without removing old ones. deleteCourseMenu clears a
     * course's menu before a fresh save. Elements must be CourseItem instances.
     */
    public void saveCourseMenus(ArrayList courseMenuList) throws SQLException {
        if (courseMenuList != null && !courseMenuList.isEmpty()) {
            ContentValues v = new ContentValues();
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                int size = courseMenuList.size();
                CourseItem courseItem;
                for (int i = 0; i < size; i++) {
                    courseItem = (CourseItem) courseMenuList.get(i);
                    v.clear();
                    v.put("course_id", courseItem.courseId);
                    v.put("parent_node_id", courseItem.parentNodeId);
                    v.put("node_id", courseItem.nodeId);
                    v.put("menu_node_name", courseItem.nodeName);
                    v.put("node_level", courseItem.nodeLevel);
                    v.put("node_order", courseItem.nodeOrder);
                    v.put("node_type", courseItem.nodeType);
                    v.put("lesson_id", courseItem.lessonId);
                    v.put("lesson_no", courseItem.lessonNo);
                    db.insert("course_menu", "course_id", v);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert course menu info error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    public void deleteCourseMenu(int courseId) throws SQLException {
        DatabaseManager2.getInstance().delete("course_menu", "course_id=?", new String[]{String.valueOf(courseId)});
    }

    /**
     * Returns the stored cover URL, or an empty string when the course has no row. A stored NULL
     * comes back as null.
     */
    public String getCourseCoverUrl(int courseId) throws SQLException {
        String coverUrl = "";
        String tableCol = "course_id=?";
        String[] valueCol = new String[]{String.valueOf(courseId)};
        Cursor c = DatabaseManager2.getInstance().query("course_info", new String[]{"course_cover_url"}, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    coverUrl = c.getString(c.getColumnIndex("course_cover_url"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get course coverUrl error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return coverUrl;
    }

    /**
     * Returns {lessonCount, trial}, both 0 when the course has no row.
     */
    public int[] getCourseLessonCountAndTrial(int courseId) throws SQLException {
        int count = 0;
        int trial = 0;
        String tableCol = "course_id=?";
        String[] valueCol = new String[]{String.valueOf(courseId)};
        Cursor c = DatabaseManager2.getInstance().query("course_info", new String[]{"course_lesson_count", "course_trial"}, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    count = c.getInt(c.getColumnIndex("course_lesson_count"));
                    trial = c.getInt(c.getColumnIndex("course_trial"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get course LessonCount error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return new int[]{count, trial};
    }

    /**
     * Keeps the last matching row, while queryBigPdfUrl keeps the first. Because saveBookInfo
     * deletes before inserting, one row per book is expected, and then both return the same value.
     */
    public String getBigPdfUrl(int bookId) throws SQLException {
        String infoUrl = "";
        String tableCol = "book_id=?";
        String[] valueCol = new String[]{String.valueOf(bookId)};
        Cursor c = DatabaseManager2.getInstance().query("book_info", new String[]{"book_big_pdf_url"}, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    infoUrl = c.getString(c.getColumnIndex("book_big_pdf_url"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get big pdf url", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return infoUrl;
    }

    public String queryBigPdfUrl(int bookId) throws SQLException {
        String infoUrl = "";
        String tableCol = "book_id=?";
        String[] valueCol = new String[]{String.valueOf(bookId)};
        Cursor c = DatabaseManager2.getInstance().query("book_info", new String[]{"book_big_pdf_url"}, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    infoUrl = c.getString(c.getColumnIndex("book_big_pdf_url"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get book info error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return infoUrl;
    }

    /**
     * Appends an EPUB bookmark for one member and returns what DatabaseManager2.insert returns.
     * Nothing stops a duplicate bookmark from being inserted.
     */
    public long saveEpubBookmark(int bookId, BookmarkItem currentBookmark, int userId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("bookmark_book_id", bookId);
        v.put("bookmark_member_id", userId);
        v.put("bookmark_section_no", currentBookmark.sectionNo);
        v.put("bookmark_percent", currentBookmark.percent);
        v.put("bookmark_text", currentBookmark.text);
        v.put("bookmark_add_time", currentBookmark.addTime);
        return DatabaseManager2.getInstance().insert("epub_bookmark", "bookmark_book_id", v);
    }

    /**
     * Deletes the member's bookmarks that fall inside the given chapter's share of its section.
     * The window runs from (startPage - 1) / endPage up to startPage / endPage. Example: startPage
     * 3 and endPage 10 give 20000 to 30000, so bookmarks with percent 20000 to 29999 are removed.
     * A null chapter leaves section 0 and the window [0, 0), which matches nothing.
     */
    public int deleteEpubBookmark(int bookId, EpubChapter currentEpubChapter, int userId) throws SQLException {
        int count;
        int chapterNo = 0;
        float percentMin = 0;
        float percentMax = 0;
        if (currentEpubChapter != null) {
            chapterNo = currentEpubChapter.section;
            percentMin = ((float) (currentEpubChapter.startPage - 1) / currentEpubChapter.endPage);
            percentMax = ((float) currentEpubChapter.startPage / currentEpubChapter.endPage);
        }
        // percentages are stored scaled by 100000
        int min = (int) (percentMin * 100000.0F);
        int max = (int) (percentMax * 100000.0F);
        String tableCol = "bookmark_book_id=? AND bookmark_member_id=? AND bookmark_section_no=? AND bookmark_percent>=? AND bookmark_percent<?";
        String[] valueCol = new String[]{String.valueOf(bookId), String.valueOf(userId), String.valueOf(chapterNo), String.valueOf(min), String.valueOf(max)};
        count = DatabaseManager2.getInstance().delete("epub_bookmark", tableCol, valueCol);
        return count;
    }

    /**
     * Appends a read position rather than updating one. getEpubReadRecord later takes the first
     * row its unordered query returns.
     */
    public long saveEpubReadRecord(int bookId, int userId, int bookIndex, float percent, long lastReadTime) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("read_record_book_id", bookId);
        v.put("read_record_member_id", userId);
        v.put("read_record_section_no", bookIndex);
        v.put("read_record_percent", percent);
        v.put("read_record_last_read_time", lastReadTime);
        return DatabaseManager2.getInstance().insert("epub_read_record", "read_record_book_id", v);
    }

    /**
     * Appends a position with its timestamp. getLastLessonNo and getLastCourseReadRecord take the
     * newest row by last_read_time, and getCourseReadRecords lets the newest row win for each
     * lesson.
     */
    public long saveCourseReadRecord(int courseId, int userId, int lessonNo, int position, long lastReadTime) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("course_id", courseId);
        v.put("member_id", userId);
        v.put("lesson_no", lessonNo);
        v.put("position", position);
        v.put("last_read_time", lastReadTime);
        long aLong = DatabaseManager2.getInstance().insert("course_read_record", "course_id", v);
        return aLong;
    }

    /**
     * Loads lessons, menu and last lesson first, each through a helper that releases its own
     * database use, then reads the course row. It returns null when no course row exists. The last
     * lesson is 0 with no logged-in user, and 1 when the user has no read record.
     */
    public CourseInfo getCourseInfo(int courseId) throws SQLException {
        CourseInfo courseInfo = null;
        ArrayList courseLessonList = getLessonList(courseId);
        ArrayList courseMenuList = getCourseMenuList(courseId);
        int positionLessonNo = MyApplication.instance.user != null ? getInstance().getLastLessonNo(courseId, MyApplication.instance.user.id) : 0;
        String tableCol = "course_id=?";
        String[] valueCol = new String[]{String.valueOf(courseId)};
        Cursor c = DatabaseManager2.getInstance().query("course_info", new String[]{"course_type", "course_name",
                "course_author", "course_cover_url", "course_media_url",
                "course_size", "course_trial", "course_lesson_count",
                "course_update_time"}, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    int courseType = c.getInt(c.getColumnIndex("course_type"));
                    String courseName = c.getString(c.getColumnIndex("course_name"));
                    String courseAuthor = c.getString(c.getColumnIndex("course_author"));
                    String courseCoverUrl = c.getString(c.getColumnIndex("course_cover_url"));
                    String courseMediaUrl = c.getString(c.getColumnIndex("course_media_url"));
                    long courseSize = c.getLong(c.getColumnIndex("course_size"));
                    int courseTrial = c.getInt(c.getColumnIndex("course_trial"));
                    int courseLessonCount = c.getInt(c.getColumnIndex("course_lesson_count"));
                    long courseUpdateTime = c.getLong(c.getColumnIndex("course_update_time"));
                    courseInfo = new CourseInfo(courseId, courseType, courseName, courseAuthor, courseCoverUrl, courseMediaUrl, courseSize,
                            courseTrial, courseLessonCount, courseUpdateTime, courseLessonList, courseMenuList, positionLessonNo);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get course info error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return courseInfo;
    }

    /**
     * Returns the course's lessons ordered by lesson number, each with its saved read position.
     * Positions come from getCourseReadRecords, which reads oldest first so the newest record wins
     * for each lesson. A lesson with no record, or any lesson when no user is logged in, gets
     * position 0.
     */
    public ArrayList getLessonList(int courseId) throws SQLException {
        int readRecordPosition;
        SparseArray readRecordMap = MyApplication.instance.user != null ? getInstance().getCourseReadRecords(courseId, MyApplication.instance.user.id) : new SparseArray();
        ArrayList lessonList = new ArrayList();
        String tableCol = "lesson_course_id=?";
        String[] valueCol = new String[]{String.valueOf(courseId)};
        Cursor c = DatabaseManager2.getInstance().query("lesson_info", new String[]{
                "lesson_id", "lesson_course_type", "lesson_no", "lesson_name",
                "lesson_file_url", "lesson_subtitle_url", "lesson_has_subtitle",
                "lesson_duration", "lesson_size", "lesson_file_download_progress",
                "lesson_file_status"}, tableCol, valueCol, null, null, "lesson_no");
        try {
            if (c != null) {
                CourseItem2 tempCI;
                while (c.moveToNext()) {
                    int lessonId = c.getInt(c.getColumnIndex("lesson_id"));
                    int courseType = c.getInt(c.getColumnIndex("lesson_course_type"));
                    int lessonNo = c.getInt(c.getColumnIndex("lesson_no"));
                    String lessonName = c.getString(c.getColumnIndex("lesson_name"));

                    String fileUrl = c.getString(c.getColumnIndex("lesson_file_url"));
                    String subTitleUrl = c.getString(c.getColumnIndex("lesson_subtitle_url"));
                    int hasSubTitle = c.getInt(c.getColumnIndex("lesson_has_subtitle"));
                    int lessonDuration = c.getInt(c.getColumnIndex("lesson_duration"));
                    long lessonSize = c.getLong(c.getColumnIndex("lesson_size"));
                    int downloadProgress = c.getInt(c.getColumnIndex("lesson_file_download_progress"));
                    int fileStatus = c.getInt(c.getColumnIndex("lesson_file_status"));
                    Integer position = (Integer) readRecordMap.get(lessonNo);

                    readRecordPosition = null == position ? 0 : position;

                    tempCI = new CourseItem2(lessonId, courseId, courseType, lessonNo, lessonName, fileUrl, subTitleUrl, hasSubTitle, lessonDuration, lessonSize, downloadProgress, fileStatus, readRecordPosition, 0);
                    lessonList.add(tempCI);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get lesson list info error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }

        return lessonList;
    }

    /**
     * Returns the menu nodes in node_order order, as flat CourseItem objects. The parent and level
     * fields let callers rebuild the tree.
     */
    public ArrayList getCourseMenuList(int courseId) throws SQLException {
        ArrayList courseMenuList = new ArrayList<>();
        String tableCol = "course_id=?";
        String[] valueCol = new String[]{String.valueOf(courseId)};
        Cursor c = DatabaseManager2.getInstance().query("course_menu", new String[]{
                "course_id", "parent_node_id",
                "node_id", "menu_node_name",
                "node_level", "node_order",
                "node_type", "lesson_id",
                "lesson_no"}, tableCol, valueCol, null, null, "node_order");
        try {
            if (c != null) {
                CourseItem tempCI;
                while (c.moveToNext()) {
                    int parentNodeId = c.getInt(c.getColumnIndex("parent_node_id"));
                    int nodeId = c.getInt(c.getColumnIndex("node_id"));
                    String nodeName = c.getString(c.getColumnIndex("menu_node_name"));
                    int nodeLevel = c.getInt(c.getColumnIndex("node_level"));
                    int nodeOrder = c.getInt(c.getColumnIndex("node_order"));
                    int nodeType = c.getInt(c.getColumnIndex("node_type"));
                    int nodeLessonId = c.getInt(c.getColumnIndex("lesson_id"));
                    int nodeLessonNo = c.getInt(c.getColumnIndex("lesson_no"));

                    tempCI = new CourseItem(courseId, parentNodeId, nodeId, nodeName, nodeLevel, nodeOrder, nodeType, nodeLessonId, nodeLessonNo);
                    courseMenuList.add(tempCI);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get courseMenu list info error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return courseMenuList;
    }

    /**
     * Returns null when the book has no row; with several rows the last one wins. In the
     * constructor call the font URL is passed before the file URL, the reverse of the column order
     * above.
     */
    public BookConfig getBookInfo(int bookId) throws SQLException {
        BookConfig bookInfo = null;
        String tableCol = "book_id=?";
        String[] valueCol = new String[]{String.valueOf(bookId)};
        Cursor c = DatabaseManager2.getInstance().query("book_info", new String[]{
                "book_page", "book_free_page", "book_size", "book_width", "book_height", "book_bgm",
                "book_bgm_start", "book_bgm_end", "book_bgm_loop", "book_page_bgm_loop", "book_display",
                "book_menu_visible", "book_file_url", "book_font_url", "book_type", "book_update_time",
                "book_big_zip_url", "book_big_pdf_url", "book_big_pdf_map_url", "book_first_pdf_url",
                "book_big_auth_url", "book_big_auth_map_url", "book_orientation", "book_type_setting",
                "book_page_show_type", "ppt_page_show_type", "bgm_play_state"}, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    int bookPage = c.getInt(c.getColumnIndex("book_page"));
                    int bookFreePage = c.getInt(c.getColumnIndex("book_free_page"));
                    long bookSize = c.getLong(c.getColumnIndex("book_size"));
                    int bookWidth = c.getInt(c.getColumnIndex("book_width"));
                    int bookHeight = c.getInt(c.getColumnIndex("book_height"));
                    int bookBgm = c.getInt(c.getColumnIndex("book_bgm"));
                    String bookBgmStart = c.getString(c.getColumnIndex("book_bgm_start"));
                    String bookBgmEnd = c.getString(c.getColumnIndex("book_bgm_end"));
                    int bgmLoop = c.getInt(c.getColumnIndex("book_bgm_loop"));
                    int pageBgmLoop = c.getInt(c.getColumnIndex("book_page_bgm_loop"));
                    int bookDisplay = c.getInt(c.getColumnIndex("book_display"));
                    int bookMenuVisible = c.getInt(c.getColumnIndex("book_menu_visible"));
                    String bookFileUrl = c.getString(c.getColumnIndex("book_file_url"));
                    String bookFontUrl = c.getString(c.getColumnIndex("book_font_url"));
                    int bookType = c.getInt(c.getColumnIndex("book_type"));
                    long bookUpdateTime = c.getLong(c.getColumnIndex("book_update_time"));
                    String bookZipFileUrl = c.getString(c.getColumnIndex("book_big_zip_url"));
                    String bookPdfFileUrl = c.getString(c.getColumnIndex("book_big_pdf_url"));
                    String bookFirstPdfUrl = c.getString(c.getColumnIndex("book_first_pdf_url"));
                    String bookApkMapUrl = c.getString(c.getColumnIndex("book_big_pdf_map_url"));
                    String bookAuthFileUrl = c.getString(c.getColumnIndex("book_big_auth_url"));
                    String bookAuthMapUrl = c.getString(c.getColumnIndex("book_big_auth_map_url"));
                    int bookOrientation = c.getInt(c.getColumnIndex("book_orientation"));
                    int bookTypeSetting = c.getInt(c.getColumnIndex("book_type_setting"));
                    int bookPageShowType = c.getInt(c.getColumnIndex("book_page_show_type"));
                    int bookPptPageShowType = c.getInt(c.getColumnIndex("ppt_page_show_type"));
                    int bookBgmPlayState = c.getInt(c.getColumnIndex("bgm_play_state"));

                    bookInfo = new BookConfig(bookId, bookPage, bookFreePage, bookSize, bookWidth, bookHeight, bookBgm, bookBgmStart, bookBgmEnd,
                            bgmLoop, pageBgmLoop, bookDisplay, bookMenuVisible,
                            bookFontUrl, bookFileUrl, bookType, bookUpdateTime,
                            bookZipFileUrl, bookPdfFileUrl, bookFirstPdfUrl, bookApkMapUrl, bookAuthFileUrl, bookAuthMapUrl,
                            bookOrientation, bookTypeSetting,
                            bookPageShowType,
                            bookPptPageShowType,
                            bookBgmPlayState);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get book info error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return bookInfo;
    }

    /**
     * Finds the current member's download row or creates one. The BookItem's identifier,
     * companyIdentifier and type are passed in as the zip URL, font URL and version. This requires
     * a logged-in user and a book that BookDao can load; otherwise a NullPointerException occurs
     * before the query.
     */
    public DownloadInfo getOrCreateDownloadInfo(int bookId, int pageNo, boolean isOffline, boolean updateTime) throws SQLException {
        DownloadInfo aim = null;
        String tableCol = "download_book_id=? AND download_member_id=?";
        String[] valueCol = new String[]{String.valueOf(bookId), String.valueOf(MyApplication.instance.user.id)};

        String[] columns = downloadColumns();

        BookItem bookInfo = BookDao.getInstance().loadBookById(bookId);

        Cursor c = DatabaseManager2.getInstance().query("download_info", columns, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    aim = readDownloadInfo(c, bookInfo.identifier, bookInfo.companyIdentifier, bookInfo.type, pageNo);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get download info with default check", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        if (aim == null) {
            aim = createDownloadInfo(bookId, pageNo, isOffline, updateTime, bookInfo.identifier, bookInfo.companyIdentifier, bookInfo.type);
        } else {
            // The offline flag can only move from false to true on an existing row, and this
            // change stays in memory: nothing is written back to download_info here.
            if (!aim.encrypted)
                aim.encrypted = isOffline;
            aim.openFlag = updateTime;
        }

        return aim;
    }

    /**
     * Builds a type 9 MediaEntity for the music of one page, or returns null when the page has
     * none. The single subtitle map carries the media id, local file name, fixed string and the
     * row's start and end. getMediaPath runs its own query and release while this cursor is still
     * open.
     */
    public MediaEntity getPageBgm(int bookId, int bookIndex) throws SQLException {
        MediaEntity mediaInfo = null;

        String tempTable = "book_page_bgm";
        String[] columns = new String[]{
                "bgm_id",
                "bgm_media_id",
                "bgm_start",
                "bgm_end"};
        String tableCol = "bgm_book_id=? AND bgm_book_page=?";
        String[] valueCol = new String[]{String.valueOf(bookId), String.valueOf(bookIndex)};

        Cursor c = DatabaseManager2.getInstance().query(tempTable, columns, tableCol, valueCol, null, null, null);
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("bgm_id"));
                    int mediaId = c.getInt(c.getColumnIndex("bgm_media_id"));
                    String bgmStart = c.getString(c.getColumnIndex("bgm_start"));
                    String bgmEnd = c.getString(c.getColumnIndex("bgm_end"));

                    String fileName = getMediaPath(bookId, mediaId);

                    mediaInfo = new MediaEntity();
                    mediaInfo.pageId = id;
                    mediaInfo.pageIndex = bookIndex;
                    mediaInfo.subtitles = new ArrayList<>();
                    HashMap tempM = new HashMap<>();
                    tempM.put("KEY_MEDIA_ID", String.valueOf(mediaId));
                    tempM.put("KEY_FILE_NAME", fileName);
                    tempM.put("KEY_MEDIA_PWD", "MEDIA_PASSWORD_PLACEHOLDER");
                    tempM.put("KEY_START_TIME", bgmStart);
                    tempM.put("KEY_END_TIME", bgmEnd);
                    mediaInfo.subtitles.add(tempM);
                    mediaInfo.type = 9;
                    mediaInfo.mediaUrl = String.valueOf(mediaId);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get page bgm by page no", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }

        return mediaInfo;
    }

    /**
     * Builds a type 8 MediaEntity for the book-wide music, using the book id as pageId. It returns
     * null when the book is missing or its bgm is 0. getBookInfo and getMediaPath each release the
     * database themselves, so this method needs no finally block.
     */
    public MediaEntity getBookLinkInfo(int bookId) throws SQLException {
        MediaEntity linkInfo = null;
        BookConfig bookInfo = getBookInfo(bookId);
        if (bookInfo != null && bookInfo.bgm != 0) {
            int bookBgmId = bookInfo.bgm;
            String bgmStart = bookInfo.bgmStart;
            String bgmEnd = bookInfo.bgmEnd;
            String fileName = getMediaPath(bookId, bookBgmId);
            linkInfo = new MediaEntity();
            linkInfo.pageId = bookId;
            linkInfo.subtitles = new ArrayList<>();
            HashMap tempM = new HashMap<>();
            tempM.put("KEY_MEDIA_ID", String.valueOf(bookBgmId));
            tempM.put("KEY_FILE_NAME", fileName);
            tempM.put("KEY_MEDIA_PWD", "MEDIA_PASSWORD_PLACEHOLDER");
            tempM.put("KEY_START_TIME", bgmStart);
            tempM.put("KEY_END_TIME", bgmEnd);
            linkInfo.subtitles.add(tempM);
            linkInfo.type = 8;
            linkInfo.mediaUrl = String.valueOf(bookBgmId);
        }
        return linkInfo;
    }

    /**
     * Returns link display settings keyed by HotspotItem.getLinkType(). If two rows share a link
     * type, the later row replaces the earlier one.
     */
    public HashMap getLinkSettings(int bookId) throws SQLException {
        HashMap newSettingList = new HashMap();
        Cursor c = DatabaseManager2.getInstance().query("book_link_setting", new String[]{
                        "link_blink", "link_type", "link_display",
                        "link_border_color", "link_fill_color",
                        "link_border_opacity", "link_fill_opacity"},
                "link_book_id=?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            if (c != null) {
                HotspotItem tempS;
                while (c.moveToNext()) {
                    int type = c.getInt(c.getColumnIndex("link_type"));
                    int display = c.getInt(c.getColumnIndex("link_display"));
                    String borderColor = c.getString(c.getColumnIndex("link_border_color"));
                    String fillColor = c.getString(c.getColumnIndex("link_fill_color"));
                    int borderOpacity = c.getInt(c.getColumnIndex("link_border_opacity"));
                    int fillOpacity = c.getInt(c.getColumnIndex("link_fill_opacity"));
                    int blink = c.getInt(c.getColumnIndex("link_blink"));
                    tempS = new HotspotItem(bookId, type, display, borderColor, fillColor, borderOpacity, fillOpacity, blink);
                    newSettingList.put(tempS.getLinkType(), tempS);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get link setting error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }

        return newSettingList;
    }

    /**
     * Reads the book's menu in menu_order order. It also builds a map from page to the index of
     * the last menu entry on that page. Example: entries on pages 1, 1 and 4 give {1: 1, 4: 2}.
     */
    public SparseArray getBookMenus(int bookId) throws SQLException {
        ArrayList menuList = new ArrayList();
        HashMap menuPageMap = new HashMap();
        int order;
        int level;
        int page;
        String value;
        MenuItem temp;
        String tableCol = "menu_book_id=?";
        String[] valueCol = new String[]{String.valueOf(bookId)};
        Cursor c = DatabaseManager2.getInstance().query("book_menu",
                new String[]{"menu_order", "menu_level", "menu_page", "menu_value"},
                tableCol, valueCol, null, null, "menu_order");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    order = c.getInt(c.getColumnIndex("menu_order"));
                    level = c.getInt(c.getColumnIndex("menu_level"));
                    page = c.getInt(c.getColumnIndex("menu_page"));
                    value = c.getString(c.getColumnIndex("menu_value"));

                    temp = new MenuItem(bookId, level, page, order, value);
                    menuList.add(temp);

                    menuPageMap.put(page, menuList.size() - 1);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get book menu", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        // index 0: menu list, index 1: page -> menu list index
        SparseArray paeMap = new SparseArray();
        paeMap.put(0, menuList);
        paeMap.put(1, menuPageMap);
        return paeMap;
    }

    /**
     * Deletes everything tied to one id across book and course tables, because courses use the
     * same id field in file_info and are removed here by the same value. Member-scoped bookmarks
     * and read records are removed only for the logged-in user, and skipped when nobody is logged
     * in. All deletes share one transaction.
     */
    public void removeBookData(int bookId) throws SQLException {
        String[] tables = {"download_info", "file_info", "book_link", "book_link_setting", "book_menu", "book_page_bgm",
                "book_info", "media_list", "course_info", "lesson_info", "course_menu"};
        String[] idColumns = {"download_book_id", "file_book_id", "link_book_id", "link_book_id", "menu_book_id", "bgm_book_id",
                "book_id", "media_book_id", "course_id", "lesson_course_id", "course_id"};
        SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
        db.beginTransaction();
        try {
            deleteByBookId(db, tables, idColumns, bookId);
            if (MyApplication.instance.user != null) {
                deleteByBookIdAndMember(db, new String[]{"bookmark", "epub_bookmark", "epub_read_record", "course_read_record"},
                        new String[]{"bookmark_book_id", "bookmark_book_id", "read_record_book_id", "course_id"},
                        new String[]{"bookmark_member_id", "bookmark_member_id", "read_record_member_id", "member_id"},
                        bookId, MyApplication.instance.user.id);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("remove book data by id error", e);
        } finally {
            db.endTransaction();
            DatabaseManager2.getInstance().releaseDatabase();
        }
    }

    /**
     * Returns every queued file for one media item, downloaded or not, sorted by page then type.
     * Each FileInfo is given status 0 whatever the stored status.
     */
    public ArrayList getMediaJumpFiles(int bookId, int mediaId) throws SQLException {
        ArrayList fileList = new ArrayList<>();
        String[] columns = {"file_type", "file_page_no", "file_media_id", "file_size", "file_url"};
        String[] valueCol = {String.valueOf(bookId), String.valueOf(mediaId)};
        Cursor c = DatabaseManager2.getInstance().query("file_info", columns, "file_book_id=? AND file_media_id=?", valueCol, null, null, "file_page_no,file_type");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    fileList.add(readFileInfoWithMedia(c, bookId, 0));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get media jump file error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return fileList;
    }

    /**
     * Returns the queue entries with page at most pageNo, sorted by file_order_no then type and
     * filtered by addFileIfNeeded. When beyondLimit is false, only videos in state 4 (from
     * getVideoIdsByState) pass the type 8 and 23 check. Example: pageNo 5 includes the page-0 book
     * files, page files 1 to 5 and media mapped to pages up to 5.
     */
    public ArrayList getPdfFileList(int bookId, int pageNo, boolean beyondLimit) throws SQLException {
        ArrayList emptyList = new ArrayList<>();
        ArrayList mediaIds = !beyondLimit ? getVideoIdsByState(bookId, 4) : emptyList;
        ArrayList fileInfoList = new ArrayList<>();
        String[] columns = {"file_type", "file_page_no", "file_media_id", "file_size", "file_download_status", "file_url"};
        String[] valueCol = {String.valueOf(bookId), String.valueOf(pageNo)};
        Cursor c = DatabaseManager2.getInstance().query("file_info", columns, "file_book_id=? AND file_page_no<=?", valueCol, null, null, "file_order_no,file_type");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    addFileIfNeeded(bookId, beyondLimit, mediaIds, fileInfoList, c, c.getInt(c.getColumnIndex("file_download_status")),
                            c.getInt(c.getColumnIndex("file_type")));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get pdf file info", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return fileInfoList;
    }

    /**
     * Returns undownloaded jump files (types 4, 5 and 6) on the listed pages, sorted by page then
     * type. An empty page list returns an empty list without touching the database.
     */
    public ArrayList getPdfJumpFiles(int bookId, ArrayList pageList) throws SQLException {
        ArrayList fileList = new ArrayList<>();
        if (pageList.size() > 0) {
            String pageCondition = buildOrCondition(pageList, "file_page_no");
            String[] columns = {"file_type", "file_page_no", "file_media_id", "file_size", "file_url"};
            String tableCol = "file_book_id=?" + pageCondition
                    + " AND file_download_status=0 AND (file_type=4 OR file_type=5 OR file_type=6)";
            String[] valueCol = {String.valueOf(bookId)};
            Cursor c = DatabaseManager2.getInstance().query("file_info", columns, tableCol, valueCol, null, null, "file_page_no,file_type");
            try {
                if (c != null) {
                    while (c.moveToNext()) {
                        fileList.add(readFileInfoWithMedia(c, bookId, 0));
                    }
                    c.close();
                }
            } catch (Exception e) {
                throw new SQLException("get pdf jump file error", e);
            } finally {
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
        return fileList;
    }

    /**
     * Lists a course's queued files, each joined with its lesson's status by course id and lesson
     * number. The cover (type 18) is always included. With isAll, every other type except 3 is
     * included. Otherwise only files whose lesson status is 4 and whose lesson number is at most
     * maxLessonNo are included. Example: isAll false and maxLessonNo 2 leaves out lesson 3 even
     * when its status is 4.
     */
    public ArrayList getCourseLessonFiles(int courseId, boolean isAll, int maxLessonNo) throws SQLException {
        ArrayList fileList = new ArrayList<>();
        String[] valueCol = {String.valueOf(courseId)};
        Cursor c = DatabaseManager2.getInstance().rawQuery("SELECT file_type,file_page_no,file_size,file_url,lesson_file_status FROM file_info LEFT JOIN lesson_info ON lesson_info.lesson_course_id=file_info.file_book_id AND lesson_info.lesson_no=file_info.file_page_no WHERE file_book_id=? ORDER BY file_order_no,file_type",
                valueCol);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    int lessonStatus = c.getInt(c.getColumnIndex("lesson_file_status"));
                    FileInfo fileInfo = readFileInfo(c, courseId, 0);
                    if (fileInfo.fileType == 18) {
                        fileList.add(fileInfo);
                        continue;
                    }
                    // && binds tighter than ||, so this reads as (isAll and type not 3) or (not
                    // isAll and status 4 and page within limit).
                    if (isAll && fileInfo.fileType != 3 || !isAll && lessonStatus == 4 && fileInfo.pageNo <= maxLessonNo) {
                        fileList.add(fileInfo);
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get course lesson file info", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return fileList;
    }

    public void deleteLinkSettings(int bookId) throws SQLException {
        DatabaseManager2.getInstance().delete("book_link_setting", "link_book_id=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Sets the PDF download status of one member's download row; no row means nothing changes.
     */
    public void updatePdfStatus(int bookId, int memberId, int status) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("download_pdf_status", status);
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        DatabaseManager2.getInstance().update("download_info", v, "download_book_id=? AND download_member_id=?", valueCol);
    }

    /**
     * Stamps the download time and resets the update flags for every member's row of this book,
     * since no member column is matched.
     */
    public void updateDownloadTime(int bookId, long time) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("download_time", time);
        v.put("download_update_status", 0);
        v.put("download_book_info_status", 1);
        String[] valueCol = {String.valueOf(bookId)};
        DatabaseManager2.getInstance().update("download_info", v, "download_book_id=?", valueCol);
    }

    /**
     * Rebuilds a course's queue in one transaction: it clears old rows, adds the cover for course
     * types 2 and 4 when a cover URL exists, then adds every lesson file. Old rows are deleted by
     * courseId but new ones use courseInfo.id, so both must be equal for a clean rebuild.
     */
    public void insertCourseDownloadFiles(int courseId, CourseInfo courseInfo) throws SQLException {
        SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
        db.beginTransaction();
        try {
            deleteFileInfo(db, courseId);
            if ((courseInfo.type == 2 || courseInfo.type == 4) && !TextUtils.isEmpty(courseInfo.coverUrl)) {
                insertCourseFile(db, courseInfo);
            }
            insertLessonFiles(db, courseInfo.id);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("error insert download quest", e);
        } finally {
            db.endTransaction();
            DatabaseManager2.getInstance().releaseDatabase();
        }
    }

    /**
     * Refreshes only the columns in buildBookUpdateValues. If the book has no row, nothing is
     * written and no error is raised. A null config does nothing.
     */
    public void updateBookInfo(BookConfig bookConfig) throws SQLException {
        if (bookConfig != null) {
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                String[] valueCol = {String.valueOf(bookConfig.bookId)};
                db.update("book_info", buildBookUpdateValues(bookConfig), "book_id=?", valueCol);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("add book info data error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Rebuilds a book's download queue. When flag is 0, the font status is read first in a
     * separate call, because deleteFileInfo is about to remove that row. Inside one transaction
     * the old queue is cleared, the reduced set (flag 1) or the full set is added, and the link
     * and media files follow. Any failure rolls everything back.
     */
    public void insertBookDownloadFiles(DownloadInfo downloadInfo, BookConfig bookConfig) throws SQLException {
        int fontStatus = 0;
        if (downloadInfo.flag == 0) {
            fontStatus = getPdfFontLoadStatus(downloadInfo.bookId);
        }
        SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
        db.beginTransaction();
        try {
            deleteFileInfo(db, downloadInfo.bookId);
            if (downloadInfo.flag == 1) {
                insertPdfFiles(db, downloadInfo, bookConfig);
            } else {
                insertDownloadFiles(db, downloadInfo, bookConfig, fontStatus);
            }
            insertBookFiles(db, downloadInfo.bookId, bookConfig);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("error insert download quest", e);
        } finally {
            db.endTransaction();
            DatabaseManager2.getInstance().releaseDatabase();
        }
    }

    /**
     * Marks as downloaded every row matching book, type, page, size and media id; the URL is not
     * compared. Example: type 13 page rows share size 0 and media id 0 but differ by page, so each
     * call marks one page.
     */
    public void markFileDownloaded(FileInfo fileInfo) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("file_download_status", 1);
        String[] valueCol = {String.valueOf(fileInfo.bookId), String.valueOf(fileInfo.fileType), String.valueOf(fileInfo.pageNo),
                String.valueOf(fileInfo.fileSize), String.valueOf(fileInfo.mediaId)};
        DatabaseManager2.getInstance().update("file_info", v,
                "file_book_id=? AND file_type=? AND file_page_no=? AND file_size=? AND file_media_id=?", valueCol);
    }

    /**
     * Inserts link display settings in one transaction without removing old ones.
     * deleteLinkSettings clears a book's settings first; otherwise getLinkSettings keeps the later
     * row for each repeated link type.
     */
    public void saveLinkSettings(ArrayList settingList) throws SQLException {
        if (settingList != null && !settingList.isEmpty()) {
            ContentValues v = new ContentValues();
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                int size = settingList.size();
                for (int i = 0; i < size; i++) {
                    HotspotItem setting = (HotspotItem) settingList.get(i);
                    v.clear();
                    v.put("link_book_id", setting.getBookId());
                    v.put("link_type", setting.getLinkType());
                    v.put("link_display", setting.getVisibleFlag());
                    v.put("link_border_color", setting.getBorderColor());
                    v.put("link_fill_color", setting.getFillColor());
                    v.put("link_border_opacity", setting.getBorderAlpha());
                    v.put("link_fill_opacity", setting.getFillAlpha());
                    v.put("link_blink", setting.getFlashCount());
                    db.insert("book_link_setting", "link_book_id", v);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert link setting error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Returns only the main lesson files (types 21 and 22) for one lesson. Thumbnails and
     * subtitles stored at the same lesson number are skipped.
     */
    public ArrayList getLessonJumpFiles(int courseId, int lessonNo) throws SQLException {
        ArrayList fileList = new ArrayList<>();
        String[] columns = {"file_type", "file_page_no", "file_media_id", "file_size", "file_url"};
        String[] valueCol = {String.valueOf(courseId), String.valueOf(lessonNo)};
        Cursor c = DatabaseManager2.getInstance().query("file_info", columns, "file_book_id=? AND file_page_no=?", valueCol, null, null, "file_page_no,file_type");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    int fileType = c.getInt(c.getColumnIndex("file_type"));
                    if (fileType != 21 && fileType != 22) {
                        continue;
                    }
                    fileList.add(readFileInfoWithMedia(c, courseId, 0));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("get course lesson jump file error", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return fileList;
    }

    /**
     * Builds type 14 FileInfo objects for the given pages without writing anything, all pointing
     * at the stored big PDF URL. pageList must contain only Integer values; any other element
     * throws ClassCastException during the loop.
     */
    public ArrayList buildPdfPageFiles(int bookId, ArrayList pageList) throws SQLException {
        ArrayList fileList = new ArrayList<>();
        String bigPdfUrl = getBigPdfUrl(bookId);
        for (Integer page : (ArrayList<Integer>) pageList) {
            fileList.add(new FileInfo(bookId, 14, page.intValue(), 0, 0L, bigPdfUrl, 0, 0, 0));
        }
        return fileList;
    }

    /**
     * Moves every lesson in status 1 to status 4, across all courses.
     */
    public void resetDownloadingLessons() throws SQLException {
        ContentValues v = new ContentValues();
        v.put("lesson_file_status", 4);
        String[] valueCol = {String.valueOf(1)};
        DatabaseManager2.getInstance().update("lesson_info", v, "lesson_file_status=?", valueCol);
    }

    public void deleteBookMenu(int bookId) throws SQLException {
        DatabaseManager2.getInstance().delete("book_menu", "menu_book_id=?", new String[]{String.valueOf(bookId)});
    }

    public void updatePdfProgress(int bookId, int memberId, int progress) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("download_pdf_progress", progress);
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        DatabaseManager2.getInstance().update("download_info", v, "download_book_id=? AND download_member_id=?", valueCol);
    }

    /**
     * Replaces the whole book_info row by deleting and inserting inside one transaction. A null
     * config does nothing.
     */
    public void saveBookInfo(BookConfig bookConfig) throws SQLException {
        if (bookConfig != null) {
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                db.delete("book_info", "book_id=?", new String[]{String.valueOf(bookConfig.bookId)});
                db.insert("book_info", "book_id", buildBookInfoValues(bookConfig));
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("add book info data error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Inserts menu entries without removing old ones; deleteBookMenu clears a book's menu before a
     * fresh save.
     */
    public void saveBookMenus(ArrayList menuList) throws SQLException {
        if (menuList != null && !menuList.isEmpty()) {
            ContentValues v = new ContentValues();
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                int size = menuList.size();
                for (int i = 0; i < size; i++) {
                    MenuItem menu = (MenuItem) menuList.get(i);
                    v.clear();
                    v.put("menu_book_id", menu.bookId);
                    v.put("menu_level", menu.level);
                    v.put("menu_page", menu.page);
                    v.put("menu_order", menu.order);
                    v.put("menu_value", menu.value);
                    db.insert("book_menu", "menu_book_id", v);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert book menu error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Reads the first download row for the member, or returns null. The URLs are empty, the
     * version 0 and the page -1, because this path has no book item to supply them.
     */
    public DownloadInfo getDownloadInfo(int bookId, int memberId) throws SQLException {
        DownloadInfo downloadInfo = null;
        String[] columns = downloadColumns();
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        Cursor c = DatabaseManager2.getInstance().query("download_info", columns, "download_book_id=? AND download_member_id=?", valueCol, null, null, null);
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    downloadInfo = readDownloadInfo(c, "", "", 0, -1);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get download info", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return downloadInfo;
    }

    /**
     * Moves every download row in PDF status 1 or 4 to status 2, for all books and members.
     */
    public void resetDownloadingPdfStatus() throws SQLException {
        ContentValues v = new ContentValues();
        v.put("download_pdf_status", 2);
        String[] valueCol = {String.valueOf(1), String.valueOf(4)};
        DatabaseManager2.getInstance().update("download_info", v, "download_pdf_status=? OR download_pdf_status=?", valueCol);
    }

    public void deletePageBgm(int bookId) throws SQLException {
        DatabaseManager2.getInstance().delete("book_page_bgm", "bgm_book_id=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Applies both status values to every member's row of the book.
     */
    public void updateDownloadStatus(int bookId, int updateStatus, int bookInfoStatus) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("download_update_status", updateStatus);
        v.put("download_book_info_status", bookInfoStatus);
        String[] valueCol = {String.valueOf(bookId)};
        DatabaseManager2.getInstance().update("download_info", v, "download_book_id=?", valueCol);
    }

    /**
     * Inserts per-page music rows in one transaction without removing old ones; deletePageBgm
     * clears a book's rows first. getPageBgm reads one row per page and loadBgmPages uses every
     * row.
     */
    public void savePageBgms(ArrayList bgmList) throws SQLException {
        if (bgmList != null && !bgmList.isEmpty()) {
            ContentValues v = new ContentValues();
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                int size = bgmList.size();
                for (int i = 0; i < size; i++) {
                    BgmItem bgm = (BgmItem) bgmList.get(i);
                    v.clear();
                    v.put("bgm_id", bgm.getBgmId());
                    v.put("bgm_book_id", bgm.getBookId());
                    v.put("bgm_book_page", bgm.getPage());
                    v.put("bgm_media_id", bgm.getMediaId());
                    v.put("bgm_start", bgm.getStart());
                    v.put("bgm_end", bgm.getEnd());
                    db.insert("book_page_bgm", "bgm_book_id", v);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert page bgm error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Empties all fifteen tables this DAO uses in one transaction, including bookmarks and read
     * records of every member. removeBookData, by contrast, touches only one book and the current
     * member.
     */
    public void clearAllTables() throws SQLException {
        clearTables(new String[]{"download_info", "file_info", "book_link", "book_link_setting", "book_menu", "book_page_bgm",
                "book_info", "media_list", "bookmark", "epub_bookmark", "epub_read_record", "course_info",
                "lesson_info", "course_read_record", "course_menu"});
    }

    public void deleteBookLinks(int bookId) throws SQLException {
        DatabaseManager2.getInstance().delete("book_link", "link_book_id=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Writes 2, which readDownloadInfo reads as not offline, for this member's row.
     */
    public void clearOfflineFlag(int bookId, int memberId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("download_is_offline", 2);
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        DatabaseManager2.getInstance().update("download_info", v, "download_book_id=? AND download_member_id=?", valueCol);
    }

    /**
     * Changes lessons of the course from oldStatus to status and leaves lessons in any other
     * status alone.
     */
    public void updateLessonStatusByStatus(int status, int courseId, int oldStatus) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("lesson_file_status", status);
        String[] valueCol = {String.valueOf(courseId), String.valueOf(oldStatus)};
        DatabaseManager2.getInstance().update("lesson_info", v, "lesson_course_id=? AND lesson_file_status=?", valueCol);
    }

    /**
     * Inserts links in one transaction without removing old ones; deleteBookLinks clears a book's
     * links first. The columns written here are the ones readBookLink and the rebuild queries read
     * back.
     */
    public void saveBookLinks(ArrayList linkList) throws SQLException {
        if (linkList != null && !linkList.isEmpty()) {
            ContentValues v = new ContentValues();
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                int size = linkList.size();
                for (int i = 0; i < size; i++) {
                    BookLink link = (BookLink) linkList.get(i);
                    v.clear();
                    v.put("link_id", link.getLinkId());
                    v.put("link_book_id", link.getBookId());
                    v.put("link_page", link.getPage());
                    v.put("link_pos_x", link.getPosX());
                    v.put("link_pos_y", link.getPosY());
                    v.put("link_pos_w", link.getPosW());
                    v.put("link_pos_h", link.getPosH());
                    v.put("link_show_type", link.getShowType());
                    v.put("link_show_value", link.getShowValue());
                    v.put("link_event_type", link.getEventType());
                    v.put("link_event_value", link.getEventValue());
                    v.put("link_show_font_color", link.getShowFontColor());
                    v.put("link_show_font_size", link.getShowFontSize());
                    v.put("link_event_font_color", link.getEventFontColor());
                    v.put("link_event_font_size", link.getEventFontSize());
                    v.put("link_audio_order", link.getAudioOrder());
                    db.insert("book_link", "link_book_id", v);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("insert book link error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Returns the media URL, or an empty string when no row matches. The query itself sits inside
     * the try, so its failure is also rethrown as SQLException.
     */
    public String getMediaUrl(int bookId, int mediaId) throws SQLException {
        String[] columns = {"media_url"};
        String[] valueCol = {String.valueOf(mediaId), String.valueOf(bookId)};
        String url;
        try {
            Cursor c = DatabaseManager2.getInstance().query("media_list", columns, "media_id=? AND media_book_id=?", valueCol, null, null, null);
            if (c != null) {
                url = c.moveToNext() ? c.getString(c.getColumnIndex("media_url")) : "";
                c.close();
            } else {
                url = "";
            }
        } catch (Exception e) {
            throw new SQLException("fail to get media url by id ", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return url;
    }

    public void deleteMediaList(int bookId) throws SQLException {
        DatabaseManager2.getInstance().delete("media_list", "media_book_id=?", new String[]{String.valueOf(bookId)});
    }

    public void updateLessonStatus(int status, int courseId, int lessonNo) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("lesson_file_status", status);
        String[] valueCol = {String.valueOf(courseId), String.valueOf(lessonNo)};
        DatabaseManager2.getInstance().update("lesson_info", v, "lesson_course_id=? AND lesson_no=?", valueCol);
    }

    /**
     * Inserts media rows in one transaction without removing old ones; deleteMediaList clears a
     * book's media first. media_type and media_file_state drive the type filters in the rebuild
     * and video-state methods.
     */
    public void saveMediaList(ArrayList mediaList) throws SQLException {
        if (mediaList != null && !mediaList.isEmpty()) {
            ContentValues v = new ContentValues();
            SQLiteDatabase db = DatabaseManager2.getInstance().acquireDatabase();
            db.beginTransaction();
            try {
                int size = mediaList.size();
                for (int i = 0; i < size; i++) {
                    MediaInfo media = (MediaInfo) mediaList.get(i);
                    v.clear();
                    v.put("media_id", media.getMediaId());
                    v.put("media_book_id", media.getBookId());
                    v.put("media_type", media.getMediaType());
                    v.put("media_file_size", media.getFileSize());
                    v.put("media_url", media.getUrl());
                    v.put("media_subtitle_url", media.getSubtitleUrl());
                    v.put("media_file_state", media.getFileState());
                    db.insert("media_list", "media_id", v);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new SQLException("error", e);
            } finally {
                db.endTransaction();
                DatabaseManager2.getInstance().releaseDatabase();
            }
        }
    }

    /**
     * Considers only media of type 2, and returns 0 when no such media row exists.
     */
    public int getVideoFileState(int bookId, int mediaId) throws SQLException {
        String[] columns = {"media_file_state"};
        String[] valueCol = {String.valueOf(mediaId), String.valueOf(bookId)};
        int state;
        try {
            Cursor c = DatabaseManager2.getInstance().query("media_list", columns, "media_type=2 AND media_id=? AND media_book_id=?", valueCol, null, null, null);
            if (c != null) {
                state = c.moveToNext() ? c.getInt(c.getColumnIndex("media_file_state")) : 0;
                c.close();
            } else {
                state = 0;
            }
        } catch (Exception e) {
            throw new SQLException("fail to get media video file status by id ", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return state;
    }

    public void updateLessonProgress(int courseId, int lessonNo, int progress) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("lesson_file_download_progress", progress);
        String[] valueCol = {String.valueOf(courseId), String.valueOf(lessonNo)};
        DatabaseManager2.getInstance().update("lesson_info", v, "lesson_course_id=? AND lesson_no=?", valueCol);
    }

    /**
     * Returns, as Integer values, the ids of type 2 media in the given state. getPdfFileList calls
     * it with state 4 to choose which video and subtitle rows pass.
     */
    public ArrayList getVideoIdsByState(int bookId, int state) throws SQLException {
        ArrayList idList = new ArrayList<>();
        String[] columns = {"media_id"};
        String[] valueCol = {String.valueOf(bookId), String.valueOf(state)};
        try {
            Cursor c = DatabaseManager2.getInstance().query("media_list", columns, "media_type=2 AND media_book_id=? AND media_file_state=?", valueCol, null, null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    idList.add(c.getInt(c.getColumnIndex("media_id")));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get media id status by status ", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return idList;
    }

    /**
     * Sets the file state of one media item, whatever its type.
     */
    public void updateMediaFileState(int state, int bookId, int mediaId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("media_file_state", state);
        String[] valueCol = {String.valueOf(bookId), String.valueOf(mediaId)};
        DatabaseManager2.getInstance().update("media_list", v, "media_book_id=? AND media_id=?", valueCol);
    }

    /**
     * Sums the sizes of queued media types 4, 6, 7, 8, 21 and 22. Type 5 images are left out; they
     * are queued with size 0 anyway. SUM always returns one row, so the loop runs once.
     */
    public long getMediaTotalSize(int bookId) throws SQLException {
        long size = 0L;
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id=? AND (file_type="
                + String.valueOf(4) + " OR file_type=" + String.valueOf(6) + " OR file_type=" + String.valueOf(7)
                + " OR file_type=" + String.valueOf(8) + " OR file_type=" + String.valueOf(21) + " OR file_type="
                + String.valueOf(22) + ")";
        Cursor c = DatabaseManager2.getInstance().rawQuery(sql, new String[]{String.valueOf(bookId)});
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    size = c.getLong(c.getColumnIndex("file_size"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get media size", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return size;
    }

    /**
     * Appends a page bookmark for a member. Duplicates are possible, and deleteBookmark removes
     * all copies at once.
     */
    public long addBookmark(int bookId, int page, int memberId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("bookmark_book_id", bookId);
        v.put("bookmark_member_id", memberId);
        v.put("bookmark_book_page", page);
        return DatabaseManager2.getInstance().insert("bookmark", "bookmark_book_id", v);
    }

    public int deleteBookmark(int bookId, int page, int memberId) throws SQLException {
        String[] valueCol = {String.valueOf(bookId), String.valueOf(page), String.valueOf(memberId)};
        return DatabaseManager2.getInstance().delete("bookmark", "bookmark_book_id=? AND bookmark_book_page=? AND bookmark_member_id=?", valueCol);
    }

    /**
     * Same type filter as getMediaTotalSize, but only rows with status 1, the value
     * markFileDownloaded writes. Dividing the two sums gives a completion ratio.
     */
    public long getMediaFinishedSize(int bookId) throws SQLException {
        long size = 0L;
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id=? AND file_download_status=? AND (file_type="
                + String.valueOf(4) + " OR file_type=" + String.valueOf(6) + " OR file_type=" + String.valueOf(7)
                + " OR file_type=" + String.valueOf(8) + " OR file_type=" + String.valueOf(21) + " OR file_type="
                + String.valueOf(22) + ")";
        Cursor c = DatabaseManager2.getInstance().rawQuery(sql, new String[]{String.valueOf(bookId), String.valueOf(1)});
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    size = c.getLong(c.getColumnIndex("file_size"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get media finish size", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return size;
    }

    /**
     * Builds the media map first, with its own database release, then returns the page's links
     * enriched by readBookLink. They are sorted by audio order, then by link id.
     */
    public ArrayList getBookLinks(int bookId, int pageNo) throws SQLException {
        ArrayList linkList = new ArrayList<>();
        HashMap mediaPathAndId = getMediaPathMap(bookId);
        String[] columns = {"link_id", "link_pos_x", "link_pos_y", "link_pos_w", "link_pos_h", "link_show_type",
                "link_show_value", "link_event_type", "link_event_value", "link_show_font_color", "link_show_font_size",
                "link_audio_order", "link_event_font_color", "link_event_font_size"};
        String[] valueCol = {String.valueOf(bookId), String.valueOf(pageNo)};
        Cursor c = DatabaseManager2.getInstance().query("book_link", columns, "link_book_id=? AND link_page=?", valueCol, null, null,
                "link_page,link_audio_order,link_id");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    linkList.add(readBookLink(pageNo, mediaPathAndId, c));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get book link data", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return linkList;
    }

    public int deleteCourseReadRecord(int courseId, int memberId, int lessonNo) throws SQLException {
        String[] valueCol = {String.valueOf(courseId), String.valueOf(memberId), String.valueOf(lessonNo)};
        return DatabaseManager2.getInstance().delete("course_read_record", "course_id=? AND member_id=? AND lesson_no=?", valueCol);
    }

    /**
     * Accepts only states 0 and 1; any other value is ignored without an error.
     */
    public void updateBgmPlayState(int bookId, int state) throws SQLException {
        if (state == 0 || state == 1) {
            ContentValues v = new ContentValues();
            v.put("bgm_play_state", state);
            String[] valueCol = {String.valueOf(bookId)};
            DatabaseManager2.getInstance().update("book_info", v, "book_id=?", valueCol);
        }
    }

    /**
     * Returns all queued files for the book in storage order, each with status 0 whatever its
     * stored status.
     */
    public ArrayList getEpubFileList(int bookId) throws SQLException {
        ArrayList fileList = new ArrayList<>();
        String[] columns = {"file_type", "file_page_no", "file_media_id", "file_size", "file_download_status", "file_url"};
        String[] valueCol = {String.valueOf(bookId)};
        Cursor c = DatabaseManager2.getInstance().query("file_info", columns, "file_book_id=?", valueCol, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    fileList.add(readFileInfoWithMedia(c, bookId, 0));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get epub file info", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return fileList;
    }

    /**
     * Returns the bookmarked page numbers as Integer values, in no particular order.
     */
    public ArrayList getBookmarks(int bookId, int memberId) throws SQLException {
        ArrayList bookmarkList = new ArrayList<>();
        String[] columns = {"bookmark_book_page"};
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        Cursor c = DatabaseManager2.getInstance().query("bookmark", columns, "bookmark_book_id=? AND bookmark_member_id=?", valueCol, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    bookmarkList.add(c.getInt(c.getColumnIndex("bookmark_book_page")));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get bookmarks", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return bookmarkList;
    }

    /**
     * Percent is read as an integer on the same 100000 scale that deleteEpubBookmark uses; add
     * time is read as an int.
     */
    public ArrayList getEpubBookmarks(int bookId, int memberId) throws SQLException {
        ArrayList bookmarkList = new ArrayList<>();
        String[] columns = {"bookmark_section_no", "bookmark_percent", "bookmark_text", "bookmark_add_time"};
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        Cursor c = DatabaseManager2.getInstance().query("epub_bookmark", columns, "bookmark_book_id=? AND bookmark_member_id=?", valueCol, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    int sectionNo = c.getInt(c.getColumnIndex("bookmark_section_no"));
                    int percent = c.getInt(c.getColumnIndex("bookmark_percent"));
                    String text = c.getString(c.getColumnIndex("bookmark_text"));
                    int addTime = c.getInt(c.getColumnIndex("bookmark_add_time"));
                    bookmarkList.add(new BookmarkItem(sectionNo, percent, text, addTime));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get epub bookmarks", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return bookmarkList;
    }

    /**
     * Sets every lesson of the course that is not in status 3 to status 4.
     */
    public void pauseAllLessons(int courseId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("lesson_file_status", 4);
        String[] valueCol = {String.valueOf(courseId)};
        DatabaseManager2.getInstance().update("lesson_info", v, "lesson_course_id=? AND lesson_file_status<>3", valueCol);
    }

    /**
     * Pauses type 2 lessons in any status except 3, and type 3 lessons only when in status 1. AND
     * binds tighter than OR, which gives this grouping.
     */
    public void pauseCourseLessons(int courseId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("lesson_file_status", 4);
        String[] valueCol = {String.valueOf(courseId)};
        DatabaseManager2.getInstance().update("lesson_info", v,
                "lesson_course_id=? AND (lesson_course_type=2 AND lesson_file_status<>3 OR lesson_course_type=3 AND lesson_file_status=1)",
                valueCol);
    }

    /**
     * Returns {Integer section, Float percent} from the first matching row, or {0, 0.0} when none
     * exists.
     */
    public Object[] getEpubReadRecord(int bookId, int memberId) throws SQLException {
        String[] columns = {"read_record_section_no", "read_record_percent"};
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        Cursor c = DatabaseManager2.getInstance().query("epub_read_record", columns, "read_record_book_id=? AND read_record_member_id=?", valueCol, null, null, null);
        int sectionNo = 0;
        float percent = 0.0F;
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    sectionNo = c.getInt(c.getColumnIndex("read_record_section_no"));
                    percent = c.getFloat(c.getColumnIndex("read_record_percent"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get epub read record", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return new Object[]{sectionNo, percent};
    }

    public int deleteEpubReadRecord(int bookId, int memberId) throws SQLException {
        String[] valueCol = {String.valueOf(bookId), String.valueOf(memberId)};
        return DatabaseManager2.getInstance().delete("epub_read_record", "read_record_book_id=? AND read_record_member_id=?", valueCol);
    }

    /**
     * Runs two separate updates without a transaction. Type 2 lessons in status 1 go to 4, and
     * type 3 lessons in status 1 or 4 go to 2.
     */
    public void resetCourseLessonStatus(int courseId) throws SQLException {
        String[] valueCol = {String.valueOf(courseId)};
        ContentValues v = new ContentValues();
        v.put("lesson_file_status", 4);
        DatabaseManager2.getInstance().update("lesson_info", v, "lesson_course_id=? AND lesson_course_type=2 AND lesson_file_status=1", valueCol);
        v.clear();
        v.put("lesson_file_status", 2);
        DatabaseManager2.getInstance().update("lesson_info", v,
                "lesson_course_id=? AND lesson_course_type=3 AND (lesson_file_status=1 OR lesson_file_status=4)", valueCol);
    }

    /**
     * Moves lessons in status 1 or 4 to status 2, whatever the course type.
     */
    public void setLessonsWaiting(int courseId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("lesson_file_status", 2);
        String[] valueCol = {String.valueOf(courseId)};
        DatabaseManager2.getInstance().update("lesson_info", v, "lesson_course_id=? AND (lesson_file_status=1 OR lesson_file_status=4)", valueCol);
    }

    /**
     * Reads the newest read record that has a matching lesson and returns {lessonNo, percent}.
     * Percent is position / duration; for example, 90 of 360 gives 0.25. A duration of 0, or no
     * record at all, gives 0.
     */
    public Object[] getLastCourseReadRecord(int courseId, int memberId) throws SQLException {
        float percent = 0.0F;
        String[] valueCol = {String.valueOf(courseId), String.valueOf(memberId)};
        Cursor c = DatabaseManager2.getInstance().rawQuery("SELECT course_read_record.lesson_no,position,lesson_duration FROM lesson_info INNER JOIN course_read_record ON lesson_info.lesson_course_id=course_read_record.course_id AND lesson_info.lesson_no=course_read_record.lesson_no WHERE course_id=? AND member_id=? ORDER BY last_read_time DESC ",
                valueCol);
        int lessonNo = 0;
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    lessonNo = c.getInt(c.getColumnIndex("lesson_no"));
                    int position = c.getInt(c.getColumnIndex("position"));
                    int duration = c.getInt(c.getColumnIndex("lesson_duration"));
                    if (duration > 0) {
                        percent = (float) position / duration;
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get last  course read record", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return new Object[]{lessonNo, percent};
    }

    /**
     * Returns the lesson of the newest read record, or 1 when the member has none.
     */
    public int getLastLessonNo(int courseId, int memberId) throws SQLException {
        String[] columns = {"lesson_no"};
        String[] valueCol = {String.valueOf(courseId), String.valueOf(memberId)};
        Cursor c = DatabaseManager2.getInstance().query("course_read_record", columns, "course_id=? AND member_id=?", valueCol, null, null, "last_read_time DESC ");
        int lessonNo = 1;
        try {
            if (c != null) {
                lessonNo = c.moveToNext() ? c.getInt(c.getColumnIndex("lesson_no")) : 1;
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get last course read record", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return lessonNo;
    }

    /**
     * Sets every video (media type 2) of the book that is not in state 3 to state 4.
     */
    public void pauseVideoMedia(int bookId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("media_file_state", 4);
        String[] valueCol = {String.valueOf(bookId)};
        DatabaseManager2.getInstance().update("media_list", v, "media_book_id=? AND media_type=2 AND media_file_state<>3", valueCol);
    }

    /**
     * Maps lesson number to saved position. Rows are read oldest first, so for a lesson with
     * several records the newest position overwrites the rest.
     */
    public SparseArray getCourseReadRecords(int courseId, int memberId) throws SQLException {
        SparseArray recordMap = new SparseArray<>();
        String[] columns = {"lesson_no", "position"};
        String[] valueCol = {String.valueOf(courseId), String.valueOf(memberId)};
        Cursor c = DatabaseManager2.getInstance().query("course_read_record", columns, "course_id=? AND member_id=?", valueCol, null, null, "last_read_time ASC ");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    recordMap.put(c.getInt(c.getColumnIndex("lesson_no")),
                            c.getInt(c.getColumnIndex("position")));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get course read record", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return recordMap;
    }

    /**
     * Sets every video of the book that is not in state 3 to state 2.
     */
    public void setVideoMediaWaiting(int bookId) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("media_file_state", 2);
        String[] valueCol = {String.valueOf(bookId)};
        DatabaseManager2.getInstance().update("media_list", v, "media_book_id=? AND media_type=2 AND media_file_state<>3", valueCol);
    }

    /**
     * Returns true only when the book has a queue and no type 15 zip row is still pending (status
     * 0). No queue, or a null cursor leaving count at -1, gives false.
     */
    public boolean isBookZipDownloaded(int bookId) throws SQLException {
        boolean completed = false;
        if (getBookFileCount(bookId) != 0) {
            String[] columns = {"file_page_no"};
            String[] valueCol = {String.valueOf(bookId)};
            Cursor c = DatabaseManager2.getInstance().query("file_info", columns, "file_book_id=? AND file_type=15 AND file_download_status=0", valueCol, null, null,
                    null);
            int count = -1;
            try {
                if (c != null) {
                    count = c.getCount();
                    c.close();
                }
            } catch (Exception e) {
                throw new SQLException("fail to check book download completed", e);
            } finally {
                DatabaseManager2.getInstance().releaseDatabase();
            }
            completed = count == 0;
        }
        return completed;
    }

    /**
     * Has no queue-size check, so a book with no rows reports true. Only a null cursor, leaving
     * count at -1, gives false.
     */
    public boolean isPdfPagesDownloaded(int bookId) throws SQLException {
        String[] columns = {"file_page_no"};
        String[] valueCol = {String.valueOf(bookId)};
        Cursor c = DatabaseManager2.getInstance().query("file_info", columns, "file_book_id=? AND file_type=13 AND file_download_status=0", valueCol, null, null, null);
        int count = -1;
        try {
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to check book download completed", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return count == 0;
    }

    /**
     * Returns true when the book has a queue and nothing except the type 13 page rows is still
     * pending.
     */
    public boolean isBookDownloadCompleted(int bookId) throws SQLException {
        boolean completed = false;
        if (getBookFileCount(bookId) != 0) {
            String[] columns = {"file_page_no", "file_url"};
            String[] valueCol = {String.valueOf(bookId)};
            Cursor c = DatabaseManager2.getInstance().query("file_info", columns, "file_book_id=? AND file_type<>13 AND file_download_status=0", valueCol, null, null,
                    null);
            int count = -1;
            try {
                if (c != null) {
                    count = c.getCount();
                    c.close();
                }
            } catch (Exception e) {
                throw new SQLException("fail to check book download completed", e);
            } finally {
                DatabaseManager2.getInstance().releaseDatabase();
            }
            completed = count == 0;
        }
        return completed;
    }

    /**
     * Sums sizes of the main lesson files (types 21 and 22) only; thumbnails and subtitles are
     * queued with size 0.
     */
    public long getCourseMediaTotalSize(int courseId) throws SQLException {
        long size = 0L;
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id=? AND (file_type="
                + String.valueOf(21) + " OR file_type=" + String.valueOf(22) + ")";
        Cursor c = DatabaseManager2.getInstance().rawQuery(sql, new String[]{String.valueOf(courseId)});
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    size = c.getLong(c.getColumnIndex("file_size"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get course media size", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return size;
    }

    /**
     * Sums only lesson files already marked downloaded (status 1). Compared with
     * getCourseMediaTotalSize, this gives the course's download progress.
     */
    public long getCourseMediaFinishedSize(int courseId) throws SQLException {
        long size = 0L;
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id=? AND file_download_status=? AND (file_type="
                + String.valueOf(21) + " OR file_type=" + String.valueOf(22) + ")";
        Cursor c = DatabaseManager2.getInstance().rawQuery(sql, new String[]{String.valueOf(courseId), String.valueOf(1)});
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    size = c.getLong(c.getColumnIndex("file_size"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get course media finish size", e);
        } finally {
            DatabaseManager2.getInstance().releaseDatabase();
        }
        return size;
    }
}
