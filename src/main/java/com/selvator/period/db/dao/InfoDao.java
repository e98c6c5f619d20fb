/*
 * Maps Info records to rows of the info table and back, and builds SQL selections to read, count
 * and delete them by type, subtype and date. Filters are written as text from enum values and
 * formatted dates, then passed with the table, columns, sort order and limit to the inherited
 * query helper. readInfo turns each cursor row into an Info and toValues turns an Info into column
 * values for writes. The table name, column list and date column come from InfoSchema when the
 * instance is created, and the overridden getters return them.
 */
package com.selvator.period.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.db.model.info.InfoUnit;
import com.selvator.period.db.schema.InfoSchema;
import com.selvator.period.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class InfoDao extends DateBasedDao<Info> {

    private String tableName = InfoSchema.INSTANCE.getTableName();
    private String[] columns = InfoSchema.INSTANCE.getColumns();
    private String dateColumn = InfoSchema.INSTANCE.getDateColumn();

    @Override
    public Info fromCursor(Cursor cursor) {
        return readInfo(cursor);
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    public String[] getColumns() {
        return this.columns;
    }

    @Override
    public String getDateColumn() {
        return this.dateColumn;
    }

    /*
    * @params:
    * Any filter can be null.
    */
    public final List<Info> findInfos(
            List<? extends InfoType> types,
            List<? extends InfoDetail> subtypes,
            LocalDate fromDate,
            LocalDate toDate,
            boolean isDesc,
            String limit) {
        // Each non-null filter adds one clause and a null filter adds none. An empty list is still
        // joined, giving "in ('')", which matches only a stored empty string.
        List<String> conditions = new ArrayList<>();

        if (types != null) {
            conditions.add(InfoSchema.INSTANCE.getTypeColumn() + " in " + typeListSql(types));
        }

        if (subtypes != null) {
            conditions.add(InfoSchema.INSTANCE.getSubtypeColumn() + " in " + subtypeListSql(subtypes));
        }

        if (fromDate != null) {
            // fromDate is inclusive and toDate exclusive: a range from day 1 to day 8 returns days
            // 1 through 7. Dates are compared as the text DateUtils produces.
            conditions.add(getDateColumn() + " >='" + DateUtils.INSTANCE.format(fromDate) + "'");
        }

        if (toDate != null) {
            conditions.add(getDateColumn() + " <'" + DateUtils.INSTANCE.format(toDate) + "'");
        }

        // Two conditions a and b become "(a and b)".
        // With no condition at all the selection is null, which selects every row.
        String query = conditions.isEmpty() ? null : "(" + TextUtils.join(" and ", conditions) + ")";
        // Rows are ordered on the date column only; limit is passed through as text, such as "10".
        String sortDirection = isDesc ? " DESC" : " ASC";
        Cursor cursor = query(getTableName(), getColumns(), query, null, getDateColumn() + sortDirection, limit);
        return cursorToList(cursor);
    }

    public final Info findInfo(
            InfoType type,
            InfoDetail subtype,
            LocalDate date) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // The enum is concatenated through toString, while toValues stores name(), so the match
        // holds only while the two agree.
        String query = InfoSchema.INSTANCE.getTypeColumn() + " ='" + type + "'";
        if (subtype != null) {
            query += " AND " + InfoSchema.INSTANCE.getSubtypeColumn() + " ='" + subtype + "'";
        }
        if (date != null) {
            query += " AND " + InfoSchema.INSTANCE.getDateColumn() + " = '" + DateUtils.INSTANCE.format(date) + "'";
        }

        // Sorted by date ascending with limit "1", so when several rows match, the earliest-dated
        // one is returned.
        Cursor cursor = query(getTableName(), getColumns(), query, null, getDateColumn(), "1");

        Info info = null;
        // With limit "1" the count can only be 0 or 1, so this check means a row was found.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            info = readInfo(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return info;
    }

    public final int countInfos(
            List<? extends InfoDetail> subtypes,
            LocalDate fromDate,
            LocalDate toDate) {
        // subtypes is not optional here, because it is joined unconditionally; fromDate and toDate
        // bound the range as in findInfos, inclusive and exclusive.
        String query = InfoSchema.INSTANCE.getSubtypeColumn() + " in " + subtypeListSql(subtypes);
        if (fromDate != null) {
            query += "AND " + InfoSchema.INSTANCE.getDateColumn() + " >='" + DateUtils.INSTANCE.format(fromDate) + "'";
        }
        if (toDate != null) {
            query += "AND " + InfoSchema.INSTANCE.getDateColumn() + " <'" + DateUtils.INSTANCE.format(toDate) + "'";
        }
        // The count comes from fetching every matching row and reading getCount, and it is 0 when
        // no cursor is returned.
        Cursor cursor = query(getTableName(), getColumns(), query, null);
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * All three arguments are required. Every row matching that date, type and subtype is removed,
     * and the result is true when at least one row was deleted.
     */
    public final boolean deleteInfo(InfoType type, InfoDetail subType, LocalDate date) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(subType, "subtype");
        Intrinsics.checkParameterIsNotNull(date, "date");

        String query = getDateColumn() + "='" + DateUtils.INSTANCE.format(date) + "' AND " +
                InfoSchema.INSTANCE.getTypeColumn() + "='" + type + "' AND " +
                InfoSchema.INSTANCE.getSubtypeColumn() + "='" + subType + "'";
        return getDatabase().delete(getTableName(), query, null) > 0;
    }

    /**
     * Same as deleteInfo without the subtype clause, so it clears every subtype of that type on
     * the day.
     */
    public final boolean deleteInfosOn(InfoType type, LocalDate date) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(date, "date");

        String query = getDateColumn() + "='" + DateUtils.INSTANCE.format(date) + "' AND " +
                InfoSchema.INSTANCE.getTypeColumn() + "='" + type + "'";
        return getDatabase().delete(getTableName(), query, null) > 0;
    }

    /**
     * Reads the row at the cursor's current position. A stored type, subtype or unit that is null
     * or not a constant name makes valueOf throw.
     */
    protected Info readInfo(Cursor cursor) {
        String dateString = cursor.getString(cursor.getColumnIndexOrThrow(InfoSchema.INSTANCE.getDateColumn()));
        String typeString = cursor.getString(cursor.getColumnIndexOrThrow(InfoSchema.INSTANCE.getTypeColumn()));
        InfoType type = InfoType.valueOf(typeString);
        // The subtype, amount, unit and details start at their defaults. They
        // are then filled from the cursor.
        Info info = new Info(type, DateUtils.INSTANCE.parse(dateString), null);
        info.setId(cursor.getString(cursor.getColumnIndexOrThrow(BaseDao.Companion.getIdColumnName())));
        String subtypeString = cursor.getString(cursor.getColumnIndexOrThrow(InfoSchema.INSTANCE.getSubtypeColumn()));
        info.setSubtype(InfoDetail.valueOf(subtypeString));
        info.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(InfoSchema.INSTANCE.getAmountColumn())));
        String unitString = cursor.getString(cursor.getColumnIndexOrThrow(InfoSchema.INSTANCE.getUnitColumn()));
        info.setUnit(InfoUnit.valueOf(unitString));
        String details = cursor.getString(cursor.getColumnIndexOrThrow(InfoSchema.INSTANCE.getDetailsColumn()));
        // A null details column leaves the default set by the constructor.
        if (details != null) {
            info.setDetails(details);
        }
        return info;
    }

    /**
     * Enums are written with name(), which the valueOf calls in readInfo reverse. The id is
     * included as it stands on the record.
     */
    protected ContentValues toValues(Info record) {
        ContentValues values = new ContentValues();
        values.put(BaseDao.Companion.getIdColumnName(), record.getId());
        values.put(InfoSchema.INSTANCE.getDateColumn(), DateUtils.INSTANCE.format(record.getDate()));
        values.put(InfoSchema.INSTANCE.getTypeColumn(), record.getType().name());
        values.put(InfoSchema.INSTANCE.getSubtypeColumn(), record.getSubtype().name());
        values.put(InfoSchema.INSTANCE.getUnitColumn(), record.getUnit().name());
        values.put(InfoSchema.INSTANCE.getAmountColumn(), record.getAmount());
        values.put(InfoSchema.INSTANCE.getDetailsColumn(), record.getDetails());
        return values;
    }

    /**
     * Joins the values into a quoted SQL list: types A and B give "('A','B')".
     */
    private final String typeListSql(List<? extends InfoType> types) {
        return "('" + TextUtils.join("','", types) + "')";
    }

    private final String subtypeListSql(List<? extends InfoDetail> subtypes) {
        return "('" + TextUtils.join("','", subtypes) + "')";
    }
}
