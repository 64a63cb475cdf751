package com.bravano.vvportal.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.MyApplication;

/**
 * The third shared database that DatabaseManager opens and closes with AppDatabase and
 * DatabaseManager2. No DAO of the app reads or writes it, so its schema holds no tables.
 */
public class ExtraDatabase extends RefCountedDatabase {

    private static volatile ExtraDatabase instance;

    private ExtraDatabase(SQLiteOpenHelper helper) {
        super(helper);
    }

    public static ExtraDatabase getInstance() {
        if (instance == null) {
            synchronized (ExtraDatabase.class) {
                if (instance == null) {
                    instance = new ExtraDatabase(new ExtraDbHelper(MyApplication.instance));
                }
            }
        }
        return instance;
    }

    private static class ExtraDbHelper extends SQLiteOpenHelper {

        ExtraDbHelper(Context context) {
            super(context, "extra.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
