/*
 * Runs a conference session as an Android service. Bound clients get a binder that starts joins
 * and quits and exposes the interactor's live streams, while notification actions arrive as
 * intents through onStartCommand. Binding and rebinding mark the app visible and drop the
 * background observers; unbinding marks it hidden and starts forwarding notification requests and
 * visibility changes. The connection state switches foreground mode and its notification on and
 * off, and a later IDLE or CLOSED state triggers a one-time cleanup. Coroutines run in the
 * lifecycle scope with a handler that passes failures to the interactor.
 */
package net.evvotec.anymeeting.ui.service.conference

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import java.util.Objects
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.di.AppComponent
import net.evvotec.anymeeting.domain.MeetingEvent
import net.evvotec.anymeeting.domain.interactor.ConferenceRepository
import net.evvotec.anymeeting.domain.interactor.MeetingInteractor
import net.evvotec.anymeeting.domain.model.connection.ConnectionState
import net.evvotec.anymeeting.domain.model.request.JoinRequestItem
import net.evvotec.anymeeting.domain.model.meeting.MeetingStatusEvent
import net.evvotec.anymeeting.domain.model.mapper.NotificationMapper
import net.evvotec.anymeeting.domain.model.mapper.NotificationRequest
import net.evvotec.anymeeting.utils.Resource
import net.evvotec.anymeeting.utils.ResourceHandler
import net.evvotec.anymeeting.utils.asLiveData
import net.evvotec.anymeeting.utils.debounce
import net.evvotec.anymeeting.ui.model.MeetingJoinData
import net.evvotec.anymeeting.ui.common.observer.NotificationsObserver
import net.evvotec.anymeeting.ui.common.observer.VolumeChangeObserver

class ConferenceConnectionService : LifecycleService() {

    @Inject
    lateinit var meetingInteractor: MeetingInteractor

    @Inject
    lateinit var notificationMapper: NotificationMapper

    @Inject
    lateinit var conferenceRepository: ConferenceRepository

    @Inject
    lateinit var notificationsObserver: NotificationsObserver

    @Inject
    lateinit var volumeChangeObserver: VolumeChangeObserver

    /**
     * Adding the handler to lifecycleScope means launched coroutines are cancelled when the
     * service is destroyed, and uncaught exceptions go to meetingInteractor.onError instead of
     * crashing the process.
     */
    private val coroutineScope = lifecycleScope + ExceptionHandler(this)

    /**
     * Holds the last value seen by visibilityObserver, so a change from visible to hidden can be
     * detected.
     */
    private var appVisible = false
    /**
     * Set once a foreground notification has been started. This lets the cleanup for IDLE or
     * CLOSED run only once per foreground period.
     */
    private var foregroundStarted = false

    private val meetingEventObserver = Observer { event: Resource<MeetingEvent>? ->
        event?.handle(object : ResourceHandler<MeetingEvent>() {
            override fun success(data: MeetingEvent?) {}
        })
    }

    /**
     * Undoes the registrations made while the app is hidden, because observers added with
     * observeForever stay active until they are removed. Removing an observer that was never added
     * does nothing, so repeated calls are harmless.
     */
    private fun clearObservers() {
        notificationsObserver.setSource(null)
        meetingInteractor.resourceEvents.removeObserver(meetingEventObserver)
        meetingInteractor.getVisibility().removeObserver(visibilityObserver)
    }

    /**
     * Receives true when a client binds or rebinds and false on unbind. The interactor is told
     * about the new visibility in both cases.
     */
    private fun onAppVisible(visible: Boolean) {
        if (visible) {
            clearObservers()
        } else {
            notificationsObserver.setSource(meetingInteractor.notificationRequests)
            meetingInteractor.resourceEvents.observeForever(meetingEventObserver)
            meetingInteractor.getVisibility().observeForever(visibilityObserver)
        }

        coroutineScope.launch { meetingInteractor.updateAppVisible(visible) }
    }

    /**
     * Forces a notification refresh only when visibility changes from true to false during
     * CONNECTING or CONNECTED. For example, true then false while CONNECTED refreshes it, but
     * false then false does not.
     */
    private val visibilityObserver = Observer { visible: Boolean ->
        val connectionState = meetingInteractor.connectionState.value
        val isConnectedOrConnecting = ConnectionState.CONNECTING == connectionState ||
                ConnectionState.CONNECTED == connectionState
        if (appVisible && !visible && isConnectedOrConnecting) {
            notificationMapper.updateNotification(force = true)
        }
        appVisible = visible
    }

    private fun quitCurrentMeeting(isEnd: Boolean) {
        coroutineScope.launch { meetingInteractor.quit(isEnd) }
    }

    private fun markMessageRead(intent: Intent?) {
        Objects.requireNonNull(notificationMapper)
        // A null intent or a missing extra gives -1. Only positive times are passed on, so 0 is
        // ignored as well.
        val chatTime = intent?.getLongExtra("message_time", -1L) ?: -1L

        if (chatTime > 0) {
            meetingInteractor.markMessageRead(chatTime)
        }
    }

    private class ExceptionHandler(val service: ConferenceConnectionService) :
            AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        /**
         * Called for exceptions that no coroutine in coroutineScope caught.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            service.meetingInteractor.onError(exception)
        }
    }

    /**
     * A bound client is treated as the app being on screen.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        onAppVisible(true)
        return ConferenceConnectionServiceBinder()
    }

    override fun onCreate() {
        super.onCreate()
        (MeetingApp.component as AppComponent).inject(this)

        // Observing with the service as owner stops this observer automatically once the service
        // is destroyed.
        meetingInteractor.connectionState.asLiveData().observe(this, Observer { state ->
            // Only the states with ordinals 1, 2 and 5 keep the service in the foreground
            if (state != null && (state.ordinal == 1 || state.ordinal == 2 || state.ordinal == 5)) {
                foregroundStarted = true
                startForeground(1, notificationMapper.buildNotification(state, meetingInteractor.meetingInfo))
            } else {
                stopForeground(true)
            }
            // Example: a foreground state sets the flag, and a later IDLE stops foreground and
            // runs cleanup. A second IDLE finds the flag false and skips cleanup.
            if (state in arrayOf(ConnectionState.IDLE, ConnectionState.CLOSED) && foregroundStarted) {
                foregroundStarted = false
                meetingInteractor.cleanUp(applicationContext)
                notificationsObserver.clear()
            }
        })
        // Volume state is refreshed from the debounced meeting event stream, not on every single
        // event.
        meetingInteractor.meetingEvents.debounce(1000L)
                .observe(this, Observer { volumeChangeObserver.refresh() })
        volumeChangeObserver.register()
    }

    override fun onDestroy() {
        super.onDestroy()
        // super.onDestroy moves the lifecycle to destroyed first, which cancels lifecycleScope, so
        // the quit is launched outside the scope's job.
        meetingInteractor.cleanUp(applicationContext)
        coroutineScope.launch(NonCancellable) { meetingInteractor.quit(false) }
        // The volume observer registered in onCreate is released here, together with any observers
        // left from the hidden state.
        volumeChangeObserver.unregister()
        clearObservers()
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        onAppVisible(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A null intent or an unknown action does nothing.
        when (intent?.action) {
            "ACTION_QUIT_MEETING" -> quitCurrentMeeting(false)
            "ACTION_END_MEETING" -> quitCurrentMeeting(true)
            "ACTION_MESSAGE_CLOSED" -> markMessageRead(intent)
            "ACTION_CHAT_REPLY" -> coroutineScope.launch { sendChatReply(this@ConferenceConnectionService, intent) }
            "ACTION_DECLINE_JOIN_REQUEST" -> {
                val requestItem = intent?.getSerializableExtra("INTENT_JOIN_REQUEST") as NotificationRequest
                coroutineScope.launch { declineJoinRequest(this@ConferenceConnectionService, requestItem) }
                // The notification is dismissed right away, without waiting for the launched
                // decline to finish.
                notificationMapper.dismissNotification(requestItem.requestId)
            }
            "ACTION_ACCEPT_JOIN_REQUEST" -> {
                val requestItem = intent?.getSerializableExtra("INTENT_JOIN_REQUEST") as NotificationRequest
                coroutineScope.launch { acceptJoinRequest(this@ConferenceConnectionService, requestItem) }
                notificationMapper.dismissNotification(requestItem.requestId)
            }
        }

        // If the system kills the service, it is not recreated on its own.
        return START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent): Boolean {
        onAppVisible(false)

        // Returning true makes Android call onRebind when a client binds again, so visibility is
        // set back to true.
        return true
    }

    /**
     * This is an inner class so its calls use the service's own scope, which means a join still
     * running when the service is destroyed gets cancelled.
     */
    private inner class ConferenceConnectionServiceBinder : Binder(), ConferenceBinder {

        override fun joinMeeting(meetingJoinData: MeetingJoinData) {
            coroutineScope.launch {
                meetingInteractor.joinMeeting(
                        meetingJoinData.meetingId,
                        meetingJoinData.accessCode,
                        meetingJoinData.displayName,
                        meetingJoinData.password,
                        meetingJoinData.isAudioMuted
                )
            }
        }

        override fun getMeetingEvents(): LiveData<MeetingStatusEvent> =
                meetingInteractor.meetingEvents

        /**
         * Unlike the other getters, this one wraps the interactor's visibility source with
         * asLiveData.
         */
        override fun getVisibility(): LiveData<Boolean> =
                meetingInteractor.getVisibility().asLiveData()

        override fun getJoinRequests(): MutableLiveData<Resource<JoinRequestItem>> =
                meetingInteractor.joinRequests

        override fun quitMeeting(isEnd: Boolean) =
                quitCurrentMeeting(isEnd)

        override fun getConnectionState(): LiveData<ConnectionState> =
                meetingInteractor.connectionState
    }
}
