/*
 * Opens the editor's SQLite database once and shares it through a singleton: the first getInstance
 * call creates the schema helper and keeps a writable connection, and later calls reuse it
 * whatever context they pass. Queries return raw cursors that callers must close. execSql and
 * execSqlForResult print and rethrow any SQL error, and execSqlForResult also reports how many
 * rows the statement changed.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CXEDbHelper {
    private static CXEDbHelper instance;

    private class SqliteHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "cxeditor.db";
        /**
         * Raising this triggers onUpgrade for existing databases; onCreate already builds the full
         * version-3 table.
         */
        private static final int DB_VERSION = 3;

        public SqliteHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            String sql = "CREATE TABLE IF NOT EXISTS cxe_project(id integer primary key AUTOINCREMENT NOT NULL,"
                    + "name varchar(128)," + "uuid varchar(128)," + "duration double," + "img varchar(128),"
                    + "create_date varchar(128)," + "modify_date varchar(128)," + "data_file varchar(128),"
                    + "first_url varchar(128),"
                    + "screen_type integer,"
                    + "saved integer DEFAULT 0 NULL)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == newVersion)
                return;

            // Version 1 gets both first_url and screen_type added, version 2 just screen_type.
            if (oldVersion == 1) {
                //增加一个字段用于存放第一段媒体资源的id
                db.execSQL("ALTER TABLE cxe_project ADD first_url varchar(128);");
                db.execSQL("ALTER TABLE cxe_project ADD screen_type integer;");
            } else if (oldVersion == 2) {
                db.execSQL("ALTER TABLE cxe_project ADD screen_type integer;");
            }
        }

    }

    private SQLiteDatabase db;
    private SqliteHelper Helper = null;

    private CXEDbHelper(Context context) {
        Helper = new SqliteHelper(context);
        db = Helper.getWritableDatabase();
    }

    public void closeDb() {
        db.close();
        Helper.close();
    }

    /**
     * Only the first context is used; the instance keeps its helper and connection after closeDb.
     */
    public static CXEDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CXEDbHelper(context);
        }
        return instance;
    }

    /**
     * Returns an open cursor the caller must close, or null when there is no connection.
     */
    public Cursor Query(String sql) {
        if (db != null)
            return db.rawQuery(sql, null);
        else
            return null;
    }

    public Cursor Query(String sql, String[] args) {
        if (db != null)
            return db.rawQuery(sql, args);
        else
            return null;
    }

    // 执行sql返回 改变的数量
    public int execSqlForResult(String sql) {
        if (db == null)
            return 0;

        try {
            db.execSQL(sql);
            // changes() reports the rows altered by the most recent INSERT, UPDATE or DELETE on
            // this connection, e.g. 3 after an UPDATE that hits three rows; other statements leave
            // an older count.
            Cursor c = Query("select changes()", null);
            int result = 0;
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
            c.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    // 执行sql
    public void execSql(String sql) {
        if (db == null)
            return;

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }
}
