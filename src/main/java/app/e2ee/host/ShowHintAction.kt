/*
 * Makes the dialog's descEnterKey view visible and fades it in over 200 ms; does nothing while the
 * binding is null.
 */
package app.e2ee.host

import android.view.View
import app.ui.helpers.fadeIn

internal class ShowHintAction(private val owner: EnableEndToEndHostDialog) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        owner.binding?.descEnterKey?.visibility = View.VISIBLE
        owner.binding?.descEnterKey?.let { it.fadeIn(200L) }
    }
}
