/*
 * Lets several users share one SQLiteDatabase from a single helper: the first acquire opens it and
 * a release that brings the count to zero closes it. The update, delete and insert helpers take
 * and drop a reference around each statement and rewrap failures as java.sql.SQLException. The two
 * query helpers take a reference without dropping it, so the database stays open for the returned
 * cursor. Every public method is synchronized on the instance, so the count and the database field
 * always change together.
 */
package com.bravano.vvportal.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 引用计数基类，管理数据库开关
 */
public abstract class RefCountedDatabase {

    private final SQLiteOpenHelper helper;

    /**
     * Number of outstanding acquires; the database is open while this is positive.
     */
    private AtomicInteger refCount = new AtomicInteger();

    /**
     * Null until the first acquire; after the count falls to zero it still holds the closed
     * database until the next first acquire replaces it.
     */
    private SQLiteDatabase database;

    public RefCountedDatabase(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) throws SQLException {
        SQLiteDatabase db = acquireDatabase();
        // Stays -1 when the helper yields no database, which lets a caller tell that case from
        // zero rows updated.
        int result = -1;
        try {
            if (db != null) {
                result = db.update(table, contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            throw new SQLException("update table " + table + " error", e);
        } finally {
            // Runs on both success and failure, so each acquire in this method is matched by
            // exactly one release.
            releaseDatabase();
        }
        return result;
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) throws SQLException {
        SQLiteDatabase db = acquireDatabase();
        int result = -1;
        try {
            if (db != null) {
                result = db.delete(table, whereClause, whereArgs);
            }
        } catch (Exception e) {
            throw new SQLException("delete table " + table + " error", e);
        } finally {
            releaseDatabase();
        }
        return result;
    }

    public synchronized long insert(String table, String nullColumnHack, ContentValues values) throws SQLException {
        SQLiteDatabase db = acquireDatabase();
        long result = -1;
        try {
            if (db != null) {
                result = db.insert(table, nullColumnHack, values);
            }
        } catch (Exception e) {
            throw new SQLException("insert table " + table + " error", e);
        } finally {
            releaseDatabase();
        }
        return result;
    }

    /**
     * The reference taken here is not released in this method, so the database stays open for the
     * returned cursor until something calls releaseDatabase.
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = acquireDatabase();
        if (db != null) {
            return db.rawQuery(sql, selectionArgs);
        }
        return null;
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db = acquireDatabase();
        if (db != null) {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        return null;
    }

    public synchronized SQLiteDatabase acquireDatabase() {
        // Only the step from 0 to 1 opens the database; for example, a count going from 1 to 2
        // reuses the existing one.
        if (refCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void releaseDatabase() {
        // With a count of 1, a release gives 0 and closes the database. With a count of 0, an
        // extra release gives -1, closes again and resets the count to 0, so the next acquire
        // still opens.
        if (refCount.decrementAndGet() <= 0) {
            if (database != null) {
                database.close();
            }
            refCount.set(0);
        }
    }
}
