/*
 * Shows a non-cancelable alert asking the user to reinstall the app. Its Reinstall and Close
 * buttons are handled by the shared dialog click listeners.
 */
package net.evvotec.anymeeting.ui.common.widgets

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import net.evvotec.anymeeting.common.ui.dialog.NegativeClickListener
import net.evvotec.anymeeting.common.ui.dialog.PositiveClickListener

class ReinstallDialogFragment : DialogFragment() {
    private val message = "This copy of app is corrupted and can't be launched.\n" +
            "\n" +
            "Please, install original version from Google Play"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before building so back presses and outside touches cannot dismiss the dialog.
        isCancelable = false

        return AlertDialog.Builder(context)
            .setTitle("Re-install app")
            .setMessage(message)
            .setPositiveButton("Reinstall", PositiveClickListener(this, 2))
            .setNegativeButton("Close", NegativeClickListener(this, 2))
            .create()
    }

    companion object  {
        const val initialValue = 0
    }
}
