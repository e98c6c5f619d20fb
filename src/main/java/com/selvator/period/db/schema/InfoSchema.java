/*
 * Holds the info table's name, column names, create and index statements and column list in one
 * shared instance. The table keeps one row per date and subtype: UNIQUE(date, subtype) ON CONFLICT
 * REPLACE means a second FLOW_HEAVY entry for the same date replaces the first, while a FLOW_LIGHT
 * entry for that date sits beside it. Date is an INTEGER here, unlike the VARCHAR dates of the
 * note and menstruation tables. Amount and details may be null, but unit may not. Both statements
 * are built once at class initialisation from the static name fields declared before them.
 */
package com.selvator.period.db.schema;

import kotlin.text.StringsKt;

import com.selvator.period.db.dao.BaseDao;

public interface InfoSchema {

  /**
   * Public route to the package-private InfoTable.INSTANCE, since interface fields are implicitly
   * public, static and final.
   */
  InfoTable INSTANCE = InfoTable.INSTANCE;

  final class InfoTable {
    /**
     * Created before the name fields below are assigned, so the constructor must not read them.
     */
    static final InfoTable INSTANCE = new InfoTable();

    private static String tableName = "info";
    private static String dateColumn = "date";
    private static String typeColumn = "type";
    private static String subtypeColumn = "subtype";
    private static String amountColumn = "amount";
    private static String unitColumn = "unit";
    private static String detailsColumn = "details";

    // trimMargin strips each line's leading margin up to '|'
    private static final String createSql = StringsKt.trimMargin("CREATE TABLE IF NOT EXISTS " + tableName + "\n                " +
            "|(\n                " +
            "|" + BaseDao.Companion.getIdColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                " +
            "|" + dateColumn + " INTEGER NOT NULL,\n                " +
            "|" + typeColumn + " VARCHAR(30) NOT NULL,\n                " +
            "|" + subtypeColumn + " VARCHAR(30) NOT NULL,\n                " +
            "|" + amountColumn + " REAL,\n                " +
            "|" + unitColumn + " VARCHAR(10) NOT NULL,\n                " +
            "|" + detailsColumn + " VARCHAR(100),\n                " +
            "|UNIQUE(" + dateColumn + ", " + subtypeColumn + ") ON CONFLICT REPLACE\n                |" +
            ");", "|");

    /**
     * Has no IF NOT EXISTS, so it must run only once and after createSql, or SQLite rejects it; it
     * orders by date descending, then by subtype.
     */
    private static final String indexSql = StringsKt.trimMargin("CREATE INDEX 'info_index' ON '" + tableName + "'\n                " +
            "|(\n                " +
            "|'" + dateColumn + "' DESC,\n                " +
            "|'" + subtypeColumn + "'\n                |" +
            ");", "|");

    /**
     * Same order as the columns in createSql. getColumns returns this array itself rather than a
     * copy.
     */
    private static final String[] columns = {
            BaseDao.Companion.getIdColumnName(),
            dateColumn,
            typeColumn,
            subtypeColumn,
            amountColumn,
            unitColumn,
            detailsColumn};

    private InfoTable() {
    }

    public final String getTableName() {
      return tableName;
    }

    public final String getDateColumn() {
      return dateColumn;
    }

    public final String getTypeColumn() {
      return typeColumn;
    }

    public final String getSubtypeColumn() {
      return subtypeColumn;
    }

    public final String getAmountColumn() {
      return amountColumn;
    }

    public final String getUnitColumn() {
      return unitColumn;
    }

    public final String getDetailsColumn() {
      return detailsColumn;
    }

    public final String getCreateSql() {
      return createSql;
    }

    public final String getIndexSql() {
      return indexSql;
    }

    public final String[] getColumns() {
      return columns;
    }
  }
}
