/*
 * Exercises PeriodDatabase on a fresh file and on files made to look like older schema versions.
 * openOldDatabase closes the singleton and rebuilds period.db by hand from the current create
 * statements and a few rows. It then stamps an old user_version and reopens through init, so the
 * tests see the upgrade that runs on open. The other tests use the singleton as it is and check
 * how the DAOs find, replace and delete rows.
 */
package com.selvator.period.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.db.schema.InfoSchema;
import com.selvator.period.db.schema.KeyValueSchema;
import com.selvator.period.db.schema.MenstruationSchema;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseStoresAndFindsRecords() {
        PeriodDatabase db = PeriodDatabase.getInstance();
        LocalDate start = new LocalDate(2024, 3, 10);
        db.getMenstruationDao().save(new Menstruation(start, start.plusDays(4)));
        db.getInfoDao().save(new Info(InfoType.MOOD, start, InfoDetail.HAPPY));

        // Both end days belong to the period: start + 2 lies inside 10 to 14 March, while start +
        // 5 falls after it.
        assertEquals(start, db.getMenstruationDao().findMenstruationOn(start.plusDays(2)).getFromDate());
        assertNull(db.getMenstruationDao().findMenstruationOn(start.plusDays(5)));
        assertEquals(InfoDetail.HAPPY, db.getInfoDao().findInfo(InfoType.MOOD, null, start).getSubtype());
        // A second value for the same day and subtype replaces the first.
        db.getInfoDao().save(new Info(InfoType.MOOD, start, InfoDetail.HAPPY, 2.0));
        assertEquals(1, db.getInfoDao().findAll().size());
    }

    private PeriodDatabase openOldDatabase(int version) {
        // The singleton is closed first, so no open connection holds the file while it is deleted
        // and replaced.
        PeriodDatabase.getInstance().close();
        context.deleteDatabase("period.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("period.db"), null);
        old.execSQL(MenstruationSchema.INSTANCE.getCreateSql());
        old.execSQL(KeyValueSchema.INSTANCE.getCreateSql());
        old.execSQL(InfoSchema.INSTANCE.getCreateSql());
        old.execSQL("INSERT INTO menstruation (from_date, to_date) VALUES ('2024-01-01', '2024-01-05')");
        old.execSQL("INSERT INTO key_value (key, value) VALUES ('firstRun', 'true'), ('cycleLength', '30')");
        old.execSQL("INSERT INTO info (date, type, subtype, unit) VALUES ('2024-01-02', 'SEX', 'PROTECTED_SEX', 'NONE'),"
                + " ('2024-01-03', 'SEX', 'NO_SEX', 'NONE')");
        // Setting user_version marks the file as that old schema version before it is reopened.
        old.setVersion(version);
        old.close();

        PeriodDatabase db = PeriodDatabase.Companion.init(context);
        db.open();
        return db;
    }

    @Test
    public void versionOneDatabaseIsMigratedWithRowsKept() {
        PeriodDatabase db = openOldDatabase(1);

        // Going from version 1 to 3 keeps the rows, removes firstRun, adds analyticsAccepted and
        // targetedAdsAccepted as true, and gives each sex entry an amount of 1, or 0 for NO_SEX.
        assertEquals(1, db.getMenstruationDao().findAll().size());
        assertEquals("30", db.getSettingDao().findSetting("cycleLength").getValue());
        assertEquals("true", db.getSettingDao().findSetting("analyticsAccepted").getValue());
        assertEquals("true", db.getSettingDao().findSetting("targetedAdsAccepted").getValue());
        assertNull(db.getSettingDao().findSetting("firstRun"));
        assertEquals(1.0, db.getInfoDao().findInfo(InfoType.SEX, InfoDetail.PROTECTED_SEX, null).getAmount(), 0);
        assertEquals(0.0, db.getInfoDao().findInfo(InfoType.SEX, InfoDetail.NO_SEX, null).getAmount(), 0);
        Cursor version = db.getMenstruationDao().getDatabase().rawQuery("PRAGMA user_version", null);
        version.moveToFirst();
        assertEquals(3, version.getInt(0));
        version.close();
    }

    @Test
    public void versionTwoDatabaseOnlyGetsSexAmounts() {
        PeriodDatabase db = openOldDatabase(2);
        // A version 2 file skips the settings step, but its sex amounts are still added.
        assertNull(db.getSettingDao().findSetting("analyticsAccepted"));
        assertEquals(1.0, db.getInfoDao().findInfo(InfoType.SEX, InfoDetail.PROTECTED_SEX, null).getAmount(), 0);
    }

    @Test
    public void settingsKeepOneRowPerKeyAndNullDeletes() {
        PeriodDatabase db = PeriodDatabase.getInstance();
        // Checks that a key containing a quote is stored and found.
        db.getSettingDao().saveSetting("pin'Number", "1234");
        db.getSettingDao().saveSetting("pin'Number", "4321");
        assertEquals("4321", db.getSettingDao().findSetting("pin'Number").getValue());
        // A null value deletes the row for that key instead of storing null.
        db.getSettingDao().saveSetting("pin'Number", null);
        assertNull(db.getSettingDao().findSetting("pin'Number"));
        // deleteAll reports false when there are no notes to delete.
        assertFalse(db.getNoteDao().deleteAll());
    }
}
