/*
 * Pure mapping with no state: peer states fold into three connection states, and channel events
 * become screen events.
 */
package app.chat.emoji

import annotation2.AnnotationEvent as ChannelEvent
import annotation2.ColorEvent as ChannelColorEvent
import annotation2.DrawEvent as ChannelDrawEvent
import event.AnnotationEvent
import event.ColorEvent
import event.DrawEvent
import event.MeetingConnectionState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

/**
 * The annotation data mapper: the annotation peer's state and the events of the annotation data
 * channel (annotation2) as the meeting screens show them (event).
 */
class MediaServiceFactory {

    /**
     * Used as an expression without an else, this when must name every RtcPeerState, so a new
     * state will not compile until it is placed in one of the three groups.
     */
    fun toConnectionState(state: RtcPeerState): MeetingConnectionState = when (state) {
        RtcPeerState.DISCONNECTED, RtcPeerState.DISPOSED, RtcPeerState.ERROR -> MeetingConnectionState.DISCONNECTED
        RtcPeerState.CONNECTING, RtcPeerState.SWITCHING -> MeetingConnectionState.CONNECTING
        RtcPeerState.CONNECTED, RtcPeerState.RECONNECTED -> MeetingConnectionState.CONNECTED
    }

    /**
     * A stroke's flags become its mouse code (up 1, down 2, move 3; up wins if several are set); a
     * stroke with no flag set gives null.
     */
    fun toAnnotationEvent(event: ChannelEvent): AnnotationEvent? = when (event) {
        is ChannelColorEvent -> ColorEvent(event.updatedColor, event.viewerAttendantId)
        is ChannelDrawEvent -> when {
            // The flags are tested in order with == true, so a null flag counts as unset: a stroke
            // with mouseDown and mouseMove set gives 2.
            event.mouseUp == true -> 1
            event.mouseDown == true -> 2
            event.mouseMove == true -> 3
            else -> null
        }?.let { code ->
            DrawEvent(event.clientX, event.clientY, event.canvasWidth, event.canvasHeight, code, event.viewerAttendantId)
        }
    }
}
