/*
 * Collects helpers used across the app: soft keyboard control, dp to pixel conversion, clickable
 * highlight spans, date comparison and formatting, week-start settings and a serialization-based
 * deep copy. Week-day names are stored as SettingsWeekDay enum names. dayOfWeekName and
 * toCalendarDay convert them to and from Calendar constants, and firstDayOfWeek saves its result
 * through UserSettings.
 */
package com.selvator.period.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.text.Spannable
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import android.view.inputmethod.InputMethodManager
import com.selvator.period.R
import com.selvator.period.services.AppLocale
import com.selvator.period.services.UserSettings
import com.selvator.period.ui.settings.SettingsWeekDay
import com.selvator.period.ui.settings.views.WebViewDialog
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Calendar
import java.util.Locale

object AppUtils {

    fun hideKeyboard(view: View?, context: Context?) {
        if (view == null || context == null) return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View?, context: Context?) {
        if (view == null || context == null) return
        view.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Scales by the display density, so 3dp becomes 6px at density 2.0.
     */
    fun dpToPx(dp: Float, r: Resources): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            r.displayMetrics
        )
    }

    /**
     * Spans only the first occurrence of highlightText and throws when it is absent;
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
     */
    fun applyHighlight(text: String, highlightText: String, spannable: Spannable, onHighlightClick: () -> Unit): Spannable {
        val startIndex = text.indexOf(highlightText)
        val endIndex = startIndex + highlightText.length

        if (startIndex == -1) throw IllegalStateException("Unable to highlight text")

        spannable.setSpan(HighlightClickSpan(onHighlightClick), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    fun openUrl(context: Context, url: String) {
        WebViewDialog(context, url).show()
    }

    fun earlierDate(date1: LocalDate, date2: LocalDate): LocalDate {
        return if (date1.isBefore(date2)) date1 else date2
    }

    fun laterDate(date1: LocalDate, date2: LocalDate): LocalDate {
        return if (date1.isAfter(date2)) date1 else date2
    }

    fun dayOfWeekName(calendarDayOfWeek: Int): String {
        // Saturday and 0 map to SATURDAY, Monday to MONDAY, and Sunday plus every other day to
        // SUNDAY, matching the three week starts toCalendarDay can return.
        return when (calendarDayOfWeek) {
            Calendar.SATURDAY, 0 -> SettingsWeekDay.SATURDAY.name
            Calendar.SUNDAY -> SettingsWeekDay.SUNDAY.name
            Calendar.MONDAY -> SettingsWeekDay.MONDAY.name
            else -> SettingsWeekDay.SUNDAY.name
        }
    }

    fun weekdayLabel(context: Context, name: String): String {
        // valueOf throws IllegalArgumentException when the upper-cased name is not a
        // SettingsWeekDay constant.
        return when (SettingsWeekDay.valueOf(name.uppercase(Locale.getDefault()))) {
            SettingsWeekDay.MONDAY -> context.getString(R.string.week_monday)
            SettingsWeekDay.SATURDAY -> context.getString(R.string.week_saturday)
            SettingsWeekDay.SUNDAY -> context.getString(R.string.week_sunday)
        }
    }

    fun toCalendarDay(name: String): Int {
        return when (SettingsWeekDay.valueOf(name.uppercase(Locale.getDefault()))) {
            SettingsWeekDay.MONDAY -> Calendar.MONDAY
            SettingsWeekDay.SATURDAY -> Calendar.SATURDAY
            else -> Calendar.SUNDAY
        }
    }

    /**
     * A non-empty stored setting wins; otherwise the locale's first day is returned and saved as a
     * name, so later calls read the setting. A locale starting on Friday returns Calendar.FRIDAY
     * this time but is saved as SUNDAY, giving Calendar.SUNDAY afterwards.
     */
    fun firstDayOfWeek(context: Context): Int {
        val settings = UserSettings.getInstance()
        return settings.firstDayOfWeek?.takeIf { it.isNotEmpty() }?.let {
            toCalendarDay(it)
        } ?: Calendar.getInstance(AppLocale.getInstance().locale).firstDayOfWeek.also {
            settings.firstDayOfWeek = dayOfWeekName(it)
        }
    }

    /**
     * Converts the first-install timestamp to a date in the default time zone, falling back to
     * today if the package lookup fails.
     */
    fun installDate(context: Context): LocalDate {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            LocalDate(packageInfo.firstInstallTime)
        } catch (e: PackageManager.NameNotFoundException) {
            LocalDate()
        }
    }

    /**
     * English puts the month first, as in March 5; other locales get the day first, as in 5 March.
     */
    fun formatDate(date: LocalDate): String {
        return if (AppLocale.getInstance().isEnglish())
            DateTimeFormat.forPattern("MMMM d").print(date)
        else
            DateTimeFormat.forPattern("d MMMM").print(date)
    }

    // Copies the object by serializing it and reading it back
    fun <T : Serializable> deepCopy(serializable: T): T {
        var out: ObjectOutputStream? = null
        var input: ObjectInputStream? = null
        // Every object reachable from the argument must be serializable; any failure while writing
        // or reading is rethrown as RuntimeException, and errors while closing the streams are
        // ignored.
        try {
            val bos = ByteArrayOutputStream()
            out = ObjectOutputStream(bos)
            out.writeObject(serializable)
            out.flush()
            val bis = ByteArrayInputStream(bos.toByteArray())
            input = ObjectInputStream(bis)
            return input.readObject() as T
        } catch (e: Exception) {
            throw RuntimeException("Unable to copy object", e)
        } finally {
            try {
                out?.close()
                input?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Forwards a click on the spanned text to the callback given to applyHighlight.
     */
    class HighlightClickSpan(private val onHighlightClick: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            onHighlightClick()
        }
    }
}

/** Fragment 1.0 has no requireView(); the view is there between onCreateView and onDestroyView. */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("$this has no view")
