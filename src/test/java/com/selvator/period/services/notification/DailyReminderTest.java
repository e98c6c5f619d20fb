/*
 * Follows the daily reminder from alarm to notification. The test reads the alarm the app
 * scheduled at start-up and saves a period whose next start falls tomorrow. It hands the alarm's
 * saved intent to the broadcast receiver, which must queue exactly one job, then runs the job
 * service's work twice. Only one notification may result, carrying the days-until text and an
 * activity to open on tap.
 */
package com.selvator.period.services.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {

    @Test
    public void dailyAlarmEndsInOneReminderNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The app schedules the alarm itself when it starts: daily, from 9:00.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Relies on app start-up under Robolectric having already scheduled this alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        // The intent inside the alarm's PendingIntent is reused both for the receiver and for the
        // service.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        // The next period starts tomorrow.
        LocalDate start = new LocalDate().minusDays(27);
        // The period started 27 days ago, so with a 28-day cycle the next one begins tomorrow,
        // which gives the 1-day text checked below.
        PeriodDatabase.getInstance().getMenstruationDao().save(new Menstruation(start, start.plusDays(4)));

        // Calls the receiver directly with the alarm's intent instead of waiting for the alarm to
        // fire.
        new NotificationScheduling.NotificationBroadcastReceiver().onReceive(app, fired);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());

        NotificationScheduling.NotificationJobService service =
                Robolectric.buildService(NotificationScheduling.NotificationJobService.class, fired).create().get();
        // Handling the same work twice must still leave a single notification, checked below.
        service.onHandleWork(fired);
        service.onHandleWork(fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Next period in 1 day", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification has to start an activity.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
    }
}
