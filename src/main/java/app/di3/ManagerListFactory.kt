/*
 * Resolves twenty-one manager providers and returns them as one read-only list of BaseManager
 * values, in a fixed order that differs slightly from the order in which they are resolved. Every
 * provider is resolved and cast before the list is built, so one failing provider or cast stops
 * the whole build and no partial list is returned.
 */
package app.di3

import javax.inject.Provider
import app.util.reflect.ClassBridge
import app.call.participants.ParticipantListener as BaseManager

/**
 * Gathers every meeting manager into one list for MeetingManager. The providers are typed as the
 * component's fields hold them (the managers' interfaces), so each value is taken as a BaseManager.
 */
internal class ManagerListFactory<T>(
    private val module: ClassBridge,
    private val mediaProvider: Provider<*>,
    private val audioProvider: Provider<*>,
    private val videoOutProvider: Provider<*>,
    private val videoInProvider: Provider<*>,
    private val screenshareInProvider: Provider<*>,
    private val screenshareOutProvider: Provider<*>,
    private val annotationInProvider: Provider<*>,
    private val annotationOutProvider: Provider<*>,
    private val settingsProvider: Provider<*>,
    private val networkManagerProvider: Provider<*>,
    private val e2eeManagerProvider: Provider<*>,
    private val publisherConfigProvider: Provider<*>,
    private val subscriberConfigProvider: Provider<*>,
    private val attendeeManagerProvider: Provider<*>,
    private val joinRequestsManagerProvider: Provider<*>,
    private val notesManagerProvider: Provider<*>,
    private val chatManagerProvider: Provider<*>,
    private val emojiManagerProvider: Provider<*>,
    private val belmeVanManagerProvider: Provider<*>,
    private val meetingAnalyticsProvider: Provider<*>,
    private val meetingStatsProvider: Provider<*>
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    /**
     * Each get() resolves all providers again and builds a new list. Whether the managers inside
     * it are new objects depends on what each provider returns.
     */
    fun build(): Any? {
        // A value that does not implement BaseManager throws ClassCastException here, before any
        // later provider is called.
        val media = mediaProvider.get() as BaseManager
        val audio = audioProvider.get() as BaseManager
        val videoOut = videoOutProvider.get() as BaseManager
        val videoIn = videoInProvider.get() as BaseManager
        val screenshareIn = screenshareInProvider.get() as BaseManager
        val screenshareOut = screenshareOutProvider.get() as BaseManager
        val annotationIn = annotationInProvider.get() as BaseManager
        val annotationOut = annotationOutProvider.get() as BaseManager
        val settings = settingsProvider.get() as BaseManager
        // The network manager is resolved tenth but placed second to last in the list, just before
        // meetingStats, so e2eeManager directly follows settings.
        val networkManager = networkManagerProvider.get() as BaseManager
        val e2eeManager = e2eeManagerProvider.get() as BaseManager
        val publisherConfig = publisherConfigProvider.get() as BaseManager
        val subscriberConfig = subscriberConfigProvider.get() as BaseManager
        val attendeeManager = attendeeManagerProvider.get() as BaseManager
        val joinRequestsManager = joinRequestsManagerProvider.get() as BaseManager
        val notesManager = notesManagerProvider.get() as BaseManager
        val chatManager = chatManagerProvider.get() as BaseManager
        val emojiManager = emojiManagerProvider.get() as BaseManager
        val belmeVanManager = belmeVanManagerProvider.get() as BaseManager
        val meetingAnalytics = meetingAnalyticsProvider.get() as BaseManager
        val meetingStats = meetingStatsProvider.get() as BaseManager
        // The list keeps exactly the order written here: index 0 is media and index 20, the last,
        // is meetingStats. Any code that reads entries by position depends on that order.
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
