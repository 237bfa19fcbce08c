/*
 * One listener class serves both buttons of the enlarged outgoing video, and the id given at
 * construction picks the action.
 */
package app.ui.click

import android.view.View

/**
 * Click handler of the enlarged outgoing video's views: id 0 switches the camera, any other id
 * closes the dialog.
 */
class ClickAdapter(private val fragment: OutgoingVideoEnlargedFragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any id other than 0 dismisses the dialog, not only the close button's id.
        if (id == 0) OutgoingVideoEnlargedFragment.onSwitchCameraTap(fragment) else fragment.dismiss()
    }
}
