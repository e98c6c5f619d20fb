package com.selvator.period.ui.settings.backup.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.e.a.d;
import androidx.e.a.e;
import androidx.e.a.i;

import b.c.a.h;
import b.c.c_2;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public final class ImportFileHelper {

    public static final ImportFileHelper INSTANCE = new ImportFileHelper();

    private static String fragmentTag = "StorageImportFragment";

    private ImportFileHelper() {}

    /**
     * Completes with the picked Uri, or with null when the picker is cancelled or returns an
     * unexpected result.
     */
    public final Object importFile(e activity, c_2<? super Uri> continuation) {
        i fragmentManager = activity.e();
        ImportFragment projectImportFragment = (ImportFragment) fragmentManager.a(fragmentTag);
        // A new ImportFragment is made only when the lookup by fragmentTag yields null, and it is
        // registered under that same tag.
        if (projectImportFragment == null) {
            ImportFragment newProjectImportFragment = new ImportFragment();
            fragmentManager.a().a(newProjectImportFragment, fragmentTag).e();
            projectImportFragment = newProjectImportFragment;
        }
        return projectImportFragment.pickFile(continuation);
    }

    public static final class ImportFragment extends d {

        /**
         * The handler below ignores results with any other request code.
         */
        private final int requestCode = 291;
        private b.c.a.c_2<? super Uri> continuation;
        private HashMap findViewCache;

        public final Object pickFile(c_2<? super Uri> continuation) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            a(intent, requestCode);
            // suspends until the picker result resumes the stored continuation
            b.c.a.c_2 interceptedContinuation = b.c.a.b.a.b_2.a(b.c.a.c.d.a(continuation));
            h safeContinuation = new h(interceptedContinuation);
            this.continuation = safeContinuation;
            return safeContinuation.b();
        }

        @Override
        public void a(int requestCode, int resultCode, Intent data) {
            if (requestCode == this.requestCode) {
                Uri uri = data != null ? data.getData() : null;
                // A RESULT_OK without a Uri falls to the last branch and is logged as unexpected.
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    continuation.a(uri);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    continuation.a(null);
                } else {
                    Crashlytics.logException(new IllegalStateException("Import result code " + resultCode + ", url " + uri));
                    continuation.a(null);
                }
            }
        }

        public void clearFindViewByIdCache() {
            if (findViewCache != null) {
                findViewCache.clear();
            }
        }

        @Override
        public void f() {
            super.f();
            clearFindViewByIdCache();
        }
    }
}
