/*
 * Hosts a nested navigation graph for the join flow and turns the view model's events into
 * navigation, dialogs, toasts or a relaunch of the activity. consumeArguments passes any
 * serialized join error to the view model and uses argument flags to pick the first destination in
 * the nested graph. onViewCreated observes each view-model event with the view lifecycle. A
 * successful connection either closes the whole flow or returns to the join screen, while the
 * other events navigate with getDefaultNavOptions or show dialogs. Positive dialog buttons go back
 * to the view model, which chooses the next step from the dialog id.
 */
package net.evvotec.anymeeting.join.ui.navigation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.join.JoinDependencyLocator
import app.ui.helpers.showDialogFragment
import meeting.errors.MeetingError
import app.join2.MeetingJoinException
import app.livedata3.observeEvents
import app.navigation.findNavHostFragment
import app.navigation.hasNoOtherDestinations
import app.navigation.navigateToDestination
import app.navigation.navigateWithOptions
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import binding.JoinNavigationBinding as FragmentJoinNavigationBinding
import net.evvotec.anymeeting.meeting.api.IJoinCallback
import app.text2.ResourceText as StringResourceText
import app.flow.showToastMessage
import androidx.fragment.app.viewModels
import app.viewmodel.ViewModelFactoryProvider

class JoinNavigationFragment : BaseFragment() {

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle) = JoinNavigationFragment().apply { arguments = args }
    }

    /**
     * Built by the ViewModelFactoryProvider factory, so its constructor dependencies come from
     * there and not from a no-argument constructor.
     */
    private val viewModel: JoinNavigationViewModel by viewModels(factoryProducer = ViewModelFactoryProvider)
    override val binding by FragmentViewBindingProperty(FragmentJoinNavigationBinding::inflate)

    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)
        // May be null, and then only the error handling below runs and no start destination is
        // chosen.
        val navHostFragment =
            childFragmentManager
                .findNavHostFragment(R.id.joinNavHostFragment)

        val error = args.getSerializable("join_error") as? MeetingError
        // Removing the key means a later pass over the same bundle does not report the same error
        // a second time.
        args.remove("join_error")

        if (error != null) {
            // The view model posts the result to LiveData, which keeps the last value, so
            // observers attached later in onViewCreated still see it.
            viewModel.handleJoinError(MeetingJoinException(error))
        }

        if (navHostFragment != null) {
            with(args) {
                // Only the first matching branch runs, in the order single lobby, single lobby
                // lock, meeting code. If no branch matches, the graph stays on its start
                // destination.
                when {
                    getBoolean("is_single_lobby") -> {
                        val navController = navHostFragment.navController
                        // popBackStack returns false once nothing is left to pop, so this loop
                        // empties the stack and the lobby becomes the only destination. The whole
                        // args bundle is passed on to it.
                        while (navController.popBackStack()) { /* do nothing */
                        }
                        navHostFragment.navigateToDestination(
                            R.id.lobbyFragment,
                            args
                        )
                    }

                    getBoolean("is_single_lobby_lock") -> {
                        val navController = navHostFragment.navController
                        while (navController.popBackStack()) { /* do nothing */
                        }
                        navHostFragment.navigateToDestination(
                            R.id.lobbyLockFragment,
                            args
                        )
                    }

                    containsKey("meeting_code") -> {
                        // Unlike the lobby branches, the back stack is not cleared here, so the
                        // join screen is pushed on top of what is already there.
                        navHostFragment.navigateToDestination(
                            R.id.joinMeetingFragment,
                            args
                        )
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        JoinDependencyLocator.initialize(this)
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        super.onDialogPositiveButton(id, data)
        // The activity may be null, and the view model then ignores the action.
        viewModel.onDialogAction(activity, id, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navHostFragment =
            childFragmentManager
                .findNavHostFragment(R.id.joinNavHostFragment)
        // When this is null, every navigation call in the handlers below does nothing.
        val navController = navHostFragment?.findNavController()
        viewModel.connectionObserver.observe(this)

        viewModel.joiningSecondMeetingEvent.observeEvents(viewLifecycleOwner) {
            val activity = activity ?: return@observeEvents
            // Relaunches the activity's own class, with the ordinal of NavigationTarget.MEETING as
            // the target fragment extra.
            val intent =
                Intent().setComponent(ComponentName(activity, activity.javaClass))
                    .putExtra(
                        "target_meeting_fragment",
                        NavigationTarget.MEETING.ordinal
                    )
            startActivity(intent)
        }

        viewModel.conferenceConnected.observeEvents(viewLifecycleOwner) { connected ->
            if (!connected) return@observeEvents
            // The flow is closed through the nearest ancestor fragment that implements
            // IJoinCallback, or else through the activity. If neither implements it, nothing
            // happens.
            if (hasNoOtherDestinations()) {
                // Nearest parent fragment implementing the callback, else the activity
                var parent = parentFragment
                while (parent != null && parent !is IJoinCallback) {
                    parent = parent.parentFragment
                }
                val callback = parent as? IJoinCallback ?: activity as? IJoinCallback
                callback?.onCloseJoinFlow()
            } else {
                // The argument false keeps joinMeetingFragment on the stack and removes only what
                // lies above it.
                navController?.popBackStack(R.id.joinMeetingFragment, false)
            }
        }

        viewModel.acceptEvent.observeEvents(viewLifecycleOwner) { acceptButton ->
            if (!acceptButton) return@observeEvents
            // Only a true value navigates. The default options clear everything above the join
            // screen first.
            navController?.navigateWithOptions(R.id.lobbyLockFragment, options = getDefaultNavOptions())
        }
        viewModel.alertEvent.observeEvents(viewLifecycleOwner) { alertMessage ->
            context?.let {
                // A missing id becomes an empty string, and the button falls back to the platform
                // OK text when none is given.
                AlertDialogFragment.newInstance(
                    context = it,
                    id = alertMessage.id.orEmpty(),
                    message = alertMessage.message,
                    title = alertMessage.title,
                    acceptButton = alertMessage.acceptButton ?: StringResourceText(
                        android.R.string.ok,
                    ),
                    cancelButton = alertMessage.cancelButton,
                    data = alertMessage.data,
                ).showDialogFragment(this)
            }
            // This runs even when context is null and no dialog was shown, so the stack always
            // returns to the join screen.
            navController?.popBackStack(R.id.joinMeetingFragment, false)
        }
        viewModel.joinMeetingEvent.observeEvents(viewLifecycleOwner) { (hostname, loginData) ->
            val data = (
                bundleOf(
                    "lobby_hostname" to hostname,
                    "lobby_logindata" to loginData,
                )
                )
            // hostname and loginData can each be null. They reach the lobby only through these two
            // bundle keys.
            navController?.navigateWithOptions(
                destinationId = R.id.lobbyFragment,
                arguments = data,
                options = getDefaultNavOptions(),
            )
        }
        viewModel.passwordDialogEvent.observeEvents(viewLifecycleOwner) { passwordData ->
            PasswordDialogFragment.newInstance(
                id = "dialog_meeting_secured",
                title = R.string.dialog_meeting_secured_title,
                text = passwordData.initialText,
                error = passwordData.error,
            ).showDialogFragment(this)
        }
        viewModel.errorMessageEvent.observeEvents(viewLifecycleOwner) { message ->
            context?.showToastMessage(message)
        }
    }

    /**
     * As an example, with the stack join → lobby, going to lobbyLock pops lobby and leaves join →
     * lobbyLock. Single-top stops a second copy when the target is already on top.
     */
    internal fun getDefaultNavOptions(): NavOptions {
        val builder = NavOptions.Builder()
        builder.setPopUpTo(R.id.joinMeetingFragment, false)
        builder.setLaunchSingleTop(true)
        return builder.build()
    }
}
