/*
 * Opens the SQLite database that holds saved price records in one table. It creates the table on
 * first use and rebuilds it empty when the schema version rises.
 */
package ru.fenrenia.calcprice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DB extends SQLiteOpenHelper {
    public static final String DB_TABLE = "mytable";
    public static final String DB_NAME = "myDB";
    public static final int DB_VERSION = 1;

    public static final String KEY_ID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE = "date";
    public static final String KEY_COST = "cost";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_PRICE = "price";
    public static final String KEY_TAG = "tag";

    private final String LOG_TAG = "myLogs";

    private SQLiteDatabase mDB;

    /**
     * Always opens DB_NAME at DB_VERSION with the default cursor factory, whatever values are
     * passed in.
     */
    public DB(Context ctx, String name, Object factory, int version) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, "--- onCreate database ---");
        // Cost, weight and price are stored as TEXT rather than numbers, so the list shows them
        // exactly as they were saved; tag is 0 whenever an insert leaves it out.
        db.execSQL("create table mytable ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_DATE + " TEXT NOT NULL, " + KEY_TITLE +" TEXT NOT NULL, "
                + KEY_COST + " TEXT NOT NULL, "
                + KEY_WEIGHT + " TEXT NOT NULL, "
                + KEY_PRICE + " TEXT NOT NULL, "
                + KEY_TAG + " INTEGER NOT NULL DEFAULT 0 " + " )");
    }

    /**
     * An upgrade discards every stored row, because the table is dropped and then created again
     * with the current columns.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists mytable");
        onCreate(db);
    }

}
