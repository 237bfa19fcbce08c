/*
 * Builds the two annotation signalling messages, an SDP answer and an ICE candidate, and parses
 * their JSON to check the event name, message type and the ids carried. Both are built with ids 7
 * and 9. The answer stores them as initiator 7 and viewer 9, while the candidate carries 9 as
 * sender and 7 as recipient, so the candidate travels from the viewer back to the initiator.
 */
package app.annotation.messages

import janus.message.Jsep
import janus.trickle.IceCandidate2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Annotation over a shared screen: the answer and the ICE candidates of the annotation data
 * channel go to the node server as client events with the sharer's and viewer's ids.
 */
class AnnotationSignallingMessagesTest {

    @Test
    fun answerAndIceCandidateAreSentAsAnnotationClientEvents() {
        val answer = SignalingMessage(Jsep("answer", "v=0"), "#FF0000", 7L, 9L)
        assertEquals("client-event", answer.eventName)
        assertEquals("sa-answer-created", answer.message)
        // toJson is forced non-null, so a null result fails the test here rather than in a later
        // field check.
        val answerJson = Json.parseToJsonElement(answer.toJson()!!).jsonObject
        assertEquals(7L, answerJson["initiatorAttendantId"]!!.jsonPrimitive.long)
        assertEquals(9L, answerJson["viewerAttendantId"]!!.jsonPrimitive.long)
        assertEquals("#FF0000", answerJson["penColor"]!!.jsonPrimitive.content)
        assertEquals("v=0", answerJson["answer"]!!.jsonObject["sdp"]!!.jsonPrimitive.content)

        // Of the candidate only sdpMid is checked below; the candidate line itself is not
        // inspected.
        val candidate = MeetingStateMessage(IceCandidate2("candidate:1 1 udp 1 example.invalid 9 typ host", "0", 0), 7L, 9L)
        assertEquals("sa-new-ice-candidate", candidate.message)
        val candidateJson = Json.parseToJsonElement(candidate.toJson()!!).jsonObject
        assertEquals(9L, candidateJson["fromAttendantId"]!!.jsonPrimitive.long)
        assertEquals(7L, candidateJson["toAttendantId"]!!.jsonPrimitive.long)
        assertEquals("0", candidateJson["candidate"]!!.jsonObject["sdpMid"]!!.jsonPrimitive.content)
    }
}
