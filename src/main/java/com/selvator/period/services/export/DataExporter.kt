/*
 * Exports the user's notes, period and info data into three CSV files on a background task and
 * offers them as email attachments. showExportDialog asks for confirmation and creates a
 * DataExporter; startExport runs ExportTask, which shows a non-cancellable progress dialog, writes
 * the files in doInBackground and then dismisses the dialog. Files are shared as FileProvider
 * content URIs with read permission granted. On Lollipop and later the user picks among installed
 * mail apps; older versions get one generic chooser.
 */
package com.selvator.period.services.export

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.selvator.period.R
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.services.export.csv.CsvExporter
import com.selvator.period.services.export.csv.InfoCsvDataProvider
import com.selvator.period.services.export.csv.MenstruationCsvDataProvider
import com.selvator.period.services.export.csv.NotesCsvDataProvider
import java.io.File
import java.io.IOException

class DataExporter(private val context: Context) {
    private val analytics = Analytics.instance
    /**
     * Built at construction from the given context, so that context must be able to show dialogs,
     * such as an activity.
     */
    private val progressDialog = ProgressDialog(context)

    fun startExport() {
        // Each call creates a new task, so repeated calls start separate exports.
        ExportTask().execute()
    }

    private fun queryEmailApps(): List<ResolveInfo> {
        // A mailto query matches only apps that handle email, which limits the share targets to
        // mail apps.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null))
            .apply {
                putExtra(Intent.EXTRA_SUBJECT, "-")
            }

        return context.packageManager.queryIntentActivities(emailIntent, 0)
    }

    private fun exportFiles() {
        // The three exports run in order; an IOException from any one stops the rest, and no files
        // are sent.
        try {
            //Notes
            val notesExport = CsvExporter.factory.create(NotesCsvDataProvider(context))
            val notesName = context.getString(R.string.calendar_legend_notes)
            val notes = notesExport.export(context, notesName)

            //Period
            val periodExport = CsvExporter.factory.create(MenstruationCsvDataProvider(context))
            val periodName = context.getString(R.string.app_period)
            val period = periodExport.export(context, periodName)

            //Info
            val infoExport = CsvExporter.factory.create(InfoCsvDataProvider(context))
            val infoName = context.getString(R.string.info)
            val info = infoExport.export(context, infoName)

            // Argument order sets attachment order: period, info, notes.
            sendFiles(period, info, notes)
        } catch (exception: IOException) {
            // This runs on the background thread, so the toast is posted to the main looper.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.export_error, Toast.LENGTH_SHORT).show() }
            if (exception.message != null) {
                // Failure is logged only when the exception carries a message, and the message
                // itself is not sent.
                analytics.logEvent(ANALYTICS_CATEGORY, AnalyticsEvent.FAILURE)
            }
        }
    }

    private fun sendFiles(vararg files: File) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, one generic intent goes through the system chooser instead of
            // per-app intents.
            sendWithChooser(*files)
            return
        }

        val emailApps = queryEmailApps()
        val emailIntents = ArrayList<LabeledIntent>()

        for (app in emailApps) {
            // One targeted intent per mail app, each carrying the same attachments.
            emailIntents.add(buildEmailIntent(app, *files))
        }

        if (emailIntents.size == 0) {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.settings_no_email, Toast.LENGTH_SHORT).show() }
            analytics.logEvent(ANALYTICS_CATEGORY, AnalyticsEvent.FAILURE, "no_email")
            return
        }

        // The last intent becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS, so each app appears once; with a single app the extras array is
        // empty.
        val chooser = Intent.createChooser(
            emailIntents.removeAt(emailIntents.size - 1),
            context.getString(R.string.export_send_email)
        )
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toTypedArray())
        context.startActivity(chooser)
    }

    private fun buildEmailIntent(info: ResolveInfo, vararg files: File): LabeledIntent {
        val attachments = ArrayList<Uri>()

        attachments.addAll(files.map { getFileUri(it) })

        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // Setting the component sends the intent straight to that app's activity.
            component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
            putExtra(Intent.EXTRA_TEXT, context.getString(R.string.export_data_text))
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_data_title))
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
            // Grants the receiving app temporary read access to the attached content URIs.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The package, label and icon make the entry appear as that app in the chooser.
        return LabeledIntent(
            emailIntent,
            info.activityInfo.packageName,
            info.loadLabel(context.packageManager),
            info.icon
        )
    }

    private fun sendWithChooser(vararg files: File) {
        val attachments = ArrayList<Uri>()
        attachments.addAll(files.map { getFileUri(it) })

        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.type = "vnd.android.cursor.dir/email"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(" "))
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_data_title))
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.export_data_text))

        val chooser = Intent.createChooser(
            emailIntent,
            context.getString(R.string.export_send_email)
        )
        context.startActivity(chooser)
    }

    /**
     * The authority must match a FileProvider declared for the app, and the file must lie under
     * one of its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    private fun getFileUri(file: File) = FileProvider.getUriForFile(
        context,
        "com.selvator.period.fileprovider",
        file
    )

    private inner class ExportTask() : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            exportFiles()
            return null
        }

        override fun onPreExecute() {
            progressDialog.apply {
                setMessage(this@DataExporter.context.getString(R.string.export_progress))
                setCancelable(false)
                show()
            }
        }

        override fun onPostExecute(result: Void?) {
            // onPostExecute runs on the main thread after doInBackground, including after a caught
            // IOException, so the dialog is dismissed in that case too.
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Category shared by every export event; for example, the start event becomes
         * "csv_export_start".
         */
        private var ANALYTICS_CATEGORY = "csv_export"

        fun showExportDialog(context: Context) {
            val analytics = Analytics.instance
            // Logged as soon as the dialog is shown, before the user chooses.
            analytics.logEvent(ANALYTICS_CATEGORY, AnalyticsEvent.OPEN)

            AlertDialog.Builder(context)
                .setMessage(R.string.export_data)
                .setPositiveButton(
                    R.string.export,
                    DialogInterface.OnClickListener { _, _ ->
                        analytics.logEvent(ANALYTICS_CATEGORY, AnalyticsEvent.START)
                        // A new exporter is built for each confirmation, using the dialog's
                        // context.
                        DataExporter(context).startExport()
                    })
                .setNegativeButton(R.string.app_cancel, DialogInterface.OnClickListener { dialog, which ->
                    analytics.logEvent(ANALYTICS_CATEGORY, AnalyticsEvent.CANCEL)
                })
                .create()
                .show()
        }
    }
}
