/*
 * Creates and versions the local SQLite file that holds cached drafts. The file has three tables
 * (customer, shop and goods), and they share one column layout, so the manager class can treat
 * them the same way once it has picked a table name.
 */
package com.norvavel.sxyx.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Table names; the manager chooses one of these from its Type enum before every query.
     */
    public static final String TABLE_CUSTOMER = "customer";
    public static final String TABLE_SHOP = "shop";
    public static final String TABLE_GOODS = "goods";

    /**
     * Column names shared by all three tables; uid scopes rows to a user, pid links a draft to an
     * outside record, data holds JSON text and state marks soft deletion.
     */
    public static final String UID = "uid";
    public static final String PID = "pid";
    public static final String DATA = "data";
    public static final String STATE = "state";

    private static final String DBNAME = "cache.db";
    /**
     * Passed to the framework, which calls onCreate only when the file does not exist yet.
     */
    private static final int VERSION = 100;

    public DBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column order is _id, uid, pid, data, state, so readers that fetch by index get _id at 0
        // and data at 3; state defaults to 0, which means visible.
        sqLiteDatabase.execSQL(
                String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER DEFAULT 0)",
                TABLE_CUSTOMER, UID, PID, DATA, STATE)
        );
        sqLiteDatabase.execSQL(
                String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER DEFAULT 0)",
                TABLE_SHOP, UID, PID, DATA, STATE)
        );
        sqLiteDatabase.execSQL(
                String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER DEFAULT 0)",
                TABLE_GOODS, UID, PID, DATA, STATE)
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
