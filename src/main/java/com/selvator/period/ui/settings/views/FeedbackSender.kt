/*
 * Builds and launches a feedback e-mail whose subject is the app name and whose body lists the app
 * version, the type passed in, the device maker and model, and the Android release and SDK. send()
 * chooses the path by API level. Below Lollipop it opens a generic ACTION_SEND chooser. From
 * Lollipop on it asks the package manager which activities handle mailto and wraps each in a
 * labelled intent, so the chooser lists those handlers. Only the second path logs a success or
 * failure to the shared analytics instance.
 */
package com.selvator.period.ui.settings.views

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.selvator.period.R
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent

class FeedbackSender(private val context: Context, type: String) {

    private val analytics = Analytics.instance
    private val mimeType = "text/plain"
    private val recipientEmail = "feedback@app.example"
    private val appName = context.resources.getString(R.string.app_name)
    private val chooserTitle = context.getString(R.string.export_send_email)
    /**
     * trimMargin strips everything up to each "|", so the trailing margin lines become empty lines
     * after the device details.
     */
    private val emailBody = """
            |Period app v.1.0.28, $type
            |Phone ${Build.MANUFACTURER} ${Build.MODEL}
            |Android v.${Build.VERSION.RELEASE}, SDK ${Build.VERSION.SDK_INT}
            |
            |
            |""".trimMargin()

    fun send() {
        // The branch is chosen once per call, and only the Lollipop-and-later path reports to
        // analytics.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) sendWithChooser(context)
        else sendWithAppChooser()
    }

    private fun sendWithChooser(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipientEmail))
        intent.putExtra(Intent.EXTRA_TEXT, emailBody)
        intent.putExtra(Intent.EXTRA_SUBJECT, appName)
        context.startActivity(Intent.createChooser(intent, chooserTitle))
    }

    private fun sendWithAppChooser() {
        // Offers every installed e-mail client in one chooser
        val appList = queryEmailApps()
        // Each element is an explicit intent for one discovered mail activity, in the order the
        // package manager returned them.
        val emailIntents = appList.map { buildEmailIntent(it) }.toMutableList()
        if (emailIntents.isNotEmpty()) {
            // The last intent is removed to become the chooser's main target, and the rest go in
            // EXTRA_INITIAL_INTENTS. With three clients, the third is the target and the first two
            // are extra entries, so each client appears once.
            val chooserIntent = Intent.createChooser(
                emailIntents.removeAt(emailIntents.size - 1),
                context.getString(R.string.export_send_email)
            )
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                emailIntents.toTypedArray()
            )
            context.startActivity(chooserIntent)
            // Success means only that the chooser was started, not that a message was sent.
            analytics.logEvent(analyticsEvent, AnalyticsEvent.SUCCESS)
        } else {
            // With no mail handler there is nothing to offer, so the user sees a toast and
            // analytics records the reason.
            Toast.makeText(context, context.getString(R.string.settings_no_email_error), Toast.LENGTH_SHORT).show()
            analytics.logEvent(analyticsEvent, AnalyticsEvent.FAILURE, "No clients")
        }
    }

    private fun queryEmailApps(): List<ResolveInfo> {
        // The mailto URI is only a probe to find mail-capable activities; it is never itself
        // started.
        val emailAppIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null))
        emailAppIntent.putExtra(Intent.EXTRA_SUBJECT, "-")

        return context.packageManager.queryIntentActivities(emailAppIntent, 0)
    }

    private fun buildEmailIntent(info: ResolveInfo): LabeledIntent {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // Pinning the component makes each intent go straight to that one activity instead of
        // being resolved again.
        intent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
        intent.type = mimeType

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipientEmail))
        intent.putExtra(Intent.EXTRA_SUBJECT, appName)
        intent.putExtra(Intent.EXTRA_TEXT, emailBody)

        // LabeledIntent lets the chooser show the app's own label and icon for this entry.
        return LabeledIntent(intent, info.activityInfo.packageName, info.loadLabel(context.packageManager), info.icon)
    }

    companion object {
        /**
         * One event name covers both outcomes; they are told apart by the SUCCESS or FAILURE
         * argument.
         */
        private var analyticsEvent = "send_feedback_dialog"
    }
}
