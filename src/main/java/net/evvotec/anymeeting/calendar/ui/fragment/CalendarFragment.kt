/*
 * Shows the user's calendar meetings in a list and sends every user action, such as start, join,
 * connect calendar or a dialog button, to CalendarFragmentViewModel. The view model's state and
 * one-shot events then flow back into the adapter, dialogs, snackbars, toasts, clipboard or dialer
 * actions, and navigation calls on the nearest ICalendarFragmentCallback. Arguments are read in
 * consumeArguments, and data is reloaded on attach, on start and whenever the network becomes
 * available. Every start or join path passes through the shared permissions request before the
 * view model is called.
 */
package net.evvotec.anymeeting.calendar.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import bundle.BundleUtils
import calendar.dependencies.CalendarComponentHolder
import meeting.errors.MeetingError
import app.viewmodel.ScheduleViewModelFactory
import app.ui.helpers.showDialogFragment
import app.ui.helpers.showSnackbar
import app.home.ui.CompositeListener
import app.home.ui.HomeAdapter
import app.join2.MeetingJoinException
import app.livedata3.observeEvents
import app.meeting.ui.MeetingLeaveSnackbar
import meetingdata.ScheduledMeetingData
import meetingdata.UserMeetingInfo
import app.navigation.ClipboardUtils
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.api.ICalendarFragmentCallback
import net.evvotec.anymeeting.calendar.api.UserMeetingInfoProvider
import app.bindings.schedule.CalendarFragmentBinding
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.common.ui.preparePermissionsRequest
import net.evvotec.anymeeting.common.ui.startMeetingPermissionsRequest
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.ProgressDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.common.ui.livedata.NetworkChangeObserver
import app.schedule.CalendarFragmentViewModel
import app.text2.ResourceText
import app.flow.ToastUtils

class CalendarFragment : BaseFragment(), CompositeListener, UserMeetingInfoProvider {

    companion object {
        /**
         * Argument key for the sign-up confirmation URL. newInstance always writes it, even when
         * the URL is null, and consumeArguments forwards it only when a string is found.
         */
        private const val SIGN_UP_URI = "calendar_confirm_url"

        /**
         * Creates a new instance of [CalendarFragment].
         */
        @Keep
        @JvmStatic
        fun newInstance(url: String?): CalendarFragment =
            CalendarFragment().apply {
                arguments = bundleOf(SIGN_UP_URI to url)
            }

        /** A tap on the schedule button, dispatched through CalendarClickListener (kind 0). */
        @JvmStatic
        fun onScheduleButtonClick(fragment: CalendarFragment, view: View) {
            // Does the same as the button listener set in onViewCreated. Nothing happens when no
            // ancestor or activity implements the callback.
            fragment.getJoinParentFragment()?.onOpenScheduleFragment()
        }
    }

    /**
     * Created in onAttach and cleared in onDetach. onPause and onResume reach it through safe
     * calls, so they do nothing while it is null.
     */
    private var networkObserver: NetworkChangeObserver? = null

    /**
     * Holds the progress dialog currently on screen, so the busy observer can dismiss it before
     * showing another one.
     */
    private var progressDialog: ProgressDialogFragment? = null

    private val viewModel: CalendarFragmentViewModel by viewModels { ScheduleViewModelFactory }

    /**
     * Created with the fragment instance and kept across view recreation. It is attached to the
     * list again in each onViewCreated.
     */
    private val adapter = HomeAdapter(this)
    private val permissionsRequest = preparePermissionsRequest()
    private val meetingProgress = MeetingLeaveSnackbar()

    override val binding: CalendarFragmentBinding? by FragmentViewBindingProperty(CalendarFragmentBinding::inflate)

    /**
     * After recreation, a shown dialog survives in parentFragmentManager under the tag the busy
     * observer uses, but this field starts null. Linking it again lets a later busy=false dismiss
     * it.
     */
    private fun findDialogAfterRecreation() {
        (parentFragmentManager.findFragmentByTag("DIALOG_TAG") as? ProgressDialogFragment)?.also {
            progressDialog = it
        }
    }

    private fun showAlert(data: AlertMessage) {
        // Does nothing while detached. A missing id becomes an empty string, and a missing accept
        // button falls back to the system OK text.
        context?.let {
            AlertDialogFragment.newInstance(
                    it,
                    data.id ?: "",
                    message = data.message,
                    title = data.title,
                    acceptButton = data.acceptButton ?: ResourceText(android.R.string.ok),
                    neutralButton = data.neutralButton,
                    cancelButton = data.cancelButton,
                    style = data.style,
                    data = data.data
                ).showDialogFragment(this)
        }
    }

    override fun getUserMeetingInfo(
        onSuccess: (UserMeetingInfo) -> Unit,
        onError: (Throwable) -> Unit
    ) = viewModel.getUserMeetingInfo(onSuccess, onError)

    override fun onStartScheduledMeetingClick(data: ScheduledMeetingData) {
        // The lambda may run after the permission result arrives, so it reads context again and
        // skips the call if the fragment has detached since.
        startMeetingPermissionsRequest(permissionsRequest, {
            context?.let { viewModel.onScheduledMeetingClicked(it, data) }
        })
    }

    override fun onJoinScheduledMeetingClick(data: ScheduledMeetingData) {
        startMeetingPermissionsRequest(permissionsRequest, {
            context?.let { viewModel.onJoinScheduledMeeting(it, data) }
        })
    }

    override fun onStartMeeting() {
        startMeetingPermissionsRequest(permissionsRequest, {
            context?.let { viewModel.startMeeting(it, null) }
        })
    }

    /**
     * Unlike the start and join paths above, this goes straight to the view model without a
     * permissions request.
     */
    override fun onJoinMeeting() = viewModel.onJoinMeetingClicked()

    override fun onConnectCalendar() {
        viewModel.connectCalendar()
    }

    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)

        // The untyped getSerializable is deprecated on newer APIs, hence the suppression.
        @Suppress("DEPRECATION")
        val errorType = args.getSerializable("join_error") as? MeetingError
        // Removed from the bundle so that consuming the same bundle a second time does not report
        // the error again.
        args.remove("join_error")
        if (errorType != null) {
            viewModel.onMeetingError(MeetingJoinException(errorType))
        }

        BundleUtils.getString(args, SIGN_UP_URI)?.also {
            viewModel.confirmCalendarSignUp(Uri.parse(it))
        }

        if (BundleUtils.getBoolean(args, "start_meeting")) {
            // May be null, which is the same value onStartMeeting passes.
            val meetingCode = BundleUtils.getString(args, "meeting_code")

            startMeetingPermissionsRequest(permissionsRequest, {
                context?.let { viewModel.startMeeting(it, meetingCode) }
            })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before this method first touches viewModel.
        CalendarComponentHolder.initialize(this)

        // Together with onStart and the network listener, reloadData can be called several times
        // in one appearance.
        viewModel.reloadData()
        networkObserver = NetworkChangeObserver(context, object : NetworkChangeObserver.Listener {
            override fun onNetworkAvailable() {
                viewModel.reloadData()
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        networkObserver = null
    }

    /**
     * The view model handles the action first, then the click is passed on to a parent
     * BaseFragment, if there is one.
     */
    override fun onDialogPositiveButton(id: String, data: Bundle) {
        context?.let { viewModel.onDialogAction(it, id, data) }
        (parentFragment as? BaseFragment)?.onDialogPositiveButton(id, data)
    }

    override fun onDismiss(id: String, data: Bundle) {
        super.onDismiss(id, data)
        // Called for every dismissed dialog id; which ids matter is up to the view model.
        viewModel.onJoinLockedDialog(id)
    }

    override fun onPause() {
        super.onPause()
        networkObserver?.onPause()
    }

    override fun onResume() {
        super.onResume()
        networkObserver?.onResume()
    }

    override fun onStart() {
        super.onStart()
        viewModel.reloadData()
    }

    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findDialogAfterRecreation()

        binding?.let {
            it.calendarList.adapter = adapter
            // A null animator turns off the change animations on each adapter update.
            it.calendarList.itemAnimator = null
            it.btnScheduleMeeting.setOnClickListener {
                getJoinParentFragment()?.onOpenScheduleFragment()
            }
        }

        // Passes the fragment itself as owner, unlike the other observers here, which use
        // viewLifecycleOwner.
        viewModel.getConferenceObserver().observe(this)
        viewModel.getMeetingCodeLive().observe(viewLifecycleOwner) {
            // A non-null code means a join is in progress. The snackbar's cancel action calls
            // cancelJoin.
            if (it != null) {
                meetingProgress.showSnackbar(activity, viewModel::cancelJoin)
            } else {
                meetingProgress.dismissSnackbar()
            }
        }
        viewModel.getJoinSecondMeetingEvent().observeEvents(viewLifecycleOwner) {
            activity?.also { activity ->
                val intent = Intent().apply {
                    // Relaunches this activity's own class. The target travels as the ordinal of
                    // NavigationTarget.MEETING, so the receiver must map the integer back.
                    component = ComponentName(activity, activity::class.java)
                    putExtra("target_meeting_fragment", NavigationTarget.MEETING.ordinal)
                }
                startActivity(intent)
            }
        }
        viewModel.getMeetingCodeEmpty().observe(viewLifecycleOwner) { adapter.setProgressing(it) }
        viewModel.getReloading().observe(viewLifecycleOwner) { adapter.setSyncHint(it) }
        viewModel.getLoadFailed().observe(viewLifecycleOwner) { adapter.setCalendarError(it) }
        viewModel.getFeatureEnabled().observe(viewLifecycleOwner) {
            binding?.btnScheduleMeeting?.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.getSelection().observe(viewLifecycleOwner) { adapter.setHintVisible(it) }
        viewModel.getConnectedState().observe(viewLifecycleOwner) { adapter.setHasCalendar(it) }
        // A null list is shown as empty.
        viewModel.getEventsStore().observe(viewLifecycleOwner) { adapter.setItems(it ?: emptyList()) }
        viewModel.getLoadingCode().observe(viewLifecycleOwner) { adapter.setQuery(it) }
        viewModel.getAlertEvent().observeEvents(viewLifecycleOwner, ::showAlert)
        viewModel.getUiMessageEvent().observeEvents(viewLifecycleOwner) { message ->
            context?.let { ToastUtils.showToast(it, message) }
        }
        // A null value leaves the dialog alone. Any non-null value dismisses the current one, and
        // true shows a fresh one. For example, true then false shows one dialog and then dismisses
        // it, while the field still points at the dismissed dialog.
        viewModel.getBusyState().observe(viewLifecycleOwner) { busy ->
            if (busy != null) {
                progressDialog?.dismiss()
                if (busy) {
                    progressDialog = ProgressDialogFragment.newInstance(
                        getString(R.string.dialog_progress_loading_text)
                    )
                    // Uses the same tag that findDialogAfterRecreation looks up.
                    progressDialog?.show(parentFragmentManager, "DIALOG_TAG")
                }
            }
        }
        viewModel.getSignUpUrlEvent().observeEvents(viewLifecycleOwner) { url ->
            context?.let { ClipboardUtils.copyToClipboard(it, url) }
        }
        viewModel.getJoinBundleEvent().observeEvents(viewLifecycleOwner) {
            getJoinParentFragment()?.onOpenJoinFragment(it)
        }
        viewModel.getNotAuthorized().observeEvents(viewLifecycleOwner) {
            getJoinParentFragment()?.onAuthError()
        }
        viewModel.getJoinCodeEvent().observeEvents(viewLifecycleOwner) { number ->
            context?.let { ClipboardUtils.dialNumber(it, number) }
        }
        viewModel.getPasswordPromptEvent().observeEvents(viewLifecycleOwner) {
            // The pair's first item becomes the hostname and the second becomes the login data.
            val args = bundleOf(
                "is_single_lobby" to true,
                "lobby_hostname" to it.first,
                "lobby_logindata" to it.second
            )
            getJoinParentFragment()?.onOpenJoinFragment(args)
        }
        viewModel.getOpenAppEvent().observeEvents(viewLifecycleOwner) {
            // Only true navigates; false is ignored.
            if (it) {
                val args = bundleOf("is_single_lobby_lock" to true)
                getJoinParentFragment()?.onOpenJoinFragment(args)
            }
        }
        viewModel.getPasswordDialogEvent().observeEvents(viewLifecycleOwner) {
            PasswordDialogFragment.newInstance(
                    "dialog_meeting_secured",
                    R.string.dialog_meeting_secured_title,
                    it.initialText,
                    it.error
                ).showDialogFragment(this)
        }
        viewModel.getEarlyStartEvent().observeEvents(viewLifecycleOwner) {
            // Only the message id is set, so the dialog gets an empty id and the default OK
            // button. The toast event below is shown the same way.
            showAlert(AlertMessage(messageId = it))
        }
        viewModel.getToastEvent().observeEvents(viewLifecycleOwner) {
            showAlert(AlertMessage(messageId = it))
        }
        // Null is treated as inactive.
        viewModel.getSearchEnabled().observe(viewLifecycleOwner) { adapter.setActive(it == true) }
        viewModel.getRedirectEvent().observeEvents(viewLifecycleOwner) {
            // Reloads so the newly scheduled meeting appears, then confirms with a snackbar
            // anchored to the fragment's view.
            viewModel.reloadData()
            view.showSnackbar(R.string.home_calendar_meeting_scheduled, R.dimen.snackbar_bottom_margin)
        }
    }

    @Keep
    fun onMeetingFinished(meetingCode: String) {
        viewModel.setMeetingCode(meetingCode)
    }

    /**
     * Walks up the parent chain and returns the nearest ancestor that implements the callback,
     * falling back to the activity. It returns null when none matches, so every caller's safe call
     * drops the action.
     */
    private fun getJoinParentFragment(): ICalendarFragmentCallback? {
        var fragment: Fragment? = this.parentFragment
        while (fragment != null) {
            if (fragment is ICalendarFragmentCallback) {
                return fragment
            }
            fragment = fragment.parentFragment
        }

        return activity as? ICalendarFragmentCallback
    }
}
