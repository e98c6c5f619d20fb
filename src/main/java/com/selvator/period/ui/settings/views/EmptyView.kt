/*
 * A view with no behaviour of its own: on construction it inflates the empty_view layout directly
 * into itself, attached as its only content.
 */
package com.selvator.period.ui.settings.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.selvator.period.R

class EmptyView @JvmOverloads constructor(context: Context, set: AttributeSet? = null) : RelativeLayout(context, set) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.empty_view, this, true)
    }
}
