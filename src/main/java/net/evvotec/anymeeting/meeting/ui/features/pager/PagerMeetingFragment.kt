/*
 * Runs the meeting screen. It inflates the pager layout, wires the shared PagerMeetingViewModel's
 * LiveData and one-shot events to dialogs, to the ViewPager2 adapter, to the tab bar and to the
 * backdrop's nav host, and routes dialog button results back to the view model. Control mostly
 * runs one way: views and pages call view-model methods, those set LiveData or post events, and
 * the observers registered in onViewCreated turn them into UI. openPanel and the companion's tab
 * handlers are the entry points for the side panels. Fullscreen is applied in onStart and onStop
 * and whenever the view model's fullscreen LiveData changes.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.DialogConstantsKt
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.livedata.EmptyObserver
import app.text2.ResourceText
import net.evvotec.logger.Analytics
import net.evvotec.logger.AnalyticsEvent
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import net.evvotec.anymeeting.meeting.ui.util.ViewModelFactoryProvider
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import app.ui.model.MeetingTab
import app.call.media.MeetingSecuritySettings
import app.meeting.alerts.ObserverRouter
import app.livedata3.observeEvents
import app.ui.helpers.showDialogFragment
import meeting.popup.AudioDeviceDialog
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.TabImageView
import net.evvotec.anymeeting.meeting.ui.features.pager.view.EmojiOverlay
import net.evvotec.anymeeting.meeting.ui.features.pager.view.MeetingPagingIndicator
import net.evvotec.anymeeting.meeting.ui.features.pager.view.NotificationsContainer
import net.evvotec.anymeeting.meeting.ui.features.pager.view.RaiseHandOverlay
import net.serverdata.newmeeting.R
import app.meeting.notification.MeetingNotification.NotificationType
import chat.ChatRecipient
import app.navigation.ClipboardUtils.shareText
import errors.LeaveReason

/**
 * Meeting screen that hosts the swipeable pages, the tab bar and the backdrop. The pages, the
 * toolbar and the overlays share its PagerMeetingViewModel: they ask for it with this fragment as
 * the owner, and this fragment's default factory builds it from the meeting component. As a
 * BaseFragment it hands the results of the dialogs its pages and bars show to all of them.
 */
class PagerMeetingFragment : BaseFragment(), NotificationsContainer.NotificationClickListener {

    /**
     * Null because this fragment inflates its layout itself in onCreateView and looks up its views
     * by id.
     */
    override val binding: ViewBinding? = null

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pager_meeting, container, false)

    /**
     * Resolved lazily on first access, which is at the earliest in onViewCreated or on a back
     * press.
     */
    private val viewModel by injectableFragmentViewModels<PagerMeetingViewModel>()

    /**
     * Back press closes an open backdrop first. Only when none is open does back leave the
     * meeting.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // A null backdrop value counts as closed, so back then goes on to the leave request.
            if (viewModel.backdropOpened.value == true) {
                viewModel.setBackdropOpened(false)
            } else {
                // leaveMeeting only posts a leave event, and the observer in onViewCreated shows
                // the confirmation, so a back press never leaves without asking.
                viewModel.leaveMeeting()
            }
        }
    }

    /**
     * The pages and bars that keep their view models in this fragment (media options, screen
     * share, annotation) get them from the meeting component's factory, as this fragment does.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = ViewModelFactoryProvider()

    /**
     * Every observer here is bound to viewLifecycleOwner. It is removed when the view is destroyed
     * and registered again on the next view, so observers never pile up across view recreation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Backdrop changes go through an ObserverRouter that is given this fragment and the view
        // model.
        viewModel.backdropOpened.observe(viewLifecycleOwner, ObserverRouter(this, viewModel, 2))
        // Live fullscreen changes pass updateCutout false, so only the system UI flags change
        // here; the cutout mode is left to onStart and onStop.
        viewModel.fullscreen().observe(viewLifecycleOwner) { applyFullscreen(it, false) }
        // Tied to the view's lifecycle, so the callback is dropped with the view and added once
        // per new view. It is enabled from construction.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        // The toolbar's leave, minimise and audio-route buttons (leave is also the back press). Leave
        // asks first: the host ends the meeting for everyone or only leaves it (onDialogPositiveButton,
        // onDialogNegativeButton); the others leave.
        viewModel.leaveEvents.observeEvents(viewLifecycleOwner) {
            // The host role is read when the event fires, not when the view is created, so it
            // reflects the current state.
            val host = viewModel.meetingStateStore.isHost()
            // The dialog id decides which branch of onDialogPositiveButton and
            // onDialogNegativeButton runs. For a non-host, cancel matches no branch and does
            // nothing.
            AlertDialogFragment.newInstance(requireContext(), if (host) DialogConstantsKt.DIALOG_LEAVE_MEETING_HOST else DialogConstantsKt.DIALOG_LEAVE_MEETING,
                ResourceText(if (host) R.string.dialog_leave_meeting_host_message else R.string.dialog_leave_meeting_message),
                acceptButton = ResourceText(if (host) R.string.end_meeting else R.string.leave_meeting),
                cancelButton = ResourceText(if (host) R.string.leave_meeting else R.string.cancel)).showDialogFragment(this)
        }
        // moveTaskToBack(true) moves the whole task to the background whether or not this activity
        // is its root; nothing is finished.
        viewModel.minimiseEvents.observeEvents(viewLifecycleOwner) { requireActivity().moveTaskToBack(true) }
        viewModel.audioSelectorEvents.observeEvents(viewLifecycleOwner) { showAudioSelector() }
        // The !! makes a layout without this id fail right away with an exception.
        val notices = view.findViewById<NotificationsContainer>(R.id.notificationsContainer)!!
        viewModel.notifications.observe(viewLifecycleOwner, notices::setNotification)
        notices.setNotificationClickListener(this)
        // The node's warning that the meeting ends soon (the only attendee left, the host inactive);
        // its clearing takes the warning back.
        viewModel.meetingController.localState.observe(viewLifecycleOwner) { reason ->
            (parentFragmentManager.findFragmentByTag(DialogConstantsKt.DIALOG_MEETING_ENDING) as? AlertDialogFragment)?.dismiss()
            // Any earlier ending dialog is dismissed first on every change. A new reason therefore
            // replaces it and a null reason only removes it. Any reason other than SINGLE_USER
            // gets the host-invalid message.
            if (reason != null) AlertDialogFragment.newInstance(requireContext(), DialogConstantsKt.DIALOG_MEETING_ENDING,
                ResourceText(if (reason == LeaveReason.SINGLE_USER) R.string.dialog_meeting_ending_message_alone else R.string.dialog_meeting_ending_message_host_invalid),
                title = ResourceText(R.string.dialog_meeting_ending_title), acceptButton = ResourceText(android.R.string.ok)).showDialogFragment(this)
        }
        // The invite buttons share the meeting's link as the settings panel shares the meeting.
        viewModel.meetingController.participantsEvent.observe(viewLifecycleOwner, EmptyObserver())
        viewModel.shareEvents.observeEvents(viewLifecycleOwner) {
            // Before any participants value exists, a share tap does nothing.
            viewModel.meetingController.participantsEvent.value?.let { shareText(requireContext(), getString(R.string.meeting_share_subject), it.attendeeLoginUrl, getString(R.string.meeting_share_title)) }
        }
        // Everyone's reactions fly over the stage with the sender's name.
        viewModel.reactions.observeEvents(viewLifecycleOwner) { reaction ->
            view.findViewById<EmojiOverlay>(R.id.emojiContent)?.show(reaction.reactionType.getIcon(), reaction.attendeeName, null)
        }
        // Kept active the same way, by an empty observer; raisedHands takes drivingMode as one of
        // its inputs.
        viewModel.drivingMode.observe(viewLifecycleOwner, EmptyObserver())
        // If the overlay is missing from the layout, findViewById returns null and the popup is
        // skipped.
        viewModel.raisedHands.observeEvents(viewLifecycleOwner) { view.findViewById<RaiseHandOverlay>(R.id.raiseHandContent)?.showRaiseHandPopup(it.name, it.initialPosition, null) }
        // The attendee panel's mute-all asks first; onDialogPositiveButton mutes everyone.
        viewModel.muteAllEvents.observeEvents(viewLifecycleOwner) {
            AlertDialogFragment.newInstance(requireContext(), DialogConstantsKt.DIALOG_MUTE_ALL_CONFIRMATION, ResourceText(R.string.dialog_mute_all_message),
                acceptButton = ResourceText(R.string.button_mute), cancelButton = ResourceText(R.string.label_cancel)).showDialogFragment(this)
        }
        // The stage: one page a screen (shared screens, video pages, driving), dots below.
        val pager = view.findViewById<ViewPager2>(R.id.pager)!!
        // Built once per view with the video mode known at this moment, which may still be null;
        // the observers below keep the adapter's inputs up to date.
        val adapter = MeetingPagerAdapter(this, null, null, viewModel.meetingController.deviceEvent.value, null, null)
        adapter.attachPager(pager)
        // A null mode is ignored, so the adapter keeps its last mode.
        viewModel.meetingController.deviceEvent.observe(viewLifecycleOwner) { mode -> mode?.let { adapter.videoMode = it } }
        // While a page locks paging (a shared screen zoomed past its edge or drawn on), swipes stay on it.
        viewModel.pagingLocked.observe(viewLifecycleOwner) { locked -> pager.isUserInputEnabled = !locked }
        // Shared screens: the others' get pages before the videos unless incoming video is cut to
        // audio only; the own share takes the stage alone.
        viewModel.meetingStateStore.ids.observe(viewLifecycleOwner) { adapter.itemIds = it.orEmpty() }
        // A null error state counts as videos allowed.
        viewModel.meetingController.errorState.observe(viewLifecycleOwner) { adapter.isContentVideoDisabled = it?.forbidVideos() == true }
        // A null value counts as not sharing.
        viewModel.meetingController.waitingRoomState.observe(viewLifecycleOwner) { adapter.isSharingScreen = it == true }
        // Video pages beside them: the grid has as many pages as the meeting's page range counts
        // (its current page and page count); the active talker has one page while it has a video.
        viewModel.meetingController.videoQualityState.observe(viewLifecycleOwner) { adapter.videoCount = it?.peekContent()?.second ?: 0 }
        // Any non-null page state counts as having videos.
        viewModel.meetingStateStore.pageState.observe(viewLifecycleOwner) { adapter.hasVideos = it != null }
        view.findViewById<MeetingPagingIndicator>(R.id.pagingIndicator)!!.attachViewPager(pager)
        // The tab bar opens the backdrop on the tab's side panel.
        view.findViewById<View>(R.id.attendees)!!.setOnClickListener { onAttendeesTabClick(this, it) }
        view.findViewById<View>(R.id.chat)!!.setOnClickListener { onChatTabClick(this, it) }
        view.findViewById<View>(R.id.notes)!!.setOnClickListener { onNotesTabClick(this, it) }
        // The chat tab shows its alert dot while the chat has unread messages (opening the chat reads them).
        viewModel.chatTabState.observe(viewLifecycleOwner) { state ->
            view.findViewById<TabImageView>(R.id.chat)?.apply {
                isEnabled = state.isEnabled
                displayAsAlert = state.displayAlert
                // description is a string resource id, resolved again on each change.
                contentDescription = getString(state.description)
            }
        }
        // The media options' settings show the meeting settings in the backdrop (their security page
        // counts as shown: a new view keeps it); their close hides them.
        viewModel.settingsVisible.observe(viewLifecycleOwner) { visible ->
            val shown = panels?.currentDestination?.id
            // Settings becoming visible while the security page shows changes nothing. Otherwise
            // they open on the selected tab, or on the attendees tab if none is set. When they
            // become hidden, the backdrop closes only if the settings page is the one showing, so
            // another panel stays open.
            if (visible && shown != R.id.meetingSecuritySettingsFragment) openPanel(viewModel.selectedTab.value ?: MeetingTab.ATTENDEE, R.id.meetingSettingsFragment)
            else if (shown == R.id.meetingSettingsFragment) viewModel.setBackdropOpened(false)
        }
    }

    /** The side panels' navigation (the backdrop's front layer). */
    private val panels get() = (childFragmentManager.findFragmentById(R.id.front_layer_content) as? NavHostFragment)?.navController

    /**
     * Selects the tab, shows its panel in the backdrop's front layer (the panel nav host) and opens
     * the backdrop.
     */
    private fun openPanel(tab: MeetingTab, destination: Int) {
        // The tab is selected before navigating and before the backdrop opens, so anything
        // reacting to the backdrop opening already sees the new tab.
        viewModel.selectTab(tab)
        // Navigation is skipped when the destination already shows, so repeated taps do not stack
        // copies on the back stack. Without a nav host nothing navigates, but the backdrop still
        // opens.
        panels?.let { navController ->
            if (navController.currentDestination?.id != destination) navController.navigate(destination)
        }
        // Another panel in the settings' place: they no longer show (a new view would open them again).
        if (destination != R.id.meetingSettingsFragment && viewModel.settingsVisible.value == true) viewModel.settingsVisible.value = false
        viewModel.setBackdropOpened(true)
    }

    /** A tap on a join request's notice opens the attendee panel with the requests; on a chat notice, the chat (a private one's addressed to its sender). */
    override fun onNotificationClick(type: NotificationType, clickedViewId: Int, data: Any?) {
        // Notice types other than these two are ignored.
        if (type == NotificationType.JOIN_REQUEST) openPanel(MeetingTab.ATTENDEE, R.id.attendeeFragment)
        else if (type == NotificationType.CHAT_MESSAGE) {
            (data as? ChatRecipient)?.let(viewModel::setChatRecipient)
            // The recipient is set before the panel opens, so the chat opens addressed to that
            // recipient. Data that is not a ChatRecipient leaves the current recipient as it is.
            openPanel(MeetingTab.CHAT, R.id.meetingChatFragment)
        }
    }

    /**
     * Results are matched by dialog id. Ids not listed here, such as the meeting-ending notice, do
     * nothing, and each analytics event is logged before its action.
     */
    override fun onDialogPositiveButton(id: String, data: Bundle) {
        when (id) {
            DialogConstantsKt.DIALOG_MUTE_ALL_CONFIRMATION -> {
                Analytics.logEvent(AnalyticsEvent.MEETING_MUTE_ALL_FROM_CONFIRMATION)
                viewModel.muteAll()
            }
            DialogConstantsKt.DIALOG_LEAVE_MEETING_HOST -> {
                Analytics.logEvent(AnalyticsEvent.PRESS_END_MEETING_FROM_DIALOG)
                viewModel.quitMeeting(true)
            }
            DialogConstantsKt.DIALOG_LEAVE_MEETING -> {
                Analytics.logEvent(AnalyticsEvent.PRESS_LEAVE_MEETING_FROM_DIALOG)
                viewModel.quitMeeting(false)
            }
        }
    }

    /** The host's leave question: its cancel button leaves without ending the meeting. */
    override fun onDialogNegativeButton(id: String, data: Bundle) {
        if (id == DialogConstantsKt.DIALOG_LEAVE_MEETING_HOST) viewModel.quitMeeting(false)
    }

    /** The audio routes to choose from, the current one checked; nothing opens without routes. */
    private fun showAudioSelector() {
        val devices = viewModel.deviceList
        if (devices.isNullOrEmpty()) return
        // The chosen route goes straight to the view model; the dialog gets the current route so
        // it can mark it.
        AudioDeviceDialog.create(viewModel.currentDevice, devices) { viewModel.onAudioDeviceSelected(it) }.showDialogFragment(this)
    }

    override fun onStart() {
        // Cutout mode is enabled before super.onStart. onStop reverses it after super.onStop.
        applyFullscreen(true, true)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        applyFullscreen(false, true)
    }

    /**
     * The first argument decides both the cutout mode and the system UI flags. The cutout
     * attribute is written only when updateCutout is true and the device is on API 28 or later.
     */
    private fun applyFullscreen(fullscreen: Boolean, updateCutout: Boolean) {
        // With no attached activity, nothing changes.
        val activity: Activity = activity ?: return
        if (updateCutout && Build.VERSION.SDK_INT >= 28) {
            // The attributes are read, changed and written back through the setter, because the
            // window applies attribute changes only when they are set again.
            val attributes = activity.window.attributes
            // 1 lets content extend into the short-edge cutout, and 0 restores the default.
            attributes.layoutInDisplayCutoutMode = if (fullscreen) 1 else 0
            activity.window.attributes = attributes
        }
        // 4102: immersive, hide navigation and fullscreen flags
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility = if (fullscreen) 4102 else 0
    }

    /**
     * Functions that take the fragment explicitly. Being in the companion, they can call the
     * private openPanel.
     */
    companion object {
        @JvmStatic
        fun onAttendeesTabClick(fragment: PagerMeetingFragment, @Suppress("UNUSED_PARAMETER") view: View) =
            fragment.openPanel(MeetingTab.ATTENDEE, R.id.attendeeFragment)

        @JvmStatic
        fun onChatTabClick(fragment: PagerMeetingFragment, @Suppress("UNUSED_PARAMETER") view: View) =
            fragment.openPanel(MeetingTab.CHAT, R.id.meetingChatFragment)

        @JvmStatic
        fun onNotesTabClick(fragment: PagerMeetingFragment, @Suppress("UNUSED_PARAMETER") view: View) =
            fragment.openPanel(MeetingTab.NOTES, R.id.meetingNotesFragment)

        /**
         * The backdrop's front layer shows while it is opened; a closed backdrop also closes the
         * side panel and the settings.
         */
        @JvmStatic
        fun updateBackdropState(fragment: PagerMeetingFragment, viewModel: PagerMeetingViewModel, opened: Boolean?) {
            // A null value counts as closed.
            fragment.view?.findViewById<View>(R.id.front_layer_content)?.isVisible = opened == true
            // setPanelVisible(false) also calls setBackdropOpened(false), which sets
            // backdropOpened to false again and posts a panel event.
            if (opened != true && viewModel.panelVisible.value == true) {
                viewModel.setPanelVisible(false)
            }
            // For example, closing the backdrop while both the panel and the settings show posts
            // two panel events, each false.
            if (opened != true && viewModel.settingsVisible.value == true) viewModel.setSettingsVisible(false)
        }

        @JvmStatic
        fun onViewModelEventUpdated(viewModel: PagerMeetingViewModel, settings: MeetingSecuritySettings?) {
            // Stores the given settings, null included, as the current security settings.
            viewModel.securitySettings.value = settings
        }
    }
}
