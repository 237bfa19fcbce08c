/*
 * Shows a single-field text-entry dialog and reports the entered text to its host as a positive
 * dialog result. newInstance packs every option into the fragment arguments. onCreateDialog reads
 * them back to build a Material alert dialog, and onStart sets the first positive-button state
 * once the buttons exist. A text watcher keeps that button and an optional remaining-characters
 * counter in step with each edit. The positive button sends the text under "edit_text" through
 * setDialogResult and then dismisses.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import app.ui.helpers.DialogIdProvider
import app.ui.helpers.hideKeyboard
import app.ui.helpers.showKeyboard
import kotlin.math.max
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.ui.DialogActionType

class EditTextDialogFragment : DialogFragment(), DialogIdProvider {

    companion object {
        /**
         * Shortest text counted as valid, so an empty field keeps the positive button disabled.
         */
        private const val MIN_TEXT_SIZE = 1

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_INITIAL_TEXT = "ARG_INITIAL_TEXT"
        private const val ARG_HINT = "ARG_HINT"
        private const val ARG_POSITIVE_BUTTON = "ARG_POSITIVE_BUTTON"
        private const val ARG_NEGATIVE_BUTTON = "ARG_NEGATIVE_BUTTON"
        private const val ARG_MAX_TEXT = "ARG_MAX_TEXT"
        private const val ARG_SHOW_COUNTER = "ARG_SHOW_COUNTER"

        /**
         * Each option is stored in the arguments. A null resource id or limit is stored as 0,
         * which the readers below treat as absent, and a null showCounter is stored as false.
         */
        @NonNull
        @JvmStatic
        fun newInstance(
                @NonNull id: String,
                @StringRes title: Int?,
                @StringRes message: Int? = null,
                initialText: String? = null,
                @StringRes hint: Int? = null,
                @StringRes positiveButton: Int? = null,
                @StringRes negativeButton: Int? = null,
                @Nullable maxText: Int? = null,
                showCounter: Boolean? = null
        ): EditTextDialogFragment {
            val fragment = EditTextDialogFragment()

            val arguments = Bundle()
            arguments.putString(ARGUMENT_DIALOG_TAG, id)
            arguments.putInt(ARG_TITLE, title ?: 0)
            arguments.putInt(ARG_HINT, hint ?: 0)
            arguments.putInt(ARG_MESSAGE, message ?: 0)
            arguments.putString(ARG_INITIAL_TEXT, initialText)
            arguments.putInt(ARG_POSITIVE_BUTTON, positiveButton ?: 0)
            arguments.putInt(ARG_NEGATIVE_BUTTON, negativeButton ?: 0)
            arguments.putInt(ARG_MAX_TEXT, maxText ?: 0)
            arguments.putBoolean(ARG_SHOW_COUNTER, showCounter ?: false)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Resolves a stored string resource id to text. It gives null when the id is 0 or when
     * arguments or context are missing, and a null label leaves that button out below.
     */
    private fun getArgText(@NonNull key: String): String? = arguments?.getInt(key)?.takeIf { it != 0 }?.let { context?.getString(it) }

    private var editTextLayout: TextInputLayout? = null

    /**
     * Remaining characters, clamped at zero: with a limit of 50 and 12 characters typed, it
     * formats 38.
     */
    private fun getTextCounter(): String {
        val maxLength = arguments?.getInt(ARG_MAX_TEXT) ?: 0
        val textLength = editTextLayout?.editText?.text?.length ?: 0

        return getString(R.string.dialog_word_counter, max(maxLength - textLength, 0))
    }

    @NonNull
    @SuppressLint("InflateParams")
    override fun onCreateDialog(@Nullable savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_edit_text, null, false)
        var counter: TextView? = null

        // The counter view is looked up only when requested, so a null counter turns off every
        // counter update below.
        if (arguments?.getBoolean(ARG_SHOW_COUNTER) == true) {
            counter = view.findViewById(R.id.counter)
        }

        counter?.visibility = View.VISIBLE

        val editText = view.findViewById<EditText>(R.id.editText)!!
        editTextLayout = view.findViewById(R.id.editTextLayout)

        editText?.hint = getArgText(ARG_HINT)
        val maxText: Int = arguments?.getInt(ARG_MAX_TEXT) ?: 0

        // A stored limit of 0 means no length filter is installed.
        if (maxText > 0) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxText))
        }

        // The initial text is set before the watcher is added, so it triggers no callback; onStart
        // applies the starting button state instead.
        editText.setText(arguments?.getString(ARG_INITIAL_TEXT) ?: "")
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                val enteredText = charSequence.toString()
                setPositiveButtonEnabled(isTextValid(enteredText))
                counter?.let {
                    it.text = getTextCounter()
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        counter?.apply {
            visibility = View.VISIBLE
            text = getTextCounter()
        }

        val builder = MaterialAlertDialogBuilder(
            requireActivity(),
            R.style.AppDialogBase
        )

        builder.setTitle(getArgText(ARG_TITLE))
        builder.setMessage(getArgText(ARG_MESSAGE))
        builder.setView(view)

        // The positive button hides the keyboard before handing the text to onTextEntered.
        getArgText(ARG_POSITIVE_BUTTON)?.let {
            builder.setPositiveButton(it) { _, _ ->
                editText.hideKeyboard()
                onTextEntered(editText)
            }
        }

        getArgText(ARG_NEGATIVE_BUTTON)?.let {
            builder.setNegativeButton(it) { _, _ ->
                editText.hideKeyboard()
            }
        }

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // The dialog's buttons exist only after super.onStart has shown the dialog, so the first
        // enabled state is applied here.
        setPositiveButtonEnabled(isTextValid(editTextLayout?.editText?.text?.toString() ?: ""))
        // Requests the keyboard 500 ms later through the layout's message queue, after the dialog
        // is shown.
        editTextLayout?.postDelayed({ editTextLayout?.editText?.showKeyboard() }, 500)
    }

    private fun onTextEntered(@NonNull editText: EditText) {
        val text = editText.text.toString()
        // Rechecked apart from the button state; invalid text sends no result and skips the
        // dismiss.
        if (isTextValid(text)) {
            // Sends the dialog tag and the POSITIVE action, with the text under "edit_text".
            this@EditTextDialogFragment.setDialogResult(DialogActionType.POSITIVE) {
                putString("edit_text", text)
            }
            dismissAllowingStateLoss()
        }
    }

    private fun isTextValid(@NonNull text: String) = text.length >= MIN_TEXT_SIZE

    /**
     * Does nothing while the dialog is missing or is not an AlertDialog.
     */
    private fun setPositiveButtonEnabled(enabled: Boolean) {
        (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = enabled
    }

    override fun getDialogId(): String? = arguments?.getString(ARGUMENT_DIALOG_TAG)

    /**
     * Without an explicit tag, the dialog id from the arguments becomes the fragment tag.
     */
    override fun show(manager: FragmentManager, tag: String?) = super.show(manager, tag ?: arguments?.getString(ARGUMENT_DIALOG_TAG))
}
