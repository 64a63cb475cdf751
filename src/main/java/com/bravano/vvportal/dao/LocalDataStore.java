/*
 * Keeps the app's local state in database tables reached through AppDatabase: member rows, one-row
 * app, device and client_setting tables, and per-API request timestamps. Read methods query a
 * table, copy a matching row into a value or BookInfo, and call releaseDatabase on both the
 * null-cursor path and the normal path. Read failures are rethrown as SQLException, except in
 * getApiRequestTime, which logs them. Login state lives in member_login_status, where 1 marks the
 * signed-in member and 2 a logged-out one. upsertMember first sets other non-guest rows to 2 and
 * then writes its own row with 1, so getCurrentMember finds that member before it falls back to
 * the guest row (type 2).
 */
package com.bravano.vvportal.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.database2.AppDatabase;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.prefs.ThemePrefs;

import java.sql.SQLException;

/**
 * Lazy singleton with no state beyond the instance, so every method goes straight to
 * AppDatabase.getInstance().
 */
public final class LocalDataStore {

    /**
     * Declared volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile LocalDataStore instance = null;

    private LocalDataStore() {
    }

    public static LocalDataStore getInstance() {
        // The outer check skips locking once the instance exists; the inner check, taken under the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new LocalDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the cursor's current row to a BookInfo by column name. The cursor must cover every
     * member column, as the null-projection queries in getLastLoggedInMember and getGuestMember
     * do, because getColumnIndex returns -1 for a column that is not present.
     */
    private BookInfo readMember(Cursor cursor) {
        return new BookInfo(
            cursor.getInt(cursor.getColumnIndex("member_id")),
            cursor.getInt(cursor.getColumnIndex("member_type")),
            cursor.getInt(cursor.getColumnIndex("member_gender")),
            cursor.getLong(cursor.getColumnIndex("member_birthday")),
            cursor.getDouble(cursor.getColumnIndex("member_yue")),
            cursor.getString(cursor.getColumnIndex("member_identifier")),
            cursor.getString(cursor.getColumnIndex("member_login_token")),
            cursor.getString(cursor.getColumnIndex("member_nickname")),
            cursor.getString(cursor.getColumnIndex("member_account")),
            cursor.getString(cursor.getColumnIndex("member_mobile")),
            cursor.getString(cursor.getColumnIndex("member_mail")),
            cursor.getString(cursor.getColumnIndex("member_logo_url")),
            cursor.getInt(cursor.getColumnIndex("member_province")),
            cursor.getInt(cursor.getColumnIndex("member_login_status")),
            cursor.getLong(cursor.getColumnIndex("member_login_time")));
    }

    // Marks every other non-guest member (type 2 is the guest) as logged out (status 2).
    private void logoutOtherMembers(BookInfo bi) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_login_status", 2);
        // The where clause spares the given member and the guest rows; for bi.id 7 it reads
        // "member_id <> 7 and member_type <> 2".
        AppDatabase.getInstance().update("member", values, "member_id <> " + bi.id + " and member_type <> 2", null);
    }

    /**
     * Builds the full member row that upsertMember writes.
     */
    private ContentValues memberToValues(BookInfo bi) {
        ContentValues values = new ContentValues();
        values.put("member_id", bi.id);
        values.put("member_type", bi.type);
        values.put("member_gender", bi.gender);
        values.put("member_birthday", bi.birthday);
        values.put("member_yue", bi.yue);
        values.put("member_identifier", bi.identifier);
        values.put("member_login_token", bi.loginToken);
        values.put("member_nickname", bi.nickname);
        values.put("member_account", bi.account);
        values.put("member_mobile", bi.mobile);
        values.put("member_mail", bi.mail);
        values.put("member_logo_url", bi.logoUrl);
        values.put("member_province", bi.province);
        // This is forced to 1 instead of taking bi.loginStatus, so the saved row matches the
        // status = 1 filter in getLastLoggedInMember.
        values.put("member_login_status", 1);
        values.put("member_login_time", bi.loginTime);
        return values;
    }

    /**
     * Returns the first non-guest row with status 1, or null when none matches. No order is
     * passed, so if several rows match, the one returned depends on the database's row order.
     */
    private BookInfo getLastLoggedInMember() throws SQLException {
        BookInfo bi = null;
        Cursor cursor = null;
        cursor = AppDatabase.getInstance().query("member", null, "member_type <> 2 and member_login_status = 1", null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    bi = readMember(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                // The cause is kept inside the SQLException, and the finally block still releases
                // the database.
                throw new SQLException("fail to get last member", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return bi;
    }

    /**
     * Returns the local_time stored for apiId, or 0 when there is no row.
     */
    public long getApiRequestTime(int apiId) {
        long time = 0;
        Cursor cursor = null;
        cursor = AppDatabase.getInstance().query("api_request", null, "api_id = " + apiId, null, null, null, null);
        if (cursor != null) {
            try {
                // The loop runs to the end, so when one api_id has duplicate rows, the last row
                // read wins.
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("local_time"));
                }
                cursor.close();
            } catch (Exception e) {
                // Errors are logged, not thrown, so a failed read looks to the caller like "no
                // request recorded" (0).
                ErrorLogger.log(e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return time;
    }

    /**
     * Column mapping as written: companyType goes to app_type, companyIdentifier to
     * app_identifier, and companyDesc to company_identifier. loadClientSetting reads
     * company_identifier back as the company name.
     */
    public void saveClientSetting(int companyType, String companyIdentifier, int companyId, String companyDesc, String coinName, String speedTestUrl, String shareUrl) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("app_type", companyType);
        values.put("app_identifier", companyIdentifier);
        values.put("company_id", companyId);
        values.put("company_identifier", companyDesc);
        values.put("coin_name", coinName);
        values.put("share_url", shareUrl);
        values.put("speed_url", speedTestUrl);

        // Deleting every row first ("1 = 1") keeps the table at one row, and loadClientSetting
        // reads only the first row.
        AppDatabase.getInstance().delete("client_setting", "1 = 1", null);
        AppDatabase.getInstance().insert("client_setting", "app_type", values);
    }

    /**
     * A plain insert that keeps bi.loginStatus as given. It neither checks for an existing row
     * with this member_id nor logs out other members; upsertMember does both.
     */
    public void saveMember(BookInfo bi) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_id", bi.id);
        values.put("member_type", bi.type);
        values.put("member_gender", bi.gender);
        values.put("member_birthday", bi.birthday);
        values.put("member_yue", bi.yue);
        values.put("member_identifier", bi.identifier);
        values.put("member_login_token", bi.loginToken);
        values.put("member_nickname", bi.nickname);
        values.put("member_account", bi.account);
        values.put("member_mobile", bi.mobile);
        values.put("member_mail", bi.mail);
        values.put("member_logo_url", bi.logoUrl);
        values.put("member_province", bi.province);
        values.put("member_login_status", bi.loginStatus);
        values.put("member_login_time", bi.loginTime);

        AppDatabase.getInstance().insert("member", "member_id", values);
    }

    /**
     * Keeps a single app row by deleting old rows before the insert. The delay argument is stored
     * as app_create_time, and send_check is written as 2.
     */
    public void saveAppToken(String appToken, long delay) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("app_token", appToken);
        values.put("app_create_time", delay);
        values.put("send_check", 2);

        AppDatabase.getInstance().delete("app", "1 = 1", null);
        AppDatabase.getInstance().insert("app", "app_token", values);
    }

    /**
     * Returns the first app_token, or null when the table is empty.
     */
    public String getAppToken() throws SQLException {
        String appToken = null;
        Cursor cursor = null;
        cursor = AppDatabase.getInstance().query("app", new String[]{"app_token"}, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    appToken = cursor.getString(cursor.getColumnIndex("app_token"));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get app token", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return appToken;
    }

    /**
     * Stamps the current time in milliseconds. This only updates, so an api_id with no row stays
     * absent and getApiRequestTime keeps returning 0 for it.
     */
    public void updateApiRequestTime(int apiId) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("local_time", System.currentTimeMillis());
        AppDatabase.getInstance().update("api_request", values, "api_id = " + apiId, null);
    }

    /**
     * Makes bi the current member: other non-guests are logged out, then the row is inserted when
     * no row has its id, or updated otherwise, in both cases with status 1.
     */
    public void upsertMember(BookInfo bi) throws SQLException {
        // This runs outside the try block, so its exception reaches the caller as thrown rather
        // than wrapped in "fail to put member". Its where clause excludes bi.id, so it never
        // resets the row written below.
        logoutOtherMembers(bi);
        Cursor cursor = null;
        int count = 0;
        cursor = AppDatabase.getInstance().query("member", new String[]{"member_id"}, "member_id = " + bi.id, null, null, null, null);

        try {
            if (cursor != null) {
                // Only the count matters: 0 leads to an insert, and any other count updates every
                // row with this id.
                count = cursor.getCount();
                cursor.close();
            }
            ContentValues values = memberToValues(bi);
            if (count == 0) {
                AppDatabase.getInstance().insert("member", "member_id", values);
            } else {
                AppDatabase.getInstance().update("member", values, "member_id = " + bi.id, null);
            }
        } catch (Exception e) {
            throw new SQLException("fail to put member", e);
        } finally {
            AppDatabase.getInstance().releaseDatabase();
        }
    }

    /**
     * The same single-row replacement as saveAppToken, applied to the device table.
     */
    public void saveDeviceToken(String deviceToken, long delay) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("device_token", deviceToken);
        values.put("device_create_time", delay);
        values.put("send_check", 2);

        AppDatabase.getInstance().delete("device", "1 = 1", null);
        AppDatabase.getInstance().insert("device", "device_token", values);
    }

    /**
     * Returns the first device_token, or null when the table is empty.
     */
    public String getDeviceToken() throws SQLException {
        String device = null;
        Cursor cursor = null;
        cursor = AppDatabase.getInstance().query("device", new String[]{"device_token"}, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    device = cursor.getString(cursor.getColumnIndex("device_token"));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get device token", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return device;
    }

    /**
     * Rewrites only these five profile columns. Tokens, member_yue, mobile, mail, type and login
     * status stay as stored.
     */
    public void updateMemberBasicInfo(BookInfo bi) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_nickname", bi.nickname);
        values.put("member_province", bi.province);
        values.put("member_birthday", bi.birthday);
        values.put("member_gender", bi.gender);
        values.put("member_logo_url", bi.logoUrl);
        AppDatabase.getInstance().update("member", values, "member_id = " + bi.id, null);
    }

    /**
     * Reads the first client_setting row into MyApplication, then calls AppPrefs.reapplyConfig and
     * ThemePrefs.applyTheme. If the table is empty, none of this runs and no error is raised.
     */
    public void loadClientSetting() throws SQLException {
        Cursor cursor = null;
        cursor = AppDatabase.getInstance().query("client_setting", null, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    String companyIdentifier = cursor.getString(cursor.getColumnIndex("app_identifier"));
                    int companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                    String companyName = cursor.getString(cursor.getColumnIndex("company_identifier"));
                    String coinName = cursor.getString(cursor.getColumnIndex("coin_name"));
                    String speedTestUrl = cursor.getString(cursor.getColumnIndex("speed_url"));
                    String shareBasicUrl = cursor.getString(cursor.getColumnIndex("share_url"));

                    // companyName here is the companyDesc value that saveClientSetting stored in
                    // company_identifier.
                    MyApplication.instance.setAppInfo(companyId, companyName, companyIdentifier, coinName, speedTestUrl, shareBasicUrl);
                    AppPrefs.reapplyConfig();
                    ThemePrefs.applyTheme();
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get client setting", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
    }

    /**
     * Covers the updateMemberBasicInfo columns plus mobile, mail, identifier, login token and
     * member_yue. Type, account, login status and login time are left unchanged.
     */
    public void updateMemberDetails(BookInfo memberInfo) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_nickname", memberInfo.nickname);
        values.put("member_province", memberInfo.province);
        values.put("member_birthday", memberInfo.birthday);
        values.put("member_gender", memberInfo.gender);
        values.put("member_logo_url", memberInfo.logoUrl);
        values.put("member_mobile", memberInfo.mobile);
        values.put("member_mail", memberInfo.mail);
        values.put("member_identifier", memberInfo.identifier);
        values.put("member_login_token", memberInfo.loginToken);
        values.put("member_yue", memberInfo.yue);

        AppDatabase.getInstance().update("member", values, "member_id = " + memberInfo.id, null);
    }

    /**
     * Prefers the logged-in non-guest member, falls back to the guest row, and returns null if
     * neither exists.
     */
    public BookInfo getCurrentMember() throws SQLException {
        BookInfo bi = getLastLoggedInMember();
        if (bi == null) {
            bi = getGuestMember();
        }
        return bi;
    }

    public BookInfo getGuestMember() throws SQLException {
        BookInfo bi = null;
        Cursor cursor = null;
        cursor = AppDatabase.getInstance().query("member", null, "member_type = 2", null, null, null, null);
        if (cursor != null) {
            try {
                // Reads every guest row and keeps the last one, whereas getLastLoggedInMember
                // keeps the first match.
                while (cursor.moveToNext()) {
                    bi = readMember(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get guest member", e);
            } finally {
                AppDatabase.getInstance().releaseDatabase();
            }
        } else {
            AppDatabase.getInstance().releaseDatabase();
        }
        return bi;
    }

    /**
     * Sets status 2 on every non-guest row, so afterwards getLastLoggedInMember finds nothing and
     * getCurrentMember returns the guest member.
     */
    public void logoutMembers() throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_login_status", 2);
        AppDatabase.getInstance().update("member", values, "member_type <> 2", null);
    }
}
