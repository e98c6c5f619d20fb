/*
 * Shows a month calendar as horizontally paged month grids under a header and a row of weekday
 * labels. The pager adapter builds one grid per page, and the page number minus the center page
 * gives the month offset from today's month. The arrow buttons only move the pager. Selecting a
 * page updates the header, moves the day selection from the previous grid to the new one, and
 * reports the day and month through the public callbacks. selectedMonth and firstDayOfWeek are
 * read both when pages are built and when labels are redrawn.
 */
package com.selvator.period.ui.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selvator.period.R
import com.selvator.period.services.RemoteConfig
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import org.joda.time.LocalDate

class CalendarView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val eventTracker: Analytics = Analytics.instance
    private var settings: RemoteConfig = RemoteConfig.getInstance()

    /**
     * Grids read this when they are built; after changing it, call refreshGrids or refresh so
     * grids and labels already shown follow it.
     */
    var firstDayOfWeek: Int = 1
    private var selectedMonth: LocalDate = LocalDate().withDayOfMonth(1)
    /**
     * Captured once at construction; every page month is computed as an offset from this date.
     */
    private val today: LocalDate = LocalDate()
    private val pageChangeListener = PageChangeListener()

    var onDateClickListener: (LocalDate) -> Unit = {}
    var onDateLongClickListener: (LocalDate) -> Unit = {}
    var onChangeMonth: (LocalDate) -> Unit = {}
    var drawCellBackground: (LocalDate, Canvas) -> Unit = { _, _ -> }

    /**
     * Assigned in init, which runs after this declaration.
     */
    private lateinit var pagerAdapter: CalendarPagerAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true)

        pagerAdapter = CalendarPagerAdapter()
        findViewById<CalendarPager>(R.id.calendarViewPager).adapter = pagerAdapter
        // Opens on the center page, which the adapter maps to today's month; the page-change
        // listener is attached only in onAttachedToWindow, so this first selection does not run
        // it.
        findViewById<CalendarPager>(R.id.calendarViewPager).currentItem = centerPage

        findViewById<ImageView>(R.id.leftButton).setOnClickListener {
            goToPreviousMonth()
        }
        findViewById<ImageView>(R.id.rightButton).setOnClickListener {
            goToNextMonth()
        }
    }

    fun refresh() {
        updateHeaderAndLabels()
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
        // it holds with the current callbacks, background drawer and first day of week.
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * Updates the header and the day labels, then applies the first day of week to every
     * grid currently held by the pager and measures and redraws it, as the row count depends on it.
     */
    fun refreshGrids() {
        updateHeaderAndLabels()

        // Only pages the pager currently holds are updated; pages built later take firstDayOfWeek
        // in instantiateItem.
        for (i in 0..findViewById<CalendarPager>(R.id.calendarViewPager).childCount - 1) {
            val view: CalendarGridView = findViewById<CalendarPager>(R.id.calendarViewPager).getChildAt(i) as CalendarGridView
            view.firstDayOfWeek = firstDayOfWeek
            view.requestLayout()
            view.invalidate()
        }
    }

    private fun updateHeaderAndLabels() {
        // monthOfYear runs 1..12, so it is shifted to index 0..11 of the name array.
        val monthName = context.resources.getStringArray(R.array.monthName)[selectedMonth.monthOfYear - 1]
        val title = monthName + " " + selectedMonth.year
        findViewById<TextView>(R.id.headerTitle).text = title.toUpperCase()

        val dayNames: Array<String> = context.resources.getStringArray(R.array.dayOfWeekName)
        // The modulo wraps the rotation: with firstDayOfWeek 7, label 1 gets index (1 + 6) % 7 =
        // 0.
        for (i in 0..6) {
            // Rotates the names so label i shows dayNames[(i + firstDayOfWeek - 1) % 7]; e.g.
            // firstDayOfWeek 2 starts the row at dayNames[1]. Days run 1..7 as in Calendar, so the
            // default 1 starts the row on Sunday.
            val dayIndex = (i + firstDayOfWeek - 1) % 7

            val labelView: TextView = findViewById<LinearLayout>(R.id.labelsContainer).getChildAt(i) as TextView
            labelView.text = dayNames[dayIndex].toUpperCase()
        }
    }

    private fun goToPreviousMonth() {
        eventTracker.logEvent("calendar_arrow", AnalyticsEvent.CLICK)
        // Moving the pager fires onPageSelected, which updates the header, selection and
        // callbacks.
        findViewById<CalendarPager>(R.id.calendarViewPager).currentItem = findViewById<CalendarPager>(R.id.calendarViewPager).currentItem - 1
    }

    private fun goToNextMonth() {
        eventTracker.logEvent("calendar_arrow", AnalyticsEvent.CLICK)
        findViewById<CalendarPager>(R.id.calendarViewPager).currentItem = findViewById<CalendarPager>(R.id.calendarViewPager).currentItem + 1
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal on detach, so a view attached again does not register the
        // listener twice.
        findViewById<CalendarPager>(R.id.calendarViewPager).addOnPageChangeListener(pageChangeListener)
    }

    override fun onDetachedFromWindow() {
        findViewById<CalendarPager>(R.id.calendarViewPager).removeOnPageChangeListener(pageChangeListener)
        super.onDetachedFromWindow()
    }

    private fun selectDayInGrid(position: Int, day: LocalDate?) {
        // Grids are found by the tag set in instantiateItem; a page the pager does not hold yields
        // null and is skipped.
        val view: CalendarGridView? = findViewById<CalendarPager>(R.id.calendarViewPager).findViewWithTag("gridView$position")
        if (view != null) {
            view.selectedDay = day
            view.invalidate()
        }
    }

    // Today when the month is the current one, otherwise the first day of that month.
    private fun resolveDay(month: LocalDate): LocalDate {
        var day = LocalDate()

        if (month.monthOfYear != day.monthOfYear || month.year != day.year) {
            day = month.withDayOfMonth(1)
        }
        return day
    }

    private inner class CalendarPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return getPageCount()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            // Page 250 shows today's month; position 252 gives offset 2, the month two after
            // today's.
            val offset = position - getCenterPage()
            val view = CalendarGridView(context, null)
            // The lambda held now is copied in; reassigning drawCellBackground later reaches
            // existing grids only after refresh.
            view.drawCellBackground = drawCellBackground
            // The lambdas capture this grid, so a click marks the selection on the grid it
            // happened in.
            view.onDateClick = { date -> notifyDayClicked(view, date) }
            view.onDateLongClick = { date -> notifyDayLongClicked(view, date) }
            view.firstDayOfWeek = firstDayOfWeek
            val currentDisplayedMonth: LocalDate = today.withDayOfMonth(1).plusMonths(offset)
            view.selectedMonth = currentDisplayedMonth
            view.tag = "gridView$position"

            // Only the page for selectedMonth gets a selected day; other pages are built without
            // one.
            if (selectedMonth.monthOfYear == currentDisplayedMonth.monthOfYear &&
                selectedMonth.year == currentDisplayedMonth.year
            ) {
                view.selectedDay = resolveDay(currentDisplayedMonth)
            }
            container.addView(view)
            return view
        }

        private fun notifyDayClicked(view: CalendarGridView, date: LocalDate) {
            view.selectedDay = date
            view.invalidate()
            onDateClickListener(date)
        }

        private fun notifyDayLongClicked(view: CalendarGridView, date: LocalDate) {
            view.selectedDay = date
            view.invalidate()
            onDateLongClickListener(date)
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return position.toString()
        }

        override fun getItemPosition(`object`: Any): Int {
            // Makes notifyDataSetChanged treat every page as gone, so refresh rebuilds all held
            // pages.
            return PagerAdapter.POSITION_NONE
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Null until the first selection, when there is no previous grid to clear.
         */
        private var lastPosition: Int? = null

        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            val offset = position - getCenterPage()
            // Unlike the initial value, this keeps today's day of month, clamped by Joda to the
            // month's length, and that date is what onChangeMonth receives.
            selectedMonth = today.plusMonths(offset)
            eventTracker.logEvent(
                "calendar_month", AnalyticsEvent.EDIT,
                "month ${selectedMonth.monthOfYear}"
            )

            updateHeaderAndLabels()
            val day = resolveDay(selectedMonth)
            selectDayInGrid(position, day)

            // Clears the page left behind so only one grid shows a selected day.
            if (lastPosition != null) {
                selectDayInGrid(lastPosition!!, null)
            }
            lastPosition = position

            // A month change is reported as a click on the resolved day: today in the current
            // month, otherwise the 1st.
            onDateClickListener(day)
            onChangeMonth(selectedMonth)
        }
    }

    companion object {
        /**
         * Positions 0..499 with center 250 cover offsets -250..249, that is 250 months before
         * today's month and 249 after.
         */
        private var centerPage = 250
        private var pageCount = 500

        fun getCenterPage(): Int {
            return centerPage
        }

        fun getPageCount(): Int {
            return pageCount
        }
    }
}
