/*
 * Builds the clickable data-policy paragraph used by LegalFragment and TermsDialog: one
 * highlighted phrase opens the data export dialog, another starts a two-step delete confirmation.
 * Confirming both steps empties the database tables, reloads settings, cancels the notification
 * and relaunches the app from its launch intent. Every string, dialog and the restart use the
 * activity given to the constructor.
 */
package com.selvator.period.ui.settings.legal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.export.DataExporter;
import com.selvator.period.services.notification.NotificationSender;
import com.selvator.period.utils.AppUtils;

/**
 * Utility class for creating text for Data processing section.
 */
public final class LegalTextBuilder {
   private final Activity activity;
   private final UserSettings settings = UserSettings.getInstance();

   public final Activity getActivity() {
      return this.activity;
   }

   public final Spannable buildSecondParagraph() {
      String secondParagraphText = this.activity.getString(R.string.terms_data_policy_second);
      String exportHighlight = this.activity.getString(R.string.terms_data_policy_second_export_highlight);
      String deleteHighlight = this.activity.getString(R.string.terms_data_policy_second_delete_highlight);
      Spannable spannable = Spannable.Factory.getInstance().newSpannable(secondParagraphText);
      // The raw text is passed both times to locate each phrase, while the spannable returned by
      // the export pass becomes the input of the delete pass, so both clickable spans end up on
      // one object.
      spannable = AppUtils.INSTANCE.applyHighlight(secondParagraphText, exportHighlight, spannable, new Function0() {
         @Override
         public Object invoke() {
            this.exportData();
            return Unit.INSTANCE;
         }

         public final void exportData() {
            DataExporter.Companion.showExportDialog(LegalTextBuilder.this.getActivity());
         }
      });
      return AppUtils.INSTANCE.applyHighlight(secondParagraphText, deleteHighlight, spannable, new Function0() {
         @Override
         public Object invoke() {
            this.deleteAllFromHighlight();
            return Unit.INSTANCE;
         }

         public final void deleteAllFromHighlight() {
            LegalTextBuilder.this.showFirstDeleteDialog();
         }
      });
   }

   /**
    * In this first dialog Cancel sits on the positive button and delete on the negative one; only
    * delete goes on to the second dialog.
    */
   private final void showFirstDeleteDialog() {
      (new AlertDialog.Builder(this.activity)).setMessage(this.activity.getString(R.string.terms_delete_all_data_question)).setPositiveButton(this.activity.getString(R.string.app_cancel), null).setNegativeButton(this.activity.getString(R.string.terms_delete_all_data), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int it) {
            LegalTextBuilder.this.showSecondDeleteDialog();
         }
      }).create().show();
   }

   /**
    * The second dialog swaps the roles: delete is now the positive button and Cancel the negative
    * one.
    */
   private final void showSecondDeleteDialog() {
      (new AlertDialog.Builder(this.activity)).setMessage(this.activity.getString(R.string.terms_delete_all_data_confirmation)).setNegativeButton(this.activity.getString(R.string.app_cancel), null).setPositiveButton(this.activity.getString(R.string.terms_delete_all_data), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int it) {
            LegalTextBuilder.this.wipeDataAndRestart();
         }
      }).create().show();
   }

   /**
    * Empties each DAO's table, reloads settings, cancels the notification and relaunches the app.
    */
   private final void wipeDataAndRestart() {
      PeriodDatabase database = PeriodDatabase.Companion.getInstance();
      database.getSettingDao().deleteAll();
      database.getNoteDao().deleteAll();
      database.getInfoDao().deleteAll();
      database.getAlarmDao().deleteAll();
      database.getMenstruationDao().deleteAll();
      // Settings are reloaded only after their table has been emptied, so the reload reads the
      // emptied data.
      this.settings.loadSettings();
      NotificationSender.Companion.getInstance().cancelNotification();
      Intent restart = this.activity.getPackageManager().getLaunchIntentForPackage(this.activity.getPackageName());
      // Activities above the relaunched one are cleared.
      restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The toast is created before finish, while the activity is still running.
      Toast.makeText(this.activity, this.activity.getString(R.string.app_done), Toast.LENGTH_LONG).show();
      this.activity.finish();
      // finish only schedules the end of the activity, so it can still start the relaunch intent
      // right after.
      this.activity.startActivity(restart);
   }

   public LegalTextBuilder(Activity activity) {
      this.activity = activity;
   }
}
