/*
 * Shows a month calendar with a detail panel for the selected day and a floating button that opens
 * a per-day menu dialog. After the view is created it wires callbacks on the calendar view, fills
 * the panel and header, and subscribes to menstruation, luteal, note and info update events. Any
 * such event runs refreshCalendar, which reloads CalendarState and then redraws the grid, the
 * panel and the button icon. selectedDate is shared by the click handlers, the panel and the
 * button, and goes back to today when the view is destroyed. The button pulses until the user has
 * pressed it once, a flag kept in user settings.
 */
package com.selvator.period.ui.calendar

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selvator.period.AppResources
import com.selvator.period.R
import com.selvator.period.db.PeriodDatabase
import com.selvator.period.services.PeriodPredictor
import com.selvator.period.services.UserSettings
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.services.events.EventBus
import com.selvator.period.services.events.EventListener
import com.selvator.period.services.events.EventNames
import com.selvator.period.ui.calendar.info.DayInfo
import com.selvator.period.ui.calendar.info.DayInfoView
import com.selvator.period.ui.calendar.view.CalendarView
import com.selvator.period.ui.calendar.view.DayBackgroundDrawer
import com.selvator.period.utils.AppUtils
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class CalendarFragment : Fragment(), EventListener {
    private var analytics = Analytics.instance

    private val infoRepository = PeriodDatabase.getInstance().getInfoDao()
    private val noteRepository = PeriodDatabase.getInstance().getNoteDao()
    private val menstruationStorage = PeriodDatabase.getInstance().getMenstruationDao()

    private val preferences = UserSettings.getInstance()

    /**
     * Shared with every DayBackgroundDrawer built in drawCellBackground, so cell backgrounds show
     * whatever this state last loaded.
     */
    private var calendarState = CalendarState()

    /**
     * Starts as today; the first tap on another date moves it, and a second tap on the same date
     * opens the day menu.
     */
    private var selectedDate = LocalDate()

    /**
     * Held only so onDestroyView can cancel the pulse.
     */
    private var fabAnimation: AnimatorSet? = null

    /**
     * These getters look the view up on every access and throw through view!! when the fragment
     * has no view, so they may only be used between onViewCreated and onDestroyView.
     */
    private val calendarFragment: View get() = view!!.findViewById(AppResources.ViewIds.calendarFragment)
    private val calendarView: CalendarView get() = view!!.findViewById(AppResources.ViewIds.calendarView)
    private val dayInfoView: DayInfoView get() = view!!.findViewById(AppResources.ViewIds.dayInfoView)
    private val calendarFab: ImageView get() = view!!.findViewById(AppResources.ViewIds.calendarFab)
    private val dateView: TextView get() = view!!.findViewById(AppResources.ViewIds.dateView)
    private val noteTitle: View get() = view!!.findViewById(AppResources.ViewIds.noteTitle)
    private val noteIcon: View get() = view!!.findViewById(AppResources.ViewIds.noteIcon)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.calendar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCalendarListeners()
        updateDayInfo(selectedDate)
        updateHeader()
        // The flag is set by the button's click listener in updateFabIcon, so the pulse plays on
        // each new view until the first press.
        if (!preferences.isCalendarFabPressed) {
            startFabAnimation()
        }

        // Every one of these events reaches onEvent; the subscription is dropped in onDestroyView.
        EventBus.instance.subscribeAll(
            this,
            EventNames.instance.menstruationUpdatedEvent,
            EventNames.instance.lutealUpdatedEvent,
            EventNames.instance.noteUpdatedEvent,
            EventNames.instance.infoUpdatedEvent
        )
    }

    /**
     * Puts the header into its default look: visible button, italic date in the secondary text
     * color, note icon instead of the note title, and a gray background.
     */
    private fun updateHeader() {
        val context = this.context ?: return

        calendarFab.visibility = View.VISIBLE

        dateView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
        dateView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC))

        noteTitle.visibility = View.GONE
        noteIcon.visibility = View.VISIBLE

        updateFabIcon(selectedDate)

        calendarFragment.setBackgroundColor(ContextCompat.getColor(context, R.color.timeline_gray))
    }

    private fun setupCalendarListeners() {
        calendarView.onDateClickListener = { onSelectDate(it) }
        calendarView.onDateLongClickListener = { onDateLongClick(it) }
        calendarView.onChangeMonth = { onChangeMonth(it) }
        calendarView.drawCellBackground = { date, canvas -> drawCellBackground(date, canvas) }
        // context!! holds here because this runs from onViewCreated, when the fragment is
        // attached.
        calendarView.firstDayOfWeek = AppUtils.firstDayOfWeek(context!!)
        calendarView.refresh()

        // Loads state for a range computed from today; onChangeMonth later moves it to the month
        // being shown.
        calendarState.setDateRange(LocalDate())
        calendarState.refresh()
    }

    private fun drawCellBackground(date: LocalDate, canvas: Canvas) {
        val context = this.context ?: return
        DayBackgroundDrawer(context, calendarState).draw(date, canvas)
    }

    /**
     * The state is reloaded before refreshGrids and updateDayInfo, so both the redrawn cells and
     * the panel's day type come from the new data.
     */
    private fun refreshCalendar() {
        val context = this.context ?: return

        calendarState.refresh()

        calendarView.firstDayOfWeek = AppUtils.firstDayOfWeek(context)
        calendarView.refreshGrids()

        updateDayInfo(selectedDate)
        updateFabIcon(selectedDate)
    }

    override fun onEvent(event: String) {
        // Skips the refresh when the fragment is not attached to an activity.
        if (isAdded) {
            refreshCalendar()
        }
    }

    /**
     * Example: with the 5th selected, tapping the 5th opens the menu, while tapping the 7th only
     * moves the selection and updates the panel and icon.
     */
    private fun onSelectDate(date: LocalDate) {
        val formattedDate = DateTimeFormat.forPattern("dd-MM-yyyy").print(date)
        analytics.logEvent("day_selected", AnalyticsEvent.CLICK, formattedDate)

        if (selectedDate == date) {
            openDayDialog(date)
        } else {
            selectedDate = date
            updateDayInfo(date)
            updateFabIcon(date)
        }
    }

    private fun onDateLongClick(date: LocalDate) {
        val formattedDate = DateTimeFormat.forPattern("dd-MM-yyyy").print(date)
        analytics.logEvent("day_selected_long", AnalyticsEvent.CLICK, formattedDate)

        selectedDate = date
        openDayDialog(date)
    }

    private fun updateDayInfo(date: LocalDate) {
        // Info is looked up over the span from date to the next day; the note is reduced to its
        // text, null when there is none.
        val dayInfo = infoRepository.findBetween(date, date.plusDays(1))
        val dayNote = noteRepository.findByDate(date)?.text

        val predictor = PeriodPredictor()
        // This day type also feeds the fertility level, so calendarState has to be current before
        // this runs.
        val dateType = calendarState.getCycleDayType(date)

        val info = DayInfo(
            date,
            dayInfo,
            dayNote,
            predictor.getCycleDay(date),
            dateType,
            predictor.getFertilityLevel(date, dateType)
        )

        dayInfoView.bind(info)
    }

    /**
     * The plus icon appears only when the date has no menstruation, no info and no note; otherwise
     * it is the edit icon. The click listener captures date, so it is set again whenever the
     * selection changes or the calendar refreshes.
     */
    private fun updateFabIcon(date: LocalDate) {
        val iconId = if (!menstruationStorage.hasMenstruationOn(date) &&
            infoRepository.findByDate(date) == null &&
            noteRepository.findByDate(date) == null
        ) {
            R.drawable.btn_plus
        } else {
            R.drawable.btn_edit
        }

        calendarFab.setImageResource(iconId)
        calendarFab.setOnClickListener {
            analytics.logEvent("calendar_fab", AnalyticsEvent.CLICK)
            preferences.isCalendarFabPressed = true
            openDayDialog(date)
        }
    }

    /**
     * The three pulses run one after another with start delays of 3000, 1000 and 1000 ms. Each
     * plays twice, 400 ms per run, so 800 ms each, and the whole sequence takes 3000 + 800 + 1000
     * + 800 + 1000 + 800 = 7400 ms.
     */
    private fun startFabAnimation() {
        calendarFab.clearAnimation()

        val animator1 = createPulseAnimator(3)
        val animator2 = createPulseAnimator(1)
        val animator3 = createPulseAnimator(1)

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(animator1, animator2, animator3)
        animatorSet.start()
        fabAnimation = animatorSet
    }

    private fun createPulseAnimator(delaySeconds: Long): ValueAnimator {
        return ValueAnimator.ofFloat(1.0f, 1.15f, 1.0f).apply {
            duration = 400
            // Converts the delay in seconds to milliseconds.
            startDelay = 1000 * delaySeconds
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = 1
            addUpdateListener { animator ->
                if (isAdded) {
                    val scale = animator.animatedValue as Float
                    calendarFab.scaleX = scale
                    calendarFab.scaleY = scale
                }
            }
        }
    }

    /**
     * Reloads calendarState for the range around the newly shown month, which the cell drawer then
     * reads.
     */
    private fun onChangeMonth(date: LocalDate) {
        calendarState.setDateRange(date)
        calendarState.refresh()
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun openDayDialog(date: LocalDate) {
        val activity = activity ?: return
        CalendarMenuDialog(activity, date).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view therefore starts on the current day.
        selectedDate = LocalDate()
        EventBus.instance.unsubscribe(this)
        // The pulse would otherwise outlive the view it scales; a new view starts it again.
        fabAnimation?.cancel()
    }
}
