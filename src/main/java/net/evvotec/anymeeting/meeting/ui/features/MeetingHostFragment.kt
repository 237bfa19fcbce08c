/*
 * Hosts the meeting screen and links its view model to a nested navigation host and a proximity
 * sensor observer. On attach it initializes meeting dependencies and starts the conference
 * connection service. Once the view exists it looks up the child NavController, then observes
 * view-model signals. A speaker event with the salt-only flag moves child navigation to
 * endToEndAttendeeFragment, a handset-mode change goes to the proximity observer, and an idle or
 * closed conference unwinds to meetingFragment and notifies the nearest IMeetingCallback.
 */
package net.evvotec.anymeeting.meeting.ui.features

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.meeting.di.MeetingDependencyHolder
import app.navigation.WindowUtils
import app.navigation.findNavHostFragment
import app.navigation.mergeArguments
import app.navigation.navigatePopUpTo
import app.livedata3.observeEvents
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.meeting.api.IMeetingCallback
import app.databinding.MeetingBinding as FragmentMeetingBinding
import net.evvotec.anymeeting.meeting.ui.features.pager.view.NotificationsContainer
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.anymeeting.meeting.ui.util.ProximitySensorObserver
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as viewModels
import app.meeting.notification.MeetingNotification

class MeetingHostFragment : BaseFragment(), NotificationsContainer.NotificationClickListener {

    override val binding: FragmentMeetingBinding by FragmentViewBindingProperty(FragmentMeetingBinding::inflate)
    private val viewModel: MeetingHostViewModel by viewModels()

    private val proximitySensorObserver = ProximitySensorObserver()

    /**
     * Null until onViewCreated runs, and it stays null if no nav host with meetingNavHostFragment
     * is found, so every use goes through a safe call.
     */
    private var childNavController: NavController? = null

    override fun consumeArguments(args: Bundle) {
        // After the base handling, the same bundle is merged into the child screen currently shown
        // by the nested nav host; nothing happens if there is no host or no primary navigation
        // fragment.
        super.consumeArguments(args)
        getNavHostFragment()?.childFragmentManager?.primaryNavigationFragment?.let { target ->
            target.mergeArguments(args)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs on each attach, before the conference connection service is started.
        MeetingDependencyHolder.init(context)
        context.startService(Intent(context, ConferenceConnectionService::class.java))
    }

    override fun onStart() {
        super.onStart()
        // Cutout mode is switched on for the started lifetime only and switched back off in
        // onStop, so the setting does not outlive this screen.
        activity?.let { WindowUtils.setDisplayCutoutMode(it, true) }
    }

    override fun onStop() {
        super.onStop()
        activity?.let { WindowUtils.setDisplayCutoutMode(it, false) }
    }

    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the observers below, because their callbacks navigate through
        // childNavController.
        childNavController = getChildNavController()
        proximitySensorObserver.attach(this)

        viewModel.connectionObserver.observe(this)
        // Wrapped in Event, so each speaker update is handled once; only a true value navigates,
        // to endToEndAttendeeFragment with meetingFragment as the pop-up-to destination.
        viewModel.saltOnly.observeEvents(viewLifecycleOwner) {
            if (it) {
                childNavController?.navigatePopUpTo(
                    R.id.endToEndAttendeeFragment,
                    R.id.meetingFragment,
                )
            }
        }
        viewModel.isHandsetMode.observe(
            viewLifecycleOwner,
            ::onAudioModeSignal,
        )
        viewModel.isIdleOrClosed.observe(
            viewLifecycleOwner,
            ::onCloseSignal,
        )
    }

    override fun onNotificationClick(
        type: MeetingNotification.NotificationType,
        tag: Int,
        data: Any?,
    ) {
        return
    }

    private fun getChildNavController(): NavController? = getNavHostFragment()?.findNavController()

    private fun getNavHostFragment(): NavHostFragment? =
        childFragmentManager.findNavHostFragment(R.id.meetingNavHostFragment)

    fun onCloseSignal(it: Boolean) {
        // A false value does nothing. A true value pops the child back stack down to
        // meetingFragment, which stays on the stack because inclusive is false, and then hands
        // this fragment to the closest callback.
        if (it) {
            childNavController?.popBackStack(R.id.meetingFragment, false)
            lookForIMeetingCallback()?.onCloseMeetingFragment(this)
        }
    }

    fun onAudioModeSignal(isHandset: Boolean) {
        // Passes the handset flag to the proximity sensor observer, which the fragment attached in
        // onViewCreated.
        proximitySensorObserver.onAudioModeChanged(isHandset)
    }

    // Walks up the parent fragments, then falls back to the hosting activity.
    private fun lookForIMeetingCallback(): IMeetingCallback? {
        // Search starts at the direct parent, so the nearest implementing ancestor wins. The
        // activity is checked only when no fragment in the chain implements the interface, and
        // null comes back when neither does.
        var fragment = parentFragment
        while (fragment != null) {
            if (fragment is IMeetingCallback) return fragment
            fragment = fragment.parentFragment
        }
        return activity as? IMeetingCallback
    }

}
