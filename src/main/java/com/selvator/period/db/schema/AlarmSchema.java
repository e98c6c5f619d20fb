/*
 * Holds the alarm table's name, column names, create statement and column list in one shared
 * instance. The create statement keeps at most one row per type, since UNIQUE(type) ON CONFLICT
 * REPLACE makes a new insert for an existing type replace the old row. The statement is built once
 * at class initialisation from the static name fields declared before it.
 */
package com.selvator.period.db.schema;

import kotlin.text.StringsKt;

import com.selvator.period.db.dao.BaseDao;

public interface AlarmSchema {

  /**
   * Interface fields are implicitly public, static and final, so this is how code outside the
   * package reaches the package-private AlarmTable.INSTANCE.
   */
  AlarmTable INSTANCE = AlarmTable.INSTANCE;

  final class AlarmTable {
    /**
     * Created before the name fields below are assigned, so the constructor must not read them.
     */
    static final AlarmTable INSTANCE = new AlarmTable();

    private static String tableName = "alarm";
    private static String typeColumn = "type";
    private static String enabledColumn = "enabled";

    // trimMargin strips each line's leading margin up to '|'
    private static final String createSql = StringsKt.trimMargin("CREATE TABLE IF NOT EXISTS " + tableName + "\n                " +
            "|(\n                " +
            "|" + BaseDao.Companion.getIdColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                " +
            "|" + typeColumn + " VARCHAR(30) NOT NULL,\n                " +
            "|" + enabledColumn + " VARCHAR(10),\n                " +
            "|UNIQUE(" + typeColumn + ") ON CONFLICT REPLACE\n                |" +
            ");", "|");

    /**
     * Id first, then type and enabled. getColumns returns this same array, so a caller that
     * changes an element changes it for every later caller.
     */
    private static final String[] columns = {
            BaseDao.Companion.getIdColumnName(),
            typeColumn,
            enabledColumn};

    private AlarmTable() {
    }

    public final String getTableName() {
      return tableName;
    }

    public final String getTypeColumn() {
      return typeColumn;
    }

    public final String getEnabledColumn() {
      return enabledColumn;
    }

    public final String getCreateSql() {
      return createSql;
    }

    public final String[] getColumns() {
      return columns;
    }
  }
}
