/*
 * Routes outgoing messages to one of three sockets by message type, stamps transaction ids on
 * Janus messages, and echoes each sent message into messageFlow. Node and other messages always
 * pass; a transactional message passes only if it is JanusFreeMessage or its header session id
 * equals the current sessionId. Requests sent without a response can be queued per socket when the
 * connection fails, and resendUndelivered later drains and retries that queue. The socket states
 * are merged into one combined state, and the event listeners swallow errors.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import config.SessionConfig
import handles.Handles
import janus.TransactionalMessage
import janusfree.JanusFreeMessage
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import messages.Message
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import net.evvotec.anymeeting.janus.data.model.errors.EndingMeetingReason
import net.evvotec.anymeeting.janus.data.model.errors.MeetingError
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.anymeeting.janus.data.model.errors.SocketConnectionException
import net.evvotec.anymeeting.janus.data.model.errors.SocketResponseException
import net.evvotec.anymeeting.janus.util.createSharedFlow
import net.evvotec.anymeeting.janus.util.createSharedFlowWith
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.logErrors
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import nodemessages.NodeMessage
import other.OtherMessage
import settings.SettingsSnapshot
import sockets.JanusFilter
import sockets.NodeFilter
import sockets.SocketSource
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

abstract class SocketConnection(
  private val nodeSocket: SocketSource,
  private val janusSocket: SocketSource,
  private val otherSocket: SocketSource,
) {

  protected val logger: AppLogger =
    LoggerFactory.createLogger("SocketConnection", "Meeting connection")

  val nodeState = nodeSocket.state
  val nodeError = nodeSocket.error
  val janusState = janusSocket.state
  val janusError = janusSocket.error
  val otherState = otherSocket.state

  /**
   * Node state wins unless node is STARTED, and then Janus state decides. For example, node
   * STARTED with Janus IDLE gives STARTING, Janus DISCONNECTED gives ERROR, and Janus CONNECTED
   * passes through; node IDLE gives IDLE whatever Janus is.
   */
  val combinedState: Flow<ConnectionState> = nodeSocket.state.combine(janusSocket.state) { nodeState, janusState ->
    when {
      nodeState == ConnectionState.STARTED -> when (janusState) {
        ConnectionState.IDLE          -> ConnectionState.STARTING
        ConnectionState.DISCONNECTED  -> ConnectionState.ERROR
        else                          -> janusState
      }
      else -> nodeState
    }
  }

  val meetingState = MutableStateFlow(MeetingState.UNKNOWN)
  val connected = MutableStateFlow(false)

  val meetingErrors = MutableSharedFlow<MeetingError>()
  val requestErrors = MutableSharedFlow<RequestError>()
  val endingReasons = MutableSharedFlow<EndingMeetingReason>()

  val sessionId = MutableStateFlow<Long?>(null)
  val connectionInfo = MutableStateFlow<SettingsSnapshot?>(null)
  /**
   * Derived on each read, so it is null until connectionInfo holds a snapshot.
   */
  val sessionConfig: SessionConfig?
    get() = connectionInfo.value?.config
  val handles = MutableStateFlow<Handles?>(null)

  val textMessages = createSharedFlowWith<String>(null)

  /**
   * Ids are this prefix plus a counter starting at 1, giving "<prefix>1", "<prefix>2" and so on,
   * unique within this connection instance.
   */
  private val transactionPrefix = UUID.randomUUID().toString()
  private val transactionCounter = AtomicInteger(1)

  val messageFlow = createSharedFlow<Message>(1)
  /**
   * One queue per socket. Every read or write of a queue synchronizes on this map, because sends
   * and resends can run concurrently.
   */
  private val undelivered = mutableMapOf<SocketSource, MutableList<Message>>(
    nodeSocket to mutableListOf(),
    janusSocket to mutableListOf(),
    otherSocket to mutableListOf()
  )

  /**
   * An id already present in the header is kept, so a caller-chosen transaction survives a resend.
   */
  private fun assignTransactionId(message: TransactionalMessage) {
    if (message.header.transaction == null) {
      message.header.transaction = transactionPrefix + transactionCounter.getAndIncrement()
    }
  }

  /**
   * Resends the messages queued for [socketSource] one by one.
   * A message that fails again is put back at the head of the queue.
   */
  internal suspend fun resendUndelivered(socketSource: SocketSource) {
    // The lookup is null for a socket other than the three given at construction, and then nothing
    // happens.
    undelivered[socketSource]?.let { messages ->
      val failed = mutableListOf<Message>()
      flow<Message> {
        do {
          // Taking one message at a time under the lock lets new messages be queued while this loop
          // is still draining.
          val nextMessage = synchronized(undelivered) {
            messages.removeFirstOrNull()
          }
          if (nextMessage != null) {
            emit(nextMessage)
          }
        } while (nextMessage != null)
      }.onEach { message ->
        sendRequestWithoutResponse(message).catch {
          // Failed messages are held aside and put back in front once the queue is drained, so the
          // next resend attempt retries them before newer ones.
          failed.add(message)
        }.collect()
      }.logErrors(logger)
      .collect()
      // Index 0 keeps the failed messages in their original order ahead of anything queued during
      // the drain.
      synchronized(undelivered) {
        messages.addAll(0, failed)
      }
    }
  }

  abstract fun onDisconnect()

  abstract suspend fun connect(settings: SettingsSnapshot)

  open fun resetMessages() {
    messageFlow.resetReplayCache()
  }

  fun send(message: Message?) {
    if (message != null) {
      // A message matching none of the allowed kinds is dropped silently, with no error.
      var sendAllowed: Boolean = message is OtherMessage || message is NodeMessage
      if (!sendAllowed && message is TransactionalMessage && (message is JanusFreeMessage || message.header.sessionId == sessionId.value)) {
        assignTransactionId(message)
        sendAllowed = true
      }
      if (sendAllowed) {
        // NodeMessage is tested first, so a message that is both node and transactional goes to
        // the node socket.
        val socketSource: SocketSource = when (message) {
          is NodeMessage -> nodeSocket
          is TransactionalMessage -> janusSocket
          is OtherMessage -> otherSocket
          else -> throw IllegalArgumentException("unknown message")
        }
        socketSource.send(message)
        // tryEmit does not suspend, and its result is ignored.
        messageFlow.tryEmit(message)
      }
    }
  }

  fun <T : Any> sendRequest(
    message: Message,
    messageClass: KClass<T>,
    timeout: Long
  ): Flow<T> {
    var sendAllowed: Boolean = message is NodeMessage || message is OtherMessage
    if (!sendAllowed && message is TransactionalMessage && (message is JanusFreeMessage || message.header.sessionId == sessionId.value)) {
      assignTransactionId(message)
      sendAllowed = true
    }
    // Rejected messages produce a flow that fails with SocketResponseException instead of throwing
    // at the call site.
    return if (sendAllowed) {
      val socketSource: SocketSource = when {
        message is NodeMessage -> nodeSocket
        message is TransactionalMessage -> janusSocket
        message is OtherMessage -> otherSocket
        else -> throw java.lang.IllegalArgumentException("unknown message")
      }
      // onCompletion runs on success, failure or cancellation, so the message is echoed once the
      // returned flow is collected and finishes, whatever the outcome.
      socketSource.sendRequest(message, messageClass, timeout)
        .onCompletion { messageFlow.emit(message) }
    } else errorFlow(
      SocketResponseException(
        originalMessage = message,
        keyValues = arrayOf("cannot be sent"),
        cause = null,
      )
    )
  }

  fun sendRequestWithoutResponse(message: Message?, logTimeoutError: Boolean = false): Flow<Unit> {
    var sendAllowed: Boolean = message is OtherMessage || message is NodeMessage
    if (!sendAllowed && message is TransactionalMessage && (message is JanusFreeMessage || message.header.sessionId == sessionId.value)) {
      assignTransactionId(message)
      sendAllowed = true
    }
    if (sendAllowed) {
      val socketSource: SocketSource = when (message) {
        is NodeMessage -> nodeSocket
        is TransactionalMessage -> janusSocket
        is OtherMessage -> otherSocket
        else -> throw java.lang.IllegalArgumentException("unknown message")
      }
      // Only when logTimeoutError is true and the error is a SocketConnectionException is the
      // failure swallowed; the message is then queued for resendUndelivered and the flow completes
      // normally.
      return socketSource.sendRequestWithoutResponse(message).catch {
        if (!logTimeoutError || it !is SocketConnectionException) {
          throw it
        } else {
          // We collect messages that weren't sent because of connection problems.
          synchronized(undelivered) {
            // message is non-null here because sendAllowed can only be true after a successful
            // type check.
            undelivered[socketSource]?.add(message!!)
          }
        }
      }.onCompletion { messageFlow.emit(message!!) }
    }
    return errorFlow(
      SocketResponseException(
        originalMessage = message,
        keyValues = arrayOf("cannot be sent"),
        cause = null,
      )
    )
  }

  fun <T : Any> listenJanusEvent(
    messageClass: KClass<T>,
    filter: JanusFilter
  ): Flow<T> {
    // Any error from the Janus listener ends the flow quietly, without reaching the collector.
    return janusSocket.listen(messageClass, filter).catch { }
  }

  fun listenNodeMessages(id: String): Flow<String> {
    return nodeSocket.listenMessages(NodeMessageFilter(id))
  }

  fun <T : Any> listenNodeEvent(message: KClass<T>, filter: NodeFilter): Flow<T> {
    // As with Janus events, errors complete the flow silently.
    return nodeSocket.listen(message, filter).catch { }
  }
}
