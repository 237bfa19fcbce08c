/*
 * Keeps a conference running in an Android lifecycle service that is both bound and started. On
 * creation it pulls its dependencies from the shared meeting component and stops itself if none
 * exists; otherwise it starts several observers and watches the conference state for disconnects.
 * Binding and rebinding mark the app as visible and unbinding marks it hidden, which switches the
 * notification, overlay, navigation, join-request and service-state observers together. Start
 * intents carrying action strings are dispatched on a coroutine scope whose errors go to the
 * meeting state store, and onDestroy quits the meeting and releases the observers.
 */
package net.evvotec.anymeeting.meeting.ui.service.conference

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.IBinder
import android.util.Size
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import app.meeting.MeetingController
import meeting.service.ConferenceConnectionServiceBinder
import meeting.chat.data.PinControllerProvider
import app.meeting.di.MeetingComponentImpl
import app.meeting.di.MeetingDependencyHolder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import app.livedata3.distinctUntilChanged
import app.livedata3.mapTo
import meeting.notification.NotificationMapper
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.logger.Analytics
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import app.meeting.service.ConferenceStateObserver
import app.meeting.service.MeetingNavigationController
import app.meeting.service.NotificationsObserver
import app.meeting.service.OverlayController
import observer.ServiceStateObserver
import net.evvotec.anymeeting.meeting.ui.service.observers.VolumeChangeObserver
import chat.ChatRecipient
import app.flow.ToastUtils
import app.meeting.util.isConnectionClosed

class ConferenceConnectionService : LifecycleService() {

    private val logger: AppLogger =
        LoggerFactory.createLogger("ConferenceConnectionService", "Service conference")

    @Inject
    lateinit var meetingInteractor: MeetingStateStore

    @Inject
    lateinit var meetingConfigInteractor: MeetingViewModel

    @Inject
    lateinit var chatInteractor: PinControllerProvider

    @Inject
    lateinit var attendeeInteractor: MeetingController

    @Inject
    lateinit var notificationsObserver: NotificationsObserver

    @Inject
    lateinit var volumeChangeObserver: VolumeChangeObserver

    @Inject
    lateinit var serviceStateObserver: ServiceStateObserver

    @Inject
    lateinit var meetingStartObserver: MeetingNavigationController

    @Inject
    lateinit var joinRequestsObserver: ConferenceStateObserver

    @Inject
    lateinit var notificationMapper: NotificationMapper

    @Inject
    lateinit var screenOverlayWindowsObserver: OverlayController

    /**
     * Starts false, so a closed state seen before any open one does nothing in handleDisconnect;
     * it becomes true on the first open state.
     */
    private var connected: Boolean = false

    /**
     * Work launched here is cancelled with the service's lifecycle, and any uncaught exception
     * from it is passed to meetingInteractor.setError instead of crashing the process.
     */
    private val scope = lifecycleScope + CoroutineExceptionHandler { _, exception ->
        meetingInteractor.setError(exception)
    }

    /**
     * Baseline for onConfigurationChanged, which forwards a size only when it differs from this
     * stored value.
     */
    private var screenSize: Size = ToastUtils.getScreenSize(Resources.getSystem())

    /**
     * Reading a lateinit field before injection throws, so onAppVisible, onBind and onDestroy
     * check the holder first.
     */
    private fun isComponentInitialized(): Boolean {
        return MeetingDependencyHolder.getInstance() != null
    }

    override fun onCreate() {
        super.onCreate()

        // Null when no holder instance exists, in which case nothing is injected and the service
        // stops before any injected field is read.
        val injected = MeetingDependencyHolder.getInstance()?.let {
            it.injectConferenceService(this)
        }
        if (injected == null) {
            logger.w("Aborting service start. Component not init")
            stopSelf()
            return
        }

        // These calls must come after the injection check, since each target is a lateinit field.
        serviceStateObserver.observe(this)
        meetingStartObserver.observe(this)
        volumeChangeObserver.start(this)
        screenOverlayWindowsObserver.attach(this)
        joinRequestsObserver.observe(this)

        // Dropping repeated flags means handleDisconnect sees only changes; for example, states
        // open, open, closed deliver false and then true.
        meetingInteractor.conferenceState
            .mapTo { it.isConnectionClosed() }
            .distinctUntilChanged()
            .observe(this, ::handleDisconnect)
    }

    /**
     * visible is true while a client is bound; serviceStateObserver gets the opposite value, so it
     * is active only while no client is bound.
     */
    private fun onAppVisible(visible: Boolean) {
        if (!isComponentInitialized()) {
            return
        }

        notificationsObserver.setObserving(visible)
        screenOverlayWindowsObserver.setObservingVisibility(visible)
        meetingStartObserver.setLocked(visible)
        joinRequestsObserver.setObserving(visible)
        serviceStateObserver.setActive(!visible)

        // Runs on the service scope, so a failure here reaches meetingInteractor.setError.
        scope.launch {
            meetingInteractor.setRecordingFlag(visible)
        }
    }

    // Reacts only to the transition from connected to disconnected.
    fun handleDisconnect(isDisconnected: Boolean) {
        // Trace: false sets connected, then true clears it and runs the cleanup once; a later true
        // without an intervening false does nothing.
        if (isDisconnected && connected) {
            connected = false
            meetingInteractor.attachContext(applicationContext)
            notificationsObserver.clearNotifications()
        } else if (!isDisconnected) {
            connected = true
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        onAppVisible(true)
        // Clients get no binder when the component is missing; onAppVisible has already returned
        // early in that case.
        return if (!isComponentInitialized()) null else ConferenceConnectionServiceBinder(scope)
    }

    override fun onUnbind(intent: Intent): Boolean {
        onAppVisible(false)
        // Returning true makes the system call onRebind on the next bind, which is how visibility
        // is restored.
        return true
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        onAppVisible(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        scope.launch {
            val newScreenSize = ToastUtils.getScreenSize(Resources.getSystem())

            // screenSize is overwritten after the comparison, so each real change is forwarded
            // once and repeated configuration changes with the same size are ignored.
            if (newScreenSize != screenSize) {
                screenOverlayWindowsObserver.onScreenSizeChanged(newScreenSize)
                meetingConfigInteractor.updatePreviewSize(newScreenSize)
            }

            screenSize = newScreenSize
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        scope.launch {
            // A null intent or an unknown action matches no branch and does nothing.
            when (intent?.action) {
                "ACTION_QUIT_MEETING" -> meetingInteractor.quitMeeting(false)
                "ACTION_END_MEETING" -> meetingInteractor.quitMeeting(true)
                "ACTION_CHAT_REPLY" -> handleChatReply(intent)
                "ACTION_MESSAGE_CLOSED" -> markMessageSeen(intent)
                "ACTION_MIC_MUTE" -> setMicMuted(true)
                "ACTION_MIC_UNMUTE" -> setMicMuted(false)
                "ACTION_ACCEPT_JOIN_REQUEST" -> acceptJoinRequest(intent)
                "ACTION_DECLINE_JOIN_REQUEST" -> declineJoinRequest(intent)
            }
        }

        // The system does not recreate the service after killing it unless intents are pending.
        return START_NOT_STICKY
    }

    private suspend fun acceptJoinRequest(intent: Intent?) {
        Analytics.logButtonEvent("notifications - join accept")
        val notification = notificationMapper.extractJoinInfo(intent)
        attendeeInteractor.acceptAttendee(notification.userId, notification.email)
        // The request is removed on the main dispatcher only after acceptAttendee returns; if that
        // call throws, the request stays listed and the error goes to the scope handler.
        withContext(Dispatchers.Main) {
            joinRequestsObserver.removeRequest(notification)
        }
    }

    private suspend fun declineJoinRequest(intent: Intent?) {
        Analytics.logButtonEvent("notifications - join decline")
        val notification = notificationMapper.extractJoinInfo(intent)
        attendeeInteractor.declineAttendee(notification.userId, notification.email)
        withContext(Dispatchers.Main) {
            joinRequestsObserver.removeRequest(notification)
        }
    }

    private suspend fun handleChatReply(intent: Intent?) {
        // A null reply sends nothing and leaves the message unmarked.
        val reply = notificationMapper.processChatReply(intent)

        if (reply != null) {
            // A private reply with no attendantId is only marked seen, with no message sent.
            if (reply.isPrivate) {
                val attendantId = reply.attendantId
                if (attendantId == null) {
                    markMessageSeen(intent)
                    return
                }
                val recipient = ChatRecipient(attendantId, reply.name)
                chatInteractor.sendMessage(reply.text, recipient)
            } else {
                chatInteractor.sendMessage(reply.text, null)
            }

            markMessageSeen(intent)
        }
    }

    private fun markMessageSeen(intent: Intent?) {
        val messageTime = notificationMapper.extractMessageTime(intent)
        // Only a positive time is marked; zero or a negative value skips the call.
        if (messageTime > 0L) {
            chatInteractor.markSeen(messageTime)
        }
    }

    private suspend fun setMicMuted(isMuted: Boolean) {
        val event = if (isMuted) {
            "Mobile App - Meeting - Tap Mute in Notification"
        } else {
            "Mobile App - Meeting - Tap Unmute in Notification"
        }
        // The analytics event is logged before the flag is passed on, so it is recorded even if
        // the following call fails.
        Analytics.logEvent(event)
        meetingConfigInteractor.setChatOpen(isMuted)
    }

    override fun onDestroy() {
        super.onDestroy()

        // A service that stopped itself in onCreate reaches here with nothing injected and must
        // not touch its fields.
        if (!isComponentInitialized()) {
            return
        }

        // The application context is attached before quitting, the same order handleDisconnect
        // uses before its cleanup.
        meetingInteractor.attachContext(applicationContext)
        // Quit meeting.
        meetingInteractor.quitMeeting(false)
        // Release follows the quit call, so the observers are torn down last.
        volumeChangeObserver.stop()
        screenOverlayWindowsObserver.release()
        // Stop join requests observing
        joinRequestsObserver.stopObserving()
        // Stop notification observing
        notificationsObserver.stopObserving()
    }
}
