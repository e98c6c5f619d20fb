/*
 * Exercises the backup dialog's paths against real files in the activity's files and cache dirs.
 * Backup zips the stored data and settings into period_data.amc and mails it through FileProvider.
 * Restore picks a file, warns, replaces the data and finishes the activity, and CSV export writes
 * files on an AsyncTask and mails them. setUp seeds one period, a mood, a note and a 31-day cycle,
 * and registers a mail client so the send intents have a target. sentAttachments() consumes the
 * next started activity, so each call must follow exactly one send.
 */
package com.selvator.period.ui.settings.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.*;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.export.DataExporter;
import com.selvator.period.ui.settings.backup.helpers.PeriodBackup;
import java.io.*;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.zip.*;
import org.joda.time.LocalDate;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Backup, restore and CSV export, opened from an AppCompat activity as the settings screens do. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private AppCompatActivity activity;
    private PeriodDatabase db;

    @Before
    public void setUp() {
        // FileProvider caches its roots statically; each Robolectric test has a new files dir.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        db = PeriodDatabase.Companion.getInstance();
        // Dates are fixed so the JSON and CSV checks can compare exact strings such as 2024-01-03
        // and 03-Jan-2024.
        db.getMenstruationDao().save(new Menstruation(new LocalDate(2024, 1, 3), new LocalDate(2024, 1, 7)));
        db.getInfoDao().save(new Info(InfoType.MOOD, new LocalDate(2024, 1, 4), InfoDetail.HAPPY));
        db.getNoteDao().save(new Note(new LocalDate(2024, 1, 5), "cramps"));
        UserSettings.getInstance().setCycleLength(31);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        // Answers the mailto SENDTO query with one client; the mail started through it is read
        // back by sentAttachments().
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null)), mail);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Builds and shows a new dialog on every call, clicks the row, then idles so the started
        // activity or next dialog already exists.
        new BackupDialog(activity, activity.getSupportFragmentManager()).show();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private List<Uri> sentAttachments() {
        // Takes the next started activity off the queue, so two calls read two different starts;
        // the mail itself travels in the EXTRA_INTENT extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        return mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private static byte[] zip(String entry, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(text.getBytes("UTF-8"));
        // close() finishes the entry and writes the archive's central directory; the bytes form a
        // readable zip only after that.
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void backupSendsAmcHoldingPeriodJson() throws Exception {
        click(R.id.backup);

        List<Uri> attachments = sentAttachments();
        // This content URI maps to the export folder under files, which is read directly next.
        assertEquals("content://com.selvator.period.fileprovider/export/period_data.amc", attachments.get(0).toString());
        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(activity.getFilesDir(), "export/period_data.amc")));
        assertEquals("period.json", zip.getNextEntry().getName());
        JsonNode tree = new ObjectMapper().readTree(zip);
        assertEquals(31, tree.get("cycleLength").asInt());
        assertEquals("2024-01-03", tree.get("menstruations").get(0).get("fromDate").asText());
        assertEquals("HAPPY", tree.get("infos").get(0).get("subtype").asText());
        assertEquals("cramps", tree.get("notes").get(0).get("text").asText());
    }

    @Test
    public void restoreWarnsThenReplacesDataAndRestarts() throws Exception {
        File file = new File(activity.getCacheDir(), "saved.amc");
        // Captures the seeded data before the database is changed below, so a working restore has
        // to undo both edits.
        new PeriodBackup(activity).write(new FileOutputStream(file));
        db.getNoteDao().deleteAll();
        db.getMenstruationDao().save(new Menstruation(new LocalDate(2024, 2, 1), new LocalDate(2024, 2, 4)));

        // The restore row opens a platform AlertDialog, hence the android.app cast; its positive
        // button starts the file picker.
        click(R.id.restore);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        android.app.AlertDialog warning = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Two periods are still stored after the picker result, so nothing is replaced until the
        // warning is confirmed.
        assertEquals(2, db.getMenstruationDao().count());
        assertEquals("Restoring replaces your data. Continue?", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, db.getMenstruationDao().count());
        assertEquals("cramps", ((Note) db.getNoteDao().findAll().get(0)).getText());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreRefusesNewerVersionAndCorruptedFile() throws Exception {
        PeriodBackup backup = new PeriodBackup(activity);
        // These are hand-made archives: version 2 is refused as too new, and an archive without a
        // period.json entry is refused as corrupted.
        backup.restore(new ByteArrayInputStream(zip("period.json", "{\"version\":2}")));
        assertEquals(activity.getString(R.string.transfer_data_update_app), ShadowToast.getTextOfLatestToast());
        backup.restore(new ByteArrayInputStream(zip("other.json", "{}")));
        assertEquals(activity.getString(R.string.transfer_data_corrupted_file), ShadowToast.getTextOfLatestToast());

        // Neither refusal touches the seeded period or finishes the activity.
        assertEquals(1, db.getMenstruationDao().count());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoreRefusesFileWithoutBackupExtension() {
        TransferDataReceiveDialog dialog = new TransferDataReceiveDialog(activity);
        // Neither file is ever created, so the answer depends on the path alone.
        assertTrue(dialog.isValidBackupFile(Uri.fromFile(new File("/sdcard/period_data.amc"))));
        assertFalse(dialog.isValidBackupFile(Uri.fromFile(new File("/sdcard/period.csv"))));
    }

    @Test
    public void csvExportWritesTablesAndSendsThemByEmail() throws Exception {
        // AsyncTask work is held until runAll(). The first idle queues it after the confirm,
        // runAll() performs the export, and the second idle delivers the result that starts the
        // mail.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        DataExporter.Companion.showExportDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        background.runAll();
        idle();

        assertEquals(3, sentAttachments().size());
        String periods = new String(Files.readAllBytes(new File(activity.getFilesDir(), "export/Period.csv").toPath()), "UTF-8");
        // Every field is quoted, and dates are written as day, abbreviated month and year.
        assertEquals("\"Period start\",\"Period end\"\n\"03-Jan-2024\",\"07-Jan-2024\"\n", periods);
        String notes = new String(Files.readAllBytes(new File(activity.getFilesDir(), "export/Notes.csv").toPath()), "UTF-8");
        assertTrue(notes.contains("cramps"));
    }
}
