/*
 * Builds, posts and cancels the Android notifications for a running meeting: the ongoing status
 * notification, chat conversations with inline reply, join requests with accept and decline
 * actions, and single alerts for connectivity, recording, waiting room and join results. Each kind
 * uses a fixed notification id, so posting again replaces the earlier one and the cancel methods
 * target that id. Join request ids derive from the requester's user id, and a summary under id 3
 * stays up while the pendingNotifications set is non-empty. Chat notifications all use id 4 and
 * are told apart by a tag holding the private recipient id, or no tag for everyone-chat. Their
 * MessagingStyle is read back from the active notification on each post so new messages add to the
 * shown thread, and processChatReply feeds a typed reply back into the same thread.
 */
package net.evvotec.anymeeting.meeting.domain.model.meetingnotification.mapper

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.extensions.android.AndroidIntentUtils
import net.evvotec.anymeeting.extensions.ui.loadAvatarIcon
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.domain.model.chat.ChatRecipient
import app.meeting2.ConferenceState
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.ChatNotificationData
import net.evvotec.anymeeting.meeting.ui.features.pager.model.MeetingScreenType
import net.evvotec.anymeeting.meeting.ui.features.pager.model.MeetingTabDirection
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import meetingstatus.MeetingStatus2
import joinrequest.JoinRequest
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Derived from the requester's user id, so a later request from the same user reuses and replaces
 * that user's notification.
 */
private val JoinRequest.notificationId: Int
    get() = userId.hashCode()

/**
 * Every chat notification shares this id; findActiveNotification and the cancel methods tell
 * conversations apart by tag instead.
 */
private val ChatNotificationData.notificationId: Int
    get() = 4

/**
 * Suppresses the lint permission check for the notify calls made throughout this class.
 */
@SuppressLint("MissingPermission")
class NotificationMapper(
    private val context: Context,
    private val userInfoProvider: IUserInfoProvider,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val notificationManager: NotificationManager,
    private val navigationActivity: Class<*>,
    private val meetingActivity: Class<*>
) {

    /**
     * Created on first use and then reused for each notification that opens the navigation
     * activity on the meeting target.
     */
    private val contentIntent: PendingIntent by lazy {
        AndroidIntentUtils.getPendingIntent(
            context,
            navigationActivity,
            103,
            extraAction = { intent -> intent.putNavigationTarget(NavigationTarget.MEETING) }
        )
    }

    /**
     * Same request code as contentIntent but a different activity class, so Android treats the two
     * as separate pending intents.
     */
    private val meetingContentIntent: PendingIntent by lazy {
        AndroidIntentUtils.getPendingIntent(
            context,
            meetingActivity,
            103,
            extraAction = { intent -> intent.putNavigationTarget(NavigationTarget.MEETING) }
        )
    }

    /**
     * Opens the meeting activity on the attendee tab; used by join request notifications and their
     * summary.
     */
    private val attendeeIntent: PendingIntent by lazy {
        getOpenTabIntent(MeetingTabDirection.ATTENDEE)
    }

    /**
     * Opens the meeting activity and passes the screen-share screen as an ordinal extra.
     */
    private val screenShareIntent: PendingIntent by lazy {
        AndroidIntentUtils.getPendingIntent(
            context,
            meetingActivity,
            108,
            extraAction = { intent ->
                intent.putNavigationTarget(NavigationTarget.MEETING)
                intent.putExtra(
                    "target_meeting_screen",
                    MeetingScreenType.SCREEN_SHARE_IN.ordinal
                )
            }
        )
    }

    /**
     * The following four intents target ConferenceConnectionService with an action string, each
     * under its own request code so none overwrites another.
     */
    private val leaveIntent: PendingIntent by lazy {
        AndroidIntentUtils.getPendingIntent(
            context,
            ConferenceConnectionService::class.java,
            101,
            "ACTION_QUIT_MEETING",
        )
    }

    private val endMeetingIntent: PendingIntent by lazy {
        AndroidIntentUtils.getPendingIntent(
            context,
            ConferenceConnectionService::class.java,
            102,
            "ACTION_END_MEETING",
        )
    }

    private val micMuteIntent: PendingIntent by lazy {
        AndroidIntentUtils.getPendingIntent(
            context,
            ConferenceConnectionService::class.java,
            109,
            "ACTION_MIC_MUTE",
        )
    }

    private val micUnmuteIntent: PendingIntent by lazy {
        AndroidIntentUtils.getPendingIntent(
            context,
            ConferenceConnectionService::class.java,
            110,
            "ACTION_MIC_UNMUTE",
        )
    }

    /**
     * Join requests that currently have a posted notification. CopyOnWriteArraySet iterates over a
     * snapshot, so removing entries inside forEach loops does not throw.
     */
    private val pendingNotifications: CopyOnWriteArraySet<JoinRequest> = CopyOnWriteArraySet()

    /**
     * Id 6 is the id showJoinResultNotification posts under.
     */
    fun cancelJoinResultNotification() {
        notificationManagerCompat.cancel(null, 6)
    }

    /**
     * A non-zero id cancels one join request notification; zero cancels all of them. The summary
     * under id 3 goes once the set is empty.
     */
    fun cancelNotification(id: Int) {

        // Example: with requests A and B pending, cancelNotification(A.notificationId) removes A
        // and keeps the summary; a later call for B empties the set and removes id 3 too.
        if (id != 0 && pendingNotifications.isNotEmpty()) {
            notificationManagerCompat.cancel(null, id)
            pendingNotifications.find { it.notificationId == id }?.let {
                pendingNotifications.remove(it)
            }
            if (pendingNotifications.isEmpty()) {
                notificationManagerCompat.cancel(null, 3)
            }
        } else {
            // Reached when id is zero or nothing is pending; in the latter case only the summary
            // is cancelled, not the given id.
            if (pendingNotifications.isNotEmpty()) {
                pendingNotifications.forEach { notification ->
                    notificationManagerCompat.cancel(null, notification.notificationId)
                }
                pendingNotifications.clear()
                notificationManagerCompat.cancel(null, 3)

            } else {
                // Removes a summary that may still be shown even when nothing is tracked.
                notificationManagerCompat.cancel(null, 3)
            }
        }
    }

    /**
     * Id 5 is the waiting room message notification from showMessageToWaitingRoom.
     */
    fun cancelWaitingRoomNotification() {
        notificationManagerCompat.cancel(null, 5)
    }

    /**
     * Id 2 is shared by the no-internet, recording-interrupted and important notifications, so
     * this removes whichever of them is shown.
     */
    fun cancelImportantNotification() {
        notificationManagerCompat.cancel(null, 2)
    }

    /**
     * A null tag matches only the untagged everyone-chat notification; a recipient id string
     * matches that private conversation.
     */
    fun cancelChatNotifications(openRecipientTag: String?) {
        // Reads posted notifications from the platform NotificationManager, since only it can list
        // active notifications with their tags.
        val notifications =
            notificationManager.activeNotifications.filter { it.id == 4 && it.tag == openRecipientTag }
        notifications.forEach {
            notificationManagerCompat.cancel(it.tag, it.id)
        }
    }

    /**
     * Cancels both the untagged everyone-chat notification and each private conversation, as all
     * of them use id 4.
     */
    fun cancelAllChatNotifications() {
        val notifications =
            notificationManager.activeNotifications.filter { it.id == 4 }
        notifications.forEach {
            notificationManagerCompat.cancel(it.tag, it.id)
        }
    }

    /**
     * Syncs posted notifications with the given list: requests no longer in it are cancelled, and
     * new ones without a shown notification are posted.
     */
    fun updatePendingJoinRequests(requests: Collection<JoinRequest>) {
        // Membership here relies on JoinRequest equality.
        pendingNotifications.forEach { pendingRequest ->
            if (!requests.contains(pendingRequest)) {
                // Cancels the notification and also drops the request from the set, and removes
                // the summary if none remain.
                cancelNotification(pendingRequest.notificationId)
                pendingNotifications.remove(pendingRequest)
            }
        }
        requests.forEach { request ->
            pendingNotifications.add(request)
            // True only when a notification with this request's id is currently active, so
            // requests already on screen are not posted again.
            val notificationVisible =
                pendingNotifications.contains(request) && findActiveNotification(
                    request.notificationId
                ) != null
            if (!notificationVisible) {
                // The group summary is posted only when more than one request arrives together; it
                // carries a title and opens the attendee tab.
                if (requests.size > 1) {
                    val notificationBuilder =
                        NotificationCompat.Builder(context, "meeting_messages")
                    notificationBuilder.setContentTitle(context.getString(R.string.join_request_title))
                    notificationBuilder.setGroupSummary(true)
                    notificationBuilder.setSmallIcon(R.drawable.ic_meetings_notification)
                    notificationBuilder.setOnlyAlertOnce(true)
                    notificationBuilder.setContentIntent(attendeeIntent)
                    notificationManagerCompat.notify(
                        null,
                        3,
                        notificationBuilder.build()
                    )
                }
                // Example: with requests [A, B] where A is already on screen, only B is posted
                // here, together with a fresh summary.
                showJoinRequest(request, request.notificationId)
            }
        }
    }

    /**
     * Returns at once for null data. Otherwise it builds the author Person and hands off to
     * postChatNotification.
     */
    suspend fun displayChatNotification(messageData: ChatNotificationData?, isSilent: Boolean) {
        messageData ?: return

        // The avatar icon is loaded on Dispatchers.Default as part of building the Person.
        val authorPerson = withContext(Dispatchers.Default) {
            Person.Builder()
                .apply {
                    val fullName = messageData.name
                    val isPrivate = messageData.isPrivate
                    // Private messages show the sender's name followed by a localized "to you"
                    // suffix.
                    if (isPrivate) {
                        setName("$fullName ${context.getString(R.string.meeting_chat_attendee_to_you)}")
                    } else {
                        setName(fullName)
                    }
                    setIcon(
                        loadAvatarIcon(
                            avatarUrl = messageData.avatar,
                            context = context,
                            firstName = messageData.name,
                            userId = messageData.attendantId.toString()
                        )
                    )
                }.build()
        }
        postChatNotification(authorPerson, messageData, isSilent)
    }

    /**
     * Posts or updates one conversation notification: id 4, tagged with the private recipient id
     * or untagged for everyone-chat.
     */
    private suspend fun postChatNotification(
        author: Person?,
        messageData: ChatNotificationData,
        isSilent: Boolean
    ) {
        val recipientId = getRecipientId(messageData)
        val tag = recipientId?.toString()
        // Looks up the shown notification for this conversation so its existing messages can be
        // kept.
        val isModifyingExistingNotification = findActiveNotification(
            id = messageData.notificationId,
            tag = tag
        ) != null
        // Appends to the thread already shown; without an active notification, or when none can be
        // extracted, a new group conversation style is started with the current user as the device
        // user.
        val senderMessageStyle = if (isModifyingExistingNotification) {
            findActiveNotification(
                id = messageData.notificationId,
                tag = tag
            )?.let {
                NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(
                    it
                )
            }
        } else {
            null
        } ?: NotificationCompat.MessagingStyle(getCurrentUser()).apply {
            setGroupConversation(true)
        }
        val message = NotificationCompat.MessagingStyle.Message(
            messageData.text,
            messageData.time,
            author
        )
        senderMessageStyle.addMessage(message)

        if (senderMessageStyle.messages.size > 0) {
            // The request code varies with the recipient so each conversation opens its own chat.
            // Example: attendant 5 gives 111, everyone-chat gives 106.
            val contentIntent = AndroidIntentUtils.getPendingIntent(
                context,
                meetingActivity,
                requestCode = (getRecipientId(messageData) ?: 0L).toInt() + 106,
                extraAction = { intent ->
                    intent.putNavigationTarget(NavigationTarget.MEETING)
                    intent.putExtra(
                        "target_meeting_tab",
                        MeetingTabDirection.CHAT.ordinal
                    )
                    if (messageData.isPrivate) {
                        // Private chats also pass the sender as the recipient to open, built from
                        // the attendant id and name.
                        intent.putExtra(
                            "chat_recipient",
                            messageData.attendantId?.let {
                                ChatRecipient(
                                    id = it.toLong(),
                                    name = messageData.name
                                )
                            }
                        )
                    }
                }
            )
            val notificationBuilder =
                getNotificationBuilder2("meeting_messages", silent = isSilent).apply {
                    setContentIntent(contentIntent)
                    setAutoCancel(true)
                    setStyle(senderMessageStyle)

                    // Takes the newest message whose person key is not "current_user" for the
                    // dismiss intent below.
                    val lastUserMessage =
                        senderMessageStyle.messages.lastOrNull { it.person?.key != "current_user" }

                    lastUserMessage?.let {
                        // On dismissal the service receives ACTION_MESSAGE_CLOSED with that
                        // message's timestamp.
                        val deleteIntent = AndroidIntentUtils.getPendingIntent(
                            context,
                            ConferenceConnectionService::class.java,
                            105,
                            "ACTION_MESSAGE_CLOSED",
                            extraAction = { intent ->
                                intent.putExtra(
                                    "message_time",
                                    it.timestamp
                                )
                            }
                        )
                        setDeleteIntent(deleteIntent)
                    }
                }

            // Reply intent for the inline reply action. Request code is recipient id plus 104, so
            // everyone-chat uses 104 and attendant 5 uses 109. It carries the chat data that
            // processChatReply reads back.
            val replyAction = AndroidIntentUtils.getServicePendingIntent(
                context,
                ConferenceConnectionService::class.java,
                requestCode = (getRecipientId(messageData) ?: 0L).toInt() + 104,
                "ACTION_CHAT_REPLY",
                true,
                extraAction = { intent ->
                    intent.putExtra("chat_data", messageData)
                    intent.putExtra(
                        "message_time",
                        senderMessageStyle.messages.lastOrNull { it.person?.key != "current_user" }
                            ?.timestamp
                    )
                }
            )
            // The reply label names the sender for private chats and says everyone otherwise; it
            // is also used as the RemoteInput hint.
            val replyLabel = if (messageData.isPrivate) {
                context.getString(
                    R.string.meeting_chat_reply_user,
                    messageData.name
                )
            } else {
                context.getString(R.string.meeting_chat_reply_everyone)
            }

            // The key "text_reply" must match the one processChatReply reads from the reply
            // results.
            val remoteInput = RemoteInput.Builder("text_reply")
                .setLabel(replyLabel)
                .build()

            val action = NotificationCompat.Action.Builder(0, replyLabel, replyAction)
                .apply {
                    addRemoteInput(remoteInput)
                    setAllowGeneratedReplies(true)
                }

            notificationBuilder.addAction(action.build())

            val notificationId = messageData.notificationId

            // Posting under the same tag and id replaces the shown notification with the extended
            // thread.
            notificationManagerCompat.notify(
                tag,
                notificationId,
                notificationBuilder.build()
            )
        } else {
            cancelChatNotifications(tag)
        }
    }

    /**
     * Builds the device user's Person from the user's avatar and a localized author name; it is
     * used as the MessagingStyle user and as the author of replies.
     */
    private suspend fun getCurrentUser(): Person {
        return withContext(Dispatchers.Default) {
            Person.Builder().apply {
                val icon = loadAvatarIcon(
                    avatarUrl = userInfoProvider.getUserAvatar(),
                    context = context,
                    firstName = null,
                    userId = null
                )
                setIcon(icon)
                setName(context.getString(R.string.meeting_chat_reply_author))
                setImportant(true)
            }.build()
        }
    }

    /**
     * Shared base for every notification here: small icon, colour and priority from the silent
     * flag. The "primary" channel is private on the lock screen and alerts on every update; other
     * channels are public and alert only once.
     */
    private fun getNotificationBuilder2(
        channelId: String,
        silent: Boolean = false
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.ic_meetings_notification)
            setColor(context.getColor(R.color.icon_main))
            if (silent) {
                priority = NotificationCompat.PRIORITY_DEFAULT
            } else {
                priority = NotificationCompat.PRIORITY_LOW
            }
            when (channelId) {
                "primary" -> {
                    setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    setOnlyAlertOnce(false)
                }

                else -> {
                    setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    setOnlyAlertOnce(true)
                }
            }
        }
    }

    /**
     * Matches both id and tag, with tag compared by equality, so a null tag finds only untagged
     * notifications.
     */
    private fun findActiveNotification(id: Int, tag: String? = null): Notification? {
        return notificationManager.activeNotifications
            .find { it.id == id && tag == it.tag }
            ?.notification
    }

    /**
     * Returns null when there is no intent, no reply text under "text_reply", or no
     * ChatNotificationData under "chat_data".
     */
    suspend fun processChatReply(intent: Intent?): ChatNotificationData? {
        intent ?: return null

        val resultText = RemoteInput.getResultsFromIntent(intent)
            ?.getString("text_reply")
            ?: return null
        // withTextAndTime swaps in the typed reply and the current time, so the returned data
        // describes the user's reply, not the message that was answered.
        val messageData = intent.extras?.run {
            getSerializable("chat_data") as? ChatNotificationData
        }
            ?.withTextAndTime(resultText, System.currentTimeMillis())
            ?: return null

        val currentUser = getCurrentUser()

        // Posted silently as the current user so the reply appears in the same conversation thread
        // without alerting again.
        postChatNotification(currentUser, messageData, true)

        return messageData
    }

    /**
     * Returns the status notification without posting it; the caller decides where it is shown.
     */
    fun getNotification(meetingStatusData: MeetingStatus2): Notification {
        return buildMeetingStatusNotification(meetingStatusData)
    }

    /**
     * Uses id 2, so it replaces any other important notification that is shown.
     */
    fun showNoInternetNotification() {
        val notificationBuilder = getNotificationBuilder2("important")
            .apply {
                setContentTitle(context.getString(R.string.error_no_internet))
                setContentText(context.getString(R.string.screen_share_interrupted_notification))
                setContentIntent(getScreenShareIntent())
            }
        notificationManagerCompat.notify(null, 2, notificationBuilder.build())
    }

    fun showScreenShareInterruptedRecording() {
        val notificationBuilder = getNotificationBuilder2("important")
            .apply {
                setContentTitle(context.getString(R.string.screen_share_interrupted_recording_title))
                setContentText(context.getString(R.string.screen_share_interrupted_recording_message))
                setContentIntent(getScreenShareIntent())
            }
        notificationManagerCompat.notify(null, 2, notificationBuilder.build())
    }

    /**
     * Auto-cancels on tap and opens the navigation activity on the meeting target.
     */
    fun showJoinResultNotification(isAccepted: Boolean) {
        val notificationBuilder = getNotificationBuilder2("meeting_messages").apply {
            setContentIntent(getContentPendingIntent())
            setAutoCancel(true)
            setOnlyAlertOnce(true)
            setContentTitle(context.getString(if (isAccepted) R.string.join_notification_accepted_title else R.string.join_notification_declined_title))
            setContentText(context.getString(if (isAccepted) R.string.join_notification_accepted_subtitle else R.string.join_notification_declined_subtitle))
        }
        notificationManagerCompat.notify(null, 6, notificationBuilder.build())
    }

    /**
     * The body text is shown as given; id 5 means a new message replaces the earlier one.
     */
    fun showMessageToWaitingRoom(body: String) {
        val notificationBuilder = getNotificationBuilder2("important").apply {
            setContentTitle(context.getString(R.string.message_to_waiting_room_notification_title))
            setContentText(body)
            setContentIntent(getContentPendingIntent())
        }
        notificationManagerCompat.notify(null, 5, notificationBuilder.build())
    }

    /**
     * The title comes from resolving the wrapper against the context; tapping opens the
     * screen-share screen.
     */
    fun showImportantNotification(messageText: StringWrapper) {
        val notificationBuilder = getNotificationBuilder2("important").apply {
            setContentTitle(messageText.resolve(context))
            setContentIntent(getScreenShareIntent())
        }
        notificationManagerCompat.notify(null, 2, notificationBuilder.build())
    }

    /**
     * Posts one join request under the given id, with Accept and Decline actions that send a
     * NotificationRequest to the service.
     */
    private fun showJoinRequest(request: JoinRequest, id: Int) {
        val requestData = NotificationRequest(
            id,
            request.attendeeId,
            request.userId
        )
        val notificationBuilder =
            getNotificationBuilder2("meeting_messages").apply {
                setContentIntent(attendeeIntent)
                setAutoCancel(true)
                setOnlyAlertOnce(true)
                setContentTitle(context.getString(R.string.join_request_title))
                // A null display name becomes an empty string in the subtitle.
                setContentText(context.getString(R.string.join_request_subtitle, request.displayName?.resolve(context).orEmpty()))

                // Accept uses id plus 100 and Decline id plus 200 as request codes, so each
                // request's two actions keep separate pending intents.
                addAction(
                    R.drawable.ic_join_accept_notification,
                    context.getString(R.string.join_request_button_accept),
                    AndroidIntentUtils.getPendingIntent(
                        context,
                        ConferenceConnectionService::class.java,
                        requestCode = requestData.id + 100,
                        "ACTION_ACCEPT_JOIN_REQUEST",
                        extraAction = { intent ->
                            intent.putExtra(
                                "join_request",
                                requestData
                            )
                        }
                    )
                )
                addAction(
                    R.drawable.ic_clear,
                    context.getString(R.string.join_request_button_decline),
                    AndroidIntentUtils.getPendingIntent(
                        context,
                        ConferenceConnectionService::class.java,
                        requestCode = requestData.id + 200,
                        "ACTION_DECLINE_JOIN_REQUEST",
                        extraAction = { intent ->
                            intent.putExtra(
                                "join_request",
                                requestData
                            )
                        }
                    )
                )
            }

        notificationManagerCompat.notify(null, id, notificationBuilder.build())
    }

    /**
     * Builds the ongoing meeting notification on the "primary" channel with silent set. Its title
     * and actions follow the conference state.
     */
    private fun buildMeetingStatusNotification(meetingStatusData: MeetingStatus2): Notification {
        val notificationBuilder = getNotificationBuilder2("primary", true).apply {
            // A when expression must cover every ConferenceState value, so adding a state means
            // adding a title here.
            val title = when (meetingStatusData.state) {

                ConferenceState.CONNECTING,
                ConferenceState.IDLE,
                ConferenceState.ENDING -> R.string.state_loading
                ConferenceState.CONNECTED -> R.string.state_connected
                ConferenceState.ERROR -> R.string.state_error
                ConferenceState.CLOSED -> R.string.state_finished
            }

            setContentTitle(context.getString(title))
            // Only a connected meeting opens the meeting activity directly; other states go
            // through the navigation activity.
            setContentIntent(
                if (meetingStatusData.state == ConferenceState.CONNECTED) {
                    meetingContentIntent
                } else {
                    getContentPendingIntent()
                }
            )

            // Connecting is grouped with error so that neither shows end-meeting or mute controls.
            val hasError = meetingStatusData.state == ConferenceState.ERROR
                || meetingStatusData.state == ConferenceState.CONNECTING

            // Leave is added in every state.
            addAction(
                R.drawable.ic_meeting_room,
                context.getString(R.string.leave_meeting),
                leaveIntent
            )
            if (meetingStatusData.canEndMeeting && !hasError) {
                addAction(R.drawable.ic_clear, context.getString(R.string.end_meeting), endMeetingIntent)
            }
            // Example: CONNECTED with canEndMeeting, audio connected and muted gives Leave, End
            // meeting and Unmute; CONNECTING gives only Leave.
            if (meetingStatusData.isAudioConnected && !hasError) {
                val isMuted = meetingStatusData.isMuted
                if (isMuted) {
                    addAction(R.drawable.ic_am_mic_black, context.getString(R.string.button_unmute), micUnmuteIntent)
                } else {
                    addAction(R.drawable.ic_mute_black, context.getString(R.string.button_mute), micMuteIntent)
                }
            }
        }
        return notificationBuilder.build()
    }

    // Chat notifications are grouped by recipient only for private messages.
    private fun getRecipientId(data: ChatNotificationData): Long? {
        return if (data.isPrivate) data.attendantId else null
    }

    private fun getContentPendingIntent(): PendingIntent {
        return contentIntent
    }

    /**
     * Only CHAT and ATTENDEE are supported; any other tab throws IllegalArgumentException.
     */
    private fun getOpenTabIntent(tab: MeetingTabDirection): PendingIntent {
        val requestCode: Int
        when (tab) {
            MeetingTabDirection.CHAT -> requestCode = 106
            MeetingTabDirection.ATTENDEE -> requestCode = 107
            else -> throw java.lang.IllegalArgumentException("unknown tab")
        }
        return AndroidIntentUtils.getPendingIntent(
            context,
            meetingActivity,
            requestCode,
            extraAction = { intent ->
                intent.putNavigationTarget(NavigationTarget.MEETING)
                intent.putExtra("target_meeting_tab", tab.ordinal)
            }
        )
    }

    private fun getScreenShareIntent(): PendingIntent {
        return screenShareIntent
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
     */
    fun createMeetingIntent(): Intent {
        return Intent(context, meetingActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Stores the enum ordinal, so readers must map it back by ordinal and reordering
     * NavigationTarget changes where intents lead.
     */
    private fun Intent.putNavigationTarget(navTarget: NavigationTarget) {
        putExtra("target_meeting_fragment", navTarget.ordinal)
    }

    fun createNavigationIntent(navigationTarget: NavigationTarget): Intent {
        return Intent(context, navigationActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putNavigationTarget(navigationTarget)
        }
    }

    /**
     * Same as createNavigationIntent with the meeting target.
     */
    fun createDefaultNavigationIntent(): Intent {
        return Intent(context, navigationActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putNavigationTarget(NavigationTarget.MEETING)
        }
    }

}
