/*
 * Schedules a wall-clock alarm for 9:00 each day and, each time it fires, decides whether a cycle
 * reminder is due and posts it. The alarm's PendingIntent targets NotificationBroadcastReceiver,
 * which enqueues NotificationJobService. The job calls sendDailyNotification, which builds text
 * from the database, PeriodPredictor and user settings and hands any non-empty text to
 * NotificationSender. NotificationSender must be initialized before the job runs, because
 * getInstance reads a lateinit field. The last shown date in UserSettings keeps posting to one
 * notification per calendar day.
 */
package com.selvator.period.services.notification

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.selvator.period.R
import com.selvator.period.db.PeriodDatabase
import com.selvator.period.db.model.AlarmType
import com.selvator.period.services.PeriodPredictor
import com.selvator.period.services.UserSettings
import org.joda.time.Days
import org.joda.time.LocalDate
import java.util.Calendar

object NotificationScheduling {

    private val prefs: UserSettings = UserSettings.getInstance()

    /**
     * Days before the predicted period on which a period reminder is shown; no other positive
     * count gives one.
     */
    private val firstReminderDay: Int = 1
    private val secondReminderDay: Int = 5

    /**
     * Uses request code 0 and the same receiver intent, so a later call matches the existing
     * PendingIntent and replaces the earlier alarm rather than adding a second.
     */
    fun scheduleDailyAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, NotificationBroadcastReceiver::class.java).let { intent ->
            PendingIntent.getBroadcast(context, 0, intent, 0)
        }

        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            getAlarmStartMillis(),
            AlarmManager.INTERVAL_DAY, alarmIntent
        )
    }

    /**
     * Gives today at 09:00:00 in the default time zone. If that time has already passed,
     * AlarmManager fires the first alarm right away.
     */
    private fun getAlarmStartMillis(): Long {
        val calendar = Calendar.getInstance()

        calendar[Calendar.HOUR_OF_DAY] = 9
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        return calendar.timeInMillis
    }

    /**
     * Only a notification that is actually posted updates lastNotificationDate, so an empty result
     * leaves later runs on the same day free to post.
     */
    private fun sendDailyNotification(application: Application) {
        val sender: NotificationSender = NotificationSender.getInstance()
        val text = buildNotificationText(application)

        if (text.isNotEmpty()
            && LocalDate() != prefs.lastNotificationDate
        ) {
            sender.showNotification(text)
            prefs.lastNotificationDate = LocalDate()
        }
    }

    /**
     * Compose and return notification text based on app's state. Example: if app calculated Period is in two days,
     * check notification settings and return "Period should start in two days" text, if user has enabled
     * this kind of notification.
     *
     * @param application An [Application] object to be able to get resources such as strings or plurals.
     * @return Resulting text if notification should be shown and an empty string if not.
     */
    private fun buildNotificationText(application: Application): String {
        val currentDate = LocalDate()
        val alarmDao = PeriodDatabase.getInstance().alarmDao
        val menstruationDao = PeriodDatabase.getInstance().menstruationDao

        // With no period records there is nothing to predict from.
        if (menstruationDao.count() == 0L)
            return ""

        val periodPredictor = PeriodPredictor()
        val daysUntilNextPeriod = periodPredictor.getDaysUntilNextPeriod(LocalDate())

        @Suppress("FoldInitializerAndIfToElvis")
        if (daysUntilNextPeriod == null)
            return ""

        // The first matching branch wins. Example: 5 days with PERIOD enabled gives the plural
        // text for 5. -2 with only PERIOD_DELAY enabled gives the delay text for 2. Day 0 matches
        // neither of the first two branches.
        return if (alarmDao.findByType(AlarmType.PERIOD).enabled &&
            (daysUntilNextPeriod == firstReminderDay || daysUntilNextPeriod == secondReminderDay)
        ) {
            application.periodDaysText(daysUntilNextPeriod)
        } else if (alarmDao.findByType(AlarmType.PERIOD_DELAY).enabled && daysUntilNextPeriod < 0 && daysUntilNextPeriod >= -3) {
            application.delayDaysText(daysUntilNextPeriod)
        } else if (Days.daysBetween(
                menstruationDao.findLatest(1).get(0).toDate,
                currentDate
            ).days < prefs.cycleLength
        ) {
            val fertileWindow = periodPredictor.currentFertileWindow

            when {
                // A null fertile window matches neither date, so the result is an empty string.
                alarmDao.findByType(AlarmType.FERTILITY).enabled && currentDate == fertileWindow?.start ->{
                    application.getString(R.string.notifications_fertility)
                }
                alarmDao.findByType(AlarmType.OVULATION).enabled && currentDate == fertileWindow?.end?.minusDays(1) ->{
                    application.getString(R.string.notifications_ovulation)
                }
                else -> {
                    ""
                }
            }
        } else {
            ""
        }
    }

    private fun Application.periodDaysText(daysUntilNextPeriod: Int): String {
        return resources.getQuantityString(R.plurals.statusNextPeriodNumberOfDays, daysUntilNextPeriod, daysUntilNextPeriod)
    }

    /**
     * Delay counts arrive negative and are negated for both the plural quantity and the argument,
     * so -2 selects and prints 2.
     */
    private fun Application.delayDaysText(daysUntilNextPeriod: Int): String {
        return resources.getQuantityString(R.plurals.statusDelayNumberOfDays, -daysUntilNextPeriod, -daysUntilNextPeriod)
    }

    class NotificationBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            NotificationJobService.enqueue(context, intent)
        }
    }

    class NotificationJobService : JobIntentService() {
        override fun onHandleWork(intent: Intent) {
            sendDailyNotification(application)
            stopSelf()
        }

        companion object {

            /**
             * JobIntentService needs the same job id for every enqueue of this service class.
             */
            val jobId = 1000

            /**
             * Convenience method for enqueuing work in to this service.
             */
            fun enqueue(context: Context, work: Intent) {
                enqueueWork(context, NotificationJobService::class.java, jobId, work)
            }
        }
    }
}
