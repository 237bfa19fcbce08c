package app.di3

import annotation.AnnotationInManager
import annotation.AnnotationOutManager
import app.analytics.meeting.BelmeVanManager
import app.analytics.meeting.MeetingAnalyticsManager
import app.analytics.meeting.MeetingStatsManager
import app.chat.continuations.ChatManager
import app.emoji.EmojiManager
import app.janus.flow.VideoInManager
import app.janus.flow.VideoOutManager
import app.janus.listeners.AudioManager2
import app.network.E2eeManager
import app.network.MeetingNetwork
import app.network.SettingsManager
import app.util.reflect.ClassBridge
import attendee2.AttendeeManager
import attendee2.JoinRequestsManager
import janus.notes.NotesManager
import manager.BaseManager
import media.MediaManager
import screenshare.ScreenshareInManager
import screenshare.ScreenshareOutManager
import video.config.PublisherConfig
import video.config.SubscriberConfig

/**
 * Gathers every meeting manager into one list for MeetingManager.
 */
class ManagerListFactory(
    private val module: ClassBridge,
    private val mediaProvider: o5.a_2<MediaManager>,
    private val audioProvider: o5.a_2<AudioManager2>,
    private val videoOutProvider: o5.a_2<VideoOutManager>,
    private val videoInProvider: o5.a_2<VideoInManager>,
    private val screenshareInProvider: o5.a_2<ScreenshareInManager>,
    private val screenshareOutProvider: o5.a_2<ScreenshareOutManager>,
    private val annotationInProvider: o5.a_2<AnnotationInManager>,
    private val annotationOutProvider: o5.a_2<AnnotationOutManager>,
    private val settingsProvider: o5.a_2<SettingsManager>,
    private val networkManagerProvider: o5.a_2<MeetingNetwork>,
    private val e2eeManagerProvider: o5.a_2<E2eeManager>,
    private val publisherConfigProvider: o5.a_2<PublisherConfig>,
    private val subscriberConfigProvider: o5.a_2<SubscriberConfig>,
    private val attendeeManagerProvider: o5.a_2<AttendeeManager>,
    private val joinRequestsManagerProvider: o5.a_2<JoinRequestsManager>,
    private val notesManagerProvider: o5.a_2<NotesManager>,
    private val chatManagerProvider: o5.a_2<ChatManager>,
    private val emojiManagerProvider: o5.a_2<EmojiManager>,
    private val belmeVanManagerProvider: o5.a_2<BelmeVanManager>,
    private val meetingAnalyticsProvider: o5.a_2<MeetingAnalyticsManager>,
    private val meetingStatsProvider: o5.a_2<MeetingStatsManager>
) : o5.a_2<Any> {

    /**
     * Each provider is resolved once per call, in the order of the parameters.
     */
    override fun get(): Any {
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
