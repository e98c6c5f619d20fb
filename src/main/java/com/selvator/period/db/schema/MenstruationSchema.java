/*
 * Holds the menstruation table's name, column names, create and index statements and column list
 * in one shared instance. Each row is a period given as a from and a to date, both NOT NULL
 * VARCHAR(30). Unlike the other tables it has no UNIQUE clause, so the table itself accepts
 * duplicate or overlapping ranges. The index statement must run after the create statement, and
 * both are built once at class initialisation from the static name fields declared before them.
 */
package com.selvator.period.db.schema;

import kotlin.text.StringsKt;

import com.selvator.period.db.dao.BaseDao;

public interface MenstruationSchema {

  /**
   * Public route to the package-private MenstruationTable.INSTANCE, since interface fields are
   * implicitly public, static and final.
   */
  MenstruationTable INSTANCE = MenstruationTable.INSTANCE;

  final class MenstruationTable {
    /**
     * Created before the name fields below are assigned, so the constructor must not read them.
     */
    static final MenstruationTable INSTANCE = new MenstruationTable();

    private static String tableName = "menstruation";
    private static String fromDateColumn = "from_date";
    private static String toDateColumn = "to_date";

    // trimMargin strips each line's leading margin up to '|'
    private static final String createSql = StringsKt.trimMargin("CREATE TABLE IF NOT EXISTS " + tableName + "\n                " +
            "|(\n                " +
            "|" + BaseDao.Companion.getIdColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                " +
            "|" + fromDateColumn + " VARCHAR(30) NOT NULL,\n                " +
            "|" + toDateColumn + " VARCHAR(30) NOT NULL\n                " +
            "|);", "|");

    /**
     * Has no IF NOT EXISTS, so it must run once, after createSql; it orders by from_date and then
     * to_date, both descending.
     */
    private static final String indexSql = StringsKt.trimMargin("CREATE INDEX 'menstruation_index' ON '" + tableName + "'\n                " +
            "|(\n                " +
            "|'" + fromDateColumn + "' DESC,\n                " +
            "|'" + toDateColumn + "' DESC\n                |" +
            ");", "|");

    /**
     * Id, from_date, to_date, in createSql's order; getColumns returns this same array rather than
     * a copy.
     */
    private static final String[] columns = {
            BaseDao.Companion.getIdColumnName(),
            fromDateColumn,
            toDateColumn};

    private MenstruationTable() {
    }

    public final String getTableName() {
      return tableName;
    }

    public final String getFromDateColumn() {
      return fromDateColumn;
    }

    public final String getToDateColumn() {
      return toDateColumn;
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
