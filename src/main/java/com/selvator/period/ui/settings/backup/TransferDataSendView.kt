/*
 * Exports the app's data to a backup file and opens a share flow so the user can send it by email.
 * performBackupToEmail first writes the file through PeriodBackup into an export folder under the
 * app's files directory. On devices older than Lollipop it then opens a plain send chooser. On
 * newer devices it builds one explicit intent per app that handles mailto links, so only email
 * clients are offered. Both paths share the file through FileProvider, using the authority and
 * MIME type from BackupDialog's companion.
 */
package com.selvator.period.ui.settings.backup

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.selvator.period.R
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.ui.settings.backup.helpers.PeriodBackup
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TransferDataSendView {
    private val analytics = Analytics.instance
    val context: Context

    constructor(context: Context) {
        this.context = context
    }

    /**
     * The file is written before either share path runs, so both paths send the same freshly
     * written backup.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun performBackupToEmail() = GlobalScope.launch(Dispatchers.Main) {
        val backupFile = writeBackupFile()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shareViaIntent(context, backupFile)
        } else {
            shareViaEmailClientsList(backupFile)
        }
    }

    /**
     * The chooser here lists every app that accepts ACTION_SEND with this MIME type, not only
     * email apps.
     */
    private fun shareViaIntent(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(context, (BackupDialog.Companion).fileProviderAuthority, file)

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = (BackupDialog.Companion).octetStreamMimeType
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(" "))
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_SUBJECT, this.context.getString(R.string.transfer_data_send_email_subject))
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.export_send_email)))
    }

    /**
     * Turns each email app found by queryEmailApps into a labeled intent and opens a chooser over
     * them. The success event is logged once the chooser is started, not when the email is
     * actually sent.
     */
    private fun shareViaEmailClientsList(backupFile: File) {
        val emailClients = queryEmailApps()
        val intentList = ArrayList<LabeledIntent>()
        for (client in emailClients) {
            intentList.add(buildLabeledIntent(backupFile, client))
        }

        if (intentList.isNotEmpty()) {
            // The last intent becomes the chooser's main target and the rest go in as initial
            // intents. For example, with three clients the third is the target and the first two
            // are extras. Together they cover all three.
            val chooserIntent = Intent.createChooser(intentList.removeAt(intentList.size - 1), context.getString(R.string.export_send_email))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
            context.startActivity(chooserIntent)
            analytics.logEvent("transfer_data_send", AnalyticsEvent.SUCCESS, analyticsSource)
        } else {
            // With no email app installed, no chooser opens and a failure event is logged with its
            // own reason.
            Toast.makeText(context, context.getString(R.string.settings_no_email_error), Toast.LENGTH_SHORT).show()
            analytics.logEvent("transfer_data_send", AnalyticsEvent.FAILURE, "no_email_clients")
        }
    }


    /**
     * ACTION_SENDTO with a mailto Uri resolves only apps that handle mail addresses, which is how
     * email clients are told apart from other share targets.
     */
    private fun queryEmailApps() : List<ResolveInfo> {
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "-")

        return context.packageManager.queryIntentActivities(emailIntent, 0)
    }

    /**
     * Setting the component pins each intent to one email app. The read-permission flag lets that
     * app open the FileProvider Uri. The ResolveInfo's label and icon make the chooser entry show
     * that app.
     */
    private fun buildLabeledIntent(backupFile: File, resolveInfo: ResolveInfo): LabeledIntent {
        val uriList: ArrayList<Uri> = arrayListOf(FileProvider.getUriForFile(context, (BackupDialog.Companion).fileProviderAuthority, backupFile))
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.component = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
        emailIntent.type = (BackupDialog.Companion).octetStreamMimeType
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(" "))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.transfer_data_send_email_subject))
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.transfer_data_send_email_text))
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        return LabeledIntent(emailIntent, resolveInfo.activityInfo.packageName, resolveInfo.loadLabel(context.packageManager), resolveInfo.icon)
    }

    private fun writeBackupFile(): File {
        val fileName = buildFileName()
        // mkdirs creates the export folder when it is missing and does nothing when it already
        // exists.
        val directory = File(context.filesDir, "export")
        directory.mkdirs()
        val backupFile = File(directory, fileName)
        val out = FileOutputStream(backupFile)
        val backup = PeriodBackup(context)
        backup.write(out)

        return backupFile
    }

    /**
     * The name is fixed, so each export replaces the previous file in the export folder.
     */
    private fun buildFileName() : String {
        return "period_data${(BackupDialog.Companion).backupFileExtension}"
    }

    companion object {
        /**
         * Held in the companion, so this value is shared by every instance; it is used as the
         * source label on the success event.
         */
        private var analyticsSource: String = "email"
    }
}
