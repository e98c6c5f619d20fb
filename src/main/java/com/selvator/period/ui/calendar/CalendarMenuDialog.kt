/*
 * Builds an AlertDialog of actions for one date: start or end a period, remove the period covering
 * the date, and log or edit day info. The menu is inflated and bound in the constructor, so labels
 * and visibility reflect the database when the dialog is built, and show only displays it. Each
 * period action dismisses the dialog, changes menstruation records through the DAO, reruns the
 * predictor's estimates when automatic calculation is on, and publishes menstruationUpdatedEvent,
 * which CalendarFragment listens for. Info editing is handed to InfoEditorFragment instead.
 */
package com.selvator.period.ui.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.selvator.period.AppResources
import com.selvator.period.R
import com.selvator.period.db.PeriodDatabase
import com.selvator.period.db.model.Menstruation
import com.selvator.period.services.PeriodPredictor
import com.selvator.period.services.UserSettings
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.services.events.EventBus
import com.selvator.period.services.events.EventNames
import com.selvator.period.ui.calendar.info.InfoEditorFragment
import com.selvator.period.utils.AppUtils
import com.selvator.period.utils.DialogUtils
import org.joda.time.LocalDate

/**
 * Every action applies to the date given here, fixed for the dialog's life.
 */
class CalendarMenuDialog(private val activity: FragmentActivity, private val date: LocalDate) {
    companion object {
        private val menuTag = "calendar_menu"
    }

    private val context: Context = activity

    private val analytics: Analytics = Analytics.instance

    private val menstruationStorage = PeriodDatabase.getInstance().getMenstruationDao()
    private val infoRepository = PeriodDatabase.getInstance().getInfoDao()

    private val preferences = UserSettings.getInstance()

    /**
     * Inflated with no parent, since the dialog supplies its own container through setView.
     */
    private var menuView: View = LayoutInflater.from(context).inflate(R.layout.calendar_menu, null, false)
    /**
     * Only a cancel, such as back or an outside tap, logs a close; the dismiss calls in the action
     * handlers do not fire the cancel listener.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setView(menuView)
        .setOnCancelListener { logClose() }
        .create()

    /**
     * Relies on menuView and dialog already being set, since Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    init {
        bindMenuItems()
    }

    fun show() {
        dialog.show()
        analytics.logEvent(menuTag, AnalyticsEvent.OPEN)
    }

    /**
     * Can override the visibility that bindMenuItems chose for the period item.
     */
    fun setPeriodVisible(visible: Boolean) {
        menuView.findViewById<LinearLayout>(AppResources.ViewIds.period).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    private fun bindMenuItems() {
        val oneWeekAgo = date.minusWeeks(1)
        val latestMenstruation = menstruationStorage.findLatestBefore(date)

        // Start is chosen when there is no earlier period or the latest one ended more than a week
        // before date. Example: the latest ended on the 1st; for the 10th, a week earlier is the
        // 3rd and the 1st is before it, so start; for the 8th, a week earlier is the 1st, which is
        // not before itself, so end.
        val shouldStartPeriod = latestMenstruation == null || latestMenstruation.toDate.isBefore(oneWeekAgo)
        // Starting a period on a future date is not offered, so the item is hidden; ending one on
        // a future date stays possible.
        if (shouldStartPeriod && date > LocalDate()) {
            menuView.findViewById<LinearLayout>(AppResources.ViewIds.period).visibility = View.GONE
        }

        val startPeriodTitle = startStopLabel(shouldStartPeriod)
        menuView.findViewById<TextView>(AppResources.ViewIds.startStopPeriod).text = startPeriodTitle
        menuView.findViewById<LinearLayout>(AppResources.ViewIds.period).setOnClickListener {
            dialog.dismiss()
            togglePeriod()
        }

        // Shown only when a stored period covers date.
        menuView.findViewById<LinearLayout>(AppResources.ViewIds.removePeriod).visibility =
            if (menstruationStorage.hasMenstruationOn(date)) View.VISIBLE else View.GONE
        menuView.findViewById<LinearLayout>(AppResources.ViewIds.removePeriod).setOnClickListener {
            dialog.dismiss()
            removePeriod()
        }

        val hasInfo = infoRepository.findByDate(date) != null
        val infoTextResId = if (hasInfo) R.string.calendar_menu_edit_info else R.string.calendar_menu_log_info
        menuView.findViewById<TextView>(AppResources.ViewIds.info).text = context.getString(infoTextResId)
        menuView.findViewById<LinearLayout>(AppResources.ViewIds.editInfo).setOnClickListener {
            dialog.dismiss()
            openInfoEditor()
        }
    }

    /**
     * Repeats the start/end decision of bindMenuItems, this time at click time.
     */
    private fun togglePeriod() {
        val oneWeekAgo = date.minusWeeks(1)
        val latestMenstruation = menstruationStorage.findLatestBefore(date)

        val menstruation: Menstruation
        if (latestMenstruation == null || latestMenstruation.toDate.isBefore(oneWeekAgo)) {
            // The new period spans menstruationLength days; with a length of 5 starting on the
            // 10th it ends on the 14th.
            menstruation = Menstruation(date, date.plusDays(preferences.menstruationLength - 1))

            // Periods touching or overlapping the new one are merged into it
            val menstruations = menstruationStorage.findBetween(
                menstruation.fromDate.minusDays(1), menstruation.toDate.plusDays(2)
            )

            // Takes the earliest start and the latest end among the found periods, whatever order
            // findBetween returns them in.
            menstruation.fromDate = AppUtils.earlierDate(
                menstruation.fromDate, menstruations.map { it.fromDate }.reduceOrNull(AppUtils::earlierDate) ?: menstruation.fromDate
            )
            menstruation.toDate = AppUtils.laterDate(
                menstruation.toDate, menstruations.map { it.toDate }.reduceOrNull(AppUtils::laterDate) ?: menstruation.toDate
            )

            // The merged records are deleted so that only the combined record saved next covers
            // their days.
            for (current in menstruations) {
                menstruationStorage.delete(current)
            }

            menstruationStorage.save(menstruation)

            analytics.logEvent("period", AnalyticsEvent.START, menstruation.toString())
        } else {
            // Ending keeps the latest period's start and sets its end to date. Example: started on
            // the 3rd, ended on the 6th, giving 3rd to 6th. This can shorten a period as well as
            // lengthen it.
            val actualFromDate = latestMenstruation.fromDate

            // Looked up by the period's start date; if nothing is found, the new record is still
            // saved.
            val actual = menstruationStorage.findMenstruationOn(actualFromDate)
            if (actual != null) {
                menstruationStorage.delete(actual)
            }

            val endedMenstruation = Menstruation(actualFromDate, date)
            menstruationStorage.save(endedMenstruation)

            analytics.logEvent("period", AnalyticsEvent.STOP, endedMenstruation.toString())
        }
        // Runs before publishing, so the event goes out after both the record change and any
        // estimate update.
        updateEstimatesIfAutomatic()

        EventBus.instance.publish(EventNames.instance.menstruationUpdatedEvent)
    }

    private fun startStopLabel(shouldStartPeriod: Boolean): String {
        return if (shouldStartPeriod) {
            context.getString(R.string.calendar_start_period)
        } else {
            context.getString(R.string.calendar_end_period)
        }
    }

    /**
     * Deletes the period covering date, if there is one; the event is published even when nothing
     * was deleted.
     */
    private fun removePeriod() {
        val menstruation = menstruationStorage.findMenstruationOn(date)
        if (menstruation != null) {
            menstruationStorage.delete(menstruation)
        }

        analytics.logEvent("period", AnalyticsEvent.REMOVE, menstruation.toString())
        updateEstimatesIfAutomatic()

        EventBus.instance.publish(EventNames.instance.menstruationUpdatedEvent)
    }

    /**
     * Estimates are recomputed only when automatic calculation is enabled in settings.
     */
    private fun updateEstimatesIfAutomatic() {
        if (preferences.isAutomaticCalculation) {
            val predictor = PeriodPredictor()
            predictor.updateEstimates()
        }
    }

    /**
     * The editor is shown on the activity through DialogUtils; this dialog publishes no event for
     * info changes.
     */
    private fun openInfoEditor() {
        DialogUtils.showFragment(InfoEditorFragment.Companion.newInstance(date), activity)
    }

    private fun logClose() {
        analytics.logEvent(menuTag, AnalyticsEvent.CLOSE)
    }
}
