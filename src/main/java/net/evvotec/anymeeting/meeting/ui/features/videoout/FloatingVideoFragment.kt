/*
 * Shows a draggable floating overlay with two video tiles, outgoing and incoming, each rendered by
 * a TextureVideoView that shares one EGL context from FloatingVideoViewModel. Once the view
 * exists, renderers are initialised, the click listener is attached, and LiveData from the
 * fragment's view model drives each tile's visibility, progress spinner, video data, loading and
 * user name. The parent fragment's PagerMeetingViewModel supplies cutout-inset use,
 * landscape-tablet start padding and panel events. Tapping the outgoing video opens an
 * OutgoingVideoEnlargedFragment, which is dismissed by any later panel event. Both renderers are
 * released when the view is destroyed.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import util.isTablet
import app.ui.click.OutgoingVideoEnlargedFragment
import app.flow.isLandscape
import app.livedata3.distinctUntilChanged
import app.livedata3.observeEvents
import net.evvotec.anymeeting.common.ui.BaseNestedFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.FloatingVideoFragmentBinding as FragmentFloatingVideoBinding
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.video.view.TextureVideoView
import render.Releasable

class FloatingVideoFragment : BaseNestedFragment() {

    override val binding: FragmentFloatingVideoBinding? by FragmentViewBindingProperty(FragmentFloatingVideoBinding::inflate)

    private val viewModel by injectableFragmentViewModels<FloatingVideoViewModel>()
    /**
     * Scoped to the parent fragment, so this fragment reads the same pager state as its host.
     */
    private val pagerViewModel by viewModels<PagerMeetingViewModel>(::requireParentFragment)

    /**
     * Held so panel events, later taps and a recreated view can reach the dialog; it is set only
     * in the click listener.
     */
    private var enlargedVideoDialog: OutgoingVideoEnlargedFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Renderers must be initialised before the observers below push video data into them.
        initViews()
        initListeners()

        viewModel.combinedVideoState.observe(viewLifecycleOwner) {
            binding?.draggableContainer?.isVisible = it
        }
        viewModel.hiddenState.observe(viewLifecycleOwner) {
            binding?.videoOutgoingLayout?.progress?.isVisible = it
        }
        viewModel.primaryVideoState.observe(viewLifecycleOwner) {
            binding?.run {
                videoOutgoingLayout.video.visibility = it
                (videoIncomingLayout.video as TextureVideoView).isHidden = it == View.GONE
                videoOutgoingLayout.root.isVisible = it != View.GONE
            }
        }
        viewModel.uiVideoData.observe(viewLifecycleOwner) {
            (binding?.videoOutgoingLayout?.video as? TextureVideoView)?.setVideoData(it, true)
        }
        viewModel.pinnedState.observe(viewLifecycleOwner) {
            (binding?.videoOutgoingLayout?.video as? TextureVideoView)?.setLoading(it)
        }
        viewModel.visibleState.observe(viewLifecycleOwner) {
            binding?.videoIncomingLayout?.progress?.isVisible = it
        }
        // A GONE value also hides the incoming user name, because its visibility copies this
        // value.
        viewModel.secondaryVideoState.observe(viewLifecycleOwner) {
            binding?.run {
                videoIncomingLayout.video.visibility = it
                (videoOutgoingLayout.video as TextureVideoView).isMuted = it == View.GONE
                videoIncomingLayout.root.isVisible = it != View.GONE
                videoIncomingLayout.userName.visibility = it
            }
        }
        viewModel.secondaryUiVideoData.observe(viewLifecycleOwner) {
            (binding?.videoIncomingLayout?.video as? TextureVideoView)?.setVideoData(it, false)
        }
        viewModel.userName.observe(viewLifecycleOwner) {
            binding?.videoIncomingLayout?.userName?.text = it
        }

        pagerViewModel.meetingSession.observe(viewLifecycleOwner) {
            binding?.draggableContainer?.setUseCutoutInsets(it)
        }
        // distinctUntilChanged stops the padding from being set again when the same video mode
        // value repeats.
        pagerViewModel.videoModeLiveData.distinctUntilChanged()
            .observe(viewLifecycleOwner) {
                // The start padding is applied on tablets only
                if (context.isLandscape && isTablet(context)) {
                    // The value is the left padding in pixels and the other sides are zeroed. For
                    // example, a value of 120 on a landscape tablet gives a left inset of 120.
                    binding?.draggableContainer?.setPadding(it, 0, 0, 0)
                }
            }
        // Every panel event closes the enlarged dialog, whatever the event holds.
        pagerViewModel.panelEvents.observeEvents(viewLifecycleOwner) {
            enlargedVideoDialog?.dismiss()
        }
    }

    private fun initViews() {
        binding?.videoOutgoingLayout?.run {
            // The dialog is null on the first view creation, so this only affects a dialog kept
            // from an earlier view.
            enlargedVideoDialog?.setSourceView(video as TextureVideoView)
            (video as TextureVideoView).initRenderer(viewModel.eglBase.eglBaseContext)
            enlargeButton.isVisible = true
        }

        binding?.videoIncomingLayout?.run {
            (video as? TextureVideoView)?.initRenderer(viewModel.eglBase.eglBaseContext)
        }
    }

    private fun initListeners() {
        binding?.videoOutgoingLayout?.run {
            // Any open dialog is dismissed first, so at most one enlarged view is tracked. The
            // clicked view is passed to show as its anchor.
            video?.setOnClickListener { view ->
                enlargedVideoDialog?.dismiss()
                enlargedVideoDialog = OutgoingVideoEnlargedFragment().also {
                    it.show(childFragmentManager, view)
                }
            }
        }
    }

    /**
     * Only views that implement Releasable are released, which frees their renderers.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (binding?.videoOutgoingLayout?.video as? Releasable)?.release()
        (binding?.videoIncomingLayout?.video as? Releasable)?.release()
    }
}
