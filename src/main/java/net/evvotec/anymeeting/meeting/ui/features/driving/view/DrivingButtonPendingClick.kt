/*
 * Clears the view's touch listener, then reports a click only if the button has left driving mode.
 */
package net.evvotec.anymeeting.meeting.ui.features.driving.view

import android.view.View

class DrivingButtonPendingClick(private val view: View, private val button: DrivingButton) : () -> Unit {
    override fun invoke() {
        view.setOnTouchListener(null)
        if (!button.drivingMode) {
            button.listener?.onButtonClicked()
        }
    }
}
