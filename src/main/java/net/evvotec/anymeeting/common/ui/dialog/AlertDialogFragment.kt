/*
 * Shows a configurable alert dialog and reports how the user closed it. newInstance resolves the
 * texts to strings and packs them, the style and a caller data bundle into the fragment arguments;
 * onCreateDialog later reads them back to build the dialog, adding only the buttons and check box
 * whose text is present. Each button click and the final dismissal call setDialogResult with an
 * action type and the bundle from getResultData, which carries the caller data plus the check box
 * state.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import app.ui.helpers.DialogIdProvider
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.ui.DialogActionType
import app.text2.ResourceText2

class AlertDialogFragment : DialogFragment(), DialogIdProvider {

    /**
     * Reads the same "dialog_tag" key that newInstance writes, whose id defaults to an empty
     * string, so this is null only when arguments were never set.
     */
    override fun getDialogId(): String? {
        return arguments?.getString("dialog_tag")
    }

    /**
     * Assigned only when the check box text argument exists; otherwise it stays null and
     * getResultData reports false.
     */
    private var checkBox: CheckBox? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Style 0 is used only when arguments are absent, because newInstance always stores a
        // style and defaults it to R.style.AppDialogBase.
        val builder = AlertDialogBuilder(requireActivity(), arguments?.getInt(ARG_DIALOG_STYLE) ?: 0)
        builder.setMessage(arguments?.getString(ARG_MESSAGE))
            .setTitle(arguments?.getString(ARG_TITLE))
        // A button is added only when its text is non-null, and newInstance stores null for an
        // omitted ResourceText2; for example, passing only acceptButton yields a single positive
        // button. Clicking a button also closes the dialog, so onDismiss reports DISMISS after the
        // button's own result.
        arguments?.getString(ARG_POSITIVE_BUTTON)?.let { positiveButtonText ->
            builder.setPositiveButton(positiveButtonText) { _, _ ->
                setDialogResult(DialogActionType.POSITIVE) {
                    putAll(getResultData())
                }
            }
        }
        arguments?.getString(ARG_NEUTRAL_BUTTON)?.let { neutralButtonText ->
            builder.setNeutralButton(neutralButtonText) { _, _ ->
                setDialogResult(DialogActionType.NEUTRAL) {
                    putAll(getResultData())
                }
            }
        }
        arguments?.getString(ARG_NEGATIVE_BUTTON)?.let { negativeButtonText ->
            builder.setNegativeButton(negativeButtonText) { _, _ ->
                setDialogResult(DialogActionType.NEGATIVE) {
                    putAll(getResultData())
                }
            }
        }
        arguments?.getString(ARG_CHECK_BOX)?.also {
            // The view is inflated with a null parent, hence the InflateParams suppression. If the
            // layout has no R.id.checkBox, checkBox stays null and the result flag is false.
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_check_box, null, false)
            checkBox = dialogView.findViewById<CheckBox>(R.id.checkBox)?.apply {
                text = arguments?.getString(ARG_CHECK_BOX)
            }
            builder.setView(dialogView)
        }
        val alertDialog = builder.create()
        alertDialog.fixBottomMargin()
        alertDialog.show()
        return alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated from saved state closes itself instead of showing the dialog again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setDialogResult(DialogActionType.DISMISS) {
            putAll(getResultData())
        }
    }

    /**
     * Makes the window size follow the dialog content in both width and height.
     */
    private fun AlertDialog.fixBottomMargin() {
        window?.let {
            it.attributes = it.attributes?.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * Adds the check box flag under KEY_CHECK_BOX to the caller's data bundle from the arguments,
     * or to a new bundle when none was stored (data = null). An unchecked or absent box yields
     * check_box = false.
     */
    internal fun getResultData() = arguments?.getBundle(ARG_DIALOG_DATA)?.apply {
        putBoolean(KEY_CHECK_BOX, checkBox?.isChecked == true)
    } ?: Bundle().apply { putBoolean(KEY_CHECK_BOX, checkBox?.isChecked == true) }

    companion object {
        private const val ARG_DIALOG_STYLE = "ARG_DIALOG_STYLE"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_CHECK_BOX = "ARG_CHECK_BOX"
        private const val ARG_POSITIVE_BUTTON = "ARG_POSITIVE_BUTTON"
        private const val ARG_NEUTRAL_BUTTON = "ARG_NEUTRAL_BUTTON"
        private const val ARG_NEGATIVE_BUTTON = "ARG_NEGATIVE_BUTTON"
        private const val ARG_DIALOG_DATA = "ARG_DIALOG_DATA"

        /**
         * Texts are resolved against context here, so the arguments hold plain strings rather than
         * resource references.
         */
        @JvmStatic
        @Suppress("LongParameterList")
        fun newInstance(
            context: Context,
            id: String = "",
            message: ResourceText2? = null,
            title: ResourceText2? = null,
            checkBox: ResourceText2? = null,
            acceptButton: ResourceText2? = null,
            neutralButton: ResourceText2? = null,
            cancelButton: ResourceText2? = null,
            style: Int? = null,
            data: Bundle? = Bundle()
        ): AlertDialogFragment {
            val dialogFragment = AlertDialogFragment()
            val args = Bundle()
            args.putString("dialog_tag", id)
            args.putString(ARG_MESSAGE, message?.resolve(context))
            args.putString(ARG_TITLE, title?.resolve(context))
            args.putString(ARG_CHECK_BOX, checkBox?.resolve(context))
            args.putString(ARG_POSITIVE_BUTTON, acceptButton?.resolve(context))
            args.putString(ARG_NEUTRAL_BUTTON, neutralButton?.resolve(context))
            args.putString(ARG_NEGATIVE_BUTTON, cancelButton?.resolve(context))
            args.putInt(ARG_DIALOG_STYLE, style ?: R.style.AppDialogBase)
            args.putBundle(ARG_DIALOG_DATA, data)
            dialogFragment.arguments = args
            return dialogFragment
        }

        /**
         * This is the key under which every bundle built by getResultData carries the check box
         * state.
         */
        const val KEY_CHECK_BOX = "check_box"
    }
}
