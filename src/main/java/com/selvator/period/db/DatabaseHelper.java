/*
 * Creates and upgrades the app's SQLite schema through the Android open-helper lifecycle. On a
 * fresh database, onCreate runs the create and index statements supplied by each schema object. On
 * an existing database, onUpgrade runs the migrations needed to reach the current version.
 */
package com.selvator.period.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvator.period.db.migration.ConsentMigration;
import com.selvator.period.db.migration.SexAmountMigration;
import com.selvator.period.db.schema.AlarmSchema;
import com.selvator.period.db.schema.InfoSchema;
import com.selvator.period.db.schema.KeyValueSchema;
import com.selvator.period.db.schema.MenstruationSchema;
import com.selvator.period.db.schema.NoteSchema;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    private static String databaseName = "period.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing databases, so each
     * new version needs a matching migration check there.
     */
    private static int databaseVersion = 3;

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before indexes are built on them. The info table and its index come
        // last.
        db.execSQL(MenstruationSchema.INSTANCE.getCreateSql());
        db.execSQL(NoteSchema.INSTANCE.getCreateSql());
        db.execSQL(AlarmSchema.INSTANCE.getCreateSql());
        db.execSQL(KeyValueSchema.INSTANCE.getCreateSql());
        db.execSQL(MenstruationSchema.INSTANCE.getIndexSql());
        db.execSQL(NoteSchema.INSTANCE.getIndexSql());
        db.execSQL(InfoSchema.INSTANCE.getCreateSql());
        db.execSQL(InfoSchema.INSTANCE.getIndexSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are independent ifs, not else-ifs, so migrations chain in order. From version
        // 1 both run, consent first; from version 2 only SexAmountMigration runs. Fresh installs
        // go through onCreate and run neither.
        if (oldVersion < 2) {
            ConsentMigration.INSTANCE.migrate(db);
        }
        if (oldVersion < 3) {
            SexAmountMigration.INSTANCE.migrate(db);
        }
    }
}
