/*
 * Shows a non-cancelable dialog with a progress layout and a text taken from its arguments. If the
 * fragment is recreated from saved state, it dismisses itself right away instead of showing again.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.evvotec.anymeeting.common.R

class ProgressDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        // A non-null saved state means the fragment is being restored, so it closes itself
        // immediately.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity(), 0)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false)
        val textView = view.findViewById<TextView>(R.id.progressText)!!
        // If the text argument is missing, the label stays empty.
        val text = arguments?.getString(ARG_TEXT) ?: ""
        textView.text = text
        builder.setView(view)
        return builder.create().apply {
            show()
        }
    }

    companion object {
        private const val ARG_TEXT = "ARG_TEXT"

        @JvmStatic
        fun newInstance(text: String = "") = ProgressDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TEXT, text)
            }
        }
    }
}
