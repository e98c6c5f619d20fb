/*
 * Holds one process-wide connection and the five DAOs that share it. A caller stores an instance
 * with Companion.init and then calls open. open builds the helper, obtains the writable database,
 * hands it to every DAO and turns on foreign key enforcement. Until open runs, the DAOs have no
 * database. close releases the helper so that a later open builds a fresh connection.
 */
package com.selvator.period.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selvator.period.db.dao.InfoDao;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.dao.NoteDao;
import com.selvator.period.db.dao.SettingDao;
import com.selvator.period.db.dao.AlarmDao;

public final class PeriodDatabase {

    private final Context context;
    /**
     * A null helper marks the database as not open; both open and close check it.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * The DAOs live as long as this object and are reused across open/close cycles; each open
     * points them at the new connection.
     */
    private MenstruationDao menstruationDao = new MenstruationDao();
    private InfoDao infoDao = new InfoDao();
    private NoteDao noteDao = new NoteDao();
    private AlarmDao alarmDao = new AlarmDao();
    private SettingDao settingDao = new SettingDao();

    private PeriodDatabase(Context context) {
        this.context = context;
    }

    public MenstruationDao getMenstruationDao() {
        return menstruationDao;
    }

    public InfoDao getInfoDao() {
        return infoDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public AlarmDao getAlarmDao() {
        return alarmDao;
    }

    public SettingDao getSettingDao() {
        return settingDao;
    }

    /**
     * Synchronized so two threads cannot both create a helper; calling it while already open does
     * nothing.
     */
    public synchronized void open() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            // Obtaining the writable database is what makes DatabaseHelper run onCreate or
            // onUpgrade, so schema work happens on the first open.
            database = dbHelper.getWritableDatabase();
            menstruationDao.setDatabase(database);
            infoDao.setDatabase(database);
            noteDao.setDatabase(database);
            alarmDao.setDatabase(database);
            settingDao.setDatabase(database);

            enableForeignKeys(database);
        }
    }

    /**
     * As a default, SQLite has enforcing constraints disabled.
     */
    private void enableForeignKeys(SQLiteDatabase database) {
        database.execSQL("PRAGMA foreign_keys = ON");
    }

    public synchronized void close() {
        if (dbHelper != null) {
            // The DAOs keep their reference to the closed connection until the next open replaces
            // it.
            dbHelper.close();
            dbHelper = null;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public PeriodDatabase getInstance() {
            return instance;
        }

        public void setInstance(PeriodDatabase database) {
            instance = database;
        }

        /**
         * Always builds a new, not yet opened PeriodDatabase and stores it in the static field,
         * replacing any earlier instance.
         */
        public PeriodDatabase init(Context context) {
            setInstance(new PeriodDatabase(context));
            return getInstance();
        }

        public PeriodDatabase getDatabase() {
            return getInstance();
        }
    }

    public static PeriodDatabase instance;

    /**
     * Returns null until Companion.init or setInstance has stored an instance.
     */
    public static PeriodDatabase getInstance() {
        return Companion.getInstance();
    }

    public static final Companion Companion = new Companion();
}
