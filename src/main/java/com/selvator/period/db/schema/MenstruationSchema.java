package com.selvator.period.db.schema;

import b.j.f;

import com.selvator.period.db.dao.BaseDao;

public interface MenstruationSchema {

  MenstruationTable INSTANCE = MenstruationTable.INSTANCE;

  /**
   * Names and DDL for the menstruation table. No UNIQUE constraint exists, so duplicate or
   * overlapping date ranges are all kept.
   */
  final class MenstruationTable {
    static final MenstruationTable INSTANCE = new MenstruationTable();

    private static String tableName = "menstruation";
    private static String fromDateColumn = "from_date";
    /**
     * Both dates are stored as text. Sorting and comparing on them is by string order, not by
     * calendar value.
     */
    private static String toDateColumn = "to_date";

    // f.a strips each line's leading margin up to '|'
    private static final String createSql = f.a("CREATE TABLE IF NOT EXISTS " + tableName + "\n                " +
            "|(\n                " +
            "|" + BaseDao.Companion.getDefaultIdColumn() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                " +
            "|" + fromDateColumn + " VARCHAR(30) NOT NULL,\n                " +
            "|" + toDateColumn + " VARCHAR(30) NOT NULL\n                " +
            "|);", null, 1, null);

    /**
     * Has no IF NOT EXISTS, so running it where menstruation_index already exists raises an SQL
     * error. It must run once per database.
     */
    private static final String indexSql = f.a("CREATE INDEX 'menstruation_index' ON '" + tableName + "'\n                " +
            "|(\n                " +
            "|'" + fromDateColumn + "' DESC,\n                " +
            "|'" + toDateColumn + "' DESC\n                |" +
            ");", null, 1, null);

    /**
     * Order is id, from_date, to_date. The same array is returned on every call.
     */
    private static final String[] columns = {
            BaseDao.Companion.getDefaultIdColumn(),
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
