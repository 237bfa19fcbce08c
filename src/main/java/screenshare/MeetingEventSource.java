package screenshare;

import app.call.participants.ParticipantListener;

import java.util.List;

import app.janus.model.MeetingInfo;
import app.meeting2.MeetingStatus;

import participants.ParticipantAction;
import participants.ParticipantItem;

/**
 * Meeting-level state exposed as flows, plus the two calls that change it: enabling with a
 * participant action, and selecting a participant by id.
 */
public interface MeetingEventSource extends ParticipantListener {
    kotlinx.coroutines.flow.Flow<MeetingStatus> getStatus();

    kotlinx.coroutines.flow.Flow<List<Long>> getIds();

    kotlinx.coroutines.flow.Flow<MeetingInfo> getInfo();

    kotlinx.coroutines.flow.Flow<Boolean> getActive();

    void setEnabled(boolean enabled, ParticipantAction action);

    /**
     * Selects by numeric id; the result is read back through getSelected rather than returned
     * here.
     */
    void select(long id);

    kotlinx.coroutines.flow.Flow<ParticipantItem> getSelected();

    kotlinx.coroutines.flow.Flow<List<ParticipantItem>> getItems();

    /** The own outgoing screen feed, as the annotation managers follow it. */
    kotlinx.coroutines.flow.Flow<app.call.config.VideoConnectionInfo> observeEvents();
}
