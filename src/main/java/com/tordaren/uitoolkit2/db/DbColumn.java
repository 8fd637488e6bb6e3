package com.tordaren.uitoolkit2.db;

/**
 * Column description that Dao collects for each mapped field.
 */
public class DbColumn {
    public String mDbName;
    public String mDbType;
    public boolean mIsPrimaryKey;
}
