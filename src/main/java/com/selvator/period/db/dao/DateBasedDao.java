/*
 * Adds date-ordered and date-ranged reads, on top of BaseDao, for models stored with a date column
 * named by getDateColumn. Dates are turned into text with DateUtils.format and compared as strings
 * in SQL. Range and ordering therefore follow the order of that text format.
 */
package com.selvator.period.db.dao;

import android.database.Cursor;

import com.selvator.period.db.model.BaseModel;
import com.selvator.period.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public abstract class DateBasedDao<T extends BaseModel> extends BaseDao<T> {

    protected DateBasedDao() {
    }

    // Abstract

    public abstract String getDateColumn();

    // CRUD Operations

    @Override
    public List<T> findAll() {

        List<T> recordList = new ArrayList<>();
        // Orders rows by date, oldest first, instead of BaseDao's unordered findAll.
        Cursor c = query(getTableName(), getColumns(), null, null, getDateColumn());
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                T item = fromCursor(c);
                recordList.add(item);
                c.moveToNext();
            }
            c.close();
        }
        return recordList;
    }

    public final List<T> findBetween(LocalDate fromDate, LocalDate toDate) {
        List<T> recordList = new ArrayList<>();
        // The range is half-open: fromDate is included and toDate is excluded. Example: from day 1
        // to day 8 returns rows for days 1 through 7, newest first.
        String whereClause = getDateColumn() + " >='" + DateUtils.INSTANCE.format(fromDate)
                + "' and " + getDateColumn() + " <'" + DateUtils.INSTANCE.format(toDate) + "'";
        Cursor c = query(getTableName(), getColumns(), whereClause, null, getDateColumn() + " DESC");
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                T item = fromCursor(c);
                recordList.add(item);
                c.moveToNext();
            }
            c.close();
        }
        return recordList;
    }

    public final List<T> findLatest(int limit) {
        List<T> recordList = new ArrayList<>();
        // Newest first with a row limit, so findLatest(3) returns the three latest-dated rows.
        Cursor c = query(getTableName(), getColumns(), null, null,
                getDateColumn() + " DESC", "" + limit);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                T item = fromCursor(c);
                recordList.add(item);
                c.moveToNext();
            }
            c.close();
        }
        return recordList;
    }

    public final T findByDate(LocalDate date) {
        // Matches the exact formatted date. If several rows share that date, only the first is
        // returned.
        String whereClause = getDateColumn() + "='" + DateUtils.INSTANCE.format(date) + "'";
        Cursor c = query(getTableName(), getColumns(), whereClause, null, getDateColumn() + " DESC");
        T item = null;
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                item = fromCursor(c);
                c.close();
                return item;
            }
            c.close();
        }
        return null;
    }

}
