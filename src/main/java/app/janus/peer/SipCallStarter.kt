/*
 * Starts a SIP call by sending a SipCallStart request that carries the session config, the local
 * offer and the current mute state. The answer events are then passed through
 * applyRemoteDescription. The resulting flow is launched in the caller's scope, and its job is
 * stored on the connection. Errors go to the connection's handleError.
 */
package app.janus.peer

import app.janus.event.JanusEventJSEP
import app.meeting.session.JsonConfig
import app.util.errorFlow
import errors.AppException
import janus.message.Jsep
import janus.message2.SipCallStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.launchIn
import kotlinx.serialization.serializer

internal class SipCallStarter(private val connection: SipPeerConnection, private val offer: Jsep) {
   suspend operator fun invoke(scope: CoroutineScope) {
      connection.logger.d("sipCallStart")
      val sessionConfig = connection.sessionConfig
      // Suspends until the audio state is known, so the request carries the current mute flag.
      val muted = connection.awaitAudioState().isMuted
      val request = SipCallStart(sessionConfig, offer, muted)
      val socket = connection.socket

      // A failed request is turned into a flow that emits the error.
      val responses: Flow<JanusEventJSEP> = try {
         // A missing serializer is wrapped in AppException, and the outer catch then turns it into
         // an error flow as well.
         val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer<JanusEventJSEP>()
         } catch (e: Exception) {
            throw AppException("serializer not found", e)
         }
         socket.sendRequest(request, serializer, 0L)
      } catch (e: Exception) {
         errorFlow(e)
      }

      connection.connectionJob = connection.applyRemoteDescription(
         SipCallAnswerFlow(responses),
         "answer"
      ) { error -> SipCallErrorReference(connection)(error) }.launchIn(scope)
   }

   /**
    * Maps each response event to its Jsep (null for an event without one), preserving order.
    */
   class SipCallAnswerFlow(private val source: Flow<JanusEventJSEP>) : Flow<Jsep?> {
      override suspend fun collect(collector: FlowCollector<Jsep?>) {
         source.collect { event ->
            collector.emit(event.jsep)
         }
      }
   }

   internal class SipCallErrorReference(private val connection: SipPeerConnection) {
      suspend operator fun invoke(error: Throwable) {
         connection.handleError(error)
      }
   }
}
