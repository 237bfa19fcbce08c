/*
 * Click handler shared by two buttons of the disable dialog. Action 0 posts a NEGATIVE result
 * under "dialog_disable_e2ee" and then dismisses. Any other action calls the dialog's
 * onCancelClicked, which asks the view model to share the key.
 */
package app.e2ee.host

import android.view.View
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult

class DisableDialogClickListener(
    val fragment: DisableHostFlowDialog,
    val actionType: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionType) {
            0 -> {
                val dialog = fragment
                dialog.setDialogResult("dialog_disable_e2ee", DialogActionType.NEGATIVE, NegativeResultInitializer)
                dialog.dismiss()
            }

            else -> fragment.onCancelClicked()
        }
    }
}
