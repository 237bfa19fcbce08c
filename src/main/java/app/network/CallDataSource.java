/*
 * Declares calls for observing a video codec and a count as flows, setting a bitrate and adding a
 * participant.
 */
package app.network;

import androidx.annotation.NonNull;

import janus.model.meeting.VideoCodecType;
import kotlinx.coroutines.flow.Flow;

public interface CallDataSource {
    Flow<VideoCodecType> observeVideoCodec();
    Flow<Integer> observeCount();
    void setBitrate(int bitrate);
    void addParticipant(@NonNull VideoCodecType room);
}
