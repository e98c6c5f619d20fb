/*
 * Counts each month's sex entries once, when the view is built, and shows them as a summary line
 * above a hand-drawn line graph. The init block fills a month-keyed map from InfoDao, hands the
 * map to StatisticsCalculator for the total and average, and passes its values in key order to the
 * inner LineView, which draws one point per month on every onDraw. The counts are never requeried,
 * so new entries show only in a newly built view.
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
import com.selvator.period.db.PeriodDatabase
import com.selvator.period.db.dao.InfoDao
import com.selvator.period.db.model.info.InfoDetail
import com.selvator.period.utils.AppUtils
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import java.util.SortedMap
import java.util.TreeMap

/**
 * Protected and unprotected sex entries per month, from nine months back through this month: the
 * total and monthly average above a line over the months.
 */
class IntimacyLineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val repository: InfoDao = PeriodDatabase.getInstance().infoDao
    /**
     * A TreeMap keeps the month keys sorted, so counts.values lists the months oldest first, the
     * order LineView draws them from left to right.
     */
    private val counts: SortedMap<LocalDate, Int> = TreeMap()

    init {
        orientation = VERTICAL
        // Months are keyed by their first day; each query spans from that day to the first of the
        // next month, e.g. from the 1st of March to the 1st of April.
        val thisMonth = LocalDate().withDayOfMonth(1)
        for (monthsBack in MONTH_COUNT - 1 downTo 0) {
            val month = thisMonth.minusMonths(monthsBack)
            counts[month] = repository.countInfos(
                    listOf(InfoDetail.PROTECTED_SEX, InfoDetail.UNPROTECTED_SEX), month, month.plusMonths(1))
        }
        val calculator = StatisticsCalculator.INSTANCE
        val summaryView = TextView(context)
        summaryView.setCompoundDrawablesWithIntrinsicBounds(
                calculator.getChartDrawable(context, StatisticsType.SEX), null, null, null)
        summaryView.text = context.getString(R.string.chart_intimacy_summary,
                calculator.sumStatistic(counts), calculator.formatApproximate(calculator.averageStatistic(counts)))
        addView(summaryView)
        addView(LineView(context, counts.values.toList()),
                LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(160f, resources).toInt()))
    }

    private class LineView(context: Context, private val values: List<Int>) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val lineColor = ContextCompat.getColor(context, R.color.sex)
        private val textSize = AppUtils.dpToPx(12f, resources)
        private val monthFormatter = DateTimeFormat.forPattern("MMM")

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Floored at 1 so the division below never divides by zero; when every count is 0, all
            // points lie on the bottom line.
            val highest = Math.max(values.maxOrNull() ?: 0, 1)
            val slotWidth = width.toFloat() / values.size
            // The bottom line holds the month labels, the top line the counts.
            val bottom = height - textSize * 1.5f
            // Example: a height of 200 px and a text size of 12 px give bottom 182 and lineSpace
            // 164, so a count of 2 against a highest of 4 is drawn at y = 182 - 82 = 100.
            val lineSpace = bottom - textSize * 1.5f
            paint.textSize = textSize
            paint.strokeWidth = AppUtils.dpToPx(2f, resources)
            // Labels are rebuilt from today's date at each draw, not read from the map keys,
            // starting values.size - 1 months back.
            var month = LocalDate().withDayOfMonth(1).minusMonths(values.size - 1)
            var previousX = 0f
            var previousY = 0f
            values.forEachIndexed { index, value ->
                val x = slotWidth * index + slotWidth / 2
                val y = bottom - lineSpace * value / highest
                paint.color = lineColor
                if (index > 0) {
                    canvas.drawLine(previousX, previousY, x, y, paint)
                }
                canvas.drawCircle(x, y, paint.strokeWidth * 2, paint)
                paint.color = Color.BLACK
                val count = value.toString()
                canvas.drawText(count, x - paint.measureText(count) / 2, y - textSize / 2, paint)
                val label = monthFormatter.print(month)
                canvas.drawText(label, x - paint.measureText(label) / 2, height - textSize / 4, paint)
                previousX = x
                previousY = y
                month = month.plusMonths(1)
            }
        }
    }

    companion object {
        private const val MONTH_COUNT = 10
    }
}
