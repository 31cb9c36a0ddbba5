package com.cylerex.skradio.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerex.skradio.model.DatabaseRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's database: radio stations, alarms and listening times. Values are read back as strings.
 */
public class RadioDatabase extends SQLiteOpenHelper {

    private static final String NAME = "radio.db";
    private static final int VERSION = 1;

    /**
     * Only stores the context; the database file is opened on first use.
     */
    public RadioDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE radio_sources (id_radio_source INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url_lq TEXT, url_hq TEXT, "
                + "website TEXT, info TEXT, favourite INTEGER NOT NULL DEFAULT 0, recommended INTEGER NOT NULL DEFAULT 0, "
                + "recommended_position INTEGER NOT NULL DEFAULT 0, is_own INTEGER NOT NULL DEFAULT 0, favourite_order INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE alarms (id_alarm INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, enabled INTEGER NOT NULL DEFAULT 0, "
                + "is_repeat INTEGER NOT NULL DEFAULT 0, volume INTEGER NOT NULL DEFAULT 0, id_radio_source INTEGER, hour INTEGER NOT NULL DEFAULT 0, "
                + "minute INTEGER NOT NULL DEFAULT 0, postpone INTEGER NOT NULL DEFAULT 0, days TEXT)");
        db.execSQL("CREATE TABLE listening_times (id_listening_time INTEGER PRIMARY KEY AUTOINCREMENT, radio_name TEXT, month TEXT, "
                + "seconds INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Rows of table matching where/args (both null for every row), sorted by orderBy; each row maps column name to
     * value (null for SQL NULL).
     */
    public List<HashMap<String, String>> query(String table, String where, String[] args, String orderBy) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The first column of the first row the SQL returns, or null when it returns no row.
     */
    public String querySingle(String sql, String[] args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Writes the record as a new row and gives it the new id.
     */
    public void insert(DatabaseRecord record) {
        insert(getWritableDatabase(), record);
    }

    /**
     * Inserts every record in one transaction.
     */
    public void insertAll(List<? extends DatabaseRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (DatabaseRecord record : records) {
                insert(db, record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(DatabaseRecord record) {
        getWritableDatabase().update(record.getTableName(), record.toContentValues(), record.getIdColumn() + " = ?",
                new String[]{String.valueOf(record.getId())});
    }

    public void delete(DatabaseRecord record) {
        getWritableDatabase().delete(record.getTableName(), record.getIdColumn() + " = ?", new String[]{String.valueOf(record.getId())});
    }

    /**
     * The stored row of the record's id, or null when there is none.
     */
    public HashMap<String, String> getRecord(DatabaseRecord record) {
        List<HashMap<String, String>> rows = query(record.getTableName(), record.getIdColumn() + " = ?",
                new String[]{String.valueOf(record.getId())}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private void insert(SQLiteDatabase db, DatabaseRecord record) {
        record.setId((int) db.insertOrThrow(record.getTableName(), null, record.toContentValues()));
    }
}
