/*
 * Draws a year-at-a-glance grid: a year label in the top-left cell, a header row of short month
 * names, a left column of day numbers 1 to 31, and a square in the cell of each period day.
 * Recorded days are dark and predicted days are light. Each onDraw recomputes the cell size from
 * the view size and shifts the canvas to center the grid. It then paints layer by layer with one
 * shared Paint, so each step sets the colour or text size it needs before drawing.
 */
package com.selvator.period.ui.statistics.history

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.selvator.period.R
import com.selvator.period.db.PeriodDatabase
import com.selvator.period.db.dao.MenstruationDao
import com.selvator.period.db.model.Menstruation
import com.selvator.period.services.PeriodPredictor
import com.selvator.period.utils.AppUtils
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import java.util.Locale

class PeriodHistoryCanvas(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val repository: MenstruationDao = PeriodDatabase.getInstance().menstruationDao
    private val predictor = PeriodPredictor()
    private val paint = Paint()
    private var year = LocalDate().year
    private val yearStart = LocalDate().withYear(year).dayOfYear().withMinimumValue()
    private val yearEnd = LocalDate().withYear(year).dayOfYear().withMaximumValue()
    /**
     * Loaded once when the view is built, for the calendar year current at that moment; setPeriods
     * replaces this list and redraws.
     */
    private var periods: List<Menstruation> = repository.findBetween(yearStart, yearEnd)
    private val dateFormatter = DateTimeFormat.forPattern("MMM")

    private val dividerColor = ContextCompat.getColor(context, R.color.history_divider)
    private val primaryColor = ContextCompat.getColor(context, R.color.chart_period_primary)
    private val lightColor = ContextCompat.getColor(context, R.color.chart_period_light)
    private val strokeWidth = AppUtils.dpToPx(1f, resources)

    private lateinit var canvas: Canvas
    private var cellHeight = 0
    private var gridWidth = 0
    private var gridHeight = 0
    private var cellWidth = 0
    private var offsetY = 0
    private var offsetX = 0

    fun setPeriods(periods: List<Menstruation>) {
        this.periods = periods
        invalidate()
    }

    fun setYear(year: Int) {
        this.year = year
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        this.canvas = canvas

        updateLayout()
        translateCanvas()

        setupPaint()

        drawGrid()
        drawYearLabel()
        drawDayNumbers()
        drawMonthLabels()
        drawPrimaryPeriods()
        drawPredictedPeriods()
    }

    /**
     * Trims the view size down to a multiple of the grid counts and splits the remainder evenly
     * between both sides. For a 1000 by 1600 view, 1000 % 13 = 12 gives offsetX 6, gridWidth 988
     * and cellWidth 76, while 1600 % 32 = 0 gives offsetY 0 and cellHeight 50.
     */
    private fun updateLayout() {
        offsetX = width % COLUMN_COUNT_X / 2
        offsetY = height % ROW_COUNT_Y / 2
        gridWidth = width - offsetX * 2
        gridHeight = height - offsetY * 2
        cellWidth = gridWidth / COLUMN_COUNT_X
        cellHeight = gridHeight / ROW_COUNT_Y
    }

    private fun translateCanvas() {
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
    }

    private fun setupPaint() {
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
    }

    private fun drawGrid() {
        paint.strokeWidth = strokeWidth
        paint.color = dividerColor

        var x = 0
        (0..COLUMN_COUNT_X).forEach {
            canvas.drawLine(x.toFloat(), 0f, x.toFloat(), gridHeight.toFloat(), paint)
            x += cellWidth
        }

        var y = 0
        (0..ROW_COUNT_Y).forEach {
            // Each horizontal line is raised by half the stroke width, so its full width sits just
            // above its row boundary.
            canvas.drawLine(0f, y.toFloat() - strokeWidth / 2, gridWidth.toFloat(), y.toFloat() - strokeWidth / 2, paint)
            y += cellHeight
        }
    }

    private fun drawYearLabel() {
        val text = "" + year
        paint.textSize = fitTextSize(text, 0.7f)
        paint.isAntiAlias = true
        paint.color = Color.BLACK

        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)

        val textWidth = paint.measureText(text)

        canvas.drawText(
                text,
                cellWidth / 2 - textWidth / 2,
                (cellHeight / 2 + bounds.height() / 2).toFloat(),
                paint)
    }

    private fun drawDayNumbers() {
        paint.textSize = fitTextSize(daySample)
        paint.color = Color.BLACK

        // Starts at row 1 because row 0 holds the year and month labels, so the row index equals
        // the day of month.
        var y = cellHeight

        (1 until ROW_COUNT_Y).forEach {
            val text = it.toString()
            val textWidth = paint.measureText(text)

            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)

            canvas.drawText(
                    text,
                    cellWidth / 2 - textWidth / 2,
                    (cellHeight / 2 + y + bounds.height() / 2).toFloat(),
                    paint)

            y += cellHeight
        }
    }

    private fun drawMonthLabels() {
        // Only the month part matters: this is January, and each step adds a month to fill columns
        // 1 to 12.
        var date = LocalDate().monthOfYear().withMinimumValue()
        var x = cellWidth
        val textSize = fitTextSize(monthSample)

        repeat(COLUMN_COUNT_X - 1) {
            paint.textSize = textSize

            val text = dateFormatter.print(date).uppercase(Locale.getDefault())
            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)

            val textWidth = paint.measureText(text)

            canvas.drawText(
                    text,
                    cellWidth / 2 + x - textWidth / 2,
                    (cellHeight / 2 + bounds.height() / 2).toFloat(),
                    paint)

            x += cellWidth
            date = date.plusMonths(1)
        }
    }

    private fun drawPrimaryPeriods() {
        paint.color = primaryColor
        drawPeriodDays()
    }

    /**
     * Predictions start the day after the latest recorded period ends, or on January 1 when that
     * is later or nothing is recorded, and run to December 31 of the shown year.
     */
    private fun drawPredictedPeriods() {
        paint.color = lightColor

        val yearStart = LocalDate().withYear(year).withDayOfYear(1)
        val yearEnd = LocalDate().withYear(year).dayOfYear().withMaximumValue()
        val nextDay = periods.maxByOrNull { it.toDate }?.toDate?.plusDays(1) ?: yearStart
        val startDate = AppUtils.laterDate(nextDay, yearStart)
        val predicted = predictor.getMenstruationsBetween(startDate, yearEnd)

        predicted.forEach {
            // Starts one day early because the loop increments before drawing, which covers
            // fromDate to toDate inclusive; days outside the shown year are skipped.
            var date = LocalDate(it.fromDate).minusDays(1)
            while (date.isBefore(it.toDate)) {
                date = date.plusDays(1)

                if (!date.isBefore(yearStart) && !date.isAfter(yearEnd)) {
                    drawDay(date)
                }
            }
        }
    }

    /**
     * Month picks the column and day of month the row, both counted from 1, so column 0 and row 0
     * stay free for labels. March 5 lands at x = 3 * cellWidth, y = 5 * cellHeight, and the square
     * fills the middle half of that cell.
     */
    private fun drawDay(date: LocalDate) {
        val x = (cellWidth * date.monthOfYear).toFloat()
        val y = (cellHeight * date.dayOfMonth).toFloat()

        canvas.drawRect(
                x + cellWidth / 4f,
                y + cellHeight / 4f,
                x + cellWidth * 3f / 4,
                y + cellHeight * 3f / 4,
                paint)
    }

    /**
     * Walks each recorded period day by day with both ends inclusive and draws only days in the
     * shown year, so a period spanning New Year is drawn in part.
     */
    private fun drawPeriodDays() {
        periods.forEach {
            var date = it.fromDate
            while (!date.isAfter(it.toDate)) {
                if (date.year == year) {
                    drawDay(date)
                }
                date = date.plusDays(1)
            }
        }
    }

    /**
     * Grows the text size one pixel at a time from 3dp until the text bounds reach the given share
     * of the cell height or width, then returns the last size that still fitted. The do-while
     * always takes one step, so the result is never below 3dp. It leaves paint.textSize at the
     * failing size, which is why callers set the size again afterward.
     */
    private fun fitTextSize(text: String, scale: Float = 0.6f): Float {
        var size = AppUtils.dpToPx(3f, resources)
        val height = cellHeight * scale
        val width = cellWidth * scale

        do {
            size += 1f
            paint.textSize = size

            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)
        } while (bounds.height() < height && bounds.width() < width)

        return size - 1
    }

    companion object {
        private const val monthSample = "JAN"
        private const val daySample = "22"
        private const val COLUMN_COUNT_X = 13
        private const val ROW_COUNT_Y = 32
    }
}
