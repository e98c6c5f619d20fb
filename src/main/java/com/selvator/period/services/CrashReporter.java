/*
 * Ties Crashlytics reporting to the user's analytics consent read from UserSettings. init starts
 * Fabric at most once per process. Until it has, logMessage and logException silently drop what
 * they are given.
 */
package com.selvator.period.services;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public final class CrashReporter {

    public static final CrashReporter instance = new CrashReporter();

    private static boolean enabled;

    public final void init(Context context) {
        // UserSettings must already be created here, because holder.getSettings throws while no
        // instance exists.
        boolean analyticsAccepted = UserSettings.holder.getSettings().isAnalyticsAccepted();

        // Without consent nothing starts, but a later init call made after consent is given can
        // still enable reporting.
        if (!enabled && analyticsAccepted) {
            Fabric.with(context, new Crashlytics());
            enabled = true;
        }

    }

    private CrashReporter() {

    }

    public final void logMessage(String message) {
        if (enabled) {
            Crashlytics.log(message);
        }

    }

    public final void logException(Throwable throwable) {
        if (enabled) {
            Crashlytics.logException(throwable);
        }

    }
}
