/*
 * Shows a radio group of security questions with an answer field and passes the chosen question's
 * text and the typed answer to the parent fragment, which must implement
 * SecurityQuestionsListener. onAttach stores the parent as callback before the view exists.
 * onViewCreated then sends onReady once the watcher and done button are wired. A text watcher
 * keeps the done button enabled only while the answer is non-empty. Submitting reads the checked
 * radio button, reports it and clears the field, which in turn disables the button again.
 */
package com.selvator.period.ui.settings.credentials

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.selvator.period.utils.requireView
import com.selvator.period.AppResources.ViewIds
import com.selvator.period.R


class SecurityQuestionFragment : Fragment() {

    companion object {
        private val TAG = SecurityQuestionFragment::class.java.canonicalName
    }

    /**
     * Assigned in onAttach, which runs before onViewCreated reads it.
     */
    private lateinit var callback: SecurityQuestionsListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.security_question_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<EditText>(ViewIds.answerText)
            .addTextChangedListener(createAnswerWatcher())
        view.findViewById<AppCompatButton>(ViewIds.doneButton)
            .setOnClickListener { submitAnswer() }
        // Tells the parent that setTitle and hideQuestions can now find their views.
        callback.onReady()
    }

    fun setTitle(text: String) {
        val title = requireView().findViewById<TextView>(ViewIds.title)
        title.text = text
    }

    fun hideQuestions() {
        // Does nothing while the fragment is not added.
        if (isAdded) {
            val questions = requireView().findViewById<RadioGroup>(ViewIds.questions)
            questions.visibility = View.GONE
        }
    }

    fun clearAnswer() {
        // Uses view?. so a call without a view does nothing; setting empty text fires the answer
        // watcher, which disables the done button.
        val answerText = view?.findViewById<EditText>(ViewIds.answerText)
        answerText?.setText("")
    }

    private fun createAnswerWatcher() = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Runs on every edit: an empty answer disables the done button and greys its text, and any
        // other text enables it with white text.
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            if (charSequence.toString().isEmpty()) {
                requireView().findViewById<AppCompatButton>(ViewIds.doneButton).isEnabled = false
                requireView().findViewById<AppCompatButton>(ViewIds.doneButton).setTextColor(Color.GRAY)
            } else {
                requireView().findViewById<AppCompatButton>(ViewIds.doneButton).isEnabled = true
                requireView().findViewById<AppCompatButton>(ViewIds.doneButton).setTextColor(Color.WHITE)
            }
        }

    }

    private fun submitAnswer() {
        // Resolves the checked button's id to its child index in the group and reads that child's
        // label, so the callback receives the displayed question text rather than an id.
        val checkedId = requireView().findViewById<RadioGroup>(ViewIds.questions).checkedRadioButtonId
        val radioButton =
            requireView().findViewById<RadioGroup>(ViewIds.questions).findViewById<View>(checkedId)
        val index = requireView().findViewById<RadioGroup>(ViewIds.questions).indexOfChild(radioButton)
        val button = requireView().findViewById<RadioGroup>(ViewIds.questions).getChildAt(index) as RadioButton
        // Prepending "" turns the CharSequence values into Strings.
        var question = "" + button.text
        var answerText = "" + requireView().findViewById<EditText>(ViewIds.answerText).text

        callback.onAnswerSubmitted(question, answerText)
        // Clearing after the callback empties the field for the next question and, through the
        // watcher, disables done until new text is typed.
        clearAnswer()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // A parent that does not implement the listener, or no parent at all, fails here with
        // IllegalStateException.
        if (parent !is SecurityQuestionsListener) {
            throw IllegalStateException("$parent must implement SecurityQuestionsListener}")
        }
        callback = parent
    }

    /**
     * onReady fires at the end of onViewCreated, and onAnswerSubmitted fires once per done press
     * with the question label and the raw answer text.
     */
    interface SecurityQuestionsListener {
        fun onReady()
        fun onAnswerSubmitted(question: String, answer: String)
    }
}
