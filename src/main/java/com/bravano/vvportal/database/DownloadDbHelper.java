/*
 * Creates the fifteen tables of the download database in one pass, the first time the file is
 * made. onCreate only calls the create methods in turn, and each of them runs a single CREATE
 * TABLE statement. No table declares a key, a uniqueness rule or an index, so rows are found only
 * by the id columns that queries filter on, and inserting the same ids twice gives two rows. The
 * schema stays at version 1 and onUpgrade is empty, so a column added here reaches only devices
 * that create the file anew.
 */
package com.bravano.vvportal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: per-member download state, the file list of each downloaded book, the
 * book's media package (links, link settings, outline, page music, media), bookmarks and reading
 * records, and the course tables. The columns are the ones dao/BookDownloadDao reads and writes.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        // SQLiteOpenHelper opens or creates download.db on the first getWritableDatabase or
        // getReadableDatabase call, and runs onCreate only when the file does not exist yet. The
        // null factory means the default cursors are used.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside one transaction, so a failing CREATE rolls back
        // every table made before it, and the next open tries the whole schema again. The order of
        // these calls does not matter, because no table refers to another.
        createDownloadInfoTable(db);
        createFileInfoTable(db);
        createBookInfoTable(db);
        createBookLinkTable(db);
        createBookLinkSettingTable(db);
        createBookMenuTable(db);
        createBookPageBgmTable(db);
        createMediaListTable(db);
        createBookmarkTable(db);
        createEpubBookmarkTable(db);
        createEpubReadRecordTable(db);
        createCourseInfoTable(db);
        createLessonInfoTable(db);
        createCourseMenuTable(db);
        createCourseReadRecordTable(db);
    }

    /**
     * Version 1 is the only schema so far, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // download_is_offline: 1 offline, 2 not
    private void createDownloadInfoTable(SQLiteDatabase db) {
        // Media and PDF each have their own progress and status columns, so the two parts of a
        // book move on independently. SQLite has no boolean type, so the offline flag is kept as
        // the numbers 1 and 2.
        db.execSQL("CREATE TABLE download_info(" +
                "download_book_id INTEGER, " +
                "download_member_id INTEGER, " +
                "download_media_progress INTEGER, " +
                "download_pdf_progress INTEGER, " +
                "download_media_status INTEGER, " +
                "download_pdf_status INTEGER, " +
                "download_update_status INTEGER, " +
                "download_book_info_status INTEGER, " +
                "download_time INTEGER, " +
                "download_is_offline INTEGER" +
                ")");
    }

    // file_page_no: the page that needs the file; file_order_no: the download order
    private void createFileInfoTable(SQLiteDatabase db) {
        // file_size is an INTEGER, which SQLite stores in up to 8 bytes, so sizes above 2 GB still
        // fit.
        db.execSQL("CREATE TABLE file_info(" +
                "file_book_id INTEGER, " +
                "file_type INTEGER, " +
                "file_page_no INTEGER, " +
                "file_order_no INTEGER, " +
                "file_media_id INTEGER, " +
                "file_size INTEGER, " +
                "file_url TEXT, " +
                "file_download_status INTEGER" +
                ")");
    }

    private void createBookInfoTable(SQLiteDatabase db) {
        // Flags such as book_bgm_loop and book_menu_visible are INTEGER columns, because SQLite
        // has no boolean type. The music start and end are TEXT, so they keep whatever string form
        // they arrive in. All package locations of a book sit in this one row: the file, font,
        // zip, big PDF, first PDF and auth URLs, plus the two map URLs.
        db.execSQL("CREATE TABLE book_info(" +
                "book_id INTEGER, " +
                "book_page INTEGER, " +
                "book_free_page INTEGER, " +
                "book_size INTEGER, " +
                "book_width INTEGER, " +
                "book_height INTEGER, " +
                "book_bgm INTEGER, " +
                "book_bgm_start TEXT, " +
                "book_bgm_end TEXT, " +
                "book_bgm_loop INTEGER, " +
                "book_page_bgm_loop INTEGER, " +
                "book_display INTEGER, " +
                "book_menu_visible INTEGER, " +
                "book_file_url TEXT, " +
                "book_font_url TEXT, " +
                "book_type INTEGER, " +
                "book_update_time INTEGER, " +
                "book_big_zip_url TEXT, " +
                "book_big_pdf_url TEXT, " +
                "book_first_pdf_url TEXT, " +
                "book_big_pdf_map_url TEXT, " +
                "book_big_auth_url TEXT, " +
                "book_big_auth_map_url TEXT, " +
                "book_orientation INTEGER, " +
                "book_type_setting INTEGER, " +
                "book_page_show_type INTEGER, " +
                "ppt_page_show_type INTEGER, " +
                "bgm_play_state INTEGER" +
                ")");
    }

    private void createBookLinkTable(SQLiteDatabase db) {
        // Each link is a rectangle on one page. Its position and size are REAL, so fractional
        // values survive a round trip that INTEGER columns would round away. Font colors are TEXT,
        // while font sizes are INTEGER.
        db.execSQL("CREATE TABLE book_link(" +
                "link_id INTEGER, " +
                "link_book_id INTEGER, " +
                "link_page INTEGER, " +
                "link_pos_x REAL, " +
                "link_pos_y REAL, " +
                "link_pos_w REAL, " +
                "link_pos_h REAL, " +
                "link_show_type INTEGER, " +
                "link_show_value TEXT, " +
                "link_event_type INTEGER, " +
                "link_event_value TEXT, " +
                "link_show_font_color TEXT, " +
                "link_show_font_size INTEGER, " +
                "link_event_font_color TEXT, " +
                "link_event_font_size INTEGER, " +
                "link_audio_order INTEGER" +
                ")");
    }

    private void createBookLinkSettingTable(SQLiteDatabase db) {
        // One row holds the look of one link type in a book. Colors are TEXT and opacities are
        // INTEGER, so a color is stored in the string form it came in.
        db.execSQL("CREATE TABLE book_link_setting(" +
                "link_book_id INTEGER, " +
                "link_type INTEGER, " +
                "link_display INTEGER, " +
                "link_border_color TEXT, " +
                "link_fill_color TEXT, " +
                "link_border_opacity INTEGER, " +
                "link_fill_opacity INTEGER, " +
                "link_blink INTEGER" +
                ")");
    }

    private void createBookMenuTable(SQLiteDatabase db) {
        // The outline is stored flat, with no parent column: depth comes only from menu_level and
        // sequence only from menu_order.
        db.execSQL("CREATE TABLE book_menu(" +
                "menu_book_id INTEGER, " +
                "menu_level INTEGER, " +
                "menu_page INTEGER, " +
                "menu_order INTEGER, " +
                "menu_value TEXT" +
                ")");
    }

    private void createBookPageBgmTable(SQLiteDatabase db) {
        // Several rows may share one bgm_book_page. bgm_start and bgm_end are TEXT, like the
        // book-wide book_bgm_start and book_bgm_end.
        db.execSQL("CREATE TABLE book_page_bgm(" +
                "bgm_id INTEGER, " +
                "bgm_book_id INTEGER, " +
                "bgm_book_page INTEGER, " +
                "bgm_media_id INTEGER, " +
                "bgm_start TEXT, " +
                "bgm_end TEXT" +
                ")");
    }

    // media_type: 1 audio, 2 video, 3 image
    private void createMediaListTable(SQLiteDatabase db) {
        // media_file_state keeps a download state for each media row, apart from the status column
        // of file_info.
        db.execSQL("CREATE TABLE media_list(" +
                "media_id INTEGER, " +
                "media_book_id INTEGER, " +
                "media_type INTEGER, " +
                "media_file_size INTEGER, " +
                "media_url TEXT, " +
                "media_subtitle_url TEXT, " +
                "media_file_state INTEGER" +
                ")");
    }

    // bookmarks of PDF books, by page
    private void createBookmarkTable(SQLiteDatabase db) {
        // Unlike epub_bookmark, this table has no time column, so these bookmarks have nothing to
        // sort by except the page.
        db.execSQL("CREATE TABLE bookmark(" +
                "bookmark_book_id INTEGER, " +
                "bookmark_member_id INTEGER, " +
                "bookmark_book_page INTEGER" +
                ")");
    }

    // bookmark_percent: the read fraction of the section scaled by 100000
    private void createEpubBookmarkTable(SQLiteDatabase db) {
        // Because the column is an INTEGER, the fraction is kept scaled. For example, halfway
        // through a section is 0.5 × 100000 = 50000.
        db.execSQL("CREATE TABLE epub_bookmark(" +
                "bookmark_book_id INTEGER, " +
                "bookmark_member_id INTEGER, " +
                "bookmark_section_no INTEGER, " +
                "bookmark_percent INTEGER, " +
                "bookmark_text TEXT, " +
                "bookmark_add_time INTEGER" +
                ")");
    }

    private void createEpubReadRecordTable(SQLiteDatabase db) {
        // read_record_percent is REAL, while bookmark_percent in epub_bookmark is a scaled
        // INTEGER, so the two columns do not hold their values in the same form.
        db.execSQL("CREATE TABLE epub_read_record(" +
                "read_record_book_id INTEGER, " +
                "read_record_member_id INTEGER, " +
                "read_record_section_no INTEGER, " +
                "read_record_percent REAL, " +
                "read_record_last_read_time INTEGER" +
                ")");
    }

    private void createCourseInfoTable(SQLiteDatabase db) {
        // A course row keeps its own name, author and cover, so a course can be listed from this
        // table alone. The book rows keep no such fields.
        db.execSQL("CREATE TABLE course_info(" +
                "course_id INTEGER, " +
                "course_type INTEGER, " +
                "course_name TEXT, " +
                "course_author TEXT, " +
                "course_cover_url TEXT, " +
                "course_media_url TEXT, " +
                "course_size INTEGER, " +
                "course_trial INTEGER, " +
                "course_lesson_count INTEGER, " +
                "course_update_time INTEGER" +
                ")");
    }

    private void createLessonInfoTable(SQLiteDatabase db) {
        // Every lesson row carries its course id and course type, plus its own download progress
        // and status, so each lesson's download is tracked apart from the others.
        // lesson_has_subtitle is an integer flag.
        db.execSQL("CREATE TABLE lesson_info(" +
                "lesson_id INTEGER, " +
                "lesson_course_id INTEGER, " +
                "lesson_course_type INTEGER, " +
                "lesson_no INTEGER, " +
                "lesson_name TEXT, " +
                "lesson_file_url TEXT, " +
                "lesson_subtitle_url TEXT, " +
                "lesson_has_subtitle INTEGER, " +
                "lesson_duration INTEGER, " +
                "lesson_size INTEGER, " +
                "lesson_file_download_progress INTEGER, " +
                "lesson_file_status INTEGER" +
                ")");
    }

    private void createCourseMenuTable(SQLiteDatabase db) {
        // The menu is a tree stored by links: each node names its parent in parent_node_id.
        // node_level gives the depth and node_order the order among siblings. lesson_id and
        // lesson_no use the same names as the columns in lesson_info.
        db.execSQL("CREATE TABLE course_menu(" +
                "course_id INTEGER, " +
                "parent_node_id INTEGER, " +
                "node_id INTEGER, " +
                "menu_node_name TEXT, " +
                "node_level INTEGER, " +
                "node_order INTEGER, " +
                "node_type INTEGER, " +
                "lesson_id INTEGER, " +
                "lesson_no INTEGER" +
                ")");
    }

    // position: the play position within the lesson, in the unit of lesson_duration
    private void createCourseReadRecordTable(SQLiteDatabase db) {
        // The row keeps member_id, so each member on the device has a separate position in the
        // same course and lesson.
        db.execSQL("CREATE TABLE course_read_record(" +
                "course_id INTEGER, " +
                "member_id INTEGER, " +
                "lesson_no INTEGER, " +
                "position INTEGER, " +
                "last_read_time INTEGER" +
                ")");
    }
}
