/*
 * Shows the outgoing video enlarged inside a dialog fragment, sharing FloatingVideoViewModel with
 * the parent fragment. inflateContent binds the child views by hand and wires observers and click
 * listeners. onEnterAnimationProgress fades in the buttons panel. onDestroyView turns blur off and
 * releases the video renderer. The companion's static functions toggle blur or the camera on a
 * given fragment's view model.
 */
package app.ui.click

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import databinding.FragmentOutgoingVideoEnlargedBinding
import livedata.TaggedObserver
import app.home.ui.SecondaryClickListener
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.DelegatingObserver
import net.evvotec.anymeeting.meeting.ui.features.video.view.TextureVideoView
import net.evvotec.anymeeting.meeting.ui.features.videoout.FloatingVideoViewModel
import kotlin.math.min
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.AnimateTransitionDialogFragment as BaseFragment2

class OutgoingVideoEnlargedFragment : BaseFragment2() {

    private var binding: FragmentOutgoingVideoEnlargedBinding? = null

    /**
     * Scoped to the parent fragment, so the blur, camera and video state are shared with it rather
     * than created anew for this dialog.
     */
    private val viewModel by viewModels<FloatingVideoViewModel>(
        ownerProducer = {
            requireParentFragment()
        }
    )

    override fun inflateContent(inflater: LayoutInflater, group: ViewGroup) {
        val view = inflater.inflate(R.layout.fragment_outgoing_video_enlarged, group, false)
        group.addView(view)
        // The ID of the view being looked up, reported if it is missing
        var missingId = R.id.backgroundBlur
        val body = ViewBindings.findChildViewById<LinearLayout>(view, R.id.backgroundBlur)
        // Lookups are nested so that on the first missing child, missingId still names it and
        // control falls through to the exception. The root view itself is cast to
        // ConstraintLayout.
        if (body != null) {
            missingId = R.id.enlargedButtonsPanel
            val callees = ViewBindings.findChildViewById<LinearLayout>(view, R.id.enlargedButtonsPanel)
            if (callees != null) {
                missingId = R.id.switchCamera
                val safe = ViewBindings.findChildViewById<LinearLayout>(view, R.id.switchCamera)
                if (safe != null) {
                    val marketId = view as ConstraintLayout
                    missingId = R.id.videoView
                    val talent = ViewBindings.findChildViewById<TextureVideoView>(view, R.id.videoView)
                    if (talent != null) {
                        binding = FragmentOutgoingVideoEnlargedBinding(marketId, body, callees, safe, talent)
                        // The panel starts fully transparent and only becomes visible through
                        // onEnterAnimationProgress.
                        callees.alpha = 0f
                        // Blur stays on while this view exists and is turned off again in
                        // onDestroyView.
                        viewModel.setBlur(true)
                        binding?.apply {
                            viewModel.blurState.observe(this@OutgoingVideoEnlargedFragment, TaggedObserver(this, 14))
                            backgroundBlur.setOnClickListener(SecondaryClickListener(this@OutgoingVideoEnlargedFragment, 9))
                            switchCamera.visibility = if (viewModel.isCameraOn) View.VISIBLE else View.GONE
                            switchCamera.setOnClickListener(ClickAdapter(this@OutgoingVideoEnlargedFragment, 0))
                            // The renderer is set up with the view model's EGL context before the
                            // observers that feed it video are registered.
                            videoView.initRenderer(viewModel.eglBase.eglBaseContext)
                            viewModel.pinnedState.observe(this@OutgoingVideoEnlargedFragment, TaggedObserver(videoView, 15))
                            viewModel.uiVideoData.observe(this@OutgoingVideoEnlargedFragment, DelegatingObserver(videoView, 21))
                            rootLayout.setOnClickListener(ClickAdapter(this@OutgoingVideoEnlargedFragment, 1))
                        }
                        return
                    }
                }
            }
        }
        // Reached only when a lookup fails. The resource name turns missingId into a readable
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.setBlur(false)

        // Released before the binding is dropped, since afterwards nothing references the view.
        binding?.videoView?.release()

        binding = null
    }

    override fun onEnterAnimationProgress(f: Float) {
        binding?.enlargedButtonsPanel?.apply {
            // The panel stays hidden for the first half of the animation and fades in over the
            // second. For example, f=0.75 gives 0.5 and f=1 gives 1, while values below 0.5 come
            // out negative.
            alpha = min(1f, (f - 0.5f) * 2)
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun onEnlargedPanelTap(fragment: OutgoingVideoEnlargedFragment) {
            fragment.viewModel.toggleBlur()
        }

        @JvmStatic
        fun onSwitchCameraTap(fragment: OutgoingVideoEnlargedFragment) {
            fragment.viewModel.toggleCamera()
        }
    }
}
