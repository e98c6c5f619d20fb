/*
 * Holds the key_value table's name, column names, create statement and column list in one shared
 * instance. UNIQUE(key) ON CONFLICT REPLACE keeps one row per key, so storing an existing key
 * replaces its value; ConsentMigration's insert depends on this. Keys and values are NOT NULL and
 * declared as VARCHAR(50). The statement is built once at class initialisation from the static
 * name fields declared before it.
 */
package com.selvator.period.db.schema;

import kotlin.text.StringsKt;

import com.selvator.period.db.dao.BaseDao;

public interface KeyValueSchema {

  /**
   * Public route to the package-private KeyValueTable.INSTANCE, since interface fields are
   * implicitly public, static and final.
   */
  KeyValueTable INSTANCE = KeyValueTable.INSTANCE;

  final class KeyValueTable {
    /**
     * Created before the name fields below are assigned, so the constructor must not read them.
     */
    static final KeyValueTable INSTANCE = new KeyValueTable();

    private static String tableName = "key_value";
    private static String keyColumn = "key";
    private static String valueColumn = "value";

    // trimMargin strips each line's leading margin up to '|'
    private static final String createSql = StringsKt.trimMargin("CREATE TABLE IF NOT EXISTS " + tableName + "\n                " +
            "|(\n                " +
            "|" + BaseDao.Companion.getIdColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                " +
            "|" + keyColumn + " VARCHAR(50) NOT NULL,\n                " +
            "|" + valueColumn + " VARCHAR(50) NOT NULL,\n                " +
            "|UNIQUE(" + keyColumn + ") ON CONFLICT REPLACE\n                |" +
            ");", "|");

    /**
     * Id, key, value, matching the create statement; getColumns hands out this same array, so
     * writes to it are seen by all callers.
     */
    private static final String[] columns = {
            BaseDao.Companion.getIdColumnName(),
            keyColumn,
            valueColumn};

    private KeyValueTable() {
    }

    public final String getTableName() {
      return tableName;
    }

    public final String getKeyColumn() {
      return keyColumn;
    }

    public final String getValueColumn() {
      return valueColumn;
    }

    public final String getCreateSql() {
      return createSql;
    }

    public final String[] getColumns() {
      return columns;
    }
  }
}
