/*
 * Backs the attendee list screen. It exposes LiveData for attendees, join requests, sorted phone
 * callers, a counted title and whether join requests are allowed. It also exposes one-shot Event
 * LiveData that asks the UI to show alert or edit-text dialogs. User actions are checked against
 * host status and the permissions in meetingViewModel.chatMessages. They then either raise a
 * dialog event or launch a MeetingController call in viewModelScope. Two private fields carry
 * state across dialog round trips: skipMuteConfirmation and joinMessage.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.attendee.list.AttendeeItem
import app.attendee.list.AttendeeListLiveData
import app.audio.AudioSettingsFormatter
import app.audio.ValueComparator
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import kotlinx.coroutines.launch
import app.livedata3.Event
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.livedata3.setEvent
import app.meeting.MeetingController
import app.model.attendee.AttendeeJoinRequest
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.EditTextDialogData
import net.evvotec.logger.Analytics
import app.text2.ResourceText
import app.text2.ResourceText2 as UiText

class AttendeeViewModel(
    internal val attendeeRepository: MeetingController,
    stateStore: MeetingStateStore,
    meetingViewModel: MeetingViewModel,
    formatter: AudioSettingsFormatter,
) : ViewModel() {
    val alertData = MutableLiveData<Event<AlertMessage>>()
    val editTextDialogData = MutableLiveData<Event<EditTextDialogData>>()
    val joinRequestsData = attendeeRepository.joinRequests
    val attendeeDataSource =
        AttendeeListLiveData(
            repository = formatter,
            attendeeList = stateStore.notifications,
            raisedHands = stateStore.idList,
        )
    /**
     * Sorts again with ValueComparator.instance every time the caller list emits.
     */
    val phoneCallersData =
        attendeeRepository.phoneCallers.mapTo { callers ->
            callers.sortedWith(ValueComparator.instance)
        }
    /**
     * An empty list gives the plain title. Otherwise the count is passed as text, so 5 items give
     * the counter string with argument "5".
     */
    val titleData: LiveData<UiText> =
        attendeeDataSource.mapTo { items ->
            when (val count = items.size) {
                0 -> {
                    ResourceText(R.string.screen_meeting_attendees)
                }

                else -> {
                    ResourceText(R.string.screen_meeting_attendees_counter, arrayOf(count.toString()))
                }
            }
        }
    /**
     * This is the negation of meetingViewModel.chatEnabled.
     */
    val joinRequestsAllowed = meetingViewModel.chatEnabled.mapTo { !it }
    val permissionsData = meetingViewModel.chatMessages
    /**
     * Stays false until muteAttendeeSkippingConfirmation stores true. After that, toggleMic mutes
     * other attendees without a confirmation dialog for the life of this ViewModel.
     */
    private var skipMuteConfirmation = false
    /**
     * Holds the last text given to sendJoinMessage and prefills the message dialog. It is cleared
     * only after a successful send, so a failed send keeps the text for another try.
     */
    private var joinMessage: String? = null

    /**
     * A null argument only clears the stored text: nothing is logged and nothing is sent.
     */
    fun sendJoinMessage(joinMessage: String?) {
        this.joinMessage = joinMessage
        if (joinMessage != null) {
            Analytics.logEvent("Mobile App - Meeting Attendees - Send Message to Waiting Room") {
                with(Analytics) { addAnalyticsJoinRequestsCount() }
            }
            // Runs in viewModelScope, so the send is cancelled with the ViewModel. A false result
            // leaves joinMessage as it is.
            viewModelScope.launch {
                val success = attendeeRepository.sendJoinMessage(joinMessage)
                if (success) {
                    clearJoinMessage()
                }
            }
        }
    }

    /**
     * Checks the mute permission again before launching, so callers that skip toggleMic are
     * covered too.
     */
    fun muteAttendee(attendeeId: String) {
        if (!canMuteAttendees) {
            showMuteNotAllowedDialog()
        } else {
            viewModelScope.launch {
                attendeeRepository.muteAttendee(attendeeId)
            }
        }
    }

    fun muteAttendeeSkippingConfirmation(
        attendeeId: String,
        inMeetingDoNotAsk: Boolean,
    ) {
        // Stored before muting, so this mute and any later ones follow the new choice.
        this.skipMuteConfirmation = inMeetingDoNotAsk
        muteAttendee(attendeeId)
    }

    /**
     * For the current user, this flips their own mic. For anyone else, it acts only when that
     * attendee is unmuted, and then checks permission, the skip flag or asks for confirmation. A
     * muted other attendee is left unchanged.
     */
    fun toggleMic(attendee: AttendeeItem) {
        if (attendee.isCurrentUser) {
            val muteAudio = !attendee.isAudioMuted
            if (!muteAudio) {
                val unmutingAllowed =
                    attendeeRepository.isHost || permissionsData.value?.canUnmuteAudio != false
                if (!unmutingAllowed) {
                    alertData.postEvent(
                        AlertMessage(
                            messageId = R.string.dialog_unmute_not_allowed_message,
                            titleId = R.string.dialog_unmute_not_allowed_title,
                            acceptButtonId = android.R.string.ok,
                        ),
                    )
                    return
                }
            }
            viewModelScope.launch {
                attendeeRepository.setMicMuted(muteAudio)
            }
        } else if (!attendee.isAudioMuted) {
            if (!canMuteAttendees) {
                showMuteNotAllowedDialog()
            } else if (skipMuteConfirmation) {
                muteAttendee(attendee.id)
            } else {
                // The Bundle carries the attendee id under KEY_ATTENDEE_ID for whoever handles the
                // result of the "dialog_confirm_mute" dialog.
                alertData.setEvent(
                    AlertMessage(
                        id = "dialog_confirm_mute",
                        message =
                            ResourceText(
                                R.string.confirmation_mute_user,
                                arrayOf(if (attendee.hasPhoneUserDefaultName()) {
                                    // A phone user with the default name is shown with the
                                    // localized phone caller label instead.
                                    ResourceText(R.string.phone_caller_name)
                                } else {
                                    attendee.name
                                }),
                            ),
                        checkBox = ResourceText(R.string.dialog_do_not_show_again),
                        acceptButton = ResourceText(R.string.button_mute),
                        cancelButton = ResourceText(R.string.label_cancel),
                        data =
                            Bundle().apply {
                                putString("KEY_ATTENDEE_ID", attendee.id)
                            },
                    ),
                )
            }
        }
    }

    private fun showMuteNotAllowedDialog() {
        alertData.postEvent(
            AlertMessage(
                messageId = R.string.dialog_mute_others_not_allowed_message,
                titleId = R.string.dialog_mute_others_not_allowed_title,
                acceptButtonId = android.R.string.ok,
            ),
        )
    }

    fun showDeclineAllDialog() {
        alertData.postEvent(
            AlertMessage(
                id = "dialog_decline_all_join_requests",
                messageId = R.string.decline_requests_dialog_message,
                titleId = R.string.decline_requests_dialog_title,
                checkBoxId = R.string.decline_requests_dialog_checkbox,
                acceptButtonId = R.string.button_join_requests_decline_all,
                cancelButtonId = android.R.string.cancel,
            ),
        )
    }

    fun showJoinMessageDialog() {
        // Prefills the field with the stored joinMessage. Input is limited to 140 characters, with
        // a visible counter.
        editTextDialogData.setEvent(
            EditTextDialogData(
                id = "dialog_join_request_message",
                title = R.string.dialog_join_request_message_title,
                initialText = joinMessage,
                hint = R.string.dialog_join_request_message_hint,
                positiveButton = R.string.label_send,
                maxTextLength = 140,
                showTextCounter = true,
            ),
        )
    }

    private fun clearJoinMessage() {
        joinMessage = null
    }

    /**
     * Each of these suspend wrappers forwards to a top-level extension function that takes this
     * ViewModel.
     */
    suspend fun acceptAllClick() = acceptAllClickCoroutine(this)

    suspend fun declineAllClick(inMeetingDoNotAsk: Boolean) = declineAllRequests(inMeetingDoNotAsk)

    suspend fun acceptUserClick(joinRequest: AttendeeJoinRequest) = joinAcceptCoroutine(this, joinRequest)

    suspend fun declineUserClick(joinRequest: AttendeeJoinRequest) = joinDeclineCoroutine(this, joinRequest)

    suspend fun kickAttendee(attendeeId: String?) = kickAttendeeCoroutine(this, attendeeId)

    /**
     * Only a host may mute, and never another host.
     */
    fun canMuteItem(item: AttendeeItem): Boolean {
        return attendeeRepository.isHost && !item.isHost
    }

    /**
     * Lowering requires handRaised to be exactly true, and the caller must be the host or the
     * attendee themselves.
     */
    fun canAcceptItem(item: AttendeeItem): Boolean {
        // A raised hand (handRaised true; a lowered one is null) can be lowered by the host or by its owner.
        return item.handRaised == true && (attendeeRepository.isHost || item.isCurrentUser)
    }

    /**
     * A host may always mute. Anyone else may unless the permissions explicitly set canMuteOthers
     * to false, so a null value counts as allowed.
     */
    private val canMuteAttendees: Boolean
        get() {
            return attendeeRepository.isHost || permissionsData.value?.canMuteOthers != false
        }
}
