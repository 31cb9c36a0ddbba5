package com.cylerex.skradio.model;

import android.content.ContentValues;

/**
 * A row of one table of data.RadioDatabase. insert gives the record its new id through setId; update, delete and
 * getRecord find the row by getIdColumn() = getId().
 */
public abstract class DatabaseRecord {

    public abstract int getId();

    public abstract void setId(int id);

    public abstract String getTableName();

    public abstract String getIdColumn();

    /**
     * The columns to write, without the id column.
     */
    public abstract ContentValues toContentValues();
}
