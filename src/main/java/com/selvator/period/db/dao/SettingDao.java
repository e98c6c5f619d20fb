package com.selvator.period.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvator.period.db.model.BaseModel;
import com.selvator.period.db.model.KeyValue;
import com.selvator.period.db.schema.KeyValueSchema;

import kotlin.jvm.internal.Intrinsics;

/**
 * Key/value settings table. saveSetting keeps at most one row per key by updating the row it
 * finds.
 */
public final class SettingDao extends BaseDao {

    private String tableName = KeyValueSchema.INSTANCE.getTableName();
    private String[] columns = KeyValueSchema.INSTANCE.getColumns();

    @Override
    public ContentValues toContentValues(BaseModel record) {
        return toValues((KeyValue) record);
    }

    @Override
    public BaseModel fromCursor(Cursor cursor) {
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
        Intrinsics.checkParameterIsNotNull(key, "key");
        // quotes are doubled so the key stays a single SQL string literal
        String query = KeyValueSchema.INSTANCE.getKeyColumn() + " is '" + key.replace("'", "''") + "'";

        // Mask 48 (16+32) leaves orderBy and limit at their defaults, so every row matching the
        // key is queried.
        Cursor cursor = BaseDao.query$default(this, getTableName(), getColumns(), query, null, null, null, 48, null);

        return (KeyValue) cursorToItem(cursor);
    }

    /**
     * A null value deletes the stored setting, if there is one. A non-null value updates the
     * existing row or creates a new one.
     */
    public final void saveSetting(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");

        KeyValue record = findSetting(key);
        // The id is captured before the record is replaced, so the delete branch can still reach
        // the existing row.
        String id = (record != null ? record.getId() : null);

        if (value != null) {
            if (record == null) {
                record = new KeyValue();
                record.setKey(key);
            }
            record.setValue(value);
            save((BaseModel) record);
        } else if (id != null) deleteById(id);
    }

    public KeyValue readSetting(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");

        KeyValue keyValue = new KeyValue();
        keyValue.setId(cursor.getString(cursor.getColumnIndexOrThrow(BaseDao.Companion.getID())));
        String key = cursor.getString(cursor.getColumnIndexOrThrow(KeyValueSchema.INSTANCE.getKeyColumn()));
        keyValue.setKey(key);
        String value = cursor.getString(cursor.getColumnIndexOrThrow(KeyValueSchema.INSTANCE.getValueColumn()));
        keyValue.setValue(value);
        return keyValue;

    }

    protected ContentValues toValues(KeyValue record) {
        Intrinsics.checkParameterIsNotNull(record, "record");
        ContentValues values = new ContentValues();
        values.put(BaseDao.Companion.getID(), record.getId());
        values.put(KeyValueSchema.INSTANCE.getKeyColumn(), record.getKey());
        values.put(KeyValueSchema.INSTANCE.getValueColumn(), record.getValue());
        return values;
    }

}
