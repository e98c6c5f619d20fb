/*
 * Renders a read-only summary of one calendar day as tiles in a grid. `bind` sets the date label
 * and optional note, clears the grid, then adds tiles in a fixed order: the cycle day type, the
 * cycle day number, the pregnancy chance, and finally the day's info records grouped by type. The
 * pregnancy tile opens a help dialog when clicked. An info tile opens the editor fragment for its
 * record's date. Both log a lowercased click event through `trackEvent`. The date label is hidden
 * when no tile was added.
 */
package com.selvator.period.ui.calendar.info

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.selvator.period.AppResources
import com.selvator.period.R
import com.selvator.period.db.model.info.Info
import com.selvator.period.services.CalendarDayType
import com.selvator.period.services.FertilityLevel
import com.selvator.period.services.RemoteConfig
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.utils.AppUtils
import com.selvator.period.utils.DialogUtils
import com.selvator.period.utils.InfoResources
import org.joda.time.LocalDate
import java.util.Comparator
import java.util.Locale

class DayInfoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val tracker = Analytics.instance
    private val settings: RemoteConfig = RemoteConfig.getInstance()

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.day_info_view, this, true)
    }

    fun bind(model: DayInfo) {
        findViewById<TextView>(AppResources.ViewIds.dateView).setText(AppUtils.formatDate(model.date))
        showNote(model.noteText)

        // Clearing first means a second `bind` replaces the previous day's tiles instead of
        // appending to them.
        findViewById<GridLayout>(AppResources.ViewIds.gridView).removeAllViews()


        val isTablet = resources.getBoolean(R.bool.isTablet)
        val grid = findViewById<GridLayout>(AppResources.ViewIds.gridView)
        // The column count is reset on each bind: 7 on tablets, 5 otherwise. Tiles wrap into rows,
        // so 6 tiles on a phone give a row of 5 and a row of 1.
        grid.setColumnCount(if (isTablet) 7 else 5)

        if (model.cycleDayType != CalendarDayType.NONE) {
            findViewById<GridLayout>(AppResources.ViewIds.gridView).addView(
                createTypeButton(
                    model.cycleDayType
                )
            )
        }

        val cycleDay = model.cycleDay
        if (cycleDay != null) {
            findViewById<GridLayout>(AppResources.ViewIds.gridView).addView(
                createCycleDayView(cycleDay)
            )
        }

        val pregnancyChance = model.pregnancyChance
        // The tile is skipped when the level is NONE, and also when remote config hides the
        // chance.
        if (pregnancyChance !== FertilityLevel.NONE && !settings.isPregnancyChanceHidden) {
            findViewById<GridLayout>(AppResources.ViewIds.gridView).addView(
                createPregnancyButton(
                    pregnancyChance
                )
            )
        }

        // Ordering by the ordinal of `InfoType` groups tiles by type. `sortedWith` is stable, so
        // records of the same type keep their incoming order.
        val infos: List<Info> = model.infoRecords.sortedWith(InfoTypeComparator())
        for (info in infos) {
            findViewById<GridLayout>(AppResources.ViewIds.gridView).addView(createInfoButton(info))
        }

        // This runs after all tiles are added; an empty grid also hides the date label.
        findViewById<TextView>(AppResources.ViewIds.dateView).visibility =
            if (findViewById<GridLayout>(AppResources.ViewIds.gridView).childCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * The type tile has a transparent colour and no click listener, so it acts only as a label.
     */
    private fun createTypeButton(type: CalendarDayType): View {
        val result = InfoButton(context, InfoButton.Size.SMALL)
        result.setClickable(false)
        result.setColor(ContextCompat.getColor(context, R.color.transparent))
        result.setTitle(InfoResources.INSTANCE.getCycleDayTitle(context, type))
        result.setIcon(InfoResources.INSTANCE.getCycleDayIcon(context, type))
        result.setClickable(false)
        result.bindViews()
        return result
    }

    private fun createCycleDayView(cycleDay: Int): View {
        val result = CycleDayView(context, null)
        result.setCycleDay(cycleDay)
        return result
    }

    private fun createPregnancyButton(fertility: FertilityLevel): View {
        // The drawable and colour are computed once and shared by the tile and the help dialog it
        // opens, so both look alike.
        val dropDrawable = InfoResources.INSTANCE.getPregnancyIcon(context, fertility)
        val dropColor = ContextCompat.getColor(context, R.color.green)

        val drop = InfoButton(context, InfoButton.Size.SMALL)
        drop.setClickable(false)
        drop.setTitle(context.getString(R.string.info_pregnancy_chance))
        drop.setIcon(dropDrawable)
        drop.setColor(dropColor)
        drop.bindViews()
        drop.setOnClickListener {
            HelpDialog(
                getContext(),
                getContext().getString(R.string.info_help_pregnancy),
                InfoResources.INSTANCE.getPregnancyText(getContext(), fertility),
                dropDrawable, dropColor
            ).show()
            // The event label is the literal prefix plus the level's `toString`, which
            // `trackEvent` then lowercases.
            trackEvent("pregnancy_chance " + fertility.toString())
        }
        return drop
    }

    private fun createInfoButton(info: Info): View {
        val result = InfoButton(context, InfoButton.Size.SMALL)
        result.setClickable(false)
        result.setTitle(InfoResources.INSTANCE.getSubtypeText(context, info.subtype))
        result.setIcon(InfoResources.INSTANCE.getSubtypeIcon(context, info.subtype))
        result.setColor(InfoResources.INSTANCE.getTypeColor(context, info.type))
        result.bindViews()
        // The click opens the editor for the record's whole date, not for this one record.
        result.setOnClickListener {
            trackEvent(info.subtype.toString())
            showInfoEditor(info.date)
        }
        return result
    }

    private fun showInfoEditor(date: LocalDate) {
        // The view's context serves as the host activity for the editor fragment.
        val activity = context as FragmentActivity?
        if (activity != null) {
            DialogUtils.showFragment(InfoEditorFragment.Companion.newInstance(date), activity)
        }
    }

    private fun trackEvent(eventName: String) {
        // Every event goes under category "day_info" with action CLICK; the label is lowercased
        // using the default locale.
        tracker.logEvent("day_info", AnalyticsEvent.CLICK, eventName.lowercase(Locale.getDefault()))
    }

    /**
     * Only a null label hides the note container; an empty string still shows it.
     */
    private fun showNote(label: String?) {
        if (label != null) {
            findViewById<RelativeLayout>(AppResources.ViewIds.noteView).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.ViewIds.noteText).setText(label)
        } else {
            findViewById<RelativeLayout>(AppResources.ViewIds.noteView).visibility = View.GONE
        }
    }

    /**
     * Compares records only by the declaration order of their `InfoType`; records of the same type
     * compare as equal.
     */
    class InfoTypeComparator : Comparator<Info> {
        override fun compare(o1: Info, o2: Info): Int {
            return java.lang.Integer.compare(
                o1.type.ordinal,
                o2.type.ordinal
            )
        }
    }
}
