/*
 * Posts and cancels the app's single notification on the "event" channel; tapping it opens
 * MainActivity. The companion holds one process-wide instance. initialize must run before
 * getInstance, which otherwise throws because the field is lateinit. Constructing an instance
 * registers the channel on Android O and later, where notifications require one.
 */
package com.selvator.period.services.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.selvator.period.MainActivity
import com.selvator.period.R

class NotificationSender(private val context: Context) {

    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(createNotificationChannel())
    }

    /**
     * The tap action carries a back stack that includes MainActivity's declared parents.
     */
    fun showNotification(notificationText: String) {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(notificationText)
            .setColor(ContextCompat.getColor(context, R.color.primary))
            .setSmallIcon(R.drawable.ic_notifications)
            .setTicker(notificationText)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)

        val notificationIntent = Intent(context, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new copy.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(notificationIntent)
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for request code 0 and refreshes
        // its extras.
        val notificationPendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(notificationPendingIntent)
        val notification = builder.build()
        // The fixed notificationId means each call replaces the previous notification, and
        // cancelNotification removes it.
        notificationManager.notify(notificationId, notification)
    }

    fun cancelNotification() {
        notificationManager.cancel(notificationId)
    }

    private fun createNotificationChannel(): NotificationChannel {
        return NotificationChannel(
            channelId, context.getString(R.string.notifications_channel_event),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    }

    companion object {

        private lateinit var sender: NotificationSender
        private const val channelId = "event"
        private const val notificationId = 1

        fun getInstance(): NotificationSender {
            return sender
        }

        fun initialize(context: Context): NotificationSender {
            sender = NotificationSender(context)
            return sender
        }
    }
}
