package com.selvator.period.ui.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Stands in for the charts of a type that has nothing stored: the type's chart icon and message.
 */
class NoDataView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val messageView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(iconView)
        addView(messageView)
    }

    fun showType(type: StatisticsType) {
        iconView.setImageDrawable(StatisticsCalculator.INSTANCE.getChartDrawable(context, type))
        messageView.text = StatisticsCalculator.INSTANCE.getNoDataMessage(context, type)
    }
}
