/*
 * Keeps the meeting chat state for one socket connection in flows: message history, public
 * messages waiting to be resent, the typing list, the selected recipient and a loading flag. The
 * order of calls matters. onParticipantsChanged first takes the media, attendee and settings flows
 * from the listener list, and only then can onParticipantEvent start every collector in the
 * caller's scope. After that, history is fetched whenever the connection is up and chat is
 * allowed, and incoming socket messages are appended to it. Failed public messages are queued and
 * resent whenever the connection or chat room changes. Turning chat off clears history and queue,
 * and turning private chat off drops the recipient.
 */
package app.chat.continuations

import app.annotation.messages.MeetingStateMessage
import app.annotation.messages.SignalingMessage
import app.call.participants.ParticipantListener
import app.network.SettingsManagerApi as SettingsManager
import app.meeting.session.JsonConfig as JsonProvider
import app.util.appendToList as addItem
import app.util.launchIn as collectIn
import kotlinx.coroutines.flow.onEach as doOnEach
import app.util.errorFlow
import app.util.resetToCurrentValue as logged
import kotlinx.coroutines.flow.mapLatest as onEachLatest
import app.util.retryOn
import app.util.throttle as throttleLatest
import attendee.Attendant
import attendee2.AttendeeManager2
import chat.ChatMessage
import chat.ChatMessageToSend
import chat.ChatRecipient
import chat.TypingAttendant
import chat.message.ChatHistoryMessage
import errors.AppException
import errors.RequestException2
import connection.AttendantLoginInfo
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.serialization.serializer
import media.MediaManager
import net.evvotec.logger.LoggerFactory

/**
 * Implements UserRepository over a single SocketConnection, which carries every request, the
 * session lookup and the error reporting used below.
 */
class ChatManager(
    private val chatService: SocketConnection
) : UserRepository {

    private val logger = LoggerFactory.createLogger("ChatManager", "Node socket")

    /**
     * Last-read time in the same units as ChatMessage.time; unreadMessages compares against it,
     * starting from 0.
     */
    private val timestamp = MutableStateFlow(0L)
    private val refreshTrigger = MutableSharedFlow<Unit>(replay = 1)
    /**
     * replay = 1 keeps the latest flag for collectors that subscribe later; reset() sets it to
     * true, and the refreshTrigger collector sets it back to false.
     */
    private val resetTrigger = MutableSharedFlow<Boolean>(replay = 1)
    private val chatRoom = MutableStateFlow<ChatRecipient?>(null)
    /**
     * No replay and no buffer: emit suspends until every current subscriber has taken the value,
     * and a value emitted while nobody subscribes is dropped. Each value received here clears
     * history and queue.
     */
    private val messageSentEvents = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 0,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.SUSPEND
    )
    /**
     * Carries each chat message received from another attendant, as emitted by the chat-message
     * listener, under the same rendezvous rules as messageSentEvents.
     */
    private val messageErrors = MutableSharedFlow<ChatMessage>(
        replay = 0,
        extraBufferCapacity = 0,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.SUSPEND
    )
    private val loading = MutableStateFlow(false)
    private val chatMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    private val pendingMessages = MutableStateFlow<List<ChatMessageToSend>>(emptyList())
    /**
     * Worked example: with timestamp 100, another attendant's message at 150 gives true, while one
     * at 90 or the user's own at 150 gives false; a missing time counts as 0.
     */
    private val unreadMessages = combine(chatMessages, timestamp) { messages, ts ->
        checkHasUnread(messages, ts)
    }
    private val chatItems = MutableStateFlow<List<TypingAttendant>>(emptyList())

    // Services
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var canUseChat: Flow<Boolean?>
    private lateinit var canUseMeetingPrivateChat: Flow<Boolean?>
    private lateinit var attendeeList: Flow<Collection<Attendant>>

    // Public accessors
    override fun getChatItems(): Flow<List<TypingAttendant>> = chatItems

    override fun getMessageSentEvents(): SharedFlow<Unit> = messageSentEvents

    override fun getMessageErrors(): SharedFlow<ChatMessage> = messageErrors

    override fun getChatMessages(): Flow<List<ChatMessage>> = chatMessages

    override fun getLoading(): Flow<Boolean> = loading

    override fun getUnreadMessages(): Flow<Boolean> = unreadMessages

    /**
     * These getters return the mutable flows themselves, so a caller's write goes straight to the
     * collectors started in onParticipantEvent.
     */
    fun getChatItemsState(): MutableStateFlow<List<TypingAttendant>> = chatItems

    fun getLoadingState(): MutableStateFlow<Boolean> = loading

    fun getChatMessagesState(): MutableStateFlow<List<ChatMessage>> = chatMessages

    fun getChatRoomState(): MutableStateFlow<ChatRecipient?> = chatRoom

    fun getMessageSentChannel(): MutableSharedFlow<Unit> = messageSentEvents

    fun getMessageErrorsChannel(): MutableSharedFlow<ChatMessage> = messageErrors

    override fun getChatRoom(): MutableStateFlow<ChatRecipient?> = chatRoom

    override fun getPendingMessages(): MutableStateFlow<List<ChatMessageToSend>> = pendingMessages

    override fun setTimestamp(value: Long) {
        timestamp.value = value
    }

    override fun setChatRoom(room: ChatRecipient) {
        chatRoom.value = room
    }

    // Reset the manager
    override fun reset() {
        // tryEmit is used because reset is not suspending; with replay = 1 the value is kept for
        // later subscribers.
        resetTrigger.tryEmit(true)
        refreshTrigger.tryEmit(Unit)
    }

    // Set services for the manager
    override fun onParticipantsChanged(services: List<ParticipantListener>) {
        // onParticipantsChanged must run before onParticipantEvent, which reads these lateinit flows. If a
        // service type is absent from the list, find returns null and the cast throws.
        val freeSwitch = services.find { it is MediaManager } as MediaManager
        freeSwitchState = freeSwitch.freeSwitchState

        val attendeeManager = services.find { it is AttendeeManager2 } as AttendeeManager2
        attendeeList = attendeeManager.observeAttendees()

        val settings = services.find { it is SettingsManager } as SettingsManager
        val settingsFlow = settings.meetingSecuritySettings
        // A null settings value maps to null, which the collectors below treat the same as false.
        canUseChat = settingsFlow.map { it?.canUseChat }
        canUseMeetingPrivateChat = settingsFlow.map { it?.canUseMeetingPrivateChat }
    }

    // Start collecting messages
    override fun onParticipantEvent(scope: CoroutineScope) {
        chatRoom.logged().launchIn(scope)
        // Any value other than true, including null before settings arrive, empties history and
        // pending queue.
        canUseChat.collectIn(scope) { canUse ->
            if (canUse != true) clearMessages()
        }
        canUseMeetingPrivateChat.collectIn(scope) { canUse ->
            if (canUse != true) chatRoom.value = null
        }
        chatMessages.logged().launchIn(scope)
        pendingMessages.logged().launchIn(scope)

        // Load the history once the connection is up and chat is allowed
        combine(freeSwitchState, canUseChat) { connected, canUse -> connected && canUse == true }
            .collectIn(scope) { ready ->
                if (ready) fetchChatMessages()
            }

        messageSentEvents.collectIn(scope) {
            clearMessages()
        }

        // A server notice that the chat was cleared is routed through messageSentEvents, so it
        // clears local state too; emit suspends here until the clear collector takes it.
        chatService.observeTopic("notify-meeting-chat-messages-cleared").collectIn(scope) {
            messageSentEvents.emit(Unit)
        }

        // Each chat-message event is decoded as a ChatMessage and appended to the current history
        // rather than replacing it.
        chatService.listenNodeEvent(JsonProvider.json.serializersModule.serializer<ChatMessage>(), NamedEventFilter("chat-message")).collectIn(scope) { message ->
            // As observeMessages$historyUpdater: the signed-in attendant's own messages are marked
            // and not passed on as received.
            message.isUserMessage = message.email == chatService.getCurrentSession()?.email
            chatMessages.addItem(message)
            if (!message.isUserMessage) messageErrors.emit(message)
        }

        // combine emits once both flows have a value, then on each connection change or new chat
        // room; mapLatest cancels a retry still running and starts over. Losing the connection
        // also empties the typing list.
        combine(
            freeSwitchState.doOnEach { connected -> if (!connected) chatItems.value = emptyList() },
            chatRoom
        ) { connected, _ -> connected }
            .onEachLatest { connected ->
                if (connected) retryPendingMessages()
            }
            .launchIn(scope)

        // refreshTrigger passes through the throttle with 2000 before resetTrigger goes back to
        // false.
        refreshTrigger.throttleLatest(2000L).collectIn(scope) {
            resetTrigger.emit(false)
        }

        // Each event replaces the whole typing list; nothing is merged.
        chatService.listenNodeEvent(JsonProvider.json.serializersModule.serializer<List<TypingAttendant>>(), NamedEventFilter("attendees-typing-list-updated")).collectIn(scope) { typing ->
            chatItems.value = typing
        }
    }

    override suspend fun syncHistory() {
        // The request expects no reply; collect() runs the returned flow, with retryOn given the
        // connection's error events and 3, so syncHistory suspends until that flow completes.
        chatService.sendRequestWithoutResponse(MeetingStateMessage(5), false)
            .retryOn(chatService.errorEvents, 3)
            .collect()
    }

    // Send message to server
    override suspend fun sendMessage(message: ChatMessageToSend) {
        // The Boolean result is dropped; because sendNotify is true, a failed public message lands
        // in pendingMessages.
        sendChatMessage(message = message, sendNotify = true)
    }

    // Send chat message with attendee check
    private suspend fun sendChatMessage(message: ChatMessageToSend, sendNotify: Boolean): Boolean {
        return try {
            val stringTo = message.attendeeId?.toString()
            if (stringTo != null) {
                // firstOrNull takes one snapshot of the attendee list; if the flow ends without
                // emitting or the id is absent, the recipient counts as missing and the throw
                // below jumps to the catch.
                val attendees = attendeeList.firstOrNull()
                attendees?.find { it.attendantId == stringTo }
                    ?: throw RequestException2(2, details = message.attendeeName)
            }
            // Reached only for public messages or a private one whose recipient is present.
            chatService.sendRequestWithoutResponse(SignalingMessage(message), false).collect()
            true
        } catch (e: Exception) {
            // Private messages report the failure, public ones are queued for a later retry
            if (message.attendeeId != null) {
                // A missing recipient and a failed private send both reach errorEvents as the same
                // RequestException2, and private messages are never queued.
                chatService.errorEvents.emit(RequestException2(2, details = message.attendeeName))
            } else if (sendNotify) {
                // Retries pass sendNotify = false, so a message that fails again is not appended a
                // second time.
                pendingMessages.addItem(message)
            }
            false
        }
    }

    // Fetch chat messages from server
    private suspend fun fetchChatMessages() {
        loading.value = true
        // Without a session no request is made.
        val sessionData = chatService.sessionFlow.firstOrNull() ?: return
        val loginInfo = sessionData.attendantLoginInfo
        val request = ChatHistoryMessage(sessionData)

        val response = try {
            val serializer = try {
                JsonProvider.json.serializersModule.serializer<List<ChatMessage>>()
            } catch (e: Exception) {
                throw AppException("serializer not found", e)
            }
            // A failure while building the serializer or sending the request is handed to
            // errorFlow(e) in place of the response flow.
            chatService.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }

        // catch logs errors raised inside the response flow; each list received replaces the whole
        // history after the user's own messages are marked.
        response
            .catch { throwable -> logger.e("Failed to load chat history", throwable) }
            .collect { messages ->
                chatMessages.value = messages.map { it.withCurrentAttendant(loginInfo) }
            }

        loading.value = false
    }

    // Retry sending pending messages
    private suspend fun retryPendingMessages() {
        // Loops over the queue as it was at the start and removes each sent message through
        // update, so messages queued meanwhile stay, as does any message that fails again.
        for (pendingMsg in pendingMessages.value) {
            if (sendChatMessage(pendingMsg, sendNotify = false)) {
                pendingMessages.update { it.toMutableList().apply { remove(pendingMsg) } }
            }
        }
    }

    /**
     * Called when chat is disallowed and on every messageSentEvents value; it empties both history
     * and queue together.
     */
    private fun clearMessages() {
        chatMessages.value = emptyList()
        pendingMessages.value = emptyList()
    }
}

// A message after the last read time that the user did not send counts as unread.
private fun checkHasUnread(messages: List<ChatMessage>, timestamp: Long): Boolean =
    messages.any { !it.isUserMessage && (it.time ?: 0L) > timestamp }

// Marks the messages the signed-in attendee sent, as the undelivered-message collector does.
private fun ChatMessage.withCurrentAttendant(loginInfo: AttendantLoginInfo): ChatMessage =
    apply { isUserMessage = email == loginInfo.email }
