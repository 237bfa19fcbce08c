/*
 * Shows a lobby that waits for a meeting to start. Its views are driven by LobbyViewModel's
 * LiveData and event streams, and it joins through a JoinNavigationViewModel that it shares with
 * the enclosing JoinNavigationFragment. On view creation it restores the view model from the
 * fragment arguments and leaves at once if no login data results; otherwise it subscribes to the
 * countdown, busy, waiting-state, join, alert and host streams. Joining runs a permissions request
 * first, then hands the login data to the root view model, whose connecting state toggles the
 * loading views. Every exit goes through quitScreen, which either navigates up or closes the whole
 * join flow.
 */
package net.evvotec.anymeeting.join.ui.lobby

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.helpers.setVisibleOrGone as setVisible
import app.ui.helpers.showDialogFragment
import app.livedata3.Event
import app.livedata3.observeEvents
import app.navigation.hasNoOtherDestinations
import app.navigation.canNavigateUp as navigateUp
import app.viewmodel.ViewModelFactoryProvider
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.preparePermissionsRequest
import net.evvotec.anymeeting.common.ui.startMeetingPermissionsRequest
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import binding.LobbyBinding as FragmentLobbyBinding
import net.evvotec.anymeeting.join.ui.navigation.JoinNavigationFragment
import net.evvotec.anymeeting.join.ui.navigation.JoinNavigationViewModel
import net.evvotec.anymeeting.meeting.api.IJoinCallback
import net.evvotec.logger.Analytics
import app.text2.ResourceText
import app.flow.showToast

class LobbyFragment : BaseFragment() {

    /**
     * Starts as the not-started name; onMeetingStartedChanged overwrites it once the meeting
     * starts, which is why it is a var.
     */
    override var analyticScreenName = "lobby_meeting_not_started"

    override val binding: FragmentLobbyBinding? by FragmentViewBindingProperty(FragmentLobbyBinding::inflate)

    private val viewModel: LobbyViewModel by viewModels(factoryProducer = ViewModelFactoryProvider)
    /**
     * The owner producer walks up to the JoinNavigationFragment, so this instance is scoped to
     * that fragment rather than to the lobby.
     */
    private val rootViewModel: JoinNavigationViewModel by viewModels(ParentJoinFragmentProvider())
    /**
     * Created once when the fragment is constructed; startJoin reuses this same instance for every
     * join attempt.
     */
    private val permissionsRequest = preparePermissionsRequest()

    override fun initToolbar() {
        setToolbarIcon(R.drawable.ic_toolbar_close)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the check below, which reads the restored login data.
        viewModel.restoreState(arguments)
        // Without login data there is nothing to join, so the screen closes and returns before any
        // observer or click listener is registered.
        viewModel
            .takeIf { it.loginData == null }
            ?.let {
                quitScreen()
                return
            }

        viewModel.countdownSeconds.observe(viewLifecycleOwner, this::onRefreshCountChanged)
        viewModel.isBusy.observe(viewLifecycleOwner, this::onInProgressChanged)
        viewModel.waitingState.observe(viewLifecycleOwner, this::onMeetingStartedChanged)
        // A true event starts the same join as a button press; false is ignored.
        viewModel.booleanEvents.observeEvents(viewLifecycleOwner) {
            if (it) startJoin()
        }
        // Any alert hides the join controls first. The dialog falls back to the default id and an
        // OK button when the message gives none, and no dialog is shown without a context.
        viewModel.alertEvents.observeEvents(viewLifecycleOwner) {
            hideJoinButton()
            context?.let { ctx ->
                AlertDialogFragment.newInstance(
                    context = ctx,
                    id = it.id ?: DIALOG_MEETING_ERROR_ID,
                    message = it.message,
                    title = it.title,
                    acceptButton = it.acceptButton ?: ResourceText(android.R.string.ok),
                    cancelButton = it.cancelButton,
                    data = it.data
                ).showDialogFragment(this@LobbyFragment)
            }
        }
        // The toast needs a context, but the lobby is left in every case.
        viewModel.hostEvents.observeEvents(viewLifecycleOwner) { text ->
            context?.let { showToast(it, text.resolve(it)) }
            quitScreen()
        }

        rootViewModel.lobbyEvent.observe(viewLifecycleOwner, this::onQuitRequested)
        rootViewModel.lobbyState.observe(viewLifecycleOwner, this::onConnectingChanged)

        // A manual join is logged, then takes the same startJoin path used by the true join
        // events.
        binding?.joinBtn?.setOnClickListener {
            Analytics.logEvent("Mobile App - Lobby - Press Join Meeting on Meeting Started")
            startJoin()
        }
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        super.onDialogPositiveButton(id, data)
        // Forwards the result together with the hosting activity, which is null when the fragment
        // is detached.
        viewModel.handleDialogResult(activity, id, data)
    }

    override fun onDismiss(id: String, data: Bundle) {
        super.onDismiss(id, data)
        // Dismissing any dialog closes the lobby, whatever its id.
        quitScreen()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onScreenOpened()
        // Added on every resume with viewLifecycleOwner, so the callbacks build up until the view
        // is destroyed; the most recently added enabled one handles back, routing it through
        // quitScreen.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                quitScreen()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Paired with onScreenOpened in onResume.
        viewModel.cancelScreenJob()
    }

    internal fun startJoin() {
        showLoading()
        // The first callback joins via the root view model with the current login data, if a
        // context exists; the second restores the join button by hiding the loading views.
        startMeetingPermissionsRequest(permissionsRequest,
            {
                context?.let { rootViewModel.joinMeeting(it, viewModel.loginData) }
            },
            { hideLoading() }
        )
    }

    private fun showLoading() {
        binding?.apply {
            loadingText.setVisible(true)
            joinProgress.setVisible(true)
            // INVISIBLE rather than the helper keeps the button's space in the layout while the
            // spinner shows.
            joinBtn.visibility = View.INVISIBLE
        }
    }

    /**
     * Like hideLoading but also hides the join button, so no join can be attempted while an alert
     * is up.
     */
    private fun hideJoinButton() {
        binding?.apply {
            loadingText.visibility = View.INVISIBLE
            joinBtn.setVisible(false)
            joinProgress.setVisible(false)
        }
    }

    private fun hideLoading() {
        binding?.apply {
            loadingText.visibility = View.INVISIBLE
            joinBtn.setVisible(true)
            joinProgress.setVisible(false)
        }
    }

    private fun quitScreen() {
        Analytics.logEvent("Mobile App - Lobby - Close Lobby")
        // When the lobby has no other destination to go up to, the close goes to the nearest
        // ancestor fragment implementing IJoinCallback, else the activity; if neither implements
        // it, nothing happens.
        if (hasNoOtherDestinations()) {
            var parent = parentFragment
            while (parent != null && parent !is IJoinCallback) {
                parent = parent.parentFragment
            }
            ((parent as? IJoinCallback)
                ?: activity as? IJoinCallback)
                ?.onCloseJoinFlow()
        } else {
            navigateUp()
        }
    }

    fun onMeetingStartedChanged(started: Boolean) {
        if (started) {
            // Updated so later screen tracking reports the started state.
            analyticScreenName = "lobby_meeting_started"
            Analytics.setScreenName(analyticScreenName)
            binding?.apply {
                joinLayout.setVisible(true)
                titleText.text = getString(R.string.lobby_meeting_started_title)
                descText.text = getString(
                    R.string.lobby_meeting_started_description,
                    viewModel.hostInfo.resolve(context))
                // Both the ring and the bell are set to full, so the started state looks complete
                // whatever the countdown showed.
                bellProgress.progress = 1f
                bellAnimation.progress = 1f
                bellAnimation.playAnimation()
            }
        } else {
            Analytics.logEvent("Mobile App - Lobby - Meeting Not Started Shown")
            // Resets the join controls and spinner that an earlier join attempt may have left
            // showing.
            hideLoading()
            binding?.apply {
                joinLayout.setVisible(false)
                titleText.text = getString(R.string.error_meeting_not_hosting, viewModel.hostInfo.resolve(context))
                bellAnimation.progress = 0f
                bellAnimation.pauseAnimation()
            }
        }
    }

    fun onRefreshCountChanged(count: Int) {
        binding?.descText?.text =
            getString(R.string.lobby_description_refresh, count.toString())
        // The ring fills as the count falls: 5 gives 0, 2 gives 1 - 0.4 = 0.6, and 0 gives 1.
        binding?.bellProgress?.progress = 1f - count.toFloat() / 5
    }

    private fun onInProgressChanged(inProgress: Boolean) {
        if (inProgress) binding?.bellProgress?.playAnimation() else binding?.bellProgress?.pauseAnimation()
    }

    private fun onConnectingChanged(isConnecting: Boolean) {
        if (isConnecting) showLoading() else hideLoading()
    }

    /**
     * A null event does nothing; otherwise the block quits the screen and returns false to
     * consumeIf.
     */
    fun onQuitRequested(data: Event<Int>?) {
        data?.consumeIf {
            quitScreen()
            false
        }
    }

    companion object {
        private const val DIALOG_MEETING_ERROR_ID = "dialog_meeting_error"
    }

    // Finds the enclosing JoinNavigationFragment so the root view model is shared with it.
    private inner class ParentJoinFragmentProvider : Function0<Fragment> {
        /**
         * Starts from the direct parent; requireParentFragment throws if the chain runs out first,
         * so the lobby must be hosted somewhere under a JoinNavigationFragment.
         */
        override fun invoke(): Fragment {
            var parent = requireParentFragment()
            while (parent !is JoinNavigationFragment) {
                parent = parent.requireParentFragment()
            }
            return parent
        }
    }
}
