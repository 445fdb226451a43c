/*
 * Creates the SQLite database file MXMusic.db with its single MusicList table, and exposes the
 * table and column names as constants for queries. SQLiteOpenHelper calls onCreate only when the
 * file does not yet exist, and calls onUpgrade only when the stored version is lower than the one
 * passed to the constructor.
 */
package com.priratia.sdl.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.priratia.sdl.music.utils.Utils;

public class DBSQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String DB_FILE_NAME = "MXMusic.db";
    public static final String TABLE_MUSIC_LIST = "MusicList";
    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TITLE_PIN_YIN = "title_pin_yin";
    public static final String COLUMN_ARTIST = "artist";
    public static final String COLUMN_ARTIST_PIN_YIN = "artist_pin_yin";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_FAVORITE = "favorite";

    private static final String TAG = "mxmusic";
    
    public DBSQLiteOpenHelper(Context context) {
        // A null cursor factory selects the default cursor. Version 1 is the number compared
        // against the stored one to decide whether onUpgrade runs.
        super(context, DB_FILE_NAME, null, 1);
        Utils.logd(TAG, "DBSQLiteOpenHelper()");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Utils.logd(TAG, "DBSQLiteOpenHelper onCreate()");
        // SQLite gives "char" columns TEXT affinity. AUTOINCREMENT means _id values from deleted
        // rows are never handed out again.
        sqLiteDatabase.execSQL("create table " + TABLE_MUSIC_LIST +
                "(" + COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT, " + 
                COLUMN_TITLE + " char, " + 
                COLUMN_TITLE_PIN_YIN + " char, " + 
                COLUMN_ARTIST + " char, " + 
                COLUMN_ARTIST_PIN_YIN + " char, " + 
                COLUMN_DATA + " char, " + 
                COLUMN_FAVORITE + " integer" + 
                ")");
    }

    /**
     * Only logs, so after a version bump the existing table keeps the schema onCreate gave it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Utils.logd(TAG, "DBSQLiteOpenHelper onUpgrade()");
    }

}
