/*
 * A microphone toggle view that reports clicks and driving-mode long presses to a
 * DrivingButtonListener. Its wave animation and circle background follow two flags, drivingMode
 * and highlighted. Each setter stores its flag and then rebuilds the whole look in
 * updateAppearance, so the setters can be called in any order. A driving-mode long press gives a
 * DrivingButtonPendingClick to a TouchReleaseListener on the mic button. That object later reads
 * drivingMode and listener back from this view.
 */
package net.evvotec.anymeeting.meeting.ui.features.driving.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import app.databinding.DrivingButtonBinding
import net.serverdata.newmeeting.R
import ui.touch.DrivingButtonListener
import ui.touch.TouchReleaseListener

class DrivingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = DrivingButtonBinding.inflate(LayoutInflater.from(context), this)

    internal var listener: DrivingButtonListener? = null
    internal var drivingMode = false
    private var highlighted = false

    init {
        binding.toggleMicButton.setOnClickListener { handleClick() }
        binding.toggleMicButton.setOnLongClickListener {
            handleLongPress(binding.toggleMicButton)
        }
    }

    /**
     * Returns false even when the press is handled, so the long click is not reported as consumed.
     * Outside driving mode it does nothing.
     */
    private fun handleLongPress(button: View): Boolean {
        if (drivingMode) {
            listener?.onButtonLongPressed()
            button.setOnTouchListener(TouchReleaseListener(DrivingButtonPendingClick(button, this)))
        }
        return false
    }

    fun handleClick() {
        listener?.onButtonClicked()
    }

    private fun animateScale(target: LottieAnimationView, scale: Float) {
        target.animate().scaleX(scale).scaleY(scale).setInterpolator(DecelerateInterpolator()).start()
    }

    /**
     * In driving mode the wave stops and shrinks to half size. Otherwise it keeps playing:
     * highlighted runs at speed 1.5 and scale 1.0, and plain runs at speed 0.3 and scale 0.95. The
     * circle drawable depends only on drivingMode.
     */
    private fun updateAppearance() {
        val lottie = binding.waveBackground
        if (drivingMode) {
            lottie.cancelAnimation()
            animateScale(lottie, 0.5f)
        } else {
            if (highlighted) {
                // The animation is loaded and started only when idle, so a change to speed or
                // scale does not restart a wave that is already playing.
                if (!lottie.isAnimating) {
                    lottie.setAnimation(R.raw.enabled_driving_mode_button)
                    lottie.playAnimation()
                }
                lottie.speed = 1.5f
                animateScale(lottie, 1.0f)
            } else {
                if (!lottie.isAnimating) {
                    lottie.setAnimation(R.raw.enabled_driving_mode_button)
                    lottie.playAnimation()
                }
                lottie.speed = 0.3f
                animateScale(lottie, 0.95f)
            }
        }
        val background = if (drivingMode) {
            R.drawable.bg_driving_disabled_button_circle
        } else {
            R.drawable.bg_driving_enabled_button_circle
        }
        binding.toggleMicButton.setBackgroundResource(background)
    }

    fun setDrivingMode(drivingMode: Boolean) {
        this.drivingMode = drivingMode
        updateAppearance()
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
        updateAppearance()
    }

    fun setButtonEnabled(enabled: Boolean) {
        binding.toggleMicButton.isEnabled = enabled
    }

    fun setButtonIcon(resource: Int) {
        binding.toggleMicButton.setImageResource(resource)
    }

    fun setListener(listener: DrivingButtonListener) {
        this.listener = listener
    }
}
