/*
 * Shows the outgoing screen-share overlay. Tapping anywhere on the view toggles mute through the
 * pager view model. The stop button logs an analytics event, stops sharing and notifies the pager
 * view model. Sharing also stops by itself whenever screenShareAllowed turns false.
 */
package net.evvotec.anymeeting.meeting.ui.features.screenshareout

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.ScreenShareOutBinding as FragmentScreenShareOutBinding
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics

internal class ScreenShareOutFragment : BaseFragment() {
    override val binding by FragmentViewBindingProperty(FragmentScreenShareOutBinding::inflate)

    /**
     * Both view models are scoped to the parent fragment, so this fragment shares their instances
     * and state with its siblings under that parent.
     */
    private val pagerViewModel: PagerMeetingViewModel by viewModels({ requireParentFragment() })
    private val viewModel: ScreenShareOutViewModel by viewModels({ requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.screenShareAllowed.observe(viewLifecycleOwner) {
            if (!it) viewModel.stopScreenShare()
        }

        view.setOnClickListener {
            pagerViewModel.toggleMute()
        }

        binding?.screenShareStop?.setOnClickListener {
            Analytics.logEvent("Mobile App - Screen share - Tap Stop Screen Sharing on screen")
            viewModel.stopScreenShare()
            pagerViewModel.notifyScreenShareStopped()
        }
    }

}
