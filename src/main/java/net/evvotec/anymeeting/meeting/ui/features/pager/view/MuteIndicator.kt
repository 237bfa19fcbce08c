/*
 * A mute badge that inflates its own layout, starts hidden and fades in or out on request.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.LinearLayout
import app.databinding.MuteIndicatorBinding
import app.ui.helpers.fadeIn
import app.ui.helpers.fadeOut

class MuteIndicator(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    /**
     * Holds the running fade so that a new request or detaching can cancel it.
     */
    private var visibilityAnimator: ViewPropertyAnimator? = null

    init {
        MuteIndicatorBinding.inflate(LayoutInflater.from(context), this)
        visibility = View.GONE // Initially hidden
    }

    fun setIndicatorVisible(isVisible: Boolean) {
        // Cancelled first so the previous fade does not keep running against the new one.
        visibilityAnimator?.cancel()
        if (isVisible) {
            // Made visible before fading in, since a GONE view draws nothing during the fade.
            visibility = View.VISIBLE
            visibilityAnimator = fadeIn(
                duration = 200L
            )
        } else {
            // The view is set to GONE only when the fade-out helper runs its callback.
            visibilityAnimator = fadeOut(
                callback = { visibility = View.GONE }
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any fade still running once the view leaves the window.
        visibilityAnimator?.cancel()
    }
}
