/*
 * A settings block that shows the period length and the cycle length from the UserSettings
 * singleton, each as a plural day count. Tapping either row opens the same PersonalizationFragment
 * dialog, where both values are edited together. The view keeps no copy of the values and re-reads
 * them from settings each time its texts are set.
 */
package com.selvator.period.ui.settings.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.selvator.period.R
import com.selvator.period.services.UserSettings
import com.selvator.period.ui.settings.PersonalizationFragment
import com.selvator.period.utils.DialogUtils

class SettingsPersonalView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val settings = UserSettings.getInstance()

    init {
        LayoutInflater.from(context).inflate(R.layout.settings_period_info_view, this, true)

        setPeriodLengthText(settings.menstruationLength)
        // Both selectors call the same method, so neither row opens a row-specific picker.
        findViewById<LinearLayout>(R.id.menstruationLengthSelector).setOnClickListener { showPickerDialog() }
        setCycleLengthText(settings.cycleLength)
        findViewById<LinearLayout>(R.id.cycleLengthSelector).setOnClickListener { showPickerDialog() }
        refresh()
    }

    /**
     * Nothing here observes the settings, so call this after the dialog closes to show the new
     * values.
     */
    fun refresh() {
        setCycleLengthText(settings.cycleLength)
        setPeriodLengthText(settings.menstruationLength)
    }

    private fun showPickerDialog() {
        // The cast requires the view to be inflated with a FragmentActivity context; any other
        // context throws ClassCastException here.
        val fragmentActivity = context as FragmentActivity
        DialogUtils.showFragment(PersonalizationFragment(), fragmentActivity)

    }

    private fun setPeriodLengthText(days: Int) {
        val textView = findViewById<TextView>(R.id.periodLengthValue)
        // days is both the quantity that picks the plural form and the format argument, so values
        // such as 1 and 28 can get different wording.
        textView.text = context.resources.getQuantityString(R.plurals.settingsDaysSelector, days, days)
    }

    private fun setCycleLengthText(days: Int) {
        val textView = findViewById<TextView>(R.id.cycleLengthValue)
        // Uses the same plural resource as the period length, so both rows are worded alike.
        textView.text = context.resources.getQuantityString(R.plurals.settingsDaysSelector, days, days)
    }
}
