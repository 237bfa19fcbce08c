/*
 * Shows the wait-for-approval screen after a join request and leaves it on back press or when the
 * conference turns idle. The view model's three LiveData streams drive it. A declined flag swaps
 * the UI to the declined state, an idle flag triggers exitScreen, and a host message is shown
 * below the description. exitScreen quits the meeting through the view model and then either
 * navigates up or asks the nearest IJoinCallback to close the join flow, looking first among the
 * parent fragments and then at the activity.
 */
package net.evvotec.anymeeting.join.ui.lock

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.navigation.canNavigateUp
import app.navigation.findNavControllerForFragment
import app.navigation.hasNoOtherDestinations
import app.viewmodel.ViewModelFactoryProvider
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import binding.LockAwaitBinding as FragmentLockAwaitBinding
import net.evvotec.anymeeting.meeting.api.IJoinCallback
import net.evvotec.logger.Analytics

class LobbyLockFragment : BaseFragment() {
    override val binding: FragmentLockAwaitBinding? by FragmentViewBindingProperty(FragmentLockAwaitBinding::inflate)
    override var analyticScreenName = "waiting_room_join_request_sent"

    private val viewModel by viewModels<LobbyLockViewModel>(factoryProducer = ViewModelFactoryProvider)

    override fun initToolbar() = setToolbarIcon(R.drawable.ic_toolbar_close)

    private fun exitScreen() {
        Analytics.logEvent("Mobile App - Lobby - Close Lobby")
        val navController = findNavControllerForFragment() ?: return
        //only react while this screen is the current destination
        if (navController.currentDestination?.id != R.id.lobbyLockFragment) return

        viewModel.leaveMeeting()

        if (!hasNoOtherDestinations()) {
            canNavigateUp()
        } else {
            // Walks up the parent chain to the closest fragment implementing IJoinCallback; if
            // none does, the activity is tried, and if neither implements it nothing is called.
            var fragment: Fragment? = parentFragment
            while (fragment != null && fragment !is IJoinCallback) {
                fragment = fragment.parentFragment
            }
            (fragment as? IJoinCallback ?: activity as? IJoinCallback)?.onCloseJoinFlow()
        }
    }

    override fun onResume() {
        super.onResume()
        // The callback is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    exitScreen()
                }
            }
        )
    }

    override fun onStart() {
        super.onStart()
        Analytics.logEvent("Mobile App - Lobby - Join Request Sent Shown")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a true value changes the UI. The progress animation is stopped and hidden, and the
        // declined icon and texts replace the waiting ones, with no path here back to the waiting
        // look.
        viewModel.stateFlag.observe(viewLifecycleOwner) { declined ->
            if (declined) {
                analyticScreenName = "waiting_room_join_request_declined"
                Analytics.setScreenName(analyticScreenName)
                binding?.run {
                    progressAnimation.cancelAnimation()
                    progressAnimation.visibility = View.INVISIBLE
                    mainIcon.setImageResource(R.drawable.ic_lobby_lock_declined)
                    titleText.setText(R.string.join_request_declined_title)
                    descText.setText(R.string.join_request_declined_subtitle)
                    messageText.visibility = View.GONE
                }
            }
        }

        //leaves the screen once the conference is idle or closed
        viewModel.isConferenceIdle.distinctUntilChanged2().observe(viewLifecycleOwner) {
            if (it) exitScreen()
        }
        //shows the host's message
        viewModel.hostMessage.observe(viewLifecycleOwner) { hostMessage ->
            if (hostMessage != null) {
                analyticScreenName = "waiting_room_message_from_host"
                Analytics.setScreenName(analyticScreenName)
                binding?.run {
                    descText.setText(R.string.join_request_host_message_title)
                    messageText.text = hostMessage
                    messageText.visibility = View.VISIBLE
                }
            }
        }
    }
}
