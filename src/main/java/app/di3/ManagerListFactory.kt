package app.di3

import javax.inject.Provider
import annotation.AnnotationInManager
import annotation.AnnotationOutManager
import app.analytics.meeting.BelmeVanManager
import app.analytics.meeting.MeetingAnalyticsManager
import app.analytics.meeting.MeetingStatsManager
import app.chat.continuations.ChatManager
import app.emoji3.MivoRixViewModel as EmojiManager
import app.janus.flow.VideoInManager
import video.VideoOutManager
import app.janus.listeners.AudioManager2
import app.network.E2eeManager
import app.network.MeetingNetwork
import app.network.SettingsManager2 as SettingsManager
import app.util.reflect.ClassBridge
import attendee2.AttendeeManager
import attendee2.JoinRequestsManager
import janus.notes.NotesManager
import app.call.participants.ParticipantListener as BaseManager
import media.MediaManager
import screenshare.ScreenshareInManager
import ib.ScreenShareOutManager as ScreenshareOutManager
import video.config.VideoPublisherConfigManager as PublisherConfig
import video.config.VideoSubscriberConfigManager as SubscriberConfig

/**
 * Gathers every meeting manager into one list for MeetingManager.
 */
internal class ManagerListFactory<T>(
    private val module: ClassBridge,
    private val mediaProvider: Provider<MediaManager>,
    private val audioProvider: Provider<AudioManager2>,
    private val videoOutProvider: Provider<VideoOutManager>,
    private val videoInProvider: Provider<VideoInManager>,
    private val screenshareInProvider: Provider<ScreenshareInManager>,
    private val screenshareOutProvider: Provider<ScreenshareOutManager>,
    private val annotationInProvider: Provider<AnnotationInManager>,
    private val annotationOutProvider: Provider<AnnotationOutManager>,
    private val settingsProvider: Provider<SettingsManager>,
    private val networkManagerProvider: Provider<MeetingNetwork>,
    private val e2eeManagerProvider: Provider<E2eeManager>,
    private val publisherConfigProvider: Provider<PublisherConfig>,
    private val subscriberConfigProvider: Provider<SubscriberConfig>,
    private val attendeeManagerProvider: Provider<AttendeeManager>,
    private val joinRequestsManagerProvider: Provider<JoinRequestsManager>,
    private val notesManagerProvider: Provider<NotesManager>,
    private val chatManagerProvider: Provider<ChatManager>,
    private val emojiManagerProvider: Provider<EmojiManager>,
    private val belmeVanManagerProvider: Provider<BelmeVanManager>,
    private val meetingAnalyticsProvider: Provider<MeetingAnalyticsManager>,
    private val meetingStatsProvider: Provider<MeetingStatsManager>
) : Provider<T> {

    /**
     * Each provider is resolved once per call, in the order of the parameters.
     */
    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? {
        val media: MediaManager = mediaProvider.get()
        val audio: AudioManager2 = audioProvider.get()
        val videoOut: VideoOutManager = videoOutProvider.get()
        val videoIn: VideoInManager = videoInProvider.get()
        val screenshareIn: ScreenshareInManager = screenshareInProvider.get()
        val screenshareOut: ScreenshareOutManager = screenshareOutProvider.get()
        val annotationIn: AnnotationInManager = annotationInProvider.get()
        val annotationOut: AnnotationOutManager = annotationOutProvider.get()
        val settings: SettingsManager = settingsProvider.get()
        val networkManager: MeetingNetwork = networkManagerProvider.get()
        val e2eeManager: E2eeManager = e2eeManagerProvider.get()
        val publisherConfig: PublisherConfig = publisherConfigProvider.get()
        val subscriberConfig: SubscriberConfig = subscriberConfigProvider.get()
        val attendeeManager: AttendeeManager = attendeeManagerProvider.get()
        val joinRequestsManager: JoinRequestsManager = joinRequestsManagerProvider.get()
        val notesManager: NotesManager = notesManagerProvider.get()
        val chatManager: ChatManager = chatManagerProvider.get()
        val emojiManager: EmojiManager = emojiManagerProvider.get()
        val belmeVanManager: BelmeVanManager = belmeVanManagerProvider.get()
        val meetingAnalytics: MeetingAnalyticsManager = meetingAnalyticsProvider.get()
        val meetingStats: MeetingStatsManager = meetingStatsProvider.get()
        // The list order differs from the resolution order: networkManager comes after
        // meetingAnalytics, not after settings. Anything that walks the list will visit the
        // managers in this order, so keep that in mind when reordering.
        return listOf<BaseManager>(
            media,
            audio,
            videoOut,
            videoIn,
            screenshareIn,
            screenshareOut,
            annotationIn,
            annotationOut,
            settings,
            e2eeManager,
            publisherConfig,
            subscriberConfig,
            attendeeManager,
            joinRequestsManager,
            notesManager,
            chatManager,
            emojiManager,
            belmeVanManager,
            meetingAnalytics,
            networkManager,
            meetingStats
        )
    }
}
