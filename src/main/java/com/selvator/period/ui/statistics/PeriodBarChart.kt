/*
 * Shows period statistics as two text lines, whose averages StatisticsCalculator computes, above a
 * hand-drawn bar view. The view starts with no bars; showBleedings fills both texts, turns each
 * period into its length in days in start-date order, and asks the bar view to redraw. Each call
 * replaces all earlier bars.
 */
package com.selvator.period.ui.statistics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selvator.period.R
import com.selvator.period.db.model.Menstruation
import com.selvator.period.utils.AppUtils
import org.joda.time.Days

/**
 * The average period and cycle lengths above one bar per period, oldest on the left, each as high
 * as the period is long.
 */
class PeriodBarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val periodLengthView = TextView(context)
    private val cycleLengthView = TextView(context)
    private val barsView = BarsView(context)

    init {
        orientation = VERTICAL
        val calculator = StatisticsCalculator.INSTANCE
        periodLengthView.setCompoundDrawablesWithIntrinsicBounds(
                calculator.getChartDrawable(context, StatisticsType.PERIOD), null, null, null)
        addView(periodLengthView)
        addView(cycleLengthView)
        addView(barsView, LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(160f, resources).toInt()))
    }

    /**
     * Every call recomputes both averages and every bar length from the given list; e.g. a period
     * from the 10th to the 14th becomes a bar of 4 + 1 = 5.
     */
    fun showBleedings(bleedings: List<Menstruation>) {
        val calculator = StatisticsCalculator.INSTANCE
        periodLengthView.text = context.getString(R.string.chart_average_period,
                calculator.formatApproximate(calculator.averagePeriodLength(bleedings)))
        cycleLengthView.text = context.getString(R.string.chart_average_cycle,
                calculator.formatApproximate(calculator.averageCycleLength(bleedings)))
        // Lengths count both end days, as in averagePeriodLength.
        barsView.lengths = bleedings.sortedWith(FromDateComparator())
                .map { Days.daysBetween(it.fromDate, it.toDate).days + 1 }
        // Setting lengths alone does not redraw; invalidate schedules the onDraw that reads the
        // new list.
        barsView.invalidate()
    }

    private class BarsView(context: Context) : View(context) {
        var lengths: List<Int> = emptyList()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val barColor = ContextCompat.getColor(context, R.color.chart_period_primary)
        private val textSize = AppUtils.dpToPx(12f, resources)

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // With no periods there is nothing to scale by, so nothing is drawn; otherwise the
            // longest period gets the full bar height.
            val longest = lengths.maxOrNull() ?: return
            val slotWidth = width.toFloat() / lengths.size
            // The top line is kept free for the length labels.
            val barSpace = height - textSize * 1.5f
            paint.textSize = textSize
            lengths.forEachIndexed { index, length ->
                val left = slotWidth * index + slotWidth / 4
                val right = slotWidth * (index + 1) - slotWidth / 4
                // A period half as long as the longest rises half of barSpace above the bottom
                // edge; its label sits a quarter of the text size above the bar.
                val top = height - barSpace * length / longest
                paint.color = barColor
                canvas.drawRect(left, top, right, height.toFloat(), paint)
                paint.color = Color.BLACK
                val text = length.toString()
                canvas.drawText(text, (left + right) / 2 - paint.measureText(text) / 2, top - textSize / 4, paint)
            }
        }
    }
}
