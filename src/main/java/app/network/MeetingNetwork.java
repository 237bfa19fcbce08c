/*
 * Declares flows of VideoRestriction and NetworkType values, together with participant events from
 * ParticipantListener.
 */
package app.network;

import app.call.media.NetworkType;
import app.call.media.VideoRestriction;
import app.call.participants.ParticipantListener;
import kotlinx.coroutines.flow.Flow;

public interface MeetingNetwork extends ParticipantListener {
    Flow<VideoRestriction> observeLinks();

    Flow<NetworkType> observeEvents();

    Flow<VideoRestriction> observeNotices();
}
