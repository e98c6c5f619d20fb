/*
 * Shows a dialog for receiving transferred data and restores a backup file the user picks. Its
 * select-file button starts a coroutine on the main thread that waits for ImportFileHelper to
 * deliver a file Uri, checks that the file's name ends in the backup extension, and asks the user
 * to confirm overwriting. Only after that confirmation is the file's input stream passed to
 * PeriodBackup.restore. Call show to display the dialog and log the open event.
 */
package com.selvator.period.ui.settings.backup

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.selvator.period.R
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.ui.settings.backup.helpers.ImportFileHelper
import com.selvator.period.ui.settings.backup.helpers.PeriodBackup
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TransferDataReceiveDialog {
    private val dialog: AlertDialog
    private val context: Context
    private val analytics = Analytics.instance

    /**
     * The dialog is built once here, so repeated show calls reuse it; the close button has no
     * listener and only dismisses.
     */
    constructor(context: Context) {

        this.context = context
        var builder = AlertDialog.Builder(context)

        builder = builder.setNegativeButton(R.string.app_close, null)
        builder = builder.setPositiveButton(R.string.transfer_data_select_file) { _, _ ->
            selectFile()
        }
        builder = builder.setView(LayoutInflater.from(context)!!.inflate(R.layout.transfer_data_receive_dialog, null, false))
        dialog = builder.create()
    }

    fun show() {
        dialog.show()
        analytics.logEvent("receive_dialog", AnalyticsEvent.OPEN)
    }
    /**
     * Runs on Dispatchers.Main so the toasts and the follow-up dialog are created on the UI
     * thread. The coroutine's continuation is handed to ImportFileHelper, which resumes it with
     * the chosen Uri; null is treated as a cancelled pick. Returns the launched Job.
     */
    fun selectFile() = GlobalScope.launch(Dispatchers.Main) {
        val uri = suspendCoroutineUninterceptedOrReturn<Uri?> { ImportFileHelper.INSTANCE.importFile(context as FragmentActivity, it) }
        when {
            uri == null -> Toast.makeText(context, context.getString(R.string.app_canceled), Toast.LENGTH_SHORT).show()
            // A rejected file gets a long toast and the flow ends here, so only a correctly named
            // file reaches the overwrite prompt.
            !isValidBackupFile(uri) -> Toast.makeText(context, context.getString(R.string.transfer_data_wrong_file), Toast.LENGTH_LONG).show()
            else -> showOverwriteWarning(uri)
        }
    }

    /**
     * Restore runs only from this dialog's positive button, so choosing cancel leaves the existing
     * data untouched.
     */
    private fun showOverwriteWarning(uri: Uri) {
        val message = String.format(context.getString(R.string.transfer_data_receive_warning_first), "")


        AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.transfer_data_overwrite) { _, _ -> importData(uri) }
                .create().show()
    }

    private fun importData(uri: Uri) {
            val backup = PeriodBackup(context)
            backup.restore(context.contentResolver.openInputStream(uri))

    }

    /**
     * The Uri path is checked first, so a file Uri whose path ends in the extension passes without
     * a query. A content Uri whose path carries no file name falls through to the provider's
     * display name. If the query returns no cursor, the file is rejected.
     */
    fun isValidBackupFile(uri: Uri) : Boolean {
        if (uri.path?.endsWith((BackupDialog.Companion).backupFileExtension) == true) {
            return true
        }

        // Fall back to the file name reported by the content provider
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return false
        // Moves onto the first result row before reading, since a fresh cursor starts before the
        // first row.
        cursor.moveToNext()
        val displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        cursor.close()
        return displayName.endsWith((BackupDialog.Companion).backupFileExtension)
    }
}
