/*
 * Shows and edits the user's period length, cycle length and automatic-calculation options, all
 * read from and written to the shared UserSettings instance. refreshAll reads the current settings
 * into the views and binds their listeners. Each user action goes through a picker, switch or
 * dialog to a handler that writes the setting, publishes menstruationUpdatedEvent, logs an
 * analytics event and then calls refreshAll so the screen matches the stored values. While
 * automatic calculation is on, the manual length pickers are blocked, and saving a manual length
 * turns automatic calculation off.
 */
package com.selvator.period.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.selvator.period.utils.requireView
import androidx.fragment.app.FragmentActivity
import com.selvator.period.AppResources.ViewIds
import com.selvator.period.R
import com.selvator.period.services.PeriodPredictor
import com.selvator.period.services.UserSettings
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.services.events.EventBus
import com.selvator.period.services.events.EventNames
import com.selvator.period.ui.settings.dialog.CycleLengthDialog
import com.selvator.period.ui.settings.dialog.PeriodLengthDialog
import com.selvator.period.ui.settings.views.AutomaticCalculationDialog
import com.selvator.period.ui.settings.views.SettingsArrowView
import com.selvator.period.ui.settings.views.SwitchView
import com.selvator.period.utils.DialogUtils

class PersonalizationFragment : Fragment() {

	/**
	 * Shared singleton; other code that listens for menstruationUpdatedEvent reads the values
	 * written here.
	 */
	private val settings = UserSettings.instance
	private val analytics = Analytics.instance


	override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
		return inflater.inflate(R.layout.personalization_fragment, group, false)
	}

	override fun onViewCreated(view: View, bundle: Bundle?) {
		super.onViewCreated(view, bundle)

		requireView().findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
			DialogUtils.closeFragment(this)
		}

		// The binders look up views through requireView, so this can only run once the layout has
		// been inflated.
		refreshAll()
	}

	/**
	 * Runs again after every change; each binder replaces its listeners instead of adding more, so
	 * repeated calls do not stack handlers.
	 */
	fun refreshAll() {
		updatePeriodLengthLabel()
		updateCycleLengthLabel()
		bindAutomaticCalculation()
		bindIgnoreIrregular()
		bindLutealPhase()
	}

	private fun updatePeriodLengthLabel() {
		// When the fragment is detached there is no context, and the label is left as it is.
		val ctx = context ?: return
		val curValue = settings.menstruationLength
		// The value both chooses the plural form and fills the placeholder; for example, 5 formats
		// the "other" form with 5.
		val text = ctx.resources.getQuantityString(
				R.plurals.settingsDaysSelector,
				curValue,
				curValue
		)

		requireView().findViewById<AppCompatEditText>(ViewIds.periodLengthValue).setText(text)
		requireView().findViewById<AppCompatEditText>(ViewIds.periodLengthValue).setOnClickListener {
			showPeriodLengthPicker()
		}
	}

	private fun updateCycleLengthLabel() {
		val ctx = context ?: return
		val curValue = settings.cycleLength
		val text = ctx.resources.getQuantityString(
				R.plurals.settingsDaysSelector,
				curValue,
				curValue
		)

		requireView().findViewById<AppCompatEditText>(ViewIds.cycleLengthValue).setText(text)
		requireView().findViewById<AppCompatEditText>(ViewIds.cycleLengthValue).setOnClickListener {
			showCycleLengthPicker()
		}
	}

	private fun bindAutomaticCalculation() {
		val ctx = context ?: return
		val label = ctx.getString(R.string.settings_use_average)
		val isChecked = settings.isAutomaticCalculation

		requireView().findViewById<SwitchView>(ViewIds.automaticCalculation).setLabelAndChecked(label, isChecked)
		requireView().findViewById<SwitchView>(ViewIds.automaticCalculation).description = getAutomaticCalculationSummary()
		requireView().findViewById<SwitchView>(ViewIds.automaticCalculation).onSwitchClicked = {
			showAutomaticCalculationDialog()
		}
		// The lambda parameter shadows the outer isChecked and carries the switch's new state.
		requireView().findViewById<SwitchView>(ViewIds.automaticCalculation).onSwitchChanged = { isChecked ->
			onAutomaticCalculationChanged(isChecked)
		}
	}

	private fun bindIgnoreIrregular() {
		val ctx = context ?: return
		val label = ctx.getString(R.string.settings_ignore_irregular)
		val isChecked = settings.isAutomaticIgnoreIrregular

		// The switch is shown only while automatic calculation is on; toggling that option calls
		// refreshAll, which updates this visibility.
		requireView().findViewById<SwitchView>(ViewIds.ignoreIrregular).visibility = if (settings.isAutomaticCalculation) View.VISIBLE else View.GONE
		requireView().findViewById<SwitchView>(ViewIds.ignoreIrregular).setLabelAndChecked(label, isChecked)
		requireView().findViewById<SwitchView>(ViewIds.ignoreIrregular).description = ctx.getString(R.string.settings_ignore_irregular_description)
		requireView().findViewById<SwitchView>(ViewIds.ignoreIrregular).onSwitchClicked = {
			showIgnoreIrregularDialog()
		}
		requireView().findViewById<SwitchView>(ViewIds.ignoreIrregular).onSwitchChanged = { isChecked ->
			onIgnoreIrregularChanged(isChecked)
		}
	}

	private fun bindLutealPhase() {
		val ctx = context ?: return

		requireView().findViewById<SettingsArrowView>(ViewIds.lutealPhase).setTitleAndDescription(ctx.getString(R.string.settings_advanced))
		requireView().findViewById<SettingsArrowView>(ViewIds.lutealPhase).setOnArrowClick {
			openLutealPhaseFragment()
		}
	}

	/**
	 * Settings are written before the event is published so that subscribers read the new length.
	 * Turning automatic calculation off keeps a later average from replacing the manual value.
	 */
	private fun setPeriodLengthManually(value: Int) {
		settings.menstruationLength = value
		settings.isAutomaticCalculation = false
		EventBus.instance.publish(EventNames.instance.menstruationUpdatedEvent)
		analytics.logEvent("menstruation_length", AnalyticsEvent.EDIT, value.toString())

		refreshAll()
	}

	private fun setCycleLengthManually(value: Int) {
		settings.cycleLength = value
		settings.isAutomaticCalculation = false
		EventBus.instance.publish(EventNames.instance.menstruationUpdatedEvent)
		analytics.logEvent("cycle_length", AnalyticsEvent.EDIT, value.toString())

		refreshAll()
	}

	private fun onAutomaticCalculationChanged(enable: Boolean) {
		settings.isAutomaticCalculation = enable
		// Estimates are recomputed only when the option is enabled; disabling it leaves the stored
		// lengths unchanged.
		if (enable) {
			val predictor = PeriodPredictor()
			predictor.updateEstimates()
		}
		EventBus.instance.publish(EventNames.instance.menstruationUpdatedEvent)
		analytics.logEvent("automatic_calculation", AnalyticsEvent.CLICK, "isActive " + enable)

		refreshAll()
	}

	private fun onIgnoreIrregularChanged(enable: Boolean) {
		settings.isAutomaticIgnoreIrregular = enable
		// Recomputed in both directions, because the option changes which cycles feed the
		// estimate.
		val predictor = PeriodPredictor()
		predictor.updateEstimates()

		EventBus.instance.publish(EventNames.instance.menstruationUpdatedEvent)
		analytics.logEvent("ignore_irregular", AnalyticsEvent.CLICK, "isActive " + enable)

		refreshAll()
	}

	private fun showIgnoreIrregularDialog() {
		val ctx = context ?: return

		// A null listener on the OK button just dismisses the dialog.
		AlertDialog.Builder(ctx)
				.setTitle(R.string.settings_ignore_irregular)
				.setPositiveButton(R.string.app_ok, null)
				.setMessage(R.string.settings_ignore_irregular_dialog)
				.create()
				.show()
		analytics.logEvent("ignore_irregular_dialog", AnalyticsEvent.OPEN)
	}

	private fun showPeriodLengthPicker() {
		val ctx = context ?: return

		// Manual values are locked while the lengths are calculated automatically
		if (settings.isAutomaticCalculation) {
			// The warning is shown in place of the picker, and nothing is changed.
			showUseAverageWarning(ctx)
			return
		}

		val currentValue = settings.menstruationLength
		val dialog = PeriodLengthDialog(ctx, currentValue, false)
		dialog.setOnValueChanged {
			setPeriodLengthManually(it)
		}
		dialog.show()
	}

	private fun showCycleLengthPicker() {
		val ctx = context ?: return

		// Uses the same gate as the period-length picker.
		if (settings.isAutomaticCalculation) {
			showUseAverageWarning(ctx)
			return
		}

		val currentValue = settings.cycleLength
		val dialog = CycleLengthDialog(ctx, currentValue, false)
		dialog.setOnValueChanged {
			setCycleLengthManually(it)
		}
		dialog.show()
	}

	private fun getAutomaticCalculationSummary(): String {
		// Returns an empty description when detached.
		val ctx = context ?: return ""

		var result: String
		val curValue = settings.automaticCalculationLength
		// Only 1, 3 and 6 have their own text. Every other value falls through to the _9 string;
		// for example, 12 or 0 also shows that text.
		when (curValue) {
			1 -> {
				result = ctx.getString(R.string.settings_automatic_calculation_1)
			}
			3 -> {
				result = ctx.getString(R.string.settings_automatic_calculation_3)
			}
			6 -> {
				result = ctx.getString(R.string.settings_automatic_calculation_6)
			}
			else -> {
				result = ctx.getString(R.string.settings_automatic_calculation_9)
			}
		}
		return result
	}

	private fun showAutomaticCalculationDialog() {
		val ctx = context ?: return
		val dialog = AutomaticCalculationDialog(ctx)
		dialog.setOnSaveListener {
			// Saving goes through the same path as switching the option on, so estimates are
			// recomputed and the screen is refreshed.
			onAutomaticCalculationChanged(true)
		}

		dialog.show()
	}

	private fun openLutealPhaseFragment() {
		// Requires the host context to be a FragmentActivity; the cast throws if it is null or of
		// another type.
		val activity = context as FragmentActivity
		DialogUtils.showFragment(LutealPhaseFragment(), activity)
		analytics.logEvent("luteal_phase_fragment", AnalyticsEvent.OPEN)
	}

	private fun showUseAverageWarning(ctx: Context) {
		// The event is logged before the dialog is built, so it is recorded even if showing the
		// dialog fails.
		analytics.logEvent("use_average_warning", AnalyticsEvent.OPEN)
		AlertDialog.Builder(ctx)
				.setMessage(ctx.getString(R.string.settings_use_avg_warning))
				.setPositiveButton(R.string.app_ok, null)
				.create()
				.show()
	}
}

