/*
 * Stores name and path pairs in one SQLite table through a static SQLiteOpenHelper that every
 * instance shares. init must run before any instance method, because getAll, save, deleteItem and
 * deleteAll all use that static helper. getAll returns rows in the order of their autoincrement
 * _id, which is the order they were inserted.
 */
package com.calroro.w10launcher.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The files shared on the network, kept in SQLite in the order they were shared. init(Context),
 * called once as the app starts, gives the database its context.
 */
public class FilesPathDAO {
    private static final String TABLE = "files_path";
    /**
     * Shared by all instances and null until init runs, so an instance method called before init
     * throws NullPointerException.
     */
    private static Helper helper;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // A repeated init with the same application context does nothing; a different context gets
        // a new helper, and the old one is closed first so its database connection is not left
        // open.
        if (helper == null || helper.context != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(app);
        }
    }

    public List<FilesPathTable> getAll() {
        List<FilesPathTable> rows = new ArrayList<>();
        // Ordering by the AUTOINCREMENT _id returns rows in insertion order; the indices 0 and 1
        // below follow this projection's order, name then path.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"name", "path"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                rows.add(new FilesPathTable(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // The finally block closes the cursor even when building a row throws.
            cursor.close();
        }
        return rows;
    }

    public void save(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        // Nothing makes path unique, so saving the same path twice stores two rows; insert's
        // result, -1 on failure, is not checked.
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteItem(String path) {
        // Removes every row with that exact path, including duplicates, in one statement.
        helper.getWritableDatabase().delete(TABLE, "path = ?", new String[]{path});
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            // The database name and version 1 are fixed; raising the version would call onUpgrade,
            // which carries nothing over.
            super(context, "files_path.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only one: nothing to carry over.
        }
    }
}
