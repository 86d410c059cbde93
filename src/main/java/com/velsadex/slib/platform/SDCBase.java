package com.velsadex.slib.platform;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velsadex.slib.db.SDbQuery;

import java.util.HashMap;

/**
 * Data-controller base: opens the SQLite database its subclass describes with getDbInfo().
 */
public abstract class SDCBase {

    private static final String TAG = "SDCBase";
    @SuppressWarnings({"PointlessBooleanExpression", "FieldCanBeLocal"})
    private static final boolean DEBUG = false;

    /**
     * A database: its name, its current version, the full current schema, and per upgrade step
     * (element k: version k+1 to k+2) the columns and indexes that step added.
     */
    public static class DbInfo {
        final String dbName;
        final int version;
        final TableEntry[] tables;
        final IndexEntry[] indexes;
        final TableEntry[][] columnsAddedPerUpgrade;
        final IndexEntry[][] indexesAddedPerUpgrade;

        public DbInfo(String dbName, int version, TableEntry[] tables, IndexEntry[] indexes,
                      TableEntry[][] columnsAddedPerUpgrade, IndexEntry[][] indexesAddedPerUpgrade) {
            this.dbName = dbName;
            this.version = version;
            this.tables = tables;
            this.indexes = indexes;
            this.columnsAddedPerUpgrade = columnsAddedPerUpgrade;
            this.indexesAddedPerUpgrade = indexesAddedPerUpgrade;
        }
    }

    /**
     * A table and its column definitions (the whole list for creation, one column for an upgrade).
     */
    public static class TableEntry {
        final String table;
        final String sqlColumns;

        public TableEntry(String table, String sqlColumns) {
            this.table = table;
            this.sqlColumns = sqlColumns;
        }
    }

    /**
     * An index named index on table (sqlColumns).
     */
    public static class IndexEntry {
        final String table;
        final String index;
        final String sqlColumns;

        public IndexEntry(String table, String index, String sqlColumns) {
            this.table = table;
            this.index = index;
            this.sqlColumns = sqlColumns;
        }
    }

    protected SDbQuery mDb;

    protected SDCBase() {
    }

    protected abstract DbInfo getDbInfo();

    /**
     * Opens (creating or upgrading) the database described by getDbInfo(), keeping only the
     * application context.
     */
    protected void initDb(Context context) {
        final DbHelper helper = new DbHelper(context.getApplicationContext(), getDbInfo());
        mDb = new SDbQuery(helper.getWritableDatabase());
    }

    /**
     * The row's value for key, or "" when it is missing or null.
     */
    protected static String mapGet(HashMap<String, String> row, String key) {
        final String value = row.get(key);
        return value == null ? "" : value;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private final DbInfo mInfo;

        DbHelper(Context context, DbInfo info) {
            super(context, info.dbName, null, info.version);
            mInfo = info;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (TableEntry entry : mInfo.tables) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + entry.table + " (" + entry.sqlColumns + ")");
            }
            for (IndexEntry entry : mInfo.indexes) {
                createIndex(db, entry);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (DEBUG) log("upgrade " + oldVersion + " -> " + newVersion);
            for (int k = oldVersion - 1; k < newVersion - 1; k++) {
                if (k < mInfo.columnsAddedPerUpgrade.length) {
                    for (TableEntry entry : mInfo.columnsAddedPerUpgrade[k]) {
                        db.execSQL("ALTER TABLE " + entry.table + " ADD COLUMN " + entry.sqlColumns);
                    }
                }
                if (k < mInfo.indexesAddedPerUpgrade.length) {
                    for (IndexEntry entry : mInfo.indexesAddedPerUpgrade[k]) {
                        createIndex(db, entry);
                    }
                }
            }
        }

        private static void createIndex(SQLiteDatabase db, IndexEntry entry) {
            db.execSQL("CREATE INDEX IF NOT EXISTS " + entry.index + " ON " + entry.table
                    + " (" + entry.sqlColumns + ")");
        }
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

}
