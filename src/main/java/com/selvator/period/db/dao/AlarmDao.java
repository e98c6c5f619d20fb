/*
 * Reads and writes alarm settings, keyed by AlarmType, on top of BaseDao's generic CRUD. Four
 * built-in defaults stand in for types that have no stored row. findAll starts from the defaults
 * and swaps in stored rows. findByType falls back to the matching default. fromCursor and toValues
 * store the type as its enum name and the enabled flag as text.
 */
package com.selvator.period.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvator.period.db.model.Alarm;
import com.selvator.period.db.model.AlarmType;
import com.selvator.period.db.schema.AlarmSchema;
import com.selvator.period.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AlarmDao extends BaseDao<Alarm> {

    private String tableName = AlarmSchema.INSTANCE.getTableName();
    private String[] columns = AlarmSchema.INSTANCE.getColumns();
    /**
     * PERIOD and PERIOD_DELAY default to enabled; OVULATION and FERTILITY default to disabled.
     * Callers receive these only after passing through AppUtils.deepCopy.
     */
    private final ArrayList<Alarm> defaultRecords = CollectionsKt.arrayListOf(new Alarm(AlarmType.PERIOD, true),
            new Alarm(AlarmType.PERIOD_DELAY, true),
            new Alarm(AlarmType.OVULATION, false),
            new Alarm(AlarmType.FERTILITY, false));

    // Getters

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public List<Alarm> findAll() {
        Cursor c = query(getTableName(), getColumns(), null, null);
        // Example: if only PERIOD is stored, disabled, the result is the PERIOD_DELAY, OVULATION
        // and FERTILITY defaults followed by the stored PERIOD. Stored rows are appended after the
        // remaining defaults.
        List<Alarm> records = AppUtils.INSTANCE.deepCopy(defaultRecords);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Alarm record = fromCursor(c);
                // A stored record replaces the default one of the same type
                CollectionsKt.removeAll(records, it -> it.getType() == record.getType());
                records.add(record);
                c.moveToNext();
            }
            c.close();
        }
        return records;
    }

    public final Alarm findByType(AlarmType type) {
        // Matches on the enum name, the same text toValues writes.
        String whereClause = AlarmSchema.INSTANCE.getTypeColumn() + "  = '" + type.name() + "'";
        // cursorToItem yields the first matching row, or null when none exists.
        Alarm item = cursorToItem(query(getTableName(), getColumns(), whereClause, null));
        if (item == null) {
            Alarm defaultRecord = null;
            for (Alarm record : defaultRecords) {
                if (record.getType() == type) {
                    defaultRecord = record;
                    break;
                }
            }
            // Thrown only when the type has neither a stored row nor an entry in defaultRecords.
            if (defaultRecord == null) {
                throw new NullPointerException();
            }
            return AppUtils.INSTANCE.deepCopy(defaultRecord);
        } else {
            return item;
        }
    }

    @Override
    protected Alarm fromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndexOrThrow(BaseDao.Companion.getIdColumnName()));
        String typeString = cursor.getString(cursor.getColumnIndexOrThrow(AlarmSchema.INSTANCE.getTypeColumn()));
        // valueOf throws IllegalArgumentException if the stored text is not an AlarmType constant
        // name.
        AlarmType type = AlarmType.valueOf(typeString);
        String enabledString = cursor.getString(cursor.getColumnIndexOrThrow(AlarmSchema.INSTANCE.getEnabledColumn()));
        // A null column reads as false. Any text other than "true" (in any letter case) also gives
        // false.
        boolean enabled = enabledString != null ? Boolean.parseBoolean(enabledString) : false;

        Alarm record = new Alarm(type, enabled);
        record.setId(id);
        return record;
    }

    @Override
    protected ContentValues toValues(Alarm record) {
        ContentValues values = new ContentValues();
        values.put(BaseDao.Companion.getIdColumnName(), record.getId());
        values.put(AlarmSchema.INSTANCE.getTypeColumn(), record.getType().name());
        // Written as "true" or "false" so that parseBoolean in fromCursor reads it back.
        values.put(AlarmSchema.INSTANCE.getEnabledColumn(), String.valueOf(record.getEnabled()));
        return values;
    }
}
