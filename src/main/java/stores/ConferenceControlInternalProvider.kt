/*
 * A Provider that calls each of its twenty-six providers once per get and passes the results by
 * position to a new MeetingRepository, returned as a MeetingStateHolder. Nothing is cached here,
 * so repeated get calls build separate repositories. Whether the managers inside them are shared
 * depends on what each provider returns. Because the arguments are positional, the constructor
 * parameters follow the order MeetingRepository takes. Adding, removing or reordering a provider
 * has to be mirrored in get, or a value of a compatible type could land in the wrong slot.
 */
package stores

import annotation.CallActions
import annotation.CallStateHandler
import app.analytics.meeting.CallRatingProvider
import app.analytics.meeting.MeetingAnalyticsManager
import app.chat.continuations.UserRepository
import app.chat.emoji.ConferenceStateMapper
import app.chat.emoji.EmojiConverter
import app.chat.emoji.MediaService
import app.chat.emoji.MediaServiceFactory
import app.chat.emoji.ParticipantMapper
import app.emoji3.MeetingController
import app.janus.flow.PollController
import video.VideoOutManager
import app.janus.listeners.AudioManager2
import app.janus.meeting.SessionManager
import app.meeting.repository.MeetingRepository
import app.meeting.state.MeetingStateHolder
import app.network.IE2eeManager as E2eeManager2
import app.network.MeetingNetwork
import app.network.SettingsManagerApi as SettingsManager
import attendee2.AttendeeManager2
import attendee2.SettingsProvider
import hardware.BluetoothManager
import janus.notes.AnalyticsTracker
import javax.inject.Provider
import media.MediaManager
import screenshare.MeetingEventSource
import screenshare.ParticipantStateSource
import video.config.NotificationFactory

/**
 * Builds the meeting state holder (app.meeting.repository.MeetingRepository) from the meeting
 * manager, every meeting manager it reads and its mappers, in its constructor's order.
 */
class ConferenceControlInternalProvider(
    private val meetingManagerProvider: Provider<SessionManager>,
    private val mediaManagerProvider: Provider<MediaManager>,
    private val audioManagerProvider: Provider<AudioManager2>,
    private val videoOutManagerProvider: Provider<VideoOutManager>,
    private val videoInManagerProvider: Provider<PollController>,
    private val screenShareInManagerProvider: Provider<ParticipantStateSource>,
    private val screenShareOutManagerProvider: Provider<MeetingEventSource>,
    private val annotationOutManagerProvider: Provider<CallActions>,
    private val annotationInManagerProvider: Provider<CallStateHandler>,
    private val settingsManagerProvider: Provider<SettingsManager>,
    private val e2eeManagerProvider: Provider<E2eeManager2>,
    private val attendeeManagerProvider: Provider<AttendeeManager2>,
    private val subscriberConfigManagerProvider: Provider<NotificationFactory>,
    private val joinRequestsManagerProvider: Provider<SettingsProvider>,
    private val notesManagerProvider: Provider<AnalyticsTracker>,
    private val chatManagerProvider: Provider<UserRepository>,
    private val emojiManagerProvider: Provider<MeetingController>,
    private val analyticsManagerProvider: Provider<MeetingAnalyticsManager>,
    private val statsManagerProvider: Provider<CallRatingProvider>,
    private val networkManagerProvider: Provider<MeetingNetwork>,
    private val cameraApiProvider: Provider<BluetoothManager>,
    private val apiDataMapperProvider: Provider<ConferenceStateMapper>,
    private val annotationDataMapperProvider: Provider<MediaServiceFactory>,
    private val hardwareDataMapperProvider: Provider<MediaService>,
    private val socketMapperProvider: Provider<ParticipantMapper>,
    private val meetingChatDataMapperProvider: Provider<EmojiConverter>
) : Provider<MeetingStateHolder> {
    // Kotlin evaluates the arguments left to right, so the providers are asked in order, from the
    // session manager first to the chat data mapper last. If a provider creates its value on
    // demand, this is the order those values are made in. Field names do not always match their
    // types, so go by the type when matching a slot. For example, videoInManagerProvider supplies
    // a PollController and cameraApiProvider supplies a BluetoothManager.
    override fun get(): MeetingStateHolder = MeetingRepository(
        meetingManagerProvider.get(),
        mediaManagerProvider.get(),
        audioManagerProvider.get(),
        videoOutManagerProvider.get(),
        videoInManagerProvider.get(),
        screenShareInManagerProvider.get(),
        screenShareOutManagerProvider.get(),
        annotationOutManagerProvider.get(),
        annotationInManagerProvider.get(),
        settingsManagerProvider.get(),
        e2eeManagerProvider.get(),
        attendeeManagerProvider.get(),
        subscriberConfigManagerProvider.get(),
        joinRequestsManagerProvider.get(),
        notesManagerProvider.get(),
        chatManagerProvider.get(),
        emojiManagerProvider.get(),
        analyticsManagerProvider.get(),
        statsManagerProvider.get(),
        networkManagerProvider.get(),
        cameraApiProvider.get(),
        apiDataMapperProvider.get(),
        annotationDataMapperProvider.get(),
        hardwareDataMapperProvider.get(),
        socketMapperProvider.get(),
        meetingChatDataMapperProvider.get()
    )
}
