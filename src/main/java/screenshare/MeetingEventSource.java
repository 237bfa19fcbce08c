package screenshare;

import feature.StateSource;

import java.util.List;

import model.MeetingInfo;
import model.MeetingStatus;

import participants.ParticipantAction;
import participants.ParticipantItem;

/**
 * Meeting-level state exposed as flows, plus the two calls that change it: enabling with a
 * participant action, and selecting a participant by id.
 */
public interface MeetingEventSource extends StateSource {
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
}
