/*
 * Decides when to ask the user to rate the app and leads them through a chain of dialogs.
 * maybePrompt checks the stored settings and, when a prompt is due, shows an enjoy dialog and
 * records the date and the show count. Answering Yes opens a rate dialog whose rate button sets
 * the user-rated flag and opens the store page. Answering Not really sets the same flag and offers
 * a feedback form. Dialog openings and the store launch are logged to Analytics under the screen
 * name given at construction.
 */
package com.selvator.period.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selvator.period.R;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.ui.settings.views.FeedbackSender;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public final class RateAppHelper {
    private static String TAG;
    /**
     * Caps how many times the enjoy dialog is ever shown. With the check below, stored counts 0, 1
     * and 2 pass, so it is shown at most three times.
     */
    private static int maxPrompts;
    private static String marketUrlPrefix;
    private final Activity activity;
    private Analytics analytics;
    /**
     * Holds the same object as activity. The dialogs and the feedback form use this reference,
     * while the store launch uses activity.
     */
    private Activity context;
    private UserSettings prefs;
    private final String screen;

    static {
        TAG = RateAppHelper.class.getSimpleName();
        maxPrompts = 3;
        marketUrlPrefix = "market://details?id=";
    }

    public RateAppHelper(Activity activity, String screen) {
        this.activity = activity;
        this.screen = screen;
        this.context = this.activity;
        this.prefs = UserSettings.getInstance();
        this.analytics = Analytics.Companion.getInstance();
    }

    /**
     * Static forwards that the anonymous click listeners call with the outer instance, which reach
     * the private actions.
     */
    public static final void onRateNowClicked(RateAppHelper helper) {
        helper.markRatedAndOpenStore();
    }

    public static final void onNotReallyClicked(RateAppHelper helper) {
        helper.markFeedbackRequested();
    }

    public static final void onFeedbackSendClicked(RateAppHelper helper) {
        helper.showImprovementsForm();
    }

    /**
     * The checks short-circuit left to right, so PromptConditions and the date check run only
     * while the user-rated flag is false. The date and the count are stored right after show(),
     * which returns without waiting for the user's answer.
     */
    public final void maybePrompt() {
        if (!this.prefs.isUserRatedApp() && PromptConditions.INSTANCE.areMet(this.activity) && isDueForPrompt()
                && this.prefs.getRateAppDialogShownTimes() < maxPrompts) {
            showEnjoyDialog();
            this.prefs.setLastRateAppDialogDate(new LocalDate());
            this.prefs.setRateAppDialogShownTimes(this.prefs.getRateAppDialogShownTimes() + 1);
        }
    }

    public final void showRateDialog() {
        this.analytics.logEvent("rate_app_dialog", AnalyticsEvent.OPEN, this.screen, 0L);
        new androidx.appcompat.app.AlertDialog.Builder(this.activity).setMessage(this.activity.getString(R.string.rate_app_message)).setPositiveButton(this.activity.getString(R.string.rate_app_5_star), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                RateAppHelper.onRateNowClicked(RateAppHelper.this);
            }
        }).setNegativeButton(this.activity.getString(R.string.app_close), null).create().show();
    }

    private final void showImprovementsForm() {
        new FeedbackSender(this.context, "improvements").send();
    }

    private final void showEnjoyDialog() {
        this.analytics.logEvent("enjoy_using_app", AnalyticsEvent.OPEN, this.screen, 0L);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.context);
        String enjoyFormat = this.context.getString(R.string.rate_app_enjoy_app);
        String message = String.format(enjoyFormat, this.context.getString(R.string.app_name));
        builder.setMessage(message).setNegativeButton(this.context.getString(R.string.rate_app_not_really), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                RateAppHelper.onNotReallyClicked(RateAppHelper.this);
            }
        }).setPositiveButton(this.context.getString(R.string.rate_app_yes), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                RateAppHelper.this.showRateDialog();
            }
        }).create().show();
    }

    /**
     * The first prompt waits 7 days after install, and each later one waits 30 days after the last
     * shown date. For example, a dialog shown on March 1 allows the next one from March 31.
     */
    private final boolean isDueForPrompt() {
        LocalDate lastRateAppDialogDate = this.prefs.getLastRateAppDialogDate();
        if (lastRateAppDialogDate == null) {
            return isSevenDaysSince(AppUtils.INSTANCE.installDate(this.context));
        }
        return isThirtyDaysSince(lastRateAppDialogDate);
    }

    private final boolean isThirtyDaysSince(LocalDate date) {
        // daysBetween counts whole days from the given date to today. A stored date in the future
        // gives a negative count, so the check fails.
        return Days.daysBetween(date, new LocalDate()).getDays() >= 30;
    }

    private final boolean isSevenDaysSince(LocalDate date) {
        return Days.daysBetween(date, new LocalDate()).getDays() >= 7;
    }

    /**
     * The flag is set before the store is opened, so no further prompts appear even if no store
     * app can handle the link.
     */
    private final void markRatedAndOpenStore() {
        this.prefs.setUserRatedApp(true);
        openMarketPage();
    }

    private final void openMarketPage() {
        Activity activity = this.activity;
        if (activity != null) {
            Uri uri = Uri.parse(marketUrlPrefix + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // SUCCESS is logged before startActivity, so a launch that throws logs both
                // SUCCESS and FAILURE.
                this.analytics.logEvent("rate_app_dialog", AnalyticsEvent.SUCCESS, this.screen, 0L);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The exception message takes the place of the screen name in this event.
                this.analytics.logEvent("rate_app_dialog", AnalyticsEvent.FAILURE, "" + e.getMessage(), 0L);
                Toast.makeText(activity, "Unable to find market app. Try Later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * show() doesn't block, so the flag is set whether or not the user later chooses to send
     * feedback.
     */
    private final void markFeedbackRequested() {
        showFeedbackDialog();
        this.prefs.setUserRatedApp(true);
    }

    private final void showFeedbackDialog() {
        this.analytics.logEvent("ask_feedback_dialog", AnalyticsEvent.OPEN, this.screen, 0L);
        // The negative button has no listener, so pressing it only dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(this.context).setMessage(this.activity.getString(R.string.rate_app_feedback_give)).setNegativeButton(this.activity.getString(R.string.rate_app_feedback_no), null).setPositiveButton(this.activity.getString(R.string.rate_app_feedback_send), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                RateAppHelper.onFeedbackSendClicked(RateAppHelper.this);
            }
        }).create().show();
    }
}
