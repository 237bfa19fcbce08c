/*
 * Holds the meeting screen's UI state as LiveData and exposes one-shot requests as Event LiveData
 * that the fragment turns into dialogs and navigation. Most getters and actions pass straight
 * through to the meeting controller or the state store. The local state covers fullscreen, the
 * backdrop, panel and settings visibility, the paging lock, annotation and which screen kinds are
 * resumed. setPanelVisible(false) also closes the backdrop, and onScreenVisibilityChanged drives
 * the controller's page and incoming-video muting. The init block registers an observer that has
 * no lifecycle and that onCleared removes again.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

import android.util.Size
import app.ui.model.MeetingTab
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.attendee.list.AttendeeItem
import app.audio.AudioSettingsFormatter
import app.call.media.MeetingSecuritySettings
import app.livedata3.Event
import app.livedata3.mapTo
import app.livedata3.setEvent
import app.text2.PlainText
import chat.ChatRecipient
import app.text2.ResourceText2
import app.ui.model.ScreenKind
import app.livedata.ChatNotesButtonMediator
import app.livedata.MeetingNotificationsMediator
import app.meeting.notification.MeetingNotificationFactory
import app.meeting2.ConferenceState
import app.meeting2.EmojiReaction
import app.meeting2.EmojiReaction2
import app.meeting.effects.RaisedHandsLiveData
import app.model.attendee.Attendee
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice as TypedValue
import kotlinx.coroutines.launch
import livedata.DispatchingObserver
import meeting.config.MeetingStateStore
import meeting.chat.data.PinControllerProvider
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

/**
 * The state the meeting pager shares with the pages, the toolbar and the overlays it hosts: the
 * pages reach it through the enclosing PagerMeetingFragment. Media, hand and audio-route calls go
 * to the meeting controller; the panel, fullscreen and paging state lives here.
 */
class PagerMeetingViewModel(
    val meetingController: MeetingViewModel,
    val meetingStateStore: MeetingStateStore,
    private val formatter: AudioSettingsFormatter,
    private val chatRepository: PinControllerProvider
) : ViewModel() {

    /**
     * True while the controls are hidden and the stage takes the whole screen.
     */
    val meetingSession: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * The start inset of the stage in pixels: on tablets the floating video moves aside by it.
     */
    val videoModeLiveData: MutableLiveData<Int> = MutableLiveData(0)

    /**
     * One event each time a side panel opens or closes.
     */
    val panelEvents: MutableLiveData<Event<Boolean>> = MutableLiveData()

    /**
     * Set through setPanelVisible, which also posts a panel event and, on false, closes the
     * backdrop.
     */
    val panelVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Set through setSettingsVisible or directly by the fragment's openPanel; only the setter
     * posts a panel event.
     */
    val settingsVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * The fragment's back press and its settings observer read this; null is treated as closed
     * everywhere it is read.
     */
    val backdropOpened: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Pages set this through setPagingLocked, and the fragment turns off pager swipes while it is
     * true.
     */
    val pagingLocked: MutableLiveData<Boolean> = MutableLiveData(false)
    val annotationToolEnabled: MutableLiveData<Boolean> = MutableLiveData(false)
    val annotationInProgress: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * The page each kind of screen is resumed on; a paused screen is removed.
     */
    val visibleScreens: MutableLiveData<Map<ScreenKind, Int>> = MutableLiveData(emptyMap())

    /** Local microphone muted, as the media buttons' microphone reads it. */
    val handEnabled: LiveData<Boolean> = meetingController.screenShareState

    val handRaised: LiveData<Boolean> = meetingController.handRaisedState

    val muteAllVisible: LiveData<Boolean> = meetingController.meetingLocked

    val isMeetingConnected: LiveData<Boolean> = meetingStateStore.enabledState

    /**
     * The name of the current audio route, for the switch-device button.
     */
    val overlayFlow: LiveData<ResourceText2> = meetingController.participantsList.mapTo { device ->
        PlainText(device?.type?.name?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "")
    }

    val securitySettings: MutableLiveData<MeetingSecuritySettings?> = MutableLiveData()

    /** Share options dialog requests. */
    val shareEvents: MutableLiveData<Event<Unit>> = MutableLiveData()
    /** Mute-all confirmation requests. */
    val muteAllEvents: MutableLiveData<Event<Unit>> = MutableLiveData()
    /** Audio route chooser requests. */
    val audioSelectorEvents: MutableLiveData<Event<Unit>> = MutableLiveData()
    /** Leave requests and minimise requests. */
    val leaveEvents: MutableLiveData<Event<Unit>> = MutableLiveData()
    val minimiseEvents: MutableLiveData<Event<Unit>> = MutableLiveData()
    /** Open dialogs close on these. */
    val closeDialogEvents: MutableLiveData<Event<Unit>> = MutableLiveData()

    /**
     * Held in a field so that onCleared can remove the very same instance.
     */
    private val securityObserver = DispatchingObserver(this, 27)

    init {
        // observeForever needs no lifecycle owner and delivers the current value right away if one
        // is set. It stays registered until it is removed.
        meetingController.chatMessages.observeForever(securityObserver)
    }

    override fun onCleared() {
        // Without this removal, the controller's LiveData would keep the observer, and through it
        // this view model, reachable after clearing.
        meetingController.chatMessages.removeObserver(securityObserver)
    }

    /**
     * Read from the controller on every access, not cached here.
     */
    val deviceList: List<TypedValue>
        get() = meetingController.selectedParticipants

    val currentDevice: TypedValue
        get() = meetingController.participantFilter

    fun onAudioDeviceSelected(device: TypedValue) = meetingController.selectParticipant(device)

    fun fullscreen(): LiveData<Boolean> = meetingSession

    fun toggleControls() {
        // Flips the value, with null counting as false; from the initial false, taps go true,
        // false, true.
        meetingSession.value = meetingSession.value != true
    }

    fun toggleMute() {
        // The target is read now: a handEnabled of true gives false, and anything else, null
        // included, gives true. The coroutine runs in viewModelScope, so it is cancelled if the
        // view model is cleared.
        viewModelScope.launch(block = SetMicMutedCoroutine(this, handEnabled.value != true))
    }

    /**
     * The driving-mode button: the same as the microphone toggle.
     */
    fun toggleAllowed() = toggleMute()

    /** The own hand: the meeting store raises it (clearSurvey) and lowers it (clearEvents) through the reactions manager. */
    fun raiseHand(@Suppress("UNUSED_PARAMETER") reason: String?) = meetingStateStore.clearSurvey()

    fun lowerHand() = meetingStateStore.clearEvents()

    /** Reactions: the own one goes to the meeting; everyone's come back for the overlay. */
    fun sendReaction(emoji: EmojiReaction2) = meetingStateStore.setJoinState(emoji)

    val reactions: LiveData<Event<EmojiReaction>> = meetingStateStore.eventState

    /** Driving mode, as the raised hands read it (the stage keeps it observed). */
    val drivingMode: LiveData<Boolean> = meetingController.deviceEvent.mapTo { it == VideoMode.DRIVING }

    /** Hands for the stage's overlay: another attendee's newly raised one (none in driving mode), the own one from where it was raised. */
    val raisedHands = RaisedHandsLiveData(meetingStateStore.idList, meetingStateStore.notifications,
        Transformations.map<Attendee, AttendeeItem>(meetingController.meetingInfo) { formatter.toUiParticipant(it) }, drivingMode)

    /**
     * The host lowers another attendee's hand (host-lower-hand with that attendee's id).
     */
    fun hostLowerHand(attendeeId: Long) = meetingStateStore.setRoomId(attendeeId)

    /**
     * Only asks: the fragment shows a confirmation, and muteAll runs only when it is accepted.
     */
    fun onMuteAllClick() = muteAllEvents.setEvent(Unit)

    fun muteAll() {
        // Runs in viewModelScope, so clearing the view model cancels it.
        viewModelScope.launch(block = OnMuteAllConfirmedCoroutine(this))
    }

    /** A host's tap on a muted attendee's mic: the chat goes to the attendee of that name. */
    fun setChatFilter(name: String?) {
        // Attendees that the formatter maps to null are skipped, and the first attendee whose name
        // is exactly equal wins. With no match the function returns and the selected recipient
        // stays unchanged.
        val attendee = meetingStateStore.notifications.value.orEmpty().mapNotNull { formatter.toUiParticipant(it) }
            .firstOrNull { it.name == name } ?: return
        // The attendee's id is converted to Long for the ChatRecipient.
        chatRepository.setSelectedRecipient(ChatRecipient(attendee.id.toLong(), attendee.name))
    }

    fun setChatRecipient(recipient: ChatRecipient) = chatRepository.setSelectedRecipient(recipient)

    fun setPanelVisible(visible: Boolean) {
        // The state is set before the event is posted, so anything reacting to the event already
        // reads the new value.
        panelVisible.value = visible
        panelEvents.setEvent(visible)
        // The panels' close (their toolbar's close icon or item) hides the backdrop that shows them.
        if (!visible) setBackdropOpened(false)
    }

    /** The side panel's selected tab (the notes screen falls back to the attendees when notes are not allowed). */
    val selectedTab: MutableLiveData<MeetingTab> = MutableLiveData(MeetingTab.ATTENDEE)

    fun selectTab(tab: MeetingTab) {
        selectedTab.value = tab
    }

    /** The chat tab: its alert while the chat has unread messages, disabled while chat is not allowed (or restricted by E2EE). */
    val chatTabState = ChatNotesButtonMediator(selectedTab, chatRepository.isEveryoneAllowed, meetingController.chatMessages,
        meetingController.isEndToEndEncryptionEnabled(), 0)

    /** The meeting's notifications for the stage, one at a time; none of the open panel's kind. */
    val notifications = MeetingNotificationsMediator(MeetingNotificationFactory(), viewModelScope, meetingStateStore.messages,
        meetingStateStore.conferenceState.mapTo { it == ConferenceState.CONNECTING }, backdropOpened, selectedTab)

    fun setSettingsVisible(visible: Boolean) {
        // Unlike setPanelVisible, hiding the settings leaves the backdrop as it is.
        settingsVisible.value = visible
        panelEvents.setEvent(visible)
    }

    fun setBackdropOpened(opened: Boolean) {
        // MutableLiveData notifies observers even when the value does not change, so closing an
        // already closed backdrop still reaches them.
        backdropOpened.value = opened
    }

    /**
     * Posts the same share event as showShareOptionsDialog.
     */
    fun onShareClick() = shareEvents.setEvent(Unit)

    fun showShareOptionsDialog() = shareEvents.setEvent(Unit)

    fun showAudioSelector() = audioSelectorEvents.setEvent(Unit)

    /**
     * Only asks; quitMeeting does the leaving once the dialog is answered.
     */
    fun leaveMeeting() = leaveEvents.setEvent(Unit)

    /** Leaves the meeting as the notification's quit action does, or with isEnd ends it for everyone as its end action does. */
    fun quitMeeting(isEnd: Boolean) = meetingStateStore.quitMeeting(isEnd)

    fun minimise() = minimiseEvents.setEvent(Unit)

    /**
     * Exposes closeDialogEvents as read-only LiveData.
     */
    fun getDismissEvent(): LiveData<Event<Unit>> = closeDialogEvents

    fun onMaxVideoSizeChanged(size: Size) = meetingController.setPreviewSize(size)

    fun setVideoMode(mode: VideoMode) = meetingController.addListener(mode)

    fun onScreenVisibilityChanged(kind: ScreenKind, page: Int, isResumed: Boolean) {
        // Works on a copy, so the map observers already hold is never changed in place. For
        // example, {VIDEOS=2} with another kind resumed on page 0 becomes a map with both entries,
        // and a later VIDEOS pause leaves only that other kind.
        val screens = visibleScreens.value.orEmpty().toMutableMap()
        if (isResumed) screens[kind] = page else screens.remove(kind)
        visibleScreens.value = screens
        // The incoming videos follow the video page: its page is the grid page shown, and while no
        // video page shows they pause (the meeting's setMuted is the incoming video's visibility).
        if (kind == ScreenKind.VIDEOS) {
            // On resume the grid page is set before setMuted, so videos come back on that page; a
            // pause keeps the last page set.
            if (isResumed) meetingController.setPage(page)
            meetingController.setMuted(isResumed)
        }
    }

    fun setPagingLocked(locked: Boolean) {
        pagingLocked.value = locked
    }

    fun setAnnotationToolEnabled(enabled: Boolean) {
        annotationToolEnabled.value = enabled
    }

    fun setAnnotationInProgress(inProgress: Boolean) {
        annotationInProgress.value = inProgress
    }

    fun notifyScreenShareStopped() = meetingController.stopScreenShare()

    fun clearSelection() = meetingController.clearDialog()
}
