/*
 * Waits for the sheet's first layout, then configures the BottomSheetBehavior of the view's parent
 * and hands control back to the fragment. The fragment attaches this listener to the content
 * view's ViewTreeObserver. onBottomSheetSwipedDown and onSheetReady are the only calls it makes
 * into the fragment.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.view.View
import android.view.ViewTreeObserver
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Runs once, at the first layout of a phone bottom sheet: opens the sheet fully (no half state),
 * reports a swipe down that hides it to the fragment, then tells the fragment the sheet is ready.
 */
class BottomSheetLayoutListener(
    private val view: View,
    private val fragment: BaseBottomSheetDialogFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed before anything else, so the callback below is added only once however many
        // layouts follow.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // The behavior belongs to the parent. With no View parent nothing is configured, and
        // onSheetReady is not called.
        val sheet = view.parent as? View ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        // skipCollapsed sends a drag down straight to hidden, and the callback reports that state.
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    fragment.onBottomSheetSwipedDown()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
        })
        fragment.onSheetReady()
    }
}
