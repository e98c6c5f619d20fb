/*
 * Generic table access shared by the DAOs. Subclasses name the table and columns and convert
 * between rows and model objects. This class runs the queries, inserts, updates and deletes
 * through the SQLiteDatabase given to setDatabase. Rows are keyed by the id column. save chooses
 * update or insert by looking up the item's id, and both paths read the row back. The reading
 * methods close the cursors they walk, but the query helpers return open cursors.
 */
package com.selvator.period.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selvator.period.db.model.BaseModel;
import com.selvator.period.services.CrashReporter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T extends BaseModel> {

    public abstract String getTableName();

    public abstract String[] getColumns();

    public static final Companion Companion = new Companion();

    private static String ID_COLUMN = "id";

    public static final class Companion {
        private Companion() {
        }

        public final String getIdColumnName() {
            return ID_COLUMN;
        }
    }

    /**
     * Null until setDatabase is called, so any query before that throws NullPointerException.
     */
    public SQLiteDatabase db;

    protected BaseDao() {
    }

    // Getter Setter
    public final SQLiteDatabase getDatabase() {
        return db;
    }

    public final void setDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    private T insertRow(String tableName, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure; that is turned into an exception.
        long insertId = db.insert(tableName, null, values);
        if (insertId == -1) {
            throw new RuntimeException("Unable to insert record");
        }
        // Reads the new row back by matching the id column against the row ID that insert
        // returned.
        Cursor cursor = db.query(tableName,
                getColumns(), ID_COLUMN + " = " + insertId, null,
                null, null, null);
        // A fresh cursor sits before the first row, so one moveToNext lands on it.
        cursor.moveToNext();
        T item = fromCursor(cursor);
        cursor.close();
        return item;
    }

    protected abstract ContentValues toValues(T item);
    protected abstract T fromCursor(Cursor cursor);

    // CRUD operations
    public String getIdColumn() {
        return ID_COLUMN;
    }

    public final T findById(String id) {
        // The id is bound as an argument rather than spliced into the SQL text.
        Cursor c = query(getTableName(), getColumns(), getIdColumn() + " =?", new String[]{id});
        T item = null;
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                item = fromCursor(c);
            }
            c.close();
        }
        return item;
    }

    public List<T> findAll() {
        List<T> recordList = new ArrayList<>();
        Cursor cursor = query(getTableName(), getColumns(), null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                T item = fromCursor(cursor);
                recordList.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return recordList;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(db, getTableName());
    }

    // Save
    public final T save(T item) {
        ContentValues values = toValues(item);
        String id = item.getId();
        // Example: an item with id "5" that already has a row is updated and then re-read. An item
        // with a null id, or one whose id has no row, goes through insertRow instead.
        if (id != null && findById(id) != null) {
            update(getTableName(), values, getIdColumn() + "=?", new String[]{id});
            T updated = findById(id);
            // Covers the row disappearing between the update and the re-read.
            if (updated == null) {
                throw new NullPointerException();
            }
            return updated;
        } else {
            return insertRow(getTableName(), values);
        }
    }

    public final List<T> cursorToList(Cursor cursor) {
        List<T> records = new ArrayList<>();
        if (cursor != null) {
            // For an empty cursor, this first move goes past the end, so the loop never runs and
            // an empty list is returned.
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                T item = fromCursor(cursor);
                records.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return records;
    }

    public final T cursorToItem(Cursor cursor) {
        List<T> list = cursorToList(cursor);
        // Extra rows are reported to CrashReporter rather than thrown, and the first row is still
        // returned.
        if (list.size() >= 2) {
            CrashReporter.instance.logException(new IllegalStateException("More than one records in cursor"));
        }
        return !list.isEmpty() ? list.get(0) : null;
    }

    // Delete
    public final boolean delete(T item) {
        // Returns true when at least one row was removed.
        return db.delete(getTableName(), getIdColumn() + "=?", new String[]{String.valueOf(item.getId())}) > 0;
    }

    public final boolean deleteById(String id) {
        return db.delete(getTableName(), getIdColumn() + "=?", new String[]{id}) > 0;
    }

    public final boolean deleteAll() {
        // Returns true only if the table held rows before the call.
        return db.delete(getTableName(), null, null) > 0;
    }

    // Helpers
    protected final Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs) {
        return query(tableName, columns, selection, selectionArgs, null, null);
    }

    protected final Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        return query(tableName, columns, selection, selectionArgs, orderBy, null);
    }

    /**
     * Every query helper ends here. Grouping is never used, and the limit is passed as text, as
     * SQLiteDatabase.query expects.
     */
    protected final Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
            String orderBy, String limit) {
        return db.query(tableName, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    protected final int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(tableName, values, selection, selectionArgs);
    }

}
