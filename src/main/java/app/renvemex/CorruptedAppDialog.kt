/*
 * Shows a non-cancelable alert saying this copy of the app is corrupted. ActivityClickDispatcher
 * handles the reinstall button and DialogClickDispatcher handles the close button.
 */
package app.renvemex

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import net.evvotec.anymeeting.common.ui.dialog.ActivityClickDispatcher
import net.evvotec.anymeeting.common.ui.dialog.DialogClickDispatcher

class CorruptedAppDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches cannot dismiss the dialog, so one of its buttons must
        // be used.
        this.isCancelable = false
        return AlertDialog.Builder(this.context)
            .setTitle("Re-install app")
            .setMessage(message)
            .setPositiveButton("Reinstall", ActivityClickDispatcher(this, 2))
            .setNegativeButton("Close", DialogClickDispatcher(this, 2))
            .create()
    }

    /**
     * This is set at construction, before onCreateDialog reads it.
     */
    private val message = "This copy of app is corrupted and can't be launched.\n\n" +
            "Please, install original version from Google Play"


}
