/*
 * Migration that records targeted ads and analytics consent as accepted in key_value and then
 * removes the firstRun entry, by running two SQL statements in order.
 */
package com.selvator.period.db.migration;

import android.database.sqlite.SQLiteDatabase;

import kotlin.text.StringsKt;

public final class ConsentMigration {

  public static final ConsentMigration INSTANCE = new ConsentMigration();

  private ConsentMigration() {
  }

  public final void migrate(SQLiteDatabase db) {
    // The insert names no conflict clause, so key_value's UNIQUE(key) ON CONFLICT REPLACE
    // overwrites any existing row for either key.
    db.execSQL("INSERT INTO key_value (key, value) VALUES('targetedAdsAccepted', 'true'), " +
            "('analyticsAccepted', 'true')");

    db.execSQL(StringsKt.trimMargin("\n            DELETE FROM key_value\n            " +
            "WHERE key='firstRun'\n            ", "|"));
  }
}
