/*
 * Sets up process-wide services once, before any activity runs: it opens the database and creates
 * user settings, then initializes locale, analytics and the notification sender, and schedules the
 * daily alarm.
 */
package com.selvator.period;

import androidx.multidex.MultiDexApplication;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.services.AppLocale;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.notification.NotificationScheduling;
import com.selvator.period.services.notification.NotificationSender;

public final class PeriodApp extends MultiDexApplication
{
	// DB Manager
	private PeriodDatabase database;

	@Override
	public void onCreate()
	{
		super.onCreate();
		initDatabase();
		AppLocale.holder.initialize(getApplicationContext());
		Analytics.Companion.init(getApplicationContext());
		NotificationSender.Companion.initialize(getApplicationContext());
		NotificationScheduling.INSTANCE.scheduleDailyAlarm(this);
	}

	private void initDatabase()
	{
		database = PeriodDatabase.Companion.init(getApplicationContext());
		// The database is opened before createSettings runs.
		database.open();
		UserSettings.holder.createSettings();
	}

	@Override
	public void onTerminate()
	{
		// Closes the database opened in initDatabase.
		database.close();
		super.onTerminate();
	}

}
