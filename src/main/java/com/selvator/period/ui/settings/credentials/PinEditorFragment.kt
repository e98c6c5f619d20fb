/*
 * Collects a four-digit PIN from an on-screen keypad and reports it to the parent fragment, which
 * must implement PinEditorListener. onAttach takes the listener from the parent. onViewCreated
 * wires the ten digit buttons and the exit, delete and forgot-PIN views, then calls onEditorReady.
 * The parent's calls to setTitle and showForgotPin need the view, so they belong after that
 * callback. Each key press updates the shared pin string and the matching view in pinBoxes
 * together, so box i stays full while pin holds more than i digits. When the fourth digit lands,
 * the PIN goes to onPinEntered through the handler, and setTitle or resetPin empties it again.
 */
package com.selvator.period.ui.settings.credentials

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selvator.period.utils.requireView
import com.selvator.period.AppResources.ViewIds
import com.selvator.period.R


class PinEditorFragment : Fragment() {


    /**
     * Set from parentFragment in onAttach; every callback goes through ?. so a call made before
     * attach does nothing.
     */
    private var listener: PinEditorListener? = null
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted callbacks run on
     * that thread's message loop.
     */
    private val handler = Handler()
    /**
     * The four PIN box views in display order; index i shows whether the (i+1)th digit has been
     * entered.
     */
    private val pinBoxes = ArrayList<View>()
    /**
     * Digits entered so far, from zero to four characters; appendDigit refuses a fifth.
     */
    private var pin = ""

    companion object {
        private val TAG = PinEditorFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pin_editor_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(ViewIds.button0).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button1).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button2).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button3).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button4).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button5).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button6).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button7).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button8).setOnClickListener { appendDigit(it) }
        view.findViewById<Button>(ViewIds.button9).setOnClickListener { appendDigit(it) }
        view.findViewById<ImageView>(ViewIds.buttonExit).setOnClickListener { clearPin() }
        view.findViewById<ImageView>(ViewIds.buttonDelete).setOnClickListener { deleteLastDigit() }

        // Cleared first because onViewCreated runs again when the view is recreated, and the old
        // boxes would otherwise stay ahead of the new ones.
        pinBoxes.clear()
        pinBoxes.add(view.findViewById<TextView>(ViewIds.pinBox0))
        pinBoxes.add(view.findViewById<TextView>(ViewIds.pinBox1))
        pinBoxes.add(view.findViewById<TextView>(ViewIds.pinBox2))
        pinBoxes.add(view.findViewById<TextView>(ViewIds.pinBox3))
        view.findViewById<TextView>(ViewIds.forgotPin).setOnClickListener(createForgotPinListener())
        // Called last so the parent sees a fully wired view and can call setTitle or
        // showForgotPin, which go through requireView.
        listener?.onEditorReady()

    }

    private fun appendDigit(view: View) {
        // Ignores presses once four digits are in, including while the posted submit is still
        // pending.
        if (pin.length >= 4)
            return

        var digit: Int? = null

        // Maps the clicked view back to its digit by comparing it with each button looked up again
        // from the root view; a view matching none leaves digit null and pin unchanged.
        if (view == requireView().findViewById<Button>(ViewIds.button0)) digit = 0
        else if (view == requireView().findViewById<Button>(ViewIds.button1)) digit = 1
        else if (view == requireView().findViewById<Button>(ViewIds.button2)) digit = 2
        else if (view == requireView().findViewById<Button>(ViewIds.button3)) digit = 3
        else if (view == requireView().findViewById<Button>(ViewIds.button4)) digit = 4
        else if (view == requireView().findViewById<Button>(ViewIds.button5)) digit = 5
        else if (view == requireView().findViewById<Button>(ViewIds.button6)) digit = 6
        else if (view == requireView().findViewById<Button>(ViewIds.button7)) digit = 7
        else if (view == requireView().findViewById<Button>(ViewIds.button8)) digit = 8
        else if (view == requireView().findViewById<Button>(ViewIds.button9)) digit = 9


        digit?.let { pin += it.toString() }
        // pin.length - 1 is the index of the digit just added: typing 7 after "12" gives "127" and
        // fills pinBoxes[2].
        fillPinBox(pinBoxes.get(pin.length - 1))
        // The fourth digit completes the PIN; submit fires once per entry because later presses
        // return early above.
        if (pin.length == 4) submitPin()
    }

    private fun submitPin() {
        // The 1 ms delay runs onPinEntered on a later turn of the message loop, after this click
        // handler returns and the fourth box has been filled; pin is read when the callback runs,
        // not when it is posted.
        handler.postDelayed({
            listener?.onPinEntered(pin)
        }, 1)

    }

    private fun deleteLastDigit() {
        if (pin.isEmpty())
            return

        // Empties the box for the last digit before shortening pin, e.g. "123" empties pinBoxes[2]
        // and leaves "12".
        emptyPinBox(pinBoxes.get(pin.length - 1))
        pin = pin.substring(0, pin.length - 1)


    }

    /**
     * Bound to the exit view; unlike resetPin it returns early when pin is already empty.
     */
    private fun clearPin() {
        if (pin.isEmpty())
            return

        pin = ""
        for (box in pinBoxes)
            emptyPinBox(box)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement PinEditorListener; any other parent makes the cast
        // fail, and attaching throws.
        listener = try {
            parentFragment as PinEditorListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement ${PinEditorListener::class.java}")
        }
    }

    private fun fillPinBox(box: View) {
        // With no context the box keeps its current background.
        context?.let {
            box.background = ContextCompat.getDrawable(it, R.drawable.pin_oval_full)
        }
    }

    private fun emptyPinBox(box: View) {
        context?.let {
            box.background = ContextCompat.getDrawable(it, R.drawable.pin_oval)
        }
    }

    private fun createForgotPinListener(): View.OnClickListener {
        return View.OnClickListener { listener?.onForgotPinClicked() }
    }

    fun showForgotPin() {
        // Needs the view, so call it only after onEditorReady.
        val forgotPin = requireView().findViewById<TextView>(ViewIds.forgotPin)
        forgotPin.visibility = View.VISIBLE
    }

    fun setTitle(title: String) {
        val titleView = requireView().findViewById<TextView>(ViewIds.titleView)
        titleView.text = title
        // Changing the title also wipes any digits entered, so each new prompt starts empty.
        resetPin()
    }

    /**
     * Always empties pin and every box, with no early return; setTitle uses it and the parent may
     * call it directly.
     */
    fun resetPin() {
        pin = ""
        for (box in pinBoxes)
            emptyPinBox(box)
    }

    /**
     * Implemented by the parent fragment: onEditorReady fires at the end of onViewCreated,
     * onPinEntered once per four-digit entry, and onForgotPinClicked when the forgot-PIN view is
     * tapped.
     */
    interface PinEditorListener {
        fun onPinEntered(pin: String)
        fun onForgotPinClicked()
        fun onEditorReady()
    }
}
