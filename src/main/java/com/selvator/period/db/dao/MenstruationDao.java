/*
 * Stores menstruation periods as rows with a from date and a to date, and answers date questions
 * about them. It can say whether a day falls inside a period, find the period that contains a day,
 * list the periods overlapping a range, and find the nearest period starting on or before, or on
 * or after, a day. Each lookup builds a selection from formatted dates compared as text, sorts on
 * the from-date column and reads rows through readMenstruation. toValues is the matching
 * conversion for writes.
 */
package com.selvator.period.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.schema.MenstruationSchema;
import com.selvator.period.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import org.joda.time.LocalDate;

public final class MenstruationDao extends DateBasedDao<Menstruation> {

    private String tableName = MenstruationSchema.INSTANCE.getTableName();
    private String[] columns = MenstruationSchema.INSTANCE.getColumns();
    /**
     * getDateColumn reports the start column, so every sort in this class orders periods by their
     * start.
     */
    private String dateColumn = MenstruationSchema.INSTANCE.getFromDateColumn();

    @Override
    public Menstruation fromCursor(Cursor cursor) {
        return readMenstruation(cursor);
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

    public final int countMenstruations() {
        // The count comes from fetching rows and reading getCount, and it is 0 when no cursor is
        // returned.
        Cursor cursor = query(getTableName(), getColumns(), "", null);
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    //period on an exact day
    public final boolean hasMenstruationOn(LocalDate date) {
        // Both bounds are inclusive: a period spanning days 3 to 7 contains day 3 and day 7.
        String query = MenstruationSchema.INSTANCE.getFromDateColumn() + "<='" + DateUtils.INSTANCE.format(date) + "' and " +
                MenstruationSchema.INSTANCE.getToDateColumn() + ">='" + DateUtils.INSTANCE.format(date) + "'";

        // No limit is given. Sorting by from date descending puts the
        // latest-starting period first.
        Cursor cursor = query(getTableName(), getColumns(), query, null, getDateColumn() + " DESC");
        // On an empty cursor moveToFirst fails and isAfterLast is true, which is how "no match" is
        // detected; the cursor is closed on both branches.
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return false;
            }
            cursor.close();
            return true;
        }
        return false;
    }

    public final Menstruation findMenstruationOn(LocalDate date) {
        // Uses the same containment test as hasMenstruationOn. When stored periods overlap on the
        // day, the descending sort makes the one starting latest win.
        String query = MenstruationSchema.INSTANCE.getFromDateColumn() + "<='" + DateUtils.INSTANCE.format(date) + "' and " +
                MenstruationSchema.INSTANCE.getToDateColumn() + ">='" + DateUtils.INSTANCE.format(date) + "'";

        Cursor cursor = query(getTableName(), getColumns(), query, null, getDateColumn() + " DESC");
        Menstruation menstruation = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
            } else {
                menstruation = readMenstruation(cursor);
                cursor.close();
            }
        }
        return menstruation;
    }

    public final List<Menstruation> findBetween(
            LocalDate fromDate,
            LocalDate toDate,
            String limit) {
        List<Menstruation> result = new ArrayList<>();
        String from = DateUtils.INSTANCE.format(fromDate);
        String to = DateUtils.INSTANCE.format(toDate);
        // A period matches if it starts inside the range, ends inside it, or spans it entirely,
        // with bounds inclusive. For a range of days 10 to 20, period 15–30 matches the first
        // clause, 5–12 the second and 8–25 the third. The margin prefix is "|".
        String periodInRange = StringsKt.trimMargin("\n            |(" +
                MenstruationSchema.INSTANCE.getFromDateColumn() + " >='" + from + "' and " +
                MenstruationSchema.INSTANCE.getFromDateColumn() + " <='" + to + "') or\n            |(" +
                MenstruationSchema.INSTANCE.getToDateColumn() + " >='" + from + "' and " +
                MenstruationSchema.INSTANCE.getToDateColumn() + " <= '" + to + "') or\n            |(" +
                MenstruationSchema.INSTANCE.getFromDateColumn() + " <'" + from + "' and " +
                MenstruationSchema.INSTANCE.getToDateColumn() + " > '" + to + "')\n            ", "|");

        // The limit applies after the descending sort, so "3" returns the three latest-starting
        // overlapping periods.
        Cursor cursor = query(getTableName(), getColumns(), periodInRange, null, getDateColumn() + " DESC", limit);
        if (cursor != null) {
            cursor.moveToFirst();
            // Reads rows in order until past the last one, and an empty cursor skips the loop.
            while (!cursor.isAfterLast()) {
                Menstruation menstruation = readMenstruation(cursor);
                result.add(menstruation);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    // nearest menstruation before given date
    public final Menstruation findLatestBefore(LocalDate date) {
        // Only the start is checked, and inclusively, so a period starting on the date itself
        // counts and the result may still be in progress on that date.
        String query = MenstruationSchema.INSTANCE.getFromDateColumn() + "<='" + DateUtils.INSTANCE.format(date) + "'";
        Cursor cursor = query(getTableName(), getColumns(), query, null, getDateColumn() + " DESC", "1");
        Menstruation menstruation = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
            } else {
                menstruation = readMenstruation(cursor);
                cursor.close();
            }
        }
        return menstruation;
    }

    // nearest menstruation after given date
    public final Menstruation findEarliestAfter(LocalDate date) {
        String query = MenstruationSchema.INSTANCE.getFromDateColumn() + ">='" + DateUtils.INSTANCE.format(date) + "'";
        // Ascending with limit "1" picks the smallest start on or after the date, inclusive.
        Cursor cursor = query(getTableName(), getColumns(), query, null, getDateColumn() + " ASC", "1");
        Menstruation menstruation = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
            } else {
                menstruation = readMenstruation(cursor);
                cursor.close();
            }
        }
        return menstruation;
    }

    /**
     * Reads the row at the cursor's current position. Both dates go through DateUtils.parse, and
     * the id is set after construction.
     */
    protected Menstruation readMenstruation(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndexOrThrow(BaseDao.Companion.getIdColumnName()));
        String fromDateString = cursor.getString(cursor.getColumnIndexOrThrow(MenstruationSchema.INSTANCE.getFromDateColumn()));
        LocalDate fromDate = DateUtils.INSTANCE.parse(fromDateString);
        String toDateString = cursor.getString(cursor.getColumnIndexOrThrow(MenstruationSchema.INSTANCE.getToDateColumn()));
        LocalDate toDate = DateUtils.INSTANCE.parse(toDateString);
        Menstruation menstruation = new Menstruation(fromDate, toDate);
        menstruation.setId(id);
        return menstruation;
    }

    /**
     * Both dates are written through DateUtils.format, which the parse in readMenstruation
     * reverses.
     */
    protected ContentValues toValues(Menstruation record) {
        ContentValues values = new ContentValues();
        values.put(BaseDao.Companion.getIdColumnName(), record.getId());
        values.put(MenstruationSchema.INSTANCE.getFromDateColumn(), DateUtils.INSTANCE.format(record.getFromDate()));
        values.put(MenstruationSchema.INSTANCE.getToDateColumn(), DateUtils.INSTANCE.format(record.getToDate()));
        return values;
    }

}
