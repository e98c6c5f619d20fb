/*
 * Lets a coroutine suspend while the user picks a file in the system content picker, then resume
 * with the chosen Uri, or with null on cancel or on an unexpected result. importFile finds or adds
 * a headless fragment under a fixed tag and asks it to launch the picker. The fragment stores the
 * suspended continuation and resumes it from onActivityResult. Because the fragment is found by
 * tag, one instance is reused per fragment manager, and each call replaces its stored
 * continuation.
 */
package com.selvator.period.ui.settings.backup.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public final class ImportFileHelper {

    public static final ImportFileHelper INSTANCE = new ImportFileHelper();

    private static String fragmentTag = "StorageImportFragment";

    private ImportFileHelper() {}

    /**
     * Follows the Kotlin suspend calling convention: the returned object is either the picked Uri
     * or the suspension marker from getOrThrow.
     */
    public final Object importFile(FragmentActivity activity, Continuation<? super Uri> continuation) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ImportFragment importFragment = (ImportFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (importFragment == null) {
            ImportFragment newImportFragment = new ImportFragment();
            // commitNow attaches the fragment synchronously, so it is already added when pickFile
            // calls startActivityForResult; a deferred commit would leave it detached at that
            // moment.
            fragmentManager.beginTransaction().add(newImportFragment, fragmentTag).commitNow();
            importFragment = newImportFragment;
        }
        return importFragment.pickFile(continuation);
    }

    public static final class ImportFragment extends Fragment {

        /**
         * Ties results to this picker launch: onActivityResult ignores every other request code.
         */
        private final int requestCode = 291;
        private Continuation<? super Uri> continuation;
        private HashMap findViewCache;

        public final Object pickFile(Continuation<? super Uri> continuation) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, requestCode);
            // suspends until the picker result resumes the stored continuation
            Continuation<Uri> interceptedContinuation = IntrinsicsKt.intercepted(continuation);
            // SafeContinuation lets getOrThrow return the suspension marker now, and makes a
            // second resume throw IllegalStateException.
            SafeContinuation<Uri> safeContinuation = new SafeContinuation<>(interceptedContinuation);
            this.continuation = safeContinuation;
            return safeContinuation.getOrThrow();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == this.requestCode) {
                // The picker can return no intent, so the Uri falls back to null before the result
                // checks.
                Uri uri = data != null ? data.getData() : null;
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    continuation.resumeWith(uri);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    continuation.resumeWith(null);
                } else {
                    Crashlytics.logException(new IllegalStateException("Import result code " + resultCode + ", url " + uri));
                    continuation.resumeWith(null);
                }
            }
        }

        public void clearFindViewByIdCache() {
            if (findViewCache != null) {
                findViewCache.clear();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            clearFindViewByIdCache();
        }
    }
}
