/*
 * Turns a book's server JSON into local database rows and moves that book's task through the
 * shared download queue. downloadBookInfo and downloadBook send requests only while the task is
 * the queue head, and their callbacks carry each reply onward; the book info reply comes back to
 * handleBookResponse on the app executor. handleBookResponse reads the book object, picks a
 * storage folder from pageNo and hands off to the PDF/EPUB, audio/video or course saver. Each path
 * ends by readying the task with markBookLoaded, starting the media package download, or calling
 * updateBookState to stop and restart the task. The hotspot, background-music, menu, link and
 * media savers each delete the book's old rows first, so empty input leaves the book with none.
 */
package com.bravano.vvportal.download2;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.data.CourseItem;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.pdf.data.MenuItem;
import com.bravano.vvportal.viewer.pdf.download.BgmItem;
import com.bravano.vvportal.viewer.pdf.download.BookConfig;
import com.bravano.vvportal.viewer.pdf.download.BookLink;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.download.MediaInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.HotspotItem;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDataLoader {
    /**
     * Volatile so that a thread reading a non-null value outside the lock in getInstance also sees
     * the fully built object.
     */
    private static volatile BookDataLoader instance = null;

    private BookDataLoader() {
    }

    /**
     * Double-checked locking: the unlocked test skips synchronization once the loader exists. The
     * second test under the class lock stops two threads that both saw null from each building a
     * loader.
     */
    public static BookDataLoader getInstance() {
        if (instance == null) {
            synchronized (BookDataLoader.class) {
                if (instance == null) {
                    instance = new BookDataLoader();
                }
            }
        }

        return instance;
    }

    // For event type 2 the value is a JSON array; it becomes "mediaId_start_end" entries joined by "|"
    private String parseMediaRanges(String eventValue, int linkEventType) throws JSONException {
        if (linkEventType == 2) {
            // A value that is not a JSON array throws JSONException, which aborts saveLinkItems
            // after its old links were already deleted.
            JSONArray array = new JSONArray(eventValue);
            String result = "";
            int length = array.length();
            // Example: [{media_id:5,start:"1",end:"9"},{media_id:7,start:"0",end:"3"}] gives
            // 5_1_9|7_0_3. The bar is added only between entries, so an empty array gives an empty
            // string.
            for (int i = 0; i < length; i++) {
                JSONObject mediaJo = array.getJSONObject(i);
                result += mediaJo.optString("media_id") + "_" + mediaJo.optString("start") + "_" + mediaJo.optString("end");
                if (i < length - 1) {
                    result += "|";
                }
            }
            return result;
        }
        // Every other event type keeps its raw value.
        return eventValue;
    }

    /**
     * Shared failure exit: a stop broadcast for the book goes out before the queue manager
     * restarts the task. Every caller shown passes downloadInfo.bodyStart as type.
     */
    void updateBookState(int bookId, int type) {
        BroadcastHelper.sendStopLoadNotOpenBook(bookId); //发送广播停止下载
        DownloadQueueManager.getInstance().restartTask(bookId, type);
    }

    /**
     * Checks the queue head again because this runs after the book info reply was parsed on the
     * executor, by which time the queue may have moved on. If the task is no longer head, nothing
     * is sent and no callback follows.
     */
    private void startBookDownload(DownloadInfo downloadInfo, BookConfig bi, String localMediaPath) {
        if (canLoadBook(downloadInfo)) {
            BookApi.getInstance().downloadPackage(bi, downloadInfo.bookId, localMediaPath, new FileListCallback(this, downloadInfo));
        }
    }

    /**
     * Stores the viewer settings for PDF (pageNo 0) and EPUB (pageNo 1) books, the only pageNo
     * values handleBookResponse sends here. Without a book_parse_file_name object nothing is
     * stored and the task is restarted instead.
     */
    private void saveBookDetail(DownloadInfo downloadInfo, JSONObject jBook, int bookId,
                                int bookType, long bookSize, int isTrial, long bookUpdateTime, int decompressLevel, String basePath) throws SQLException {
        int book_display = jBook.optInt("book_display");
        int book_menu_visible = jBook.optInt("book_menu_visible");
        JSONObject jBui = jBook.optJSONObject("book_parse_file_name");
        if (jBui != null) {
            if (downloadInfo.pageNo == 0) {//pdf
                int wareInfoPageWidth = jBook.optInt("book_width");
                int wareInfoPageHeight = jBook.optInt("book_height");
                int wareInfoPageBGM = jBook.optInt("book_bgm");
                String wareInfoPageBGMStart = jBook.optString("book_bgm_start");
                String wareInfoPageBGMEnd = jBook.optString("book_bgm_end");
                int wareInfoPageBGMStatus = jBook.optInt("book_bgm_loop");
                int wareInfoPageBGMPageStatus = jBook.optInt("book_page_bgm_loop");
                String keyaNm = jBui.optString("keya_nm");
                String authMappingNm = jBui.optString("auth_mapping_nm");
                String pdfMappingNm = jBui.optString("pdf_mapping_nm");
                String authNm = jBui.optString("auth_nm");
                String pdfNm = jBui.optString("pdf_nm");
                String fontNm = jBui.optString("font_nm");
                String mediaNm = jBui.optString("media_nm");
                String base_pdf_nm = jBui.optString("first_pdf_nm");

                // File names from book_parse_file_name are joined to basePath with a slash. For
                // example, basePath files/abc/pdf/b1 and font_nm f.ttf give
                // files/abc/pdf/b1/f.ttf, and a missing name leaves a path ending in a slash.
                String fontPath = basePath + "/" + fontNm;
                String keyaPath = basePath + "/" + keyaNm;
                String mediaPath = basePath + "/" + mediaNm;
                String pdfPath = basePath + "/" + pdfNm;
                String firstPdfPath = basePath + "/" + base_pdf_nm;
                // Layout keys default to 0 when absent.
                int orientation = jBook.optInt("book_orientation", 0);
                int stream = jBook.optInt("book_type_setting", 0);
                int mode = jBook.optInt("book_page_show_type", 0);
                int pptMode = jBook.optInt("ppt_page_show_type", 0);

                BookConfig bookConfig = new BookConfig(bookId, decompressLevel, isTrial, bookSize, wareInfoPageWidth, wareInfoPageHeight,
                        wareInfoPageBGM, wareInfoPageBGMStart, wareInfoPageBGMEnd, wareInfoPageBGMStatus,
                        wareInfoPageBGMPageStatus, book_display, book_menu_visible, fontPath, basePath,
                        bookType, bookUpdateTime, keyaPath, pdfPath, firstPdfPath, pdfMappingNm, authNm, authMappingNm, orientation, stream, mode, pptMode, 0);
                // A non-empty big PDF URL for this book is taken to mean a config row already
                // exists, so the row is updated instead of inserted.
                if (!TextUtils.isEmpty(BookDownloadDao.getInstance().getBigPdfUrl(bookId))) {
                    BookDownloadDao.getInstance().updateBookInfo(bookConfig);
                } else {
                    BookDownloadDao.getInstance().saveBookInfo(bookConfig);
                }
                // With a media file name, the package download goes on through FileListCallback
                // and readying the task waits for it. Without one the book is complete and the
                // task is readied now.
                if (!TextUtils.isEmpty(mediaNm)) {
                    startBookDownload(downloadInfo, bookConfig, mediaPath);
                } else {
                    markBookLoaded(downloadInfo);
                }
            } else if (downloadInfo.pageNo == 1) {//epub
                String epubNm = jBui.optString("epub_nm");
                String authNm = jBui.optString("auth_nm");
                // EPUB books zero or blank the PDF-only settings. The auth file path and the epub
                // file path take the constructor slots that the PDF branch fills with keyaPath and
                // pdfPath.
                BookConfig bookConfig = new BookConfig(bookId, 0, isTrial, bookSize, 0, 0,
                        0, "", "", 0, 0, book_display, book_menu_visible, "", basePath,
                        bookType, bookUpdateTime, basePath + "/" + authNm, basePath + "/" + epubNm, "", "", "", "", 0, 0, 0, 0, 0);
                if (!TextUtils.isEmpty(BookDownloadDao.getInstance().getBigPdfUrl(bookId))) {
                    BookDownloadDao.getInstance().updateBookInfo(bookConfig);
                } else {
                    BookDownloadDao.getInstance().saveBookInfo(bookConfig);
                }
                // EPUB has no media package step, so the task is readied right after the config is
                // stored.
                markBookLoaded(downloadInfo);
            }
        } else {
            // Without parse-file names nothing is stored for the book, and the task is stopped and
            // restarted.
            updateBookState(downloadInfo.bookId, downloadInfo.bodyStart);
        }
    }

    /**
     * Stores a course book (pageNo 4): its menu tree and lessons replace the old ones, then its
     * course info row is written and the task readied.
     */
    private void saveCourseBook(DownloadInfo downloadInfo, JSONObject jBook, long bookSize, int isTrial, long bookUpdateTime, String basePath) throws SQLException {
        String bookAuthor = jBook.optString("book_author"); //book info page:book_author
        String bookCoverPath = jBook.optString("book_cover_url");
        // A non-empty cover key becomes basePath/key/t1.jpg. For example, files/abc/media/b1 with
        // c9 gives files/abc/media/b1/c9/t1.jpg, while an empty key stays empty.
        if (!TextUtils.isEmpty(bookCoverPath)) {
            bookCoverPath = basePath + "/" + jBook.optString("book_cover_url") + "/t1.jpg";
        }
        String bookName = jBook.optString("book_name");

        JSONArray jLesson = jBook.optJSONArray("lesson");
        ArrayList<CourseItem> menus = new ArrayList<>();
        ArrayList<CourseItem2> lessons = new ArrayList<>();
        if (jLesson != null && jLesson.length() > 0) {
            parseCourseTree(jLesson, downloadInfo.bookId, menus, lessons);
        }

        // Old rows are deleted even when the new tree is empty, so a course whose lesson array is
        // missing or empty ends with no menus or lessons.
        BookDownloadDao.getInstance().deleteCourseMenu(downloadInfo.bookId);
        if (!menus.isEmpty()) {
            BookDownloadDao.getInstance().saveCourseMenus(menus);
        }

        BookDownloadDao.getInstance().deleteLessons(downloadInfo.bookId);
        if (!lessons.isEmpty()) {
            BookDownloadDao.getInstance().saveLessons(lessons);
        }

        // pageNo goes in the type slot, and the lesson count goes in the slot where saveMediaBook
        // passes decompressLevel.
        CourseInfo courseInfo = new CourseInfo(downloadInfo.bookId, downloadInfo.pageNo, bookName, bookAuthor, bookCoverPath, "", bookSize, isTrial, lessons.size(), bookUpdateTime, null, null, 1);
        BookDownloadDao.getInstance().saveCourseInfo(courseInfo);
        markBookLoaded(downloadInfo);
    }

    /**
     * Stores an audio or video book (pageNo 2 or 3) as a course info row plus a flat lesson list.
     * The lesson kind comes from the JSON book_type, not from pageNo.
     */
    private void saveMediaBook(DownloadInfo downloadInfo, JSONObject jBook, int bookId, int bookType, long bookSize, int isTrial, long bookUpdateTime, int decompressLevel, String basePath) throws SQLException {
        String bookAuthor = jBook.optString("book_author"); //book info page:book_author
        String bookCoverPath = jBook.optString("book_cover_url");
        // Only audio books (book_type 2) get the basePath/key/t1.jpg cover path; other types keep
        // the raw cover value.
        if (bookType == 2 && !TextUtils.isEmpty(bookCoverPath)) {
            bookCoverPath = basePath + "/" + jBook.optString("book_cover_url") + "/t1.jpg";
        }
        String bookName = jBook.optString("book_name");
        CourseInfo courseInfo = new CourseInfo(bookId, bookType, bookName, bookAuthor, bookCoverPath, "", bookSize, isTrial, decompressLevel, bookUpdateTime, null, null, 1);
        BookDownloadDao.getInstance().saveCourseInfo(courseInfo);

        BookDownloadDao.getInstance().deleteLessons(bookId); //删除旧的lesson
        JSONArray jLesson = jBook.optJSONArray("lesson"); //book info page:lesson
        // If the lesson key is absent, the old lessons are already gone and none are saved; an
        // empty array saves an empty list.
        if (jLesson != null) {
            ArrayList<CourseItem2> lessonItems = new ArrayList<>();
            for (int i = 0; i < jLesson.length(); i++) {
                JSONObject jL = jLesson.optJSONObject(i);
                if (jL != null) {
                    int lessonHasSubtitles = jL.optInt("lesson_has_subtitle");
                    int lessonId = jL.optInt("lesson_id");
                    String lessonName = jL.optString("lesson_name");
                    int lessonOrder = jL.optInt("lesson_order");
                    // Play time is in seconds in the JSON and stored in milliseconds, so 95
                    // becomes 95000.
                    int lessonDuration = jL.optInt("lesson_play_time") * 1000;
                    long lessonFileSize = jL.optLong("lesson_size");
                    JSONObject jFile = jL.optJSONObject("lesson_file_url");
                    String lessonFilePath = "";
                    String lessonFileSubtitlePath = "";
                    int lessonMediaType = -1;
                    int lessonFileType = 0;
                    // book_type 2 reads the audio URLs and sets file type 4, and book_type 3 reads
                    // the video keys as spelled and keeps file type 0. Any other type keeps media
                    // type -1 and empty paths. A subtitle URL is read only when
                    // lesson_has_subtitle is exactly 1.
                    if (bookType == 2) {
                        lessonMediaType = 2;
                        lessonFilePath = jFile.optString("audio_file_url");
                        if (lessonHasSubtitles == 1) {
                            lessonFileSubtitlePath = jFile.optString("audio_subtitle_url");
                        }
                        lessonFileType = 4;
                    } else if (bookType == 3) {
                        lessonMediaType = 3;
                        lessonFilePath = jFile.optString("vidio_file_url");
                        if (lessonHasSubtitles == 1) {
                            lessonFileSubtitlePath = jFile.optString("vidia_subtitle_url");
                        }
                    }
                    CourseItem2 item = new CourseItem2(lessonId, bookId, lessonMediaType, lessonOrder, lessonName, lessonFilePath, lessonFileSubtitlePath, lessonHasSubtitles, lessonDuration, lessonFileSize, 0, lessonFileType, 0, 0);
                    lessonItems.add(item);
                }
            }
            BookDownloadDao.getInstance().saveLessons(lessonItems);
        }
        markBookLoaded(downloadInfo);
    }

    /**
     * Walks a flat JSON array whose entries point to their parents through parent_id and
     * level_num. It produces one menu row per folder or file and one lesson per file. Entries that
     * are not objects, or whose is_type is anything else, are skipped and take no order number.
     */
    private void parseCourseTree(JSONArray jsonArray, int bookId, ArrayList<CourseItem> courseItems, ArrayList<CourseItem2> lessonItems) {
        int menuOrder = 0;
        int lessonOrder = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jArr = jsonArray.optJSONObject(i);
            if (jArr != null) {
                String type = jArr.optString("is_type");
                if (type != null && (type.equals("folder") || type.equals("file"))) {
                    int parentId = jArr.optInt("parent_id");
                    int level = jArr.optInt("level_num");
                    int menuId = 0;
                    String menuName = "";
                    int menuType = 0;
                    int menuLessonId = 0;
                    if (type.equals("folder")) {
                        menuId = jArr.optInt("id");
                        menuName = jArr.optString("name");
                        menuType = 1;
                    } else {
                        menuLessonId = jArr.optInt("id");
                        int hasSubTitle = jArr.optInt("has_subtitle");
                        String title = jArr.optString("name");
                        int lessonDuration = jArr.optInt("lesson_play_time") * 1000;
                        long fileSize = jArr.optLong("lesson_size");
                        JSONObject jFile = jArr.optJSONObject("lesson_file_url");
                        String filePath = "";
                        String fileSubtitlePath = "";
                        int fileType = 0;
                        // Here the media kind comes from each entry's lesson_type, with the same
                        // audio/video key and file type rules as saveMediaBook.
                        int mediaType = jArr.optInt("lesson_type");
                        if (mediaType == 2) {
                            filePath = jFile.optString("audio_file_url");
                            if (hasSubTitle == 1) {
                                fileSubtitlePath = jFile.optString("audio_subtitle_url");
                            }
                            fileType = 4;
                        } else if (mediaType == 3) {
                            filePath = jFile.optString("vidio_file_url");
                            if (hasSubTitle == 1) {
                                fileSubtitlePath = jFile.optString("vidia_subtitle_url");
                            }
                        }
                        // Incremented before use, so lessons are numbered from 1 in file order.
                        lessonOrder++;
                        CourseItem2 item = new CourseItem2(menuLessonId, bookId, mediaType, lessonOrder, title, filePath, fileSubtitlePath, hasSubTitle, lessonDuration, fileSize, 0, fileType, 0, 0);
                        lessonItems.add(item);

                        menuType = 2;
                    }
                    // menuOrder counts every kept entry, and each menu row also records the
                    // current lessonOrder, so a folder carries the number of the last file before
                    // it. For example, folder, file, folder, file give menu orders 1 to 4 and
                    // lesson orders 0, 1, 1, 2.
                    menuOrder++;
                    CourseItem courseItem = new CourseItem(bookId, parentId, menuId, menuName, level, menuOrder, menuType, menuLessonId, lessonOrder);
                    courseItems.add(courseItem);
                }
            }
        }
    }

    /**
     * Entry point for the book info reply, run by BookInfoTask. Any JSON or SQL exception goes
     * back to that task, which restarts the book. Nothing is saved unless the status is 1 and a
     * book object is present.
     */
    void handleBookResponse(String responseBody, DownloadInfo downloadInfo) throws SQLException, JSONException {
        JSONObject jo = new JSONObject(responseBody);
        int statusCode = jo.optInt("status");
        if (statusCode == 1) {
            JSONObject jBook = jo.optJSONObject("book"); //book info page:book
            if (jBook != null) {
                int bookId = jBook.optInt("book_id"); //book info page:book_id
                int bookType = jBook.optInt("book_type"); //book info page:book_type
                long bookSize = jBook.optLong("book_size"); //book info page:book_size
                int isTrial = jBook.optInt("book_trial");
                // PDF and EPUB books take their update time from book_bgm_update_time; all other
                // kinds use update_time.
                long bookUpdateTime = 0;
                if (downloadInfo.pageNo == 0 || downloadInfo.pageNo == 1) {
                    bookUpdateTime = jBook.optLong("book_bgm_update_time"); //book info page:book_bgm_update_time
                } else {
                    bookUpdateTime = jBook.optLong("update_time");
                }
                int decompressLevel = jBook.optInt("book_page"); //book info page:book_page
                String book_company_identifier = jBook.optString("company_identifier");
                String book_identifier = jBook.optString("book_identifier");

                String basePath = "";

                // The folder kind follows pageNo. For example, company_identifier abc,
                // book_identifier b1 and pageNo 2 give files/abc/audio/b1, and any pageNo above 3
                // or below 0 uses media.
                if (downloadInfo.pageNo == 0) {//pdf
                    basePath = String.format("files/%s/pdf/%s", book_company_identifier, book_identifier);
                } else if (downloadInfo.pageNo == 1) {//epub
                    basePath = String.format("files/%s/epub/%s", book_company_identifier, book_identifier);
                } else if (downloadInfo.pageNo == 2) {//audio
                    basePath = String.format("files/%s/audio/%s", book_company_identifier, book_identifier);
                } else if (downloadInfo.pageNo == 3) {//video
                    basePath = String.format("files/%s/video/%s", book_company_identifier, book_identifier);
                } else {//course
                    basePath = String.format("files/%s/media/%s", book_company_identifier, book_identifier);
                }

                // Only pageNo 0 to 4 are handled; other values, which got the media folder above,
                // go straight to a restart.
                if ((downloadInfo.pageNo == 0 || downloadInfo.pageNo == 1 || downloadInfo.pageNo == 2 || downloadInfo.pageNo == 3 || downloadInfo.pageNo == 4)) {
                    // The general book row is saved before the type-specific rows, so it stays
                    // even if a later saver throws.
                    BookItem bookItem = ApiResponseParser.parseBook(jBook);
                    BookDao.getInstance().saveBook(bookItem);
                    if (downloadInfo.pageNo == 0 || downloadInfo.pageNo == 1) {
                        saveBookDetail(downloadInfo, jBook, bookId, bookType, bookSize, isTrial, bookUpdateTime, decompressLevel, basePath);
                    } else if (downloadInfo.pageNo == 2 || downloadInfo.pageNo == 3) {
                        saveMediaBook(downloadInfo, jBook, bookId, bookType, bookSize, isTrial, bookUpdateTime, decompressLevel, basePath);
                    } else if (downloadInfo.pageNo == 4) {
                        saveCourseBook(downloadInfo, jBook, bookSize, isTrial, bookUpdateTime, basePath);
                    }
                } else {
                    updateBookState(downloadInfo.bookId, downloadInfo.bodyStart);
                }
            } else {
                updateBookState(downloadInfo.bookId, downloadInfo.bodyStart);
            }
        } else {
            // Status 4012 also broadcasts book_invalid; every status other than 1 ends in a
            // restart.
            if (statusCode == 4012) {
                BroadcastHelper.sendBroadcast(new Intent("book_invalid"));
            }
            updateBookState(downloadInfo.bookId, downloadInfo.bodyStart);
        }
    }

    /**
     * Replaces the book's hotspot display settings. Old rows go first, so empty or null text only
     * deletes, and array entries that are not objects are skipped. Invalid JSON throws after the
     * delete.
     */
    final void saveHotspots(String JsonText, DownloadInfo downloadInfo) throws SQLException, JSONException {
        BookDownloadDao.getInstance().deleteLinkSettings(downloadInfo.bookId);
        if (!TextUtils.isEmpty(JsonText)) {
            JSONArray array = new JSONArray(JsonText);
            ArrayList<HotspotItem> hotspotItems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    int linkBookId = jo.optInt("link_book_id");
                    int linkBookType = jo.optInt("link_type");
                    int linkHotpotVisible = jo.optInt("link_display");
                    int linkHotpotAnim = jo.optInt("link_blink");
                    String linkHotpotLineColor = jo.optString("link_border_color");
                    String linkHotpotFillColor = jo.optString("link_fill_color");
                    int linkHotpotLineOpacity = jo.optInt("link_border_opacity");
                    int linkHotpotFillOpacity = jo.optInt("link_fill_opacity");
                    HotspotItem hotspotItem = new HotspotItem(linkBookId, linkBookType, linkHotpotVisible, linkHotpotLineColor, linkHotpotFillColor, linkHotpotLineOpacity, linkHotpotFillOpacity, linkHotpotAnim);
                    hotspotItems.add(hotspotItem);
                }
            }
            BookDownloadDao.getInstance().saveLinkSettings(hotspotItems);
        }
    }

    /**
     * Replaces the per-page background music rows for the book, with the same delete-first,
     * skip-non-object rules as saveHotspots.
     */
    final void saveBgms(String JsonText, DownloadInfo downloadInfo) throws SQLException, JSONException {
        BookDownloadDao.getInstance().deletePageBgm(downloadInfo.bookId);
        if (!TextUtils.isEmpty(JsonText)) {
            JSONArray array = new JSONArray(JsonText);
            ArrayList<BgmItem> bgmItems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    int bgmId = jo.optInt("bgm_id");
                    int bgmBookId = jo.optInt("bgm_book_id");
                    int bgmMediaId = jo.optInt("bgm_media_id");
                    String bgmStart = jo.optString("bgm_start");
                    String bgmEnd = jo.optString("bgm_end");
                    int bgmPage = jo.optInt("bgm_book_page");
                    BgmItem bgmItem = new BgmItem(bgmId, bgmBookId, bgmMediaId, bgmStart, bgmEnd, bgmPage);
                    bgmItems.add(bgmItem);
                }
            }
            BookDownloadDao.getInstance().savePageBgms(bgmItems);
        }
    }

    /**
     * A task may issue requests only while it is the head of the download queue.
     */
    private boolean canLoadBook(DownloadInfo downloadInfo) {
        return DownloadQueueManager.getInstance().isHeadTask(downloadInfo);
    }

    /**
     * Hands the finished task to the queue manager's prepareTask. Every successful save path in
     * this class ends here, except PDFs with a media file, which go on to the package download.
     */
    final void markBookLoaded(DownloadInfo downloadInfo) {
        DownloadQueueManager.getInstance().prepareTask(downloadInfo);
    }

    /**
     * Replaces the book's table of contents rows, deleting first; entries that are not objects are
     * skipped.
     */
    final void saveMenus(String menuJsonText, DownloadInfo downloadInfo) throws SQLException, JSONException {
        BookDownloadDao.getInstance().deleteBookMenu(downloadInfo.bookId);
        if (!TextUtils.isEmpty(menuJsonText)) {
            ArrayList<MenuItem> menuItems = new ArrayList<>();
            JSONArray menu = new JSONArray(menuJsonText);
            for (int i = 0; i < menu.length(); i++) {
                JSONObject jo = menu.optJSONObject(i);
                if (jo != null) {
                    int menuBid = jo.optInt("menu_book_id");
                    int menuLevel = jo.optInt("menu_level");
                    int menuPage = jo.optInt("menu_page");
                    int menuOrder = jo.optInt("menu_order");
                    String menuValue = jo.optString("menu_value");
                    MenuItem me = new MenuItem(menuBid, menuLevel, menuPage, menuOrder, menuValue);
                    menuItems.add(me);
                }
            }
            BookDownloadDao.getInstance().saveBookMenus(menuItems);
        }
    }

    /**
     * Reads a JSON object whose links sit in arrays under the keys "1" to "6"; other keys are
     * ignored. It uses getJSONObject, so an entry that is not an object throws after the old links
     * were deleted, and no links are saved.
     */
    final void saveLinkItems(String linkJsonText, DownloadInfo downloadInfo) throws SQLException, JSONException {
        BookDownloadDao.getInstance().deleteBookLinks(downloadInfo.bookId);
        if (!TextUtils.isEmpty(linkJsonText)) {
            JSONObject menu = new JSONObject(linkJsonText);
            ArrayList<BookLink> linkArrayList = new ArrayList<>();
            for (int i = 1; i <= 6; i++) {
                JSONArray jArr = menu.optJSONArray(String.valueOf(i));
                if (jArr != null) {
                    int iLen = jArr.length();
                    for (int j = 0; j < iLen; j++) {
                        JSONObject jo = jArr.getJSONObject(j);
                        int link_id = jo.optInt("link_id");
                        int link_book_id = jo.optInt("link_book_id");
                        int link_page = jo.optInt("link_page");
                        // Position and size default to 0 and are narrowed from double to float.
                        float link_position_x = (float) jo.optDouble("link_position_x", 0);
                        float link_position_y = (float) jo.optDouble("link_position_y", 0);
                        float link_position_w = (float) jo.optDouble("link_position_w", 0);
                        float link_position_h = (float) jo.optDouble("link_position_h", 0);
                        int link_show_type = jo.optInt("link_show_type");
                        String link_show_value = jo.optString("link_show_value");
                        int link_event_type = jo.optInt("link_event_type");
                        String link_font_color = jo.optString("link_font_color");
                        int link_font_size = jo.optInt("link_font_size");
                        int link_order = jo.optInt("link_order");
                        // The event value is converted before the link is built, so a malformed
                        // type-2 value aborts the whole save.
                        String link_event_value = parseMediaRanges(jo.optString("link_event_value"), link_event_type);

                        BookLink bookLink = new BookLink(link_id, link_book_id, link_page, link_position_x,
                                link_position_y, link_position_w, link_position_h, link_show_type, link_event_type,
                                link_show_value, link_event_value, link_font_color, link_font_size, link_font_color, link_font_size, link_order);
                        linkArrayList.add(bookLink);
                    }
                }
            }
            BookDownloadDao.getInstance().saveBookLinks(linkArrayList);
        }
    }

    /**
     * Replaces the book's media list, joining each file name to the fileUrl of the stored book
     * config for this book, so that config must already be saved. Without it the base is empty and
     * paths start with a slash; for example, a.mp3 becomes /a.mp3.
     */
    final void saveMediaItems(String mediaText, DownloadInfo downloadInfo) throws SQLException, JSONException {
        BookDownloadDao.getInstance().deleteMediaList(downloadInfo.bookId);
        if (!TextUtils.isEmpty(mediaText)) {
            JSONArray media = new JSONArray(mediaText);
            ArrayList<MediaInfo> mediaArrayList = new ArrayList<>();
            BookConfig bi = BookDownloadDao.getInstance().getBookInfo(downloadInfo.bookId); //查询bookInfo表
            String basePath;
            if (bi != null) {
                basePath = bi.fileUrl;
            } else {
                basePath = "";
            }
            for (int i = 0; i < media.length(); i++) {
                JSONObject jo = media.optJSONObject(i);
                if (jo != null) {
                    int mediaBid = jo.optInt("media_book_id");
                    int mediaId = jo.optInt("media_id");
                    int mediaType = jo.optInt("media_type");
                    long mediaSize = jo.optLong("media_size");
                    String mediaPath = basePath + "/" + jo.optString("media_file");
                    String subtitlePath = jo.optString("media_subtitle_file");
                    String mediaSubtitlePath = "";
                    // An empty subtitle name stays empty rather than becoming basePath followed by
                    // a slash.
                    if (!TextUtils.isEmpty(subtitlePath)) {
                        mediaSubtitlePath = basePath + "/" + subtitlePath;
                    }
                    MediaInfo m = new MediaInfo(mediaId, mediaType, mediaPath, mediaSize, mediaBid, mediaSubtitlePath, 0);
                    mediaArrayList.add(m);
                }
            }
            BookDownloadDao.getInstance().saveMediaList(mediaArrayList);
        }
    }

    /**
     * Asks for updated media using the task's body path, flag, auth path and timestamp, and
     * BookLoadCallback moves the queue on. Does nothing unless the task heads the queue.
     */
    public void downloadBook(DownloadInfo downloadInfo) {
        if (canLoadBook(downloadInfo)) {
            BookApi.getInstance().requestUpdatedMedia(downloadInfo.bookId, downloadInfo.bodyPath, downloadInfo.flag, downloadInfo.authPath, downloadInfo.timestamp, new BookLoadCallback(this, downloadInfo));
        }
    }

    /**
     * Requests the book info, whose reply reaches handleBookResponse through BookInfoCallback and
     * BookInfoTask. Skipped unless the task heads the queue.
     */
    public void downloadBookInfo(DownloadInfo downloadInfo) {
        if (canLoadBook(downloadInfo)) {
            BookApi.getInstance().requestBookInfo(downloadInfo.bookId, downloadInfo.bodyPath, downloadInfo.authPath, new BookInfoCallback(this, downloadInfo));
        }
    }
}
