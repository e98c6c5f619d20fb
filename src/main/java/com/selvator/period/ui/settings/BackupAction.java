package com.selvator.period.ui.settings;

import android.content.Context;

import androidx.e.a.e;
import androidx.e.a.i;

import b.f.b.k;
import b.r;

import com.selvator.period.ui.settings.backup.BackupDialog;

/**
 * Click handler for the backup row. It holds both the activity and the fragment manager captured
 * at setup, because BackupDialog takes both.
 */
final class BackupAction extends k implements b.f.a.a_2 {
   final e activity;
   final i fragmentManager;

   public Object a_() {
      this.showBackupDialog();
      return r.a;
   }

   public final void showBackupDialog() {
      (new BackupDialog((Context)this.activity, this.fragmentManager)).show();
   }

   BackupAction(e activity, i fragmentManager) {
      super(0);
      this.activity = activity;
      this.fragmentManager = fragmentManager;
   }
}
