package app.meeting.repository

import app.meeting.mapper.AnnotationEventMapper
import app.meeting.mapper.CameraMapper
import app.meeting.mapper.FeaturesMapper
import app.meeting.mapper.RequestErrorMapper
import app.meeting.mapper.ScreenShareMapper
import app.call.media.FeatureList
import app.meeting2.VideoData
import app.livedata3.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import meeting.errors.MeetingErrorWithDetails

/**
 * Repository responsible for meeting related data.
 */
class MeetingRepository(
    private val mediaService: MediaService,
    private val cameraService: CameraService,
    private val recordService: RecordService,
    private val inputChannelRequestService: InputChannelRequestService,
    private val screenShareMapper: ScreenShareMapper,
    private val featuresMapper: FeaturesMapper,
    private val cameraMapper: CameraMapper,
    private val annotationEventMapper: AnnotationEventMapper,
    private val requestErrorMapper: RequestErrorMapper
) {

    /**
     * Read as a snapshot: getPrimaryScreenShareData takes participants.value only when a screen
     * share emission is mapped. A change in participants alone does not re-emit screen share data,
     * so a new participant shows up only after the next screen share emission.
     */
    private val participants: StateFlow<List<Participant2>> = mediaService.participants

    // Feature flags derived from the meeting's feature settings
    val features: Flow<FeatureList> =
        mediaService.featureSettings.map { featuresMapper.map(it) }

    // Looks up the selected camera among the available ones
    val cameraId: Flow<Boolean?> =
        cameraService.cameraIdFlow.map { cameraMapper.map(it, cameraService.availableCameras) }

    /**
     * Maps annotation events to the corresponding app classes
     */
    val textboardScribbles: Flow<Event> =
        mediaService.annotationEvent.mapNotNull { annotationEventMapper.map(it) }

    // Maps the primary screen share together with the current participants
    fun getPrimaryScreenShareData(): Flow<VideoData?> =
        mediaService.screenShareData.map { screenShareMapper.map(it, participants.value) }

    /**
     * Each recording state emission is reduced to its isRecording flag. map does not drop repeats,
     * so collectors may receive the same value several times in a row. A null isRecording is
     * passed through rather than filtered.
     */
    fun getRecordingStatus(): Flow<Boolean?> =
        recordService.getRecordingState().map { it.isRecording }

    // Only non-null mapped errors are emitted
    fun getRequestError(): Flow<MeetingErrorWithDetails> =
        inputChannelRequestService.requestError
            .map { requestErrorMapper.map(it) }
            .mapNotNull { it }
}
