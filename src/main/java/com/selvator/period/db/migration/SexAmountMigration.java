/*
 * Migration that sets amount to 1.0 on info rows of type SEX whose subtype is PROTECTED_SEX or
 * UNPROTECTED_SEX; rows with any other subtype, such as NO_SEX, keep their amount.
 */
package com.selvator.period.db.migration;

import android.database.sqlite.SQLiteDatabase;

import kotlin.text.StringsKt;

public final class SexAmountMigration {

  public static final SexAmountMigration INSTANCE = new SexAmountMigration();

  private SexAmountMigration() {
  }

  public final void migrate(SQLiteDatabase db) {
    db.execSQL(StringsKt.trimMargin("\n            UPDATE info\n            SET amount = 1.0\n            " +
            "WHERE type = 'SEX' and (subtype = 'PROTECTED_SEX' or subtype = 'UNPROTECTED_SEX')\n            ", "|"));
  }
}
