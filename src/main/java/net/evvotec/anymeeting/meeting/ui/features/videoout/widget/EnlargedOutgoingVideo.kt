/*
 * Shows the outgoing camera video enlarged in an animated dialog, with a button to switch cameras.
 * State is shared through a view model scoped to the parent fragment, which is told the enlarged
 * view is visible on inflate and not visible once the view is destroyed. The dialog closes on a
 * tap anywhere on its root or when the nearest pager ancestor's view model sends a dismiss event.
 * While the transition runs, the switch button fades in.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout.widget

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible

import databinding.FragmentOutgoingVideoEnlargedBinding

import kotlin.math.min

import net.serverdata.newmeeting.R

import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.AnimateTransitionDialogFragment
import net.evvotec.anymeeting.meeting.ui.features.e2e.host.ErrorObserver
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.videoout.FloatingVideoViewModel
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels

import observers.ConferenceStateObserver

class EnlargedOutgoingVideo : AnimateTransitionDialogFragment() {

    private var binding: FragmentOutgoingVideoEnlargedBinding? = null

    /**
     * Scoped to the parent fragment, so this dialog and its parent share one instance.
     */
    private val viewModel by injectableFragmentViewModels<FloatingVideoViewModel>({
        requireParentFragment()
    })

    private val pagerViewModel by injectableFragmentViewModels<PagerMeetingViewModel>({
        // nearest PagerMeetingFragment among the ancestors
        var parent = parentFragment
        while (parent != null && parent !is PagerMeetingFragment) {
            parent = parent.parentFragment
        }
        // Throws if no ancestor is a PagerMeetingFragment.
        parent!!
    })

    /**
     * Lets the observe calls inside the also and apply blocks below pass this fragment as
     * lifecycle owner, where this would mean the view.
     */
    private val owner = this

    override fun onInflateLayout(inflater: LayoutInflater, container: ViewGroup) {
        val view = inflater.inflate(R.layout.fragment_outgoing_video_enlarged, container, false)
        container.addView(view)

        binding = FragmentOutgoingVideoEnlargedBinding.bind(view)
        viewModel.setEnlargedVisible(true)

        binding?.also {
            it.switchCamera.isVisible = viewModel.canSwitchCamera()
            // Starts hidden; onTransitionProgress raises alpha as the slide proceeds.
            it.switchCamera.alpha = 0f

            it.switchCamera.setOnClickListener {
                viewModel.switchCamera()
            }

            it.videoView.apply {
                setBaseContext(viewModel.getEglBase().eglBaseContext)
                viewModel.getVideoTrack().observe(owner, ErrorObserver(this, 21))
                viewModel.getVideoSettings().observe(owner, ConferenceStateObserver(this, 13))
            }

            it.root.setOnClickListener { dismiss() }
        }

        pagerViewModel.getDismissEvent().observeEvent(owner) { dismiss() }
    }

    override fun onTransitionProgress(slideOffset: Float) {
        // The button fades in over the second half of the slide: offset 0.5 gives 0, 0.75 gives
        // 0.5, and 1 gives 1. Offsets below 0.5 give negative values.
        binding?.switchCamera?.alpha = min(1f, (slideOffset - 0.5f) * 2f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the setEnlargedVisible(true) from onInflateLayout.
        viewModel.setEnlargedVisible(false)

        // The video view is released before binding is cleared, since afterwards it can no longer
        // be reached.
        binding?.videoView?.release()
        binding = null
    }
}
