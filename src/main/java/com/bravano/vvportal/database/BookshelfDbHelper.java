/*
 * Creates and migrates the app's local SQLite database, "bookshelf.db", at schema version 5
 * through Android's SQLiteOpenHelper. On a fresh install, onCreate builds every table with its
 * indexes and then seeds api_request with one row per api id. On an existing install, onUpgrade
 * picks a branch by the stored version and runs only the column additions that version lacks, then
 * creates the two tables added last. The create helpers already declare every column the upgrade
 * steps add, so new and upgraded databases end up with the same column names.
 */
package com.bravano.vvportal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * All members except the constructor are private, so the schema work happens only through the
 * framework's onCreate and onUpgrade callbacks, which run when the database is first opened.
 */
public class BookshelfDbHelper extends SQLiteOpenHelper {
    public BookshelfDbHelper(Context mContext) {
        // Passing null for the cursor factory uses the default cursors. Version 5 is compared with
        // the version stored in the file, so raising this number makes onUpgrade run for existing
        // installs.
        super(mContext, "bookshelf.db", null, 5);
    }

    /**
     * Each helper runs CREATE TABLE without IF NOT EXISTS, so calling this on a database that
     * already has any of these tables throws an SQLException. No table declares a foreign key, so
     * the order of the calls has no effect.
     */
    private void createAllTables(SQLiteDatabase db) {
        createApiRequestTable(db);
        createDeviceTable(db);
        createAppTable(db);
        createChannelTable(db);
        createChannelCoverTable(db);
        createSeriesTable(db);
        createBookTable(db);
        createCategoryTable(db);
        createCategoryChildTable(db);
        createClientSettingTable(db);
        createMessageTable(db);
        createSearchRecordTable(db);
        createMemberTable(db);
        createBookShelfTable(db);
        createSearchTable(db);
        createReadRecordTable(db);
        createAlipayTable(db);
        createBuyRecordTable(db);
        createServiceTable(db);
        createWebUrlTable(db);
        createNewsPraiseTable(db);
    }

    /**
     * Every upgrade branch ends here, so web_url and news_praise are created exactly once for any
     * starting version from 1 to 4.
     */
    private void createExtraTables(SQLiteDatabase db) {
        createWebUrlTable(db);
        createNewsPraiseTable(db);
    }

    // Every api gets a request interval of one hour (in milliseconds)
    private void insertDefaultApiRequests(SQLiteDatabase db) {
        // Ids 0 to 9 are each inserted once, and the order does not matter. Because api_id is the
        // primary key, a repeated id would make SQLiteDatabase.insert return -1 instead of adding
        // a second row.
        insertApiRequest(db, 8, 3600000);
        insertApiRequest(db, 0, 3600000);
        insertApiRequest(db, 1, 3600000);
        insertApiRequest(db, 2, 3600000);
        insertApiRequest(db, 3, 3600000);
        insertApiRequest(db, 4, 3600000);
        insertApiRequest(db, 5, 3600000);
        insertApiRequest(db, 6, 3600000);
        insertApiRequest(db, 7, 3600000);
        insertApiRequest(db, 9, 3600000);
    }

    /**
     * Runs only when the database file does not exist yet, inside the framework's transaction.
     * Tables must come first because the seed rows go into api_request.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
        insertDefaultApiRequests(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            addBookTypeColumns(db);
            addValidPeriodColumns(db);
            addChannelBookSeriesColumns(db);
            createExtraTables(db);
        } else if (oldVersion == 2) {
            addValidPeriodColumns(db);
            addChannelBookSeriesColumns(db);
            createExtraTables(db);
        } else if (oldVersion == 3) {
            addChannelBookSeriesColumns(db);
            createExtraTables(db);
        } else if (oldVersion == 4) {
            createExtraTables(db);
        }
    }

    /**
     * local_time is left out, so new rows get its default of 0. 3600000 ms fits easily in an int.
     */
    private void insertApiRequest(SQLiteDatabase db, int apiName, int itime) {
        ContentValues cv2 = new ContentValues();
        cv2.put("api_id", apiName);
        cv2.put("api_interval_time", itime);
        db.insert("api_request", null, cv2);
    }

    /**
     * Called only when upgrading from version 1. Because these columns have no DEFAULT, they read
     * as NULL on rows that already exist.
     */
    private void addBookTypeColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_trial_page INTEGER");
        db.execSQL("ALTER TABLE book ADD book_type INTEGER");
        db.execSQL("ALTER TABLE channel ADD channel_page_line_count INTEGER");//channel表page布局更改
        db.execSQL("ALTER TABLE buy_record ADD goods_type INTEGER");//buy_record表添加商品类别
        db.execSQL("ALTER TABLE service ADD service_type INTEGER");//消息列表添加消息类别
    }

    /**
     * The DEFAULT clauses fill existing rows: 0 for the period columns and 9999999999 for
     * expiration_time. That default is larger than Integer.MAX_VALUE (2147483647), so code reading
     * expiration_time must use a long, for example with Cursor.getLong.
     */
    private void addValidPeriodColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE series ADD series_valid_period INTEGER DEFAULT 0");//serie添加可阅读天数
        db.execSQL("ALTER TABLE buy_record ADD valid_period INTEGER DEFAULT 0");//buy_record添加可阅读天数
        db.execSQL("ALTER TABLE buy_record ADD expiration_time INTEGER DEFAULT 9999999999");
    }

    /**
     * The channel columns get defaults, so existing channel rows read '' or 0. book_view_type,
     * series_intro, series_page_id and category_cover_url have none and read NULL on old rows.
     */
    private void addChannelBookSeriesColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE channel ADD channel_second_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad_land INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE book ADD book_view_type INTEGER");
        db.execSQL("ALTER TABLE series ADD series_intro TEXT");
        db.execSQL("ALTER TABLE series ADD series_page_id INTEGER");
        db.execSQL("ALTER TABLE category ADD category_cover_url TEXT");
    }

    private void createServiceTable(SQLiteDatabase db) {
        // service_type is declared here as well as added by addBookTypeColumns, so fresh and
        // upgraded tables match. The table has no primary key, so duplicate service rows are not
        // rejected.
        db.execSQL("CREATE TABLE service(" +
                "service_id INTEGER, " +
                "service_member_id INTEGER, " +
                "service_title TEXT,  " +
                "service_date INTEGER, " +
                "service_content TEXT, " +
                "service_url TEXT, " +
                "service_read_type INTEGER, " +
                "service_type INTEGER" +
                ")");
        // Composite index on (service_id, service_member_id), which can serve lookups on
        // service_id alone or on both columns.
        db.execSQL("CREATE INDEX tbl_service_id_mi" +
                " ON service(service_id, service_member_id)");
    }

    private void createChannelCoverTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channel_cover(" +
                "channel_id INTEGER , " +
                "series_channel_cover TEXT,  " +
                "cover_order INTEGER" +
                ")");
        db.execSQL("CREATE INDEX tbl_channel_cover_channel_id" +
                " ON channel_cover(channel_id)");
    }

    private void createApiRequestTable(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is an alias for the rowid in SQLite, so each api_id can
        // hold only one row. insertDefaultApiRequests depends on this table existing.
        db.execSQL("CREATE TABLE api_request(" +
                "api_id INTEGER PRIMARY KEY, " +
                "api_interval_time INTEGER,  " +
                "local_time INTEGER DEFAULT 0" +
                ")");
    }

    private void createDeviceTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE device(" +
                "device_token TEXT, " +
                "device_create_time INTEGER, " +
                "send_check INTEGER" +
                ")");
    }

    private void createAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app(" +
                "app_token TEXT, " +
                "app_create_time INTEGER, " +
                "send_check INTEGER" +
                ")");
    }

    private void createClientSettingTable(SQLiteDatabase db) {
        // No key or index is declared, so this table can hold any number of rows.
        db.execSQL("CREATE TABLE client_setting(" +
                "app_type INTEGER, " +
                "app_identifier TEXT, " +
                "company_id INTEGER," +
                "company_identifier TEXT, " +
                "coin_name TEXT, " +
                "speed_url TEXT, " +
                "share_url TEXT" +
                ")");
    }

    private void createMemberTable(SQLiteDatabase db) {
        // member_yue is REAL, while the other numeric fields are INTEGER. The table has no primary
        // key, so rows for the same member_id are not merged.
        db.execSQL("CREATE TABLE member(" +
                "member_id INTEGER, " +
                "member_type INTEGER, " +
                "member_gender INTEGER,  " +
                "member_birthday INTEGER, " +
                "member_yue REAL, " +
                "member_identifier TEXT, " +
                "member_login_token TEXT,  " +
                "member_nickname TEXT, " +
                "member_account TEXT, " +
                "member_mobile TEXT, " +
                "member_mail TEXT,  " +
                "member_logo_url TEXT, " +
                "member_province INTEGER, " +
                "member_login_status INTEGER, " +
                "member_login_time INTEGER" +
                ")");
        // Column order (member_type, member_login_status, member_id) lets the index serve filters
        // on member_type alone, on member_type plus login status, or on all three.
        db.execSQL("CREATE INDEX tbl_member_t_ls_mi" +
                " ON member(member_type, member_login_status, member_id)");
    }

    private void createChannelTable(SQLiteDatabase db) {
        // Only channel_second_name has a default here. The split columns that
        // addChannelBookSeriesColumns adds with DEFAULT 0 read NULL in a fresh install when an
        // insert leaves them out.
        db.execSQL("CREATE TABLE channel(" +
                "channel_id INTEGER, " +
                "channel_name TEXT,  " +
                "channel_show_type INTEGER, " +
                "channel_show_in_client INTEGER, " +
                "channel_type INTEGER,  " +
                "channel_order INTEGER, " +
                "channel_series_id TEXT, " +
                "channel_location INTEGER,  " +
                "channel_identifier TEXT, " +
                "channel_page_line_count INTEGER, " +
                "channel_second_name TEXT DEFAULT '',  " +
                "channel_inside_split INTEGER, " +
                "channel_top_split_phone INTEGER, " +
                "channel_top_split_pad INTEGER,  " +
                "channel_top_split_pad_land INTEGER)");

        // The index leads with channel_location, then channel_order, so it can serve queries that
        // filter by location and sort by order.
        db.execSQL("CREATE INDEX tbl_channel_l_o_ci" +
                " ON channel(channel_location, channel_order, channel_id)");

    }

    private void createSeriesTable(SQLiteDatabase db) {
        // series_valid_period matches addValidPeriodColumns, with DEFAULT 0. series_book_id is
        // TEXT, unlike the INTEGER ids.
        db.execSQL("CREATE TABLE series(" +
                "series_id INTEGER, " +
                "series_identifier TEXT, " +
                "series_company_id INTEGER,  " +
                "series_company_identifier TEXT, " +
                "series_name TEXT, " +
                "series_type INTEGER, " +
                "series_cover TEXT,  " +
                "series_book_id TEXT, " +
                "series_sell_status INTEGER, " +
                "series_current_price REAL,  " +
                "series_original_price REAL, " +
                "series_url TEXT, " +
                "series_channel_cover TEXT, " +
                "series_thumb TEXT,  " +
                "update_time INTEGER, " +
                "series_valid_period INTEGER DEFAULT 0, " +
                "series_intro TEXT, " +
                "series_page_id INTEGER" +
                ")");
        db.execSQL("CREATE INDEX tbl_series_si" +
                " ON series(series_id)");
    }

    private void createBookTable(SQLiteDatabase db) {
        // book_trial_page, book_type, book_valid_period and book_view_type repeat the
        // upgrade-added columns, so the two paths have the same column set.
        db.execSQL("CREATE TABLE book(" +
                "book_id INTEGER, " +
                "book_identifier TEXT, " +
                "book_company_id INTEGER,  " +
                "book_company_identifier TEXT, " +
                "book_page INTEGER, " +
                "book_name TEXT, " +
                "book_author TEXT,  " +
                "book_copyright TEXT, " +
                "book_open INTEGER, " +
                "book_charge INTEGER, " +
                "book_current_price REAL,  " +
                "book_original_price REAL, " +
                "book_cover TEXT, " +
                "book_intro TEXT, " +
                "update_time INTEGER, " +
                "discount_start INTEGER,  " +
                "discount_end INTEGER, " +
                "discount_price INTEGER, " +
                "book_trial_page INTEGER, " +
                "book_type INTEGER,  " +
                "book_valid_period INTEGER DEFAULT 0, " +
                "book_view_type INTEGER" +
                ")");
        // The index leads with book_open, so it helps queries that filter on that flag first and
        // then on book_id.
        db.execSQL("CREATE INDEX tbl_book_v_bi" +
                " ON book(book_open, book_id" +
                ")");
    }

    private void createBookShelfTable(SQLiteDatabase db) {
        // item_add_book_count defaults to 0. The id and type pair names the shelf item without any
        // declared key, so the same item can be added twice.
        db.execSQL("CREATE TABLE book_shelf(" +
                "member_id INTEGER, " +
                "id INTEGER, " +
                "type INTEGER,  " +
                "item_add_book_count INTEGER DEFAULT 0, " +
                "add_time INTEGER, " +
                "order_no INTEGER" +
                ")");
        // The index's leading column is id, so lookups that give only member_id cannot use it.
        db.execSQL("CREATE INDEX tbl_bs_id_mem_id_type_add_time" +
                " ON book_shelf(id, member_id, type, add_time)");
    }

    private void createReadRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE read_record( " +
                "member_id INTEGER, " +
                "book_id INTEGER,  " +
                "last_page_no INTEGER, " +
                "last_read_time INTEGER" +//上次阅读时间
                ")");

        // The index leads with book_id, then member_id, with last_read_time last, which can serve
        // a per-book, per-member lookup ordered by time.
        db.execSQL("CREATE INDEX tbl_read_rec_id_mem_id_time" +
                " ON read_record(book_id, member_id, last_read_time)");

    }

    private void createCategoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category(" +
                "category_id INTEGER PRIMARY KEY, " +
                "category_name TEXT,  " +
                "category_book_count INTEGER, " +
                "category_order INTEGER, " +
                "category_open_book_count INTEGER, " +
                "category_cover_url TEXT" +
                ")");
    }

    private void createCategoryChildTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child(" +
                "category_child_id INTEGER PRIMARY KEY,  " +
                "category_open_book_count INTEGER, " +
                "category_parent_id INTEGER, " +
                "category_order INTEGER,  " +
                "category_name TEXT, " +
                "category_book_count INTEGER" +
                ")");

        // Indexing category_parent_id supports finding the children of one parent category.
        db.execSQL("CREATE INDEX tbl_cate_child_parent_id" +
                " ON category_child(category_parent_id)");
    }

    private void createSearchRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search_record(" +
                "member_id INTEGER, " +
                "search_word TEXT, " +
                "search_time INTEGER" +
                ")");
        db.execSQL("CREATE INDEX tbl_search_record_mem_id_search_time" +
                " ON search_record(member_id, search_time)");
    }

    private void createSearchTable(SQLiteDatabase db) {
        // A single untyped-by-key TEXT column with no index, so repeated keywords are stored as
        // separate rows.
        db.execSQL("CREATE TABLE search( " +
                "search_keyword TEXT" +//查询关键字
                ")");
    }

    private void createMessageTable(SQLiteDatabase db) {
        // member_type has no declared type, so SQLite gives it BLOB affinity and stores each value
        // exactly as it is given.
        db.execSQL("CREATE TABLE message(" +
                "member_id INTEGER, " +
                "member_type, " +
                "message_read_status INTEGER,  " +
                "message_content TEXT, " +
                "message_title TEXT, " +
                "message_id INTEGER, " +
                "message_time INTEGER,  " +
                "accessory_type INTEGER, " +
                "accessory_content TEXT, " +
                "accessory_accessory TEXT" +
                ")");
        db.execSQL("CREATE INDEX tbl_msg_mem_id_msg_status_msg_id" +
                " ON message(member_id, message_read_status, message_id)");
    }

    private void createAlipayTable(SQLiteDatabase db) {
        // No primary key is declared. The index leads with pay_status and order_no, so it can
        // serve lookups by status and order number.
        db.execSQL("CREATE TABLE alipay(" +
                "id INTEGER, " +
                "type INTEGER, " +
                "company_id INTEGER, " +
                "company_identifier TEXT,  " +
                "identifier TEXT, " +
                "member_id INTEGER, " +
                "pay_status INTEGER, " +
                "price REAL, " +
                "order_no TEXT, " +
                "time INTEGER,  " +
                "name TEXT" +
                ")");
        db.execSQL("CREATE INDEX tbl_alipay_status_order_type_mem_id" +
                " ON alipay(pay_status, order_no, type, member_id)");
    }

    private void createBuyRecordTable(SQLiteDatabase db) {
        // The expiration_time default of 9999999999 needs a 64-bit read. valid_period defaults to
        // 0, the same as the upgrade step.
        db.execSQL("CREATE TABLE buy_record(" +
                "id INTEGER, " +
                "type INTEGER, " +
                "company_id INTEGER, " +
                "company_identifier TEXT,  " +
                "identifier TEXT, " +
                "member_id INTEGER, " +
                "price REAL, " +
                "time INTEGER, " +
                "name TEXT, " +
                "author TEXT, " +
                "cover TEXT,  " +
                "category_name TEXT, " +
                "buy_company_id INTEGER, " +
                "goods_type INTEGER, " +
                "valid_period INTEGER DEFAULT 0,  " +
                "expiration_time INTEGER DEFAULT 9999999999" +
                ")");
        db.execSQL("CREATE INDEX tbl_buy_record_i_t_mi_bci" +
                " ON buy_record(id, type, member_id, buy_company_id)");
    }

    private void createWebUrlTable(SQLiteDatabase db) {
        // Every column has a default, so an insert that omits fields stores 0 or '' rather than
        // NULL.
        db.execSQL("CREATE TABLE web_url(" +
                "id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "title TEXT DEFAULT ''," +
                "summary TEXT DEFAULT ''," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "item_type INTEGER DEFAULT 0," +
                "extend INTEGER DEFAULT 0," +
                "up_count INTEGER DEFAULT 0," +
                "url TEXT DEFAULT ''," +
                "web_from TEXT DEFAULT ''," +
                "image_url TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_web_url" +
                " ON web_url(" +
                "id," +
                "web_order," +
                "service_type," +
                "service_id" +
                ",service_type)"
        );
    }

    private void createNewsPraiseTable(SQLiteDatabase db) {
        // service_type has no type and no default, so it has BLOB affinity and reads NULL when an
        // insert leaves it out, unlike the other two columns, which default to 0.
        db.execSQL("CREATE TABLE news_praise(" +
                "user_id INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "service_type" +
                ")");
        // The index leads with service_id, then service_type and user_id, so it can answer whether
        // a given user has a row for one service item.
        db.execSQL("CREATE INDEX tbl_news_praise" +
                " ON news_praise(" +
                "service_id," +
                "service_type," +
                "user_id)"
        );
    }
}
