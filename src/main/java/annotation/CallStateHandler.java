/*
 * A participant listener that can mark a call active or inactive and publishes call state as a
 * flow of events.
 */
package annotation;

import app.call.participants.FlowParticipantListener;
import annotation2.AnnotationEvent;

import kotlinx.coroutines.flow.Flow;

public interface CallStateHandler extends FlowParticipantListener {
    void setCallActive(boolean active);

    Flow<AnnotationEvent> getCallState();
}
