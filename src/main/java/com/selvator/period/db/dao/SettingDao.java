/*
 * Keeps string settings as key and value rows. findSetting looks a key up, and saveSetting uses it
 * to decide whether to create, update or remove that key's row. readSetting and toValues convert
 * between rows and records. Unlike the other DAOs here it extends BaseDao directly and has no date
 * column.
 */
package com.selvator.period.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvator.period.db.model.KeyValue;
import com.selvator.period.db.schema.KeyValueSchema;

public final class SettingDao extends BaseDao<KeyValue> {

    private String tableName = KeyValueSchema.INSTANCE.getTableName();
    private String[] columns = KeyValueSchema.INSTANCE.getColumns();

    @Override
    public KeyValue fromCursor(Cursor cursor) {
        return readSetting(cursor);
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    public String[] getColumns() {
        return this.columns;
    }

    public final KeyValue findSetting(String key) {
        // quotes are doubled so the key stays a single SQL string literal
        String query = KeyValueSchema.INSTANCE.getKeyColumn() + " is '" + key.replace("'", "''") + "'";

        // No orderBy and no limit, so every row matching the
        // key is queried.
        Cursor cursor = query(getTableName(), getColumns(), query, null);

        return cursorToItem(cursor);
    }

    /**
     * A non-null value updates the existing record, keeping its id, or creates a new record with
     * the key and no id. A null value deletes the existing row, and does nothing when the key is
     * absent.
     */
    public final void saveSetting(String key, String value) {
        KeyValue record = findSetting(key);
        String id = (record != null ? record.getId() : null);

        if (value != null) {
            if (record == null) {
                record = new KeyValue();
                record.setKey(key);
            }
            record.setValue(value);
            save(record);
        } else if (id != null) deleteById(id);
    }

    /**
     * Reads the row at the cursor's current position and, unlike the other readers, is public.
     */
    public KeyValue readSetting(Cursor cursor) {
        KeyValue keyValue = new KeyValue();
        keyValue.setId(cursor.getString(cursor.getColumnIndexOrThrow(BaseDao.Companion.getIdColumnName())));
        String key = cursor.getString(cursor.getColumnIndexOrThrow(KeyValueSchema.INSTANCE.getKeyColumn()));
        keyValue.setKey(key);
        String value = cursor.getString(cursor.getColumnIndexOrThrow(KeyValueSchema.INSTANCE.getValueColumn()));
        keyValue.setValue(value);
        return keyValue;

    }

    /**
     * The id is put even when it is null, as it is for a record that saveSetting has just created.
     */
    protected ContentValues toValues(KeyValue record) {
        ContentValues values = new ContentValues();
        values.put(BaseDao.Companion.getIdColumnName(), record.getId());
        values.put(KeyValueSchema.INSTANCE.getKeyColumn(), record.getKey());
        values.put(KeyValueSchema.INSTANCE.getValueColumn(), record.getValue());
        return values;
    }

}
