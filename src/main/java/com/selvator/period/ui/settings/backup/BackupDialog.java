/*
 * Shows a two-choice dialog built from an inflated layout. Tapping the backup view closes the
 * dialog and starts an email backup through TransferDataSendView; tapping the restore view closes
 * it and opens TransferDataReceiveDialog. Opening the dialog and pressing its negative button are
 * each logged to the shared Analytics instance under the "transfer_data_dialog" name. The static
 * Companion exposes the backup file extension, file provider authority and MIME type as read-only
 * getters for other backup code.
 */
package com.selvator.period.ui.settings.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.selvator.period.R;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

public final class BackupDialog {

    /**
     * Gives other code read access to the three static strings below through getters instead of
     * the fields themselves.
     */
    public static final Companion Companion = new Companion();

    private static String backupFileExtension = ".amc";
    private static String fileProviderAuthority = "com.selvator.period.fileprovider";
    private static String octetStreamMimeType = "application/octet-stream";

    private final Context context;
    private final FragmentManager fragmentManager;

    private final Analytics analyticsTracker;

    private final View backupView;
    private final View restoreView;

    private final AlertDialog dialog;

    public BackupDialog(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        analyticsTracker = Analytics.Companion.getInstance();
        View view = LayoutInflater.from(this.context).inflate(R.layout.transfer_data_dialog, null, false);
        backupView = view.findViewById(R.id.backup);
        restoreView = view.findViewById(R.id.restore);
        // The click lambdas only use the dialog field when tapped, and by then the constructor has
        // assigned it a few lines later.
        backupView.setOnClickListener(v -> startBackup());
        restoreView.setOnClickListener(v -> startRestore());

        dialog = new AlertDialog.Builder(this.context)
                .setNegativeButton(this.context.getString(R.string.app_cancel), (dialogInterface, which) -> logCancel())
                .setView(view)
                .create();
    }

    public final void show() {
        analyticsTracker.logEvent("transfer_data_dialog", AnalyticsEvent.OPEN, "", 0L);
        dialog.show();
    }

    private void startBackup() {
        // No cancel listener is registered on the dialog, so cancelling it here does not reach
        // logCancel.
        dialog.cancel();
        new TransferDataSendView(context).performBackupToEmail();
    }

    private void startRestore() {
        dialog.dismiss();
        new TransferDataReceiveDialog(context).show();
    }

    /**
     * Only the negative button calls this, so closing through backup, restore or the back key is
     * not logged as a cancel.
     */
    private void logCancel() {
        analyticsTracker.logEvent("transfer_data_dialog", AnalyticsEvent.CANCEL, "", 0L);
    }

    public static final class Companion {

        private Companion() {}

        public final String getBackupFileExtension() {
            return backupFileExtension;
        }

        public final String getFileProviderAuthority() {
            return fileProviderAuthority;
        }

        public final String getOctetStreamMimeType() {
            return octetStreamMimeType;
        }
    }
}
