/*
 * Opens a read-write SQLite database from a file at the root of external storage and keeps the
 * handle so closeDB can close it. closeDB needs an earlier openDB that found the file.
 */
package com.synezo.fooldreamlib;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * 資料庫連線模組
 * data connection module
 */
public class ConnectionDB {

    private SQLiteDatabase sqliteDatabase;

    public SQLiteDatabase openDB(String sDBName) {
        SQLiteDatabase dbSQLite = null;
        File file = new File(Environment.getExternalStorageDirectory(), sDBName);

        // returns null when the database file does not exist
        if (file.exists()) {
            sqliteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            dbSQLite = sqliteDatabase;
        }

        return dbSQLite;
    }

    public void closeDB() {
        sqliteDatabase.close();
    }
}
