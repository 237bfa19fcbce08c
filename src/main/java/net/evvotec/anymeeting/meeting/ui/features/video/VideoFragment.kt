/*
 * Shows one page of meeting video tiles in a grid and connects it to two view models: its own
 * VideoViewModel, restored from the fragment arguments, and the PagerMeetingViewModel owned by the
 * parent fragment. LiveData from both drives the grid adapter (video list, fullscreen), the title,
 * the host name and the invite button. Cell size changes reported by the layout go back to both
 * view models. The page index is reported to the pager on resume and pause, and the adapter and
 * layout listener are detached when the view is destroyed.
 */
package net.evvotec.anymeeting.meeting.ui.features.video

import android.os.Bundle
import android.util.Size
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import androidx.lifecycle.viewModelScope
import app.databinding.VideoBinding
import app.ui.helpers.WindowInsetsAdapter
import helpers.applyKeyboardInsets as setupKeyboardInsets
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import app.ui.model.ScreenKind
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics
import video.render.VideoSizeListener
import meeting.video.state.VideoData

class VideoFragment : BaseFragment() {
    override val binding: VideoBinding? by FragmentViewBindingProperty(VideoBinding::inflate)
    private val viewModel: VideoViewModel by injectableFragmentViewModels()
    /**
     * Scoped to the parent fragment, so every page fragment under the same parent shares this one
     * instance.
     */
    private val pagerViewModel: PagerMeetingViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override val analyticScreenName = "marquee"

    private val videoChangeListener = object : VideoSizeListener {
        override fun onCellSizeChanged(size: Size) {
            // The activity is read when the resize happens and passed into the coroutine. It may
            // be null if the fragment is detached by then.
            val context = activity
            viewModel.viewModelScope.launch { viewModel.onFragmentSizeChanged(context) }
            pagerViewModel.onMaxVideoSizeChanged(size)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            meetingOverlay.setupKeyboardInsets()
            meetingOverlay.setOnClickListener { pagerViewModel.toggleControls() }
            videoViewLayout.setLayoutListener(videoChangeListener)

            // Each tile's video view gets the view model's EGL context when its holder is first
            // created.
            videoViewLayout.setAdapter(VideoGridAdapter(viewModel.eglBase.eglBaseContext))
            // Window insets reaching the grid are forwarded to the adapter as a bottom inset,
            // which it applies as padding under the name labels.
            videoViewLayout.setOnApplyWindowInsetsListener(WindowInsetsAdapter({ bottomInset ->
                binding?.videoViewLayout?.adapter?.bottomInset = bottomInset
            }))
            inviteAttendeesBtn.setOnClickListener { pagerViewModel.showShareOptionsDialog() }
        }

        // State is restored from the arguments before the nullable LiveData getters below are
        // read. Any getter that returns null leaves that part of the UI unobserved.
        viewModel.restoreState(arguments)
        viewModel.meetingTitle.observe(viewLifecycleOwner) {
            setSubtitle2(it)
        }
        viewModel.hostDisplayName.observe(viewLifecycleOwner) {
            updateHostName(it)
        }
        viewModel.controlsVisible()?.observe(viewLifecycleOwner) {
            setControlsVisible(it)
        }
        viewModel.layoutVisible()?.observe(viewLifecycleOwner) {
            setVideoLayoutVisible(it)
        }
        viewModel.videoList()?.observe(viewLifecycleOwner) {
            updateVideoList(it)
        }
        pagerViewModel.fullscreen().observe(viewLifecycleOwner) {
            applyFullscreen(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter and size listener so the layout stops calling back into this
        // fragment's view models after the view is gone.
        binding?.videoViewLayout?.apply {
            detachAdapter()
            clearLayoutListener()
        }
    }

    override fun onPause() {
        super.onPause()
        // Visibility is reported per page index, so the pager can tell which video page is
        // showing.
        pagerViewModel.onScreenVisibilityChanged(ScreenKind.VIDEOS, viewModel.page, false)
    }

    override fun onResume() {
        super.onResume()
        pagerViewModel.onScreenVisibilityChanged(ScreenKind.VIDEOS, viewModel.page, true)
    }

    override fun onStart() {
        super.onStart()
        Analytics.logEvent("Mobile App - Meeting - Open Marquee") {
            // Sent on every start, so returning from the background logs the event again.
            Analytics.run { addAnalyticsVideoCount() }
        }
    }

    private fun updateHostName(name: String?) {
        binding?.hostDisplayName?.text =
            if (name == null) null else getString(R.string.meeting_host_name, name)
    }

    private fun applyFullscreen(fullscreen: Boolean) {
        binding?.videoViewLayout?.adapter?.isFullscreen = fullscreen
    }

    private fun setVideoLayoutVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden grid takes up no layout space.
        binding?.videoViewLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setControlsVisible(visible: Boolean) {
        binding?.inviteAttendeesBtn?.isVisible = visible
    }

    private fun setSubtitle2(subtitle2: String?) {
        binding?.meetingTitle?.text = subtitle2
    }

    private fun updateVideoList(videoList: List<VideoData>) {
        binding?.videoViewLayout?.adapter?.setData(videoList)
    }

    companion object {
        const val ARG_PAGE = "page"
        const val ARG_VIDEO_MODE = "videoMode"

        @JvmStatic
        fun newInstance(page: Int?, videoMode: VideoMode?): VideoFragment {
            val bundle = Bundle()
            // A null page is stored as 0, and a null mode as ordinal 0, which is the first
            // VideoMode constant. For example, newInstance(null, null) stores page 0 and videoMode
            // 0. Because the mode is stored by ordinal, reordering VideoMode changes how saved
            // arguments are read.
            bundle.putInt(ARG_PAGE, page ?: 0)
            bundle.putInt(ARG_VIDEO_MODE, videoMode?.ordinal ?: 0)
            return VideoFragment().apply { arguments = bundle }
        }
    }
}
