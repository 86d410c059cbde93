package com.velsadex.slib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small query builder over one SQLite database. Values are always bound as parameters; column
 * names, operators and directions come from code.
 */
public class SDbQuery {

    private static final String TAG = "SDbQuery";
    @SuppressWarnings({"PointlessBooleanExpression", "FieldCanBeLocal"})
    private static final boolean DEBUG = false;

    private final SQLiteDatabase mDatabase;

    public SDbQuery(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * A fresh query on the table.
     */
    public Query table(String tableName) {
        return new Query(tableName);
    }

    /**
     * One ORDER BY term: a column and "asc" or "desc".
     */
    public static class OrderClause {
        public final String column;
        public final String direction;

        public OrderClause(String column, String direction) {
            this.column = column;
            this.direction = direction;
        }
    }

    /**
     * Conditions (ANDed), order and limit for one table, run by get, first, value, count, insert,
     * update or delete.
     */
    public class Query {
        private final String mTable;
        private final StringBuilder mWhere = new StringBuilder();
        private final List<String> mArgs = new ArrayList<>();
        private final List<OrderClause> mOrder = new ArrayList<>();
        private int mLimit = -1;

        private Query(String table) {
            mTable = table;
        }

        /**
         * Adds "column op ?" with value bound; a null value renders "column op NULL" (e.g. IS NOT
         * NULL).
         */
        public Query where(String column, String op, String value) {
            if (mWhere.length() > 0) mWhere.append(" AND ");
            if (value == null) {
                mWhere.append(column).append(' ').append(op).append(" NULL");
            } else {
                mWhere.append(column).append(' ').append(op).append(" ?");
                mArgs.add(value);
            }
            return this;
        }

        public Query orderBy(String column, String direction) {
            mOrder.add(new OrderClause(column, direction));
            return this;
        }

        public Query orderBy(List<OrderClause> clauses) {
            mOrder.addAll(clauses);
            return this;
        }

        public Query limit(int n) {
            mLimit = n;
            return this;
        }

        /**
         * Every matching row with every column as text (null for NULL); an empty list when none.
         */
        public List<HashMap<String, String>> get() {
            final List<HashMap<String, String>> rows = new ArrayList<>();
            try (Cursor cursor = query(null, mLimit)) {
                final String[] names = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    final HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < names.length; i++) {
                        row.put(names[i], cursor.getString(i));
                    }
                    rows.add(row);
                }
            }
            if (DEBUG) log("get " + mTable + ": " + rows.size());
            return rows;
        }

        /**
         * The first matching row, or null when none.
         */
        public HashMap<String, String> first() {
            mLimit = 1;
            final List<HashMap<String, String>> rows = get();
            return rows.isEmpty() ? null : rows.get(0);
        }

        /**
         * The column of the first matching row, or null when none.
         */
        public String value(String column) {
            try (Cursor cursor = query(new String[]{column}, 1)) {
                if (cursor.moveToFirst()) return cursor.getString(0);
            }
            return null;
        }

        public int count(String column) {
            final String sql = "SELECT COUNT(" + column + ") FROM " + mTable
                    + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
            try (Cursor cursor = mDatabase.rawQuery(sql, args())) {
                if (cursor.moveToFirst()) return cursor.getInt(0);
            }
            return 0;
        }

        /**
         * Inserts one row; returns its row id as decimal text ("-1" on failure).
         */
        public String insert(HashMap<String, String> values) {
            final long id = mDatabase.insert(mTable, null, toContentValues(values));
            if (DEBUG) log("insert " + mTable + ": " + id);
            return String.valueOf(id);
        }

        /**
         * Updates the matching rows; returns how many changed.
         */
        public int update(HashMap<String, String> values) {
            return mDatabase.update(mTable, toContentValues(values), selection(), args());
        }

        /**
         * Deletes the matching rows; returns how many were deleted.
         */
        public int delete() {
            return mDatabase.delete(mTable, selection(), args());
        }

        private Cursor query(String[] columns, int limit) {
            return mDatabase.query(mTable, columns, selection(), args(), null, null, orderText(),
                    limit >= 0 ? String.valueOf(limit) : null);
        }

        private String selection() {
            return mWhere.length() > 0 ? mWhere.toString() : null;
        }

        private String[] args() {
            return mArgs.toArray(new String[0]);
        }

        private String orderText() {
            if (mOrder.isEmpty()) return null;
            final StringBuilder sb = new StringBuilder();
            for (OrderClause clause : mOrder) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(clause.column).append(' ').append(clause.direction);
            }
            return sb.toString();
        }
    }

    private static ContentValues toContentValues(HashMap<String, String> values) {
        final ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            cv.put(entry.getKey(), entry.getValue());
        }
        return cv;
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

}
