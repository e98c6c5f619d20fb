/*
 * A reusable settings row with a label, an optional description and a SwitchCompat, inflated from
 * settings_switch_item. The checked state lives only in the SwitchCompat and is read and written
 * by looking it up on each call. A tap on the row container runs onSwitchClicked, which by default
 * toggles the switch. onSwitchChanged runs only when the switch reports itself pressed at the
 * moment its state changes.
 */
package com.selvator.period.ui.settings.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selvator.period.R

class SwitchView @JvmOverloads constructor(context: Context, set: AttributeSet? = null) : RelativeLayout(context, set) {

    /**
     * An empty value hides the description with GONE, so it takes no space. Any other text makes
     * it visible.
     */
    var description: String = ""
        set(value) {
            field = value
            val descriptionView: TextView = findViewById(R.id.descriptionView)
            if (value.isEmpty()) {
                descriptionView.visibility = View.GONE
            } else {
                descriptionView.visibility = View.VISIBLE
            }
            descriptionView.text = value
        }

    /**
     * Replacing this lambda replaces the row-tap behaviour, so the row stops toggling unless the
     * new lambda calls toggle().
     */
    var onSwitchClicked = { toggle() }
    var onSwitchChanged = { _: Boolean -> }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.settings_switch_item, this, true)

        setupListeners()
    }

    fun setLabelAndChecked(title: String, checked: Boolean) {
        val labelView: TextView = findViewById(R.id.labelView)
        labelView.text = title
        // Setting the state here fires the checked-change listener, but the switch is not pressed,
        // so onSwitchChanged is not called.
        findViewById<SwitchCompat>(R.id.switchView).isChecked = checked
    }

    fun toggle() {
        setChecked(!isChecked())
    }

    fun isChecked() : Boolean {
        return findViewById<SwitchCompat>(R.id.switchView).isChecked
    }

    fun setChecked(checked: Boolean) {
        findViewById<SwitchCompat>(R.id.switchView).isChecked = checked
    }

    private fun setupListeners() {
        val switchView: SwitchCompat = findViewById(R.id.switchView)
        switchView.setOnCheckedChangeListener { buttonView, isChecked ->
            val pressed = buttonView.isPressed
            // isPressed separates a touch on the switch from changes made in code through
            // setChecked, toggle or setLabelAndChecked, and only a touch reaches onSwitchChanged.
            if (pressed) onSwitchChanged(isChecked)
        }
        findViewById<LinearLayout>(R.id.switchContainer).setOnClickListener { onSwitchClicked() }
    }
}
