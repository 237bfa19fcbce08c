/*
 * Builds and posts the meeting's Android notifications: the ongoing meeting status with leave, end
 * and mic actions, join requests with accept and decline actions, chat conversations with inline
 * reply, and single alerts. Each kind has a fixed notification id: 2 for important alerts, 3 for
 * the join-request summary, 4 for chat, 5 for the waiting-room message and 6 for the join result.
 * Each join request uses its email's hash code as its id. PendingIntents either open
 * navigationActivity with navigation extras or deliver an action string to
 * ConferenceConnectionService. pendingJoinRequests is state shared by updateJoinRequests and
 * cancelJoinRequest. Chat messages accumulate by reading back the MessagingStyle of the active
 * notification before each new message is added.
 */
package meeting.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import app.meeting.notification.ChatNotificationData
import app.meeting2.ConferenceState
import app.model.attendee.AttendeeJoinRequest
import app.text2.ResourceText2
import app.ui.helpers.loadAvatarIcon
import app.ui.model.MeetingTab
import net.evvotec.anymeeting.meeting.domain.model.chat.ChatRecipient
import intents.createMutablePendingIntent
import intents.createPendingIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import meetingstatus.MeetingStatusData
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import java.util.concurrent.CopyOnWriteArraySet

/**
 * notificationManagerCompat posts and cancels notifications, while notificationManager is only
 * read for activeNotifications, which is how existing chat and join-request notifications are
 * found.
 */
class NotificationMapper(
    private val context: Context,
    private val userInfoProvider: IUserInfoProvider,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val notificationManager: NotificationManager,
    private val navigationActivity: Class<*>,
) {

    /**
     * Request codes differ across these PendingIntents because the system does not compare extras
     * when matching PendingIntents, so two intents with the same code and target would be treated
     * as the same one.
     */
    private val contentIntent by lazy {
        context.createPendingIntent(
            cls = navigationActivity,
            code = 103,
            builder = { it.putNavigationTarget(NavigationTarget.MEETING) }
        )
    }

    private val chatTabIntent by lazy {
        createTabIntent(MeetingTab.CHAT)
    }

    private val joinRequestIntent by lazy {
        createTabIntent(MeetingTab.ATTENDEE)
    }

    /**
     * Carries the same target as contentIntent, but its own request code 108 keeps it a separate
     * PendingIntent.
     */
    private val screenShareIntent by lazy {
        context.createPendingIntent(
            cls = navigationActivity,
            code = 108,
            builder = { it.putNavigationTarget(NavigationTarget.MEETING) }
        )
    }

    /**
     * The service PendingIntents carry only an action string and no extras; each has its own
     * request code (101, 102, 109, 110).
     */
    private val leaveMeetingIntent by lazy {
        context.createPendingIntent(
            cls = ConferenceConnectionService::class.java,
            code = 101,
            intentAction = "ACTION_QUIT_MEETING",
            builder = null
        )
    }

    private val endMeetingIntent by lazy {
        context.createPendingIntent(
            cls = ConferenceConnectionService::class.java,
            code = 102,
            intentAction = "ACTION_END_MEETING",
            builder = null
        )
    }

    private val muteIntent by lazy {
        context.createPendingIntent(
            cls = ConferenceConnectionService::class.java,
            code = 109,
            intentAction = "ACTION_MIC_MUTE",
            builder = null
        )
    }

    private val unmuteIntent by lazy {
        context.createPendingIntent(
            cls = ConferenceConnectionService::class.java,
            code = 110,
            intentAction = "ACTION_MIC_UNMUTE",
            builder = null
        )
    }

    /**
     * Holds the join requests that currently have notifications. Membership follows
     * AttendeeJoinRequest equality. Copy-on-write means a forEach iterates over a snapshot, so
     * removals during iteration do not disturb it.
     */
    private val pendingJoinRequests = CopyOnWriteArraySet<AttendeeJoinRequest>()

    /**
     * Reconciles the shown join requests with the given collection: requests that are no longer
     * present are cancelled, and the rest are shown unless already visible. Example: the set holds
     * {a, b} and requests is [b, c]. a's notification is cancelled; b is skipped if its
     * notification is still active; c gets the summary (there are two requests) and its own
     * notification.
     */
    fun updateJoinRequests(requests: Collection<AttendeeJoinRequest>) {
        (pendingJoinRequests - requests).forEach {
            // The id is the email hash, matching the id showJoinRequest posted under.
            cancelJoinRequest(it.email.hashCode())
            pendingJoinRequests.remove(it)
        }

        requests.forEach { request ->
            pendingJoinRequests.add(request)

            when {
                // On SDK 24 and below every request is posted under the summary id 3, so each one
                // replaces the previous one and only the last is visible.
                Build.VERSION.SDK_INT <= 24 -> {
                    showJoinRequest(request, 3)
                }

                (request in pendingJoinRequests) &&
                        findActiveNotification(request.email.hashCode()) != null -> Unit

                else -> {
                    // The summary is posted once per newly shown request while more than one
                    // request exists. setOnlyAlertOnce stops these reposts from sounding again.
                    if (requests.size > 1) {
                        val builder = NotificationCompat.Builder(context, "meeting_messages").apply {
                            setContentTitle(context.getString(R.string.join_request_title))
                            setGroupSummary(true)
                            setSmallIcon(R.drawable.ic_meetings_notification)
                            setOnlyAlertOnce(true)
                            setContentIntent(joinRequestIntent)
                        }

                        notificationManagerCompat.notify(
                            null,
                            3,
                            builder.build()
                        )
                    }

                    showJoinRequest(request, request.email.hashCode())
                }
            }
        }
    }

    /**
     * A null chatData posts nothing. The sender Person, including its avatar, is built on
     * Dispatchers.Default.
     */
    suspend fun postChatNotification(chatData: ChatNotificationData?, isSilent: Boolean) {
        if (chatData == null) return

        val person = withContext(Dispatchers.Default) {
            Person.Builder().apply {
                val currentName = chatData.name
                if (chatData.isPrivate) {
                    // For a private message, a localized suffix is appended after the sender's
                    // name, so the conversation shows who it was addressed to.
                    setName(currentName + " " + context.getString(R.string.meeting_chat_attendee_to_you))
                } else {
                    setName(currentName)
                }

                setIcon(
                    loadAvatarIcon(
                        chatData.avatar,
                        context,
                        chatData.name,
                        chatData.attendantId.toString(),
                    )
                )
            }.build()
        }

        // The suspend call returns once the message has been merged into that sender's
        // conversation and posted.
        displayChatNotification(person, chatData, isSilent)
    }

    /**
     * The join request a notification's accept or decline action carries ("join_request").
     */
    fun extractJoinInfo(intent: Intent?): NotificationRequest =
        intent?.getSerializableExtra("join_request") as NotificationRequest

    /**
     * The time of the last message a chat notification showed ("message_time"); 0 when absent.
     */
    fun extractMessageTime(intent: Intent?): Long = intent?.getLongExtra("message_time", 0L) ?: 0L

    /**
     * Handles an inline reply. It reads the typed text under "text_reply", matching the
     * RemoteInput key built in displayChatNotification, and reads the original message under
     * "chat_data", put there by the reply PendingIntent. If either is missing it returns null.
     * Otherwise it appends the reply to the conversation and returns the updated data to the
     * caller.
     */
    suspend fun processChatReply(intent: Intent?): ChatNotificationData? {
        val replyText = RemoteInput.getResultsFromIntent(intent)
            ?.getString("text_reply") ?: return null

        val originalData = intent?.extras
            ?.getSerializable("chat_data") as? ChatNotificationData
            ?: return null

        // copy keeps attendantId and isPrivate, so the reply lands in the same tagged
        // conversation; only the text and time change.
        val updatedData = originalData.copy(text = replyText, time = System.currentTimeMillis())

        val person = getCurrentUser()
        // The reply is posted silently and attributed to the current user, so it is excluded when
        // the newest incoming message is looked up.
        displayChatNotification(person, updatedData, isSilent = true)

        return updatedData
    }

    fun showNoInternetNotification() {
        val builder = createNotificationBuilder("important", false).apply {
            setContentTitle(context.getString(R.string.error_no_internet))
            setContentText(context.getString(R.string.screen_share_interrupted_notification))
            setContentIntent(screenShareIntent)
        }

        // Id 2 is shared with the recording and personal alerts, so any of them replaces whichever
        // is shown; cancelImportantNotification removes it.
        notificationManagerCompat.notify(null, 2, builder.build())
    }

    fun showRecordingInterruptedNotification() {
        val builder = createNotificationBuilder("important", false).apply {
            setContentTitle(context.getString(R.string.screen_share_interrupted_recording_title))
            setContentText(context.getString(R.string.screen_share_interrupted_recording_message))
            setContentIntent(screenShareIntent)
        }

        notificationManagerCompat.notify(null, 2, builder.build())
    }

    /**
     * Posted under id 6; it is removed when tapped or through cancelJoinResultNotification.
     */
    fun showJoinResultNotification(accepted: Boolean) {
        val builder = createNotificationBuilder("meeting_messages", false).apply {
            setContentIntent(contentIntent)
            setAutoCancel(true)
            setOnlyAlertOnce(true)
            setContentTitle(
                context.getString(
                    if (accepted) R.string.join_notification_accepted_title else R.string.join_notification_declined_title
                )
            )
            setContentText(
                context.getString(
                    if (accepted) R.string.join_notification_accepted_subtitle else R.string.join_notification_declined_subtitle
                )
            )
        }

        notificationManagerCompat.notify(null, 6, builder.build())
    }

    fun showWaitingRoomMessageNotification(message: String) {
        val builder = createNotificationBuilder("important", false).apply {
            setContentTitle(context.getString(R.string.message_to_waiting_room_notification_title))
            setContentText(message)
            setContentIntent(contentIntent)
        }

        // Id 5 holds one waiting-room message at a time; a newer message replaces the older one.
        notificationManagerCompat.notify(null, 5, builder.build())
    }

    fun showPersonalNotification(message: ResourceText2) {
        val builder = createNotificationBuilder("important", false).apply {
            // The title is the ResourceText2 resolved against the context.
            setContentTitle(message.resolve(context))
            setContentIntent(screenShareIntent)
        }

        notificationManagerCompat.notify(null, 2, builder.build())
    }

    /**
     * Builds but does not post the status notification; the caller decides how it is shown. It
     * uses the "primary" channel with ongoing=true, so no default sound or vibration. Example:
     * CONNECTED, canEndMeeting, mic available and muted gives the title state_connected and the
     * actions leave, end and unmute.
     */
    fun buildMeetingStatusNotification(meetingStatusData: MeetingStatusData): Notification {
        val builder = createNotificationBuilder("primary", true).apply {
            setContentTitle(
                context.getString(
                    when (meetingStatusData.state) {
                        // The when has no else branch, so a new ConferenceState value will not
                        // compile until it gets a title here.
                        ConferenceState.IDLE,
                        ConferenceState.ENDING,
                        ConferenceState.CONNECTING,
                            -> R.string.state_loading

                        ConferenceState.CONNECTED -> R.string.state_connected
                        ConferenceState.ERROR -> R.string.state_error
                        ConferenceState.CLOSED -> R.string.state_finished
                    }
                )
            )
            setContentIntent(contentIntent)

            val hasError = meetingStatusData.state == ConferenceState.ERROR
            val isConnecting = meetingStatusData.state == ConferenceState.CONNECTING

            // Add leave action
            addAction(
                R.drawable.ic_meeting_room,
                context.getString(R.string.leave_meeting),
                leaveMeetingIntent
            )

            // Check if user has an option to end a meeting, if so, provide an action
            if (meetingStatusData.canEndMeeting && !hasError && !isConnecting) {
                addAction(
                    R.drawable.ic_clear,
                    context.getString(R.string.end_meeting),
                    endMeetingIntent
                )
            }

            // Check if user has an option to control his mic, if so, provide an action
            if (meetingStatusData.isMicAvailable && !hasError && !isConnecting) {
                // The action offers the opposite of the current mic state.
                if (meetingStatusData.isMuted) {
                    addAction(
                        R.drawable.ic_am_mic_black,
                        context.getString(R.string.button_unmute),
                        unmuteIntent
                    )
                } else {
                    addAction(
                        R.drawable.ic_mute_black,
                        context.getString(R.string.button_mute),
                        muteIntent
                    )
                }
            }
        }
        return builder.build()
    }

    fun cancelJoinResultNotification() {
        notificationManagerCompat.cancel(null, 6)
    }

    /**
     * A non-zero id cancels one request and removes the matching entry; the summary is cancelled
     * only once no requests remain. An id of 0 cancels every pending request, clears the set and
     * cancels the summary. With nothing pending, only the summary id 3 is cancelled.
     */
    fun cancelJoinRequest(id: Int) {
        when {
            id != 0 && pendingJoinRequests.isNotEmpty() -> {
                notificationManagerCompat.cancel(null, id)
                // The entry is found by recomputing the email hash, since the caller only has the
                // notification id.
                pendingJoinRequests.find { it.email.hashCode() == id }?.also(pendingJoinRequests::remove)
                if (pendingJoinRequests.isEmpty()) {
                    notificationManagerCompat.cancel(null, 3)
                }
            }

            pendingJoinRequests.isNotEmpty() -> {
                pendingJoinRequests.forEach {
                    notificationManagerCompat.cancel(null, it.email.hashCode())
                }
                pendingJoinRequests.clear()
                notificationManagerCompat.cancel(null, 3)
            }

            else -> {
                notificationManagerCompat.cancel(null, 3)
            }
        }
    }

    fun cancelWaitingRoomMessage() {
        notificationManagerCompat.cancel(null, 5)
    }

    fun cancelImportantNotification() {
        notificationManagerCompat.cancel(null, 2)
    }

    /**
     * activeNotifications is read to get the exact tag and id of each chat notification. A null
     * tag matches the group chat; an attendant id string matches that private conversation.
     */
    fun cancelChatNotifications(tag: String?) {
        notificationManager.activeNotifications
            .filter { it.id == 4 && it.tag == tag }
            .forEach { notificationManagerCompat.cancel(it.tag, it.id) }
    }

    /**
     * Cancels chat notifications under id 4 with any tag, both group and private.
     */
    fun cancelAllChatNotifications() {
        notificationManager.activeNotifications
            .filter { it.id == 4 }
            .forEach { notificationManagerCompat.cancel(it.tag, it.id) }
    }

    /**
     * Creates an intent that opens the navigation activity
     */
    fun createMainIntent(): Intent {
        return Intent(context, navigationActivity).apply {
            // NEW_TASK is needed because the activity is started from a Context that may not be an
            // Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Creates an intent that opens the navigation activity on the meeting
     */
    fun createMeetingIntent(): Intent {
        return Intent(context, navigationActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putNavigationTarget(NavigationTarget.MEETING)
        }
    }

    /**
     * Creates a generic activity intent by navigation target
     */
    fun createTargetIntent(target: NavigationTarget): Intent {
        return Intent(context, navigationActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putNavigationTarget(target)
        }
    }

    /**
     * Puts the target navigation destination in the activity intent extras
     */
    private fun Intent.putNavigationTarget(target: NavigationTarget) {
        // The target is stored as its ordinal, so reordering NavigationTarget entries changes what
        // existing intents resolve to.
        putExtra("target_meeting_fragment", target.ordinal)
    }

    /**
     * The serializable NotificationRequest travels in both action intents, and extractJoinInfo
     * reads it back. Offsetting the request code by 100 and 200 keeps each request's accept and
     * decline intents distinct. Example: id 5000 gives 5100 for accept and 5200 for decline.
     */
    private fun showJoinRequest(request: AttendeeJoinRequest, notificationId: Int) {
        val notificationRequest = NotificationRequest(
            id = notificationId,
            userId = request.id,
            email = request.email
        )

        val builder = createNotificationBuilder("meeting_messages", false).apply {
            setContentIntent(joinRequestIntent)
            setAutoCancel(true)
            setOnlyAlertOnce(true)
            setContentTitle(context.getString(R.string.join_request_title))
            // A null request name becomes an empty string in the subtitle.
            setContentText(
                context.getString(
                    R.string.join_request_subtitle,
                    request.name?.resolve(context).orEmpty()
                )
            )
            addAction(
                R.drawable.ic_join_accept_notification,
                context.getString(R.string.join_request_button_accept),
                context.createPendingIntent(
                    cls = ConferenceConnectionService::class.java,
                    code = notificationRequest.id + 100,
                    intentAction = "ACTION_ACCEPT_JOIN_REQUEST",
                    builder = { it.putExtra("join_request", notificationRequest) }
                )
            )
            addAction(
                R.drawable.ic_clear,
                context.getString(R.string.join_request_button_decline),
                context.createPendingIntent(
                    cls = ConferenceConnectionService::class.java,
                    code = notificationRequest.id + 200,
                    intentAction = "ACTION_DECLINE_JOIN_REQUEST",
                    builder = { it.putExtra("join_request", notificationRequest) }
                )
            )
        }

        notificationManagerCompat.notify(null, notificationId, builder.build())
    }

    /**
     * Only the ATTENDEE (107) and CHAT (106) tabs have request codes; any other tab throws
     * IllegalArgumentException.
     */
    private fun createTabIntent(meetingTab: MeetingTab): PendingIntent {
        val code = when (meetingTab) {
            MeetingTab.ATTENDEE -> 107
            MeetingTab.CHAT -> 106
            else -> throw IllegalArgumentException("unknown tab")
        }

        return context.createPendingIntent(
            cls = navigationActivity,
            code = code,
            builder = {
                it.putNavigationTarget(NavigationTarget.MEETING)
                it.putExtra("target_meeting_tab", meetingTab.ordinal)
            }
        )
    }

    /**
     * Private messages are tagged by attendantId, so each private sender has a separate
     * conversation. Group messages get a null tag and all share the single untagged id-4
     * notification.
     */
    private fun getChatMessageId(data: ChatNotificationData): Long? {
        return if (data.isPrivate) data.attendantId else null
    }

    /**
     * The key "current_user" is what displayChatNotification uses to tell the user's own replies
     * apart from incoming messages.
     */
    private suspend fun getCurrentUser(): Person {
        return withContext(Dispatchers.Default) {
            Person.Builder()
                .setIcon(
                    loadAvatarIcon(
                        userInfoProvider.userAvatar,
                        context,
                        null,
                        null,
                    )
                )
                .setName(context.getString(R.string.meeting_chat_reply_author))
                .setKey("current_user")
                .build()
        }
    }

    /**
     * Recovers the existing conversation from the active notification with id 4 and this tag, adds
     * the new message and reposts. Without an active notification, it starts a new one-to-one
     * MessagingStyle whose user is the current user.
     */
    private suspend fun displayChatNotification(
        sender: Person?,
        chatData: ChatNotificationData,
        isSilent: Boolean
    ) {
        val tag = getChatMessageId(chatData)?.toString()

        val style =
            findActiveNotification(4, tag)
                ?.let { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it) }
                ?: NotificationCompat.MessagingStyle(getCurrentUser()).also { it.isGroupConversation = false }

        style.addMessage(
            NotificationCompat.MessagingStyle.Message(
                /* text = */ chatData.text,
                /* timestamp = */ chatData.time,
                /* person = */ sender
            )
        )

        // Posts when the style holds at least one message; otherwise it cancels that
        // conversation's notifications.
        if (style.messages.size > 0) {
            // The request code is 106 plus the attendant id, so each private conversation opens
            // its own chat. Example: attendant 42 gives 148, while group chat uses 106.
            val tapIntent = context.createPendingIntent(
                cls = navigationActivity,
                code = 106 + (getChatMessageId(chatData) ?: 0L).toInt(),
            ) { intent ->
                intent.putNavigationTarget(NavigationTarget.MEETING)
                intent.putExtra("target_meeting_tab", MeetingTab.CHAT.ordinal)

                if (chatData.isPrivate) {
                    // chatRecipient is null when a private message has no attendantId, and then
                    // null is put under "chat_recipient".
                    val chatRecipient = chatData.attendantId?.let {
                        ChatRecipient(it, chatData.name)
                    }

                    intent.putExtra("chat_recipient", chatRecipient)
                }
            }

            val builder = createNotificationBuilder("meeting_messages", isSilent).apply {
                setContentIntent(tapIntent)
                setAutoCancel(true)
                setStyle(style)

                // Latest message that was not written by the current user
                val lastMessage = style.messages.findLast {
                    it.person?.key != "current_user"
                }

                if (lastMessage != null) {
                    // On dismissal the service receives the time of the newest incoming message,
                    // which extractMessageTime reads back and which defaults to 0 when absent.
                    setDeleteIntent(
                        context.createPendingIntent(
                            cls = ConferenceConnectionService::class.java,
                            code = 105,
                            intentAction = "ACTION_MESSAGE_CLOSED",
                            builder = { it.putExtra("message_time", lastMessage.timestamp) }
                        )
                    )
                }

                val lastMessageTime = lastMessage?.timestamp

                // Mutable because the system must write the RemoteInput results into this intent.
                // The request code 104 plus the attendant id separates conversations; for example,
                // 42 gives 146.
                val replyIntent = context.createMutablePendingIntent(
                    cls = ConferenceConnectionService::class.java,
                    code = 104 + (getChatMessageId(chatData) ?: 0L).toInt(),
                    intentAction = "ACTION_CHAT_REPLY",
                    mutable = true,
                ) {
                    it.putExtra("chat_data", chatData)
                    if (lastMessageTime != null) {
                        it.putExtra("message_time", lastMessageTime)
                    }
                }

                // The label names the private sender, or says the reply goes to everyone; it is
                // used for both the input hint and the action title.
                val replyLabel = if (chatData.isPrivate) {
                    context.getString(R.string.meeting_chat_reply_user, chatData.name)
                } else {
                    context.getString(R.string.meeting_chat_reply_everyone)
                }

                val remoteInput =
                    androidx.core.app.RemoteInput.Builder("text_reply")
                        .setLabel(replyLabel)
                        .build()

                // Icon 0 leaves the action without an icon; generated replies let the system offer
                // suggested responses.
                val replyAction =
                    NotificationCompat.Action.Builder(0, replyLabel, replyIntent)
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true)
                        .build()

                addAction(replyAction)
            }

            // The tag with id 4 makes this post replace the conversation it was read from.
            notificationManagerCompat.notify(tag, 4, builder.build())
        } else {
            cancelChatNotifications(tag)
        }
    }

    /**
     * The ongoing flag only selects sound and vibration defaults; it does not mark the
     * notification as ongoing. The priority only affects Android versions before channels, where
     * the channel's importance does not apply.
     */
    private fun createNotificationBuilder(channelId: String, ongoing: Boolean): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.ic_meetings_notification)
            color = context.getColor(R.color.color_primary)
            // No default sound, vibration or lights when the flag is set
            if (ongoing) {
                setDefaults(0)
            } else {
                setDefaults(NotificationCompat.DEFAULT_ALL)
            }

            // Only the "primary" status notification gets default priority and no system
            // contextual actions; alerts, chat and join requests are high priority.
            if (channelId == "primary") {
                priority = NotificationCompat.PRIORITY_DEFAULT
                setAllowSystemGeneratedContextualActions(false)
            } else {
                priority = NotificationCompat.PRIORITY_HIGH
                setAllowSystemGeneratedContextualActions(true)
            }
        }
    }

    /**
     * The tag defaults to null, so join-request lookups match only untagged notifications with
     * that id, and the first match is returned.
     */
    private fun findActiveNotification(id: Int, tag: String? = null): Notification? {
        return notificationManager.activeNotifications
            .firstOrNull { it.id == id && it.tag == tag }
            ?.notification
    }
}
