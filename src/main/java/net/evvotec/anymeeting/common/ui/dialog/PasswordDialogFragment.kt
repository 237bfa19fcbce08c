/*
 * Shows a password prompt as a dialog fragment. Its title, prefilled text and optional error come
 * from the arguments that newInstance stores. Each text change enables or disables the Join button
 * through isPasswordValid. The Join button and the keyboard Done action both go through
 * onPasswordEntered, which either passes the password to setDialogResult under ARG_PASSWORD and
 * dismisses, or shows a wrong-password error.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ui.helpers.hideKeyboard
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.ui.DialogActionType

class PasswordDialogFragment : DialogFragment() {

    private var editTextLayout: TextInputLayout? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val text = arguments?.getString(ARG_TEXT) ?: ""
        // A stored value of 0 means no error; newInstance writes 0 when no error resource is
        // given.
        val error = arguments?.getInt(ARG_ERROR, 0) ?: 0
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_password, null, false)
        val editText = view.findViewById<EditText>(R.id.passwordEditText)!!
        editTextLayout = view.findViewById(R.id.passwordLayout)

        editText.run {
            // The watcher is not attached yet, and the dialog does not exist at this point, so the
            // button state is set later in onStart.
            setText(text)
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val enteredText = s.toString()
                    setPositiveButtonEnabled(isPasswordValid(enteredText))
                    // The error is cleared only when the replaced span's length differs from the
                    // new one. For example, typing one character gives before=0 and count=1, so
                    // the error clears. Replacing one character with another (1 and 1) keeps it.
                    if (count != before) {
                        editTextLayout?.error = null
                    }
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            })
            // Done submits the same way the Join button does; returning true marks the action as
            // handled.
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        onPasswordEntered(editText)
                        true
                    }
                    else -> false
                }
            }
        }

        if (error != 0) {
            val errorText = getString(error)
            editTextLayout?.error = errorText
        }

        return MaterialAlertDialogBuilder(requireActivity(), R.style.AppDialogBase).run {
            val title = arguments?.getInt(ARG_TITLE, 0) ?: 0
            setTitle(title)
            setView(view)
            setPositiveButton(R.string.button_join, editText.onJoinClicked())
            setNegativeButton(R.string.label_cancel, editText.onCancelClicked())
            create()
        }
    }

    /**
     * The button is looked up through the dialog, which exists only after creation. Running the
     * check here applies it to the prefilled text; an empty prefill leaves Join disabled.
     */
    override fun onStart() {
        super.onStart()
        val text = editTextLayout?.editText?.text?.toString() ?: ""
        val passwordValid = isPasswordValid(text)
        setPositiveButtonEnabled(passwordValid)
    }

    private fun EditText.onJoinClicked() = DialogInterface.OnClickListener { _, _ ->
        hideKeyboard()
        onPasswordEntered(this)
    }

    private fun EditText?.onCancelClicked() = DialogInterface.OnClickListener { _, _ ->
        this?.hideKeyboard()
    }

    /**
     * On success the password is put into the result bundle and the fragment is dismissed.
     * Dismissal allows state loss, so it also works after the state is saved. On failure the
     * dialog stays and the layout shows the error string.
     */
    private fun onPasswordEntered(editText: EditText) {
        val password = editText.text.toString()
        if (isPasswordValid(password)) {
            setDialogResult(DialogActionType.POSITIVE) {
                putString(ARG_PASSWORD, password)
            }
            dismissAllowingStateLoss()
        } else {
            editTextLayout?.error = getString(R.string.dialog_error_wrong_password)
        }
    }

    /**
     * With a minimum of 1, "" is rejected and "x" is accepted.
     */
    private fun isPasswordValid(password: String) = password.length >= MIN_PASSWORD_LENGTH

    /**
     * Does nothing when the dialog is missing, is not an AlertDialog, or has no positive button
     * yet.
     */
    private fun setPositiveButtonEnabled(enabled: Boolean) {
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = enabled
    }

    /**
     * When no tag is passed, the id given to newInstance is used as the fragment tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag ?: arguments?.getString("dialog_tag"))
    }

    companion object {
        private const val ARG_ERROR = "arg_error"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_TEXT = "arg_text"

        private const val MIN_PASSWORD_LENGTH = 1

        /**
         * This is the public key under which the entered password is stored in the dialog result.
         */
        const val ARG_PASSWORD = "ARG_PASSWORD"

        /**
         * A null text is stored as absent and read back as "". A null error is stored as 0,
         * meaning no initial error.
         */
        @JvmStatic
        fun newInstance(
            id: String,
            @StringRes title: Int,
            text: String? = null,
            @StringRes error: Int? = null
        ) = PasswordDialogFragment().apply {
            arguments = Bundle().apply {
                putString("dialog_tag", id)
                putInt(ARG_TITLE, title)
                putString(ARG_TEXT, text)
                putInt(ARG_ERROR, error ?: 0)
            }
        }
    }
}
