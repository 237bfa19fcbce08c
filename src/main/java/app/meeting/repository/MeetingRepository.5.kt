package app.meeting.repository

import androidx.lifecycle.LiveData
import attendee.ScreenShareNotification
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import app.chat.emoji.ParticipantMapper
import app.connection.ConnectionMode
import errors.ErrorCode
import errors.TypedDetailsException
import errors.TypedModeException
import app.livedata3.Event
import app.livedata3.wrapEvent
import app.meeting.notification.MeetingNotification
import app.meeting2.ScreenShareInfo
import app.meeting2.VideoData
import app.text2.ResourceText
import app.video.VideoMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.common.R

/**
 * Each private flow adapts a source flow by wrapping the downstream collector in a mapping
 * collector, so mapping runs lazily once per upstream value on the collecting coroutine.
 */
class MeetingRepository {

    private class ScreenShareNotificationFlow(
        private val source: Flow<ScreenShareNotification?>,
        private val mapper: ApiDataMapper
    ) : Flow<Event<ScreenShareInfo?>> {
        override suspend fun collect(collector: FlowCollector<Event<ScreenShareInfo?>>) {
            // A new collector is created on every collect call, so each subscriber gets its own
            // mapping chain with no shared state.
            source.collect(ScreenShareNotificationCollector(collector, mapper))
        }

        class ScreenShareNotificationCollector(
            private val collector: FlowCollector<Event<ScreenShareInfo?>>,
            private val mapper: ApiDataMapper
        ) : FlowCollector<ScreenShareNotification?> {

            override suspend fun emit(value: ScreenShareNotification?) {
                mapper.run {
                    // A null notification still emits an Event wrapping null rather than skipping,
                    // so subscribers can tell that the share state was cleared.
                    collector.emit(value?.let { it.run { ScreenShareInfo(name, isStarted) } }.wrapEvent())
                }
            }
        }
    }

    private class ScreenShareOutStateFlow(
        private val source: Flow<VideoConnectionInfo?>
    ) : Flow<RtcPeerState?> {
        override suspend fun collect(collector: FlowCollector<RtcPeerState?>) {
            source.collect(ScreenShareOutStateCollector(collector))
        }

        class ScreenShareOutStateCollector(
            private val collector: FlowCollector<RtcPeerState?>
        ) : FlowCollector<VideoConnectionInfo?> {

            override suspend fun emit(value: VideoConnectionInfo?) {
                // A null connection info emits a null state instead of being filtered out.
                collector.emit(value?.run { state })
            }
        }
    }

    /**
     * attendeeId selects which connection in the incoming list is treated as the screen share.
     */
    private class ScreenShareDataFlow(
        private val source: Flow<List<VideoConnectionInfo>>,
        private val socketMapper: SocketParamsMapper,
        private val attendeesList: LiveData<Collection<AttendeeData>>,
        private val attendeeId: Long
    ) : Flow<VideoData?> {

        override suspend fun collect(collector: FlowCollector<VideoData?>) {
            source.collect(ScreenShareDataCollector(collector, socketMapper, attendeesList, attendeeId))
        }

        class ScreenShareDataCollector(
            private val collector: FlowCollector<VideoData?>,
            private val socketMapper: SocketParamsMapper,
            private val attendeesList: LiveData<Collection<AttendeeData>>,
            private val attendeeId: Long
        ) : FlowCollector<List<VideoConnectionInfo>> {

            /**
             * Only the first connection whose id equals attendeeId is used; if none matches, null
             * is passed to mapParticipant. The attendee list is read from LiveData at emit time,
             * so it may be null or behind the video list.
             */
            override suspend fun emit(value: List<VideoConnectionInfo>) {
                collector.emit(
                    socketMapper.mapParticipant(
                        value.firstOrNull { it.id == attendeeId }, attendeesList.value
                    )
                )
            }
        }
    }

    private class VideoModeFlow(
        private val source: Flow<ConnectionMode>,
        private val mapper: ParticipantMapper
    ) : Flow<VideoMode> {
        override suspend fun collect(collector: FlowCollector<VideoMode>) {
            source.collect(VideoModeCollector(collector, mapper))
        }

        class VideoModeCollector(
            private val collector: FlowCollector<VideoMode>,
            private val mapper: ParticipantMapper
        ) : FlowCollector<ConnectionMode> {

            override suspend fun emit(value: ConnectionMode) {
                collector.emit(
                    mapper.run { VideoMode.values()[value.run { ordinal }] }
                )
            }
        }
    }


    private class VideoInDataFlow(
        private val source: Flow<List<VideoConnectionInfo>>,
        private val socketMapper: SocketParamsMapper,
        private val attendeesList: LiveData<Collection<AttendeeData>>
    ) : Flow<Collection<VideoData>?> {

        override suspend fun collect(collector: FlowCollector<Collection<VideoData>?>) {
            source.collect(VideoInDataCollector(collector, socketMapper, attendeesList))
        }

        class VideoInDataCollector(
            private val collector: FlowCollector<Collection<VideoData>?>,
            private val socketMapper: SocketParamsMapper,
            private val attendeesList: LiveData<Collection<AttendeeData>>
        ) : FlowCollector<List<VideoConnectionInfo>> {

            /**
             * Each emitted connection list is mapped in full against the attendee snapshot current
             * at this moment, which may be null before attendees load.
             */
            override suspend fun emit(value: List<VideoConnectionInfo>) {
                collector.emit(
                    socketMapper.mapParticipantList(value, attendeesList.value)
                )
            }
        }
    }

    private class VideoInPagedDataFlow(
        private val source: Flow<List<VideoConnectionInfo>>,
        private val socketMapper: SocketParamsMapper,
        private val attendeesList: LiveData<Collection<AttendeeData>>
    ) : Flow<Collection<VideoData>?> {

        override suspend fun collect(collector: FlowCollector<Collection<VideoData>?>) {
            source.collect(VideoInPagedDataCollector(collector, socketMapper, attendeesList))
        }

        class VideoInPagedDataCollector(
            private val collector: FlowCollector<Collection<VideoData>?>,
            private val socketMapper: SocketParamsMapper,
            private val attendeesList: LiveData<Collection<AttendeeData>>
        ) : FlowCollector<List<VideoConnectionInfo>> {

            /**
             * Maps the same way as the unpaged collector; any paging is left to the source flow.
             */
            override suspend fun emit(value: List<VideoConnectionInfo>) {
                collector.emit(
                    socketMapper.mapParticipantList(value, attendeesList.value)
                )
            }
        }
    }

    /**
     * Converts error codes into user-visible notifications and drops those with no matching
     * notification.
     */
    private class VideoDisableNotificationFlow(
        private val source: Flow<ErrorCode>,
        private val mapper: ParticipantMapper,
    ) : Flow<MeetingNotification> {

        override suspend fun collect(collector: FlowCollector<MeetingNotification>) {
            source.collect(VideoDisableNotificationCollector(collector, mapper,))
        }

        class VideoDisableNotificationCollector(
            private val collector: FlowCollector<MeetingNotification>,
            private val mapper: ParticipantMapper,
        ) : FlowCollector<ErrorCode> {
            @Suppress("ThrowableNotThrown")
            override suspend fun emit(value: ErrorCode) {
                mapper.run {
                    collector.emit(
                        when {
                            // Branches are checked in order, so a driving-mode error wins over any
                            // details-based code; only TypedDetailsException codes 1 and 2 produce
                            // force-mute notifications.
                            value is TypedModeException && value.mode == ConnectionMode.DRIVING -> MeetingNotification(
                                MeetingNotification.NotificationType.VIDEO_MODE,
                                ResourceText(R.string.driving_mode_camera_off)
                            )
                            // code 1: camera was muted by someone else
                            value is TypedDetailsException && value.code == 1 -> MeetingNotification(
                                MeetingNotification.NotificationType.FORCE_VIDEO_MUTE,
                                value.details
                                    ?.let {
                                        // With details, the message names the participant who
                                        // muted the camera, using an empty name when screenName is
                                        // null; without details it falls back to the host-specific
                                        // text.
                                        ResourceText(
                                            R.string.notify_someone_force_muted_camera,
                                            it.screenName.orEmpty()
                                        )
                                    }
                                    ?: ResourceText(
                                        net.serverdata.newmeeting.R.string.notify_host_force_muted_camera
                                    )
                            )
                            // code 2: screen share was muted by someone else
                            value is TypedDetailsException && value.code == 2 -> MeetingNotification(
                                MeetingNotification.NotificationType.FORCE_VIDEO_MUTE,
                                value.details
                                    ?.let {
                                        // Same fallback rule as the camera case: named participant
                                        // when details exist, otherwise the host wording.
                                        ResourceText(
                                            R.string.notify_someone_force_muted_screenshare,
                                            it.screenName.orEmpty()
                                        )
                                    }
                                    ?: ResourceText(
                                        net.serverdata.newmeeting.R.string.notify_host_muted_screenshare
                                    )
                            )
                            else -> null
                        } ?: return
                    )
                }
            }
        }
    }
}
