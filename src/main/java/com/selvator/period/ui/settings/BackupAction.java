/*
 * Zero-argument callback for the backup row. invoke() calls showBackupDialog, which builds a new
 * BackupDialog from the activity captured at construction (passed as its Context) and the fragment
 * manager, then shows it. invoke() returns Unit afterwards, and the arity given to Lambda is 0 to
 * match Function0.
 */
package com.selvator.period.ui.settings;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.ui.settings.backup.BackupDialog;

final class BackupAction extends Lambda implements Function0 {
   final FragmentActivity activity;
   final FragmentManager fragmentManager;

   public Object invoke() {
      this.showBackupDialog();
      return Unit.INSTANCE;
   }

   public final void showBackupDialog() {
      (new BackupDialog((Context)this.activity, this.fragmentManager)).show();
   }

   BackupAction(FragmentActivity activity, FragmentManager fragmentManager) {
      super(0);
      this.activity = activity;
      this.fragmentManager = fragmentManager;
   }
}
