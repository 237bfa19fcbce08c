/*
 * Owns the annotation and screen-share overlay windows. attach stores the service weakly and
 * registers bannerObserver with its lifecycle. The companion functions then create each window on
 * its first show from that context, and afterwards only add or remove it. The controller also
 * serves as the share window's callback, passing its annotation toggle and colour choice on to the
 * annotation window.
 */
package app.meeting.service

import android.content.Context
import android.util.Size
import androidx.lifecycle.LifecycleService
import meeting.config.MeetingConfigInteractor
import meeting.config.MeetingStateStore
import meeting.notification.NotificationMapper
import app.screenshare.overlay.AnnotationOverlayWindow
import app.screenshare.overlay.ScreenShareOverlayWindow
import java.lang.ref.WeakReference

class OverlayController(
    private val meetingInteractor: MeetingStateStore,
    private val configInteractor: MeetingConfigInteractor,
    private val notificationMapper: NotificationMapper
) : ScreenShareOverlayWindow.Callback {
    private var annotationOverlay: AnnotationOverlayWindow? = null
    private var shareOverlay: ScreenShareOverlayWindow? = null
    /**
     * The own screen share's active state (MeetingViewModel.getWaitingRoomState, the repository's
     * screen-share-out flow) drives the share overlay through kind 2 and the annotation overlay
     * through bannerObserver at kind 3. (getScreenShareState is the microphone's state.)
     */
    private val visibilityObserver = ErrorObserverHandler(this, 2)
    private val bannerObserver = ConferenceStateHandler(this, 3)
    /**
     * Before attach, or once the service is collected, get() returns null and no window is
     * created; an existing window is still added.
     */
    private var serviceRef = WeakReference<Context>(null)

    fun setObservingVisibility(observing: Boolean) {
        if (observing) {
            // Only removes the share window from view; the instance is kept and reused by the next
            // show.
            shareOverlay?.removeOverlay()
            configInteractor.getWaitingRoomState().removeObserver(visibilityObserver)
        } else {
            configInteractor.getWaitingRoomState().observeForever(visibilityObserver)
        }
    }

    fun attach(service: LifecycleService) {
        serviceRef = WeakReference(service)
        configInteractor.getWaitingRoomState().observe(service, bannerObserver)
    }

    fun release() {
        // Each field is cleared before its window is removed, so a later show builds a new window
        // from the current service context.
        annotationOverlay?.also {
            annotationOverlay = null
            it.removeOverlay()
        }
        shareOverlay?.also {
            shareOverlay = null
            it.removeOverlay()
        }
    }

    /**
     * Callbacks that arrive before the annotation window exists do nothing.
     */
    override fun onAnnotationToggled(isEditMode: Boolean) {
        annotationOverlay?.inEditMode = isEditMode
    }

    fun onScreenSizeChanged(screenSize: Size) {
        shareOverlay?.onScreenSizeChanged(screenSize)
    }

    override fun onColorSelected(color: Int) {
        annotationOverlay?.setBrushColor(color)
    }

    companion object {
        fun onChatVisibilityChanged(owner: OverlayController, isVisible: Boolean) {
            if (isVisible) {
                val context = owner.serviceRef.get()
                // For example, if attach has not been called and no window exists, nothing is
                // built and addOverlay is skipped through the safe call. After attach, the window
                // is built once and then reused.
                if (context != null && owner.annotationOverlay == null) {
                    owner.annotationOverlay = AnnotationOverlayWindow(context, owner.configInteractor, owner.meetingInteractor)
                }
                owner.annotationOverlay?.addOverlay()
            } else {
                owner.annotationOverlay?.removeOverlay()
            }
        }

        fun onShareVisibilityChanged(owner: OverlayController, isVisible: Boolean) {
            if (isVisible) {
                val context = owner.serviceRef.get()
                if (context != null && owner.shareOverlay == null) {
                    owner.shareOverlay = ScreenShareOverlayWindow(context, owner.configInteractor, owner.notificationMapper, owner)
                }
                owner.shareOverlay?.addOverlay()
            } else {
                owner.shareOverlay?.removeOverlay()
            }
        }
    }
}
