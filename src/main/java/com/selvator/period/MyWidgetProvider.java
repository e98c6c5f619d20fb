/*
 * Draws each home-screen widget. It builds RemoteViews whose tap opens MainActivity, asks
 * PeriodPredictor for today's cycle day and the days until the next period, and fills two
 * text/image pairs. The current pair shows the cycle day with a red, yellow or green circle for a
 * recorded period, the fertile window or neither. The next pair shows a delay, the days until the
 * fertile window, or the days until the next period. When the predictor returns no days-until
 * value, the next text stays "-" and both images stay transparent.
 */
package com.selvator.period;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.services.DateRange;
import com.selvator.period.services.PeriodPredictor;
import com.selvator.period.utils.AppUtils;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Home screen widget showing the current cycle day and the next status.
 */
public final class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is drawn on its own, and an empty array draws nothing.
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    private void updateWidget(final Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // PendingIntent to launch activity when clicked
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // Get the layout for the widget and attach an on-click listener
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);
        widgetView.setOnClickPendingIntent(R.id.app_widget, pendingIntent);

        MenstruationDao menstruationDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
        PeriodPredictor predictor = new PeriodPredictor();
        LocalDate today = new LocalDate();

        // The day may be null, and formatCurrentDay then shows the empty-day text.
        Integer day = predictor.getCycleDay(today);
        String statusString = "-";
        String statusCurrentDayString = formatCurrentDay(day, context);
        // These transparent defaults are overwritten only when a next-period prediction exists.
        int statusResource = R.color.transparent;
        int currentDayResource = R.color.transparent;

        Integer daysUntilNextPeriod = predictor.getDaysUntilNextPeriod(today);
        if (daysUntilNextPeriod != null) {
            // Takes the end date of the most recently recorded period. AppUtils.laterDate combines
            // it with today, and the result is the date passed to getNextCycleStart.
            LocalDate lastPeriodTo = menstruationDao.findLatest(1).get(0).getToDate();
            LocalDate laterDate = AppUtils.INSTANCE.laterDate(today, lastPeriodTo);
            LocalDate nextCycleStart = predictor.getNextCycleStart(laterDate);
            DateRange fertilePeriod = predictor.getCurrentFertileWindow();
            currentDayResource = cycleImageFor(menstruationDao, fertilePeriod);
            int daysToFertilePeriod = daysUntilFertile(fertilePeriod, today);

            // A delay is checked first and wins over the other two cases. The fertile text appears
            // only for a window that starts later than today and no later than the next period.
            // For example, a window in 3 days with the period in 12 days shows "3 days" in yellow.
            // A window starting today or already past gives 0 and falls through to the period
            // count.
            if (isDelayed(nextCycleStart, today)) {
                statusString = context.getString(R.string.widget_delayed);
                statusResource = R.drawable.circle_red;
            } else if (daysToFertilePeriod > 0 && daysToFertilePeriod <= daysUntilNextPeriod) {
                statusString = formatDaysUntil(context, daysToFertilePeriod);
                statusResource = R.drawable.circle_yellow;
            } else {
                statusString = formatNextStatus(daysUntilNextPeriod, context);
                statusResource = R.drawable.circle_red;
            }
        }

        widgetView.setTextViewText(R.id.next_status, statusString);
        widgetView.setTextViewText(R.id.current_status, statusCurrentDayString);
        widgetView.setImageViewResource(R.id.next_status_image, statusResource);
        widgetView.setImageViewResource(R.id.current_status_image, currentDayResource);

        appWidgetManager.updateAppWidget(widgetId, widgetView);
    }

    private String formatDaysUntil(Context context, int daysUntil) {
        // The count picks the plural form and is also the format argument, so 1 and 5 can get
        // different wording.
        return context.getResources().getQuantityString(R.plurals.widgetNumberOfDays, daysUntil, daysUntil);
    }

    private String formatNextStatus(Integer daysUntilNextPeriod, Context context) {
        String daysUntilNextString;
        // Zero days shows the "today" text, and any other count shows the number of days.
        if (daysUntilNextPeriod == null || daysUntilNextPeriod != 0) {
            daysUntilNextString = formatDaysUntil(context, daysUntilNextPeriod);
        } else {
            daysUntilNextString = context.getString(R.string.widget_today);
        }
        return daysUntilNextString;
    }

    private String formatCurrentDay(Integer day, Context context) {
        String statusCurrentDayString;
        if (day != null) {
            String format = context.getString(R.string.widget_day_number);
            statusCurrentDayString = String.format(format, day);
        } else {
            statusCurrentDayString = context.getString(R.string.widget_day_empty);
        }
        return statusCurrentDayString;
    }

    private int cycleImageFor(MenstruationDao menstruationDao, DateRange fertilePeriod) {
        LocalDate today = new LocalDate();
        // A period recorded today takes precedence over the fertile window.
        if (menstruationDao.hasMenstruationOn(today)) {
            return R.drawable.circle_red;
        }
        if (isInFertileWindow(fertilePeriod)) {
            return R.drawable.circle_yellow;
        }

        return R.drawable.circle_green;
    }

    /**
     * Both ends are inclusive. With a window from the 10th to the 15th, today being the 15th still
     * counts.
     */
    private boolean isInFertileWindow(DateRange fertilePeriod) {
        LocalDate today = new LocalDate();
        return fertilePeriod != null &&
               !today.isBefore(fertilePeriod.getStart()) &&
               !today.isAfter(fertilePeriod.getEnd());
    }

    /**
     * Strictly after, so on the predicted start day itself the cycle is not yet delayed.
     */
    private boolean isDelayed(LocalDate nextCycleStart, LocalDate today) {
        return nextCycleStart != null && today.isAfter(nextCycleStart);
    }

    private int daysUntilFertile(DateRange fertilePeriod, LocalDate today) {
        int daysUntil;
        // Today the 5th and a start on the 9th give 4. A start today gives 0, the same as a past
        // or missing window.
        if (fertilePeriod != null && !fertilePeriod.getStart().isBefore(today)) {
            daysUntil = Days.daysBetween(today, fertilePeriod.getStart()).getDays();
        } else {
            daysUntil = 0;
        }
        return daysUntil;
    }
}
