/*
 * Holds the note table's name, column names, create and index statements and column list in one
 * shared instance. UNIQUE(date) ON CONFLICT REPLACE allows one note per date, so saving a second
 * note for a day replaces the first rather than adding a row. Dates are stored as VARCHAR(30), and
 * text is NOT NULL. The index statement must follow the create statement, and both are built once
 * at class initialisation from the static name fields declared before them.
 */
package com.selvator.period.db.schema;

import kotlin.text.StringsKt;

import com.selvator.period.db.dao.BaseDao;

public interface NoteSchema {

  /**
   * Public route to the package-private NoteTable.INSTANCE, since interface fields are implicitly
   * public, static and final.
   */
  NoteTable INSTANCE = NoteTable.INSTANCE;

  final class NoteTable {
    /**
     * Created before the name fields below are assigned, so the constructor must not read them.
     */
    static final NoteTable INSTANCE = new NoteTable();

    private static String tableName = "note";
    private static String dateColumn = "date";
    private static String textColumn = "text";

    // trimMargin strips each line's leading margin up to '|'
    private static final String createSql = StringsKt.trimMargin("CREATE TABLE IF NOT EXISTS " + tableName + "\n                " +
            "|(\n                " +
            "|" + BaseDao.Companion.getIdColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                " +
            "|" + dateColumn + " VARCHAR(30) NOT NULL,\n                " +
            "|" + textColumn + " TEXT NOT NULL,\n                " +
            "|UNIQUE(" + dateColumn + ") ON CONFLICT REPLACE\n                |" +
            ");", "|");

    /**
     * Has no IF NOT EXISTS, so it must run only once, after createSql; it indexes date descending.
     */
    private static final String indexSql = StringsKt.trimMargin("CREATE INDEX 'note_index' ON '" + tableName + "'\n                " +
            "|(\n                " +
            "|'" + dateColumn + "' DESC\n                |" +
            ");", "|");

    /**
     * Id, date, text, in createSql's order; getColumns returns this array itself, so changes to it
     * reach every caller.
     */
    private static final String[] columns = {
            BaseDao.Companion.getIdColumnName(),
            dateColumn,
            textColumn};

    private NoteTable() {
    }

    public final String getTableName() {
      return tableName;
    }

    public final String getDateColumn() {
      return dateColumn;
    }

    public final String getTextColumn() {
      return textColumn;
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
