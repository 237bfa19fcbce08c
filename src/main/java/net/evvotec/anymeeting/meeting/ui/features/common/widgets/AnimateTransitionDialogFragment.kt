/*
 * Base for full-screen dialogs that grow out of a source view and shrink back into it when closed.
 * show records the source view and adds the fragment, and onCreateDialog builds a transparent
 * full-screen window whose content area subclasses fill through inflateContent. onStart plays the
 * enter animation; dismiss, Back and taps outside the content play the reverse before closing.
 * Both directions take scale and offset from the source view's rectangle in the window and the
 * display size, and jump straight to the end state when either is unavailable.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.animation.Animator
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import net.serverdata.newmeeting.R
import java.lang.ref.WeakReference

abstract class AnimateTransitionDialogFragment : DialogFragment() {
    /**
     * Held weakly so the dialog never keeps the source view alive; once it is collected, both
     * animations are skipped.
     */
    private var sourceViewRef: WeakReference<View> = WeakReference(null)

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragment = this
        // The anonymous Dialog overrides Back so the content first shrinks toward the source, then
        // the dialog closes and onExitFinished runs.
        return object : Dialog(requireContext(), 0) {
            override fun onBackPressed() {
                fragment.animateToSource {
                    dismiss()
                    this@AnimateTransitionDialogFragment.onExitFinished()
                }
            }
        }.apply {
            setContentView(R.layout.dialog_fragment_animation_container)
            findViewById<ViewGroup>(R.id.dialogContent)?.apply {
                // Consumes clicks so they don't reach the root view
                setOnClickListener { }
                // Any views already in the container are cleared before inflateContent adds the
                // subclass layout.
                removeAllViews()
                val inflater = LayoutInflater.from(context)
                inflateContent(inflater, this)
            }

            // Taps outside the content reach the root and go through the animated fragment
            // dismiss.
            findViewById<View>(R.id.dialogRoot)
                ?.setOnClickListener { fragment.dismiss() }

            window?.apply {
                statusBarColor = Color.TRANSPARENT
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
        }
    }

    /**
     * Runs when the fragment's view enters the screen.
     */
    final override fun onStart() {
        super.onStart()

        val view = dialog?.findViewById<View>(R.id.dialogContent)

        val sourceRect = sourceViewRef.get()?.let { getViewRectInWindow(it) }
        val targetRect = getScreenRect()

        // Without the content view, a measured source or a known display size there is nothing to
        // animate from, so listeners get full progress at once.
        if (view == null || sourceRect == null || !isValidRect(sourceRect) || !isValidRect(targetRect)) {
            onEnterAnimationProgress(1f)
            return
        }

        // Scale uses only the height ratio: a 200 px tall source on a 2000 px tall display starts
        // the content at 0.1; a source center of (300, 500) against a display center of (540,
        // 1000) gives a translation of (-240, -500).
        val scale = sourceRect.height().toFloat() / targetRect.height()
        view.scaleX = scale
        view.scaleY = scale
        view.translationX = (sourceRect.centerX() - targetRect.centerX()).toFloat()
        view.translationY = (sourceRect.centerY() - targetRect.centerY()).toFloat()

        view.animate()
            .translationX(0f)
            .translationY(0f)
            .scaleX(1f)
            .scaleY(1f)
            .setUpdateListener { onEnterAnimationProgress(it.animatedFraction) }
            .start()
    }

    /**
     * Shows the dialog, animating it from the source view position.
     */
    fun show(
        fragmentManager: FragmentManager,
        sourceView: View,
    ) {
        sourceViewRef = WeakReference(sourceView)

        val ft = fragmentManager.beginTransaction()
        ft.setReorderingAllowed(true)
        ft.add(this, "EnlargeViewDialog")
        ft.commit()
    }

    /**
     * Calls from outside the fragment to dismiss it, we first play an exit animation back to the original view.
     */
    final override fun dismiss() {
        // super.dismiss runs only from the animation's end callback, or at once when
        // animateToSource falls back.
        animateToSource {
            super.dismiss()
        }
    }

    private fun animateToSource(onEnd: () -> Unit) {
        val view = dialog?.findViewById<View>(R.id.dialogContent)
        val sourceRect = sourceViewRef.get()?.let { getViewRectInWindow(it) }
        val targetRect = getScreenRect()

        if (view == null || sourceRect == null || !isValidRect(sourceRect) || !isValidRect(targetRect)) {
            onEnd()
            return
        }

        val scale = sourceRect.height().toFloat() / targetRect.height()
        val translationX = (sourceRect.centerX() - targetRect.centerX()).toFloat()
        val translationY = (sourceRect.centerY() - targetRect.centerY()).toFloat()

        // Mirrors the enter animation in reverse and reports progress falling from 1 to 0 through
        // onEnterAnimationProgress.
        view.animate()
            .scaleX(scale)
            .scaleY(scale)
            .translationX(translationX)
            .translationY(translationY)
            .setListener(OnExitEndListener(onEnd))
            .setUpdateListener { onEnterAnimationProgress(1f - it.animatedFraction) }
            .start()
    }

    private fun getViewRectInWindow(view: View): Rect {
        val rect = Rect()
        val location = IntArray(2)
        view.getLocationInWindow(location)

        rect.apply {
            left = location[0]
            top = location[1]
            // Uses the measured size, so a view not yet measured yields an empty rect that
            // isValidRect rejects.
            right = left + view.measuredWidth
            bottom = top + view.measuredHeight
        }

        return rect
    }

    private fun getScreenRect(): Rect {
        val displayMetrics = DisplayMetrics()
        // If the dialog or its window is missing, the metrics stay zero and the resulting empty
        // rect turns animation off.
        dialog?.window?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        return Rect().apply {
            right = displayMetrics.widthPixels
            bottom = displayMetrics.heightPixels
        }
    }

    private fun isValidRect(rect: Rect) = rect.height() > 0 && rect.width() > 0

    abstract fun inflateContent(
        inflater: LayoutInflater,
        container: ViewGroup,
    )

    open fun onExitFinished() = Unit

    open fun onEnterAnimationProgress(progress: Float) = Unit

    fun setSourceView(view: View) {
        sourceViewRef = WeakReference(view)
    }

    /**
     * Runs the exit callback only from onAnimationEnd; the other callbacks keep the inherited
     * no-op bodies.
     */
    private class OnExitEndListener(
        private val onEnd: () -> Unit,
    ) : NoOpAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd()
        }
    }

    private abstract class NoOpAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = Unit

        override fun onAnimationCancel(animation: Animator) = Unit

        override fun onAnimationRepeat(animation: Animator) = Unit
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
