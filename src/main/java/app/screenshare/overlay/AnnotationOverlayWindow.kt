/*
 * Shows annotation strokes in a full-screen translucent overlay above the shared screen. While the
 * overlay is on screen it observes the attendee list, which names the strokes, and the annotation
 * events, which draw them. It drops both observers and clears the strokes when it is removed. Edit
 * mode switches the window between letting touches through and taking them for drawing.
 */
package app.screenshare.overlay

import android.content.Context
import android.graphics.PixelFormat
import android.view.WindowManager
import app.livedata.CallbackRouter
import app.livedata.ObserverRouter
import app.model.attendee.Attendee
import event.AnnotationEvent
import event.ColorEvent
import event.DrawEvent
import meeting.config.MeetingConfigInteractor
import meeting.config.MeetingStateStore
import net.evvotec.anymeeting.meeting.ui.features.screensharein.view.AnnotationsView
import net.evvotec.logger.LoggerFactory

/**
 * The annotation layer over the own shared screen: shows the strokes the other attendees draw on
 * it (each with its drawer's name) and, in edit mode, takes the sharer's own strokes. Touches pass
 * through to the apps below while not in edit mode.
 */
class AnnotationOverlayWindow(
    context: Context,
    private val configInteractor: MeetingConfigInteractor,
    private val meetingInteractor: MeetingStateStore
) : OverlayWindow(LoggerFactory.createLogger("AnnotationOverlayWindow"), context) {

    /**
     * This view is created once and reused each time the overlay is added again.
     */
    private val annotationsView = AnnotationsView(context, null)
    /**
     * The window fills the screen and starts in pass-through mode, so it takes no touches until
     * edit mode.
     */
    private val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        windowType,
        PASS_THROUGH_FLAGS,
        PixelFormat.TRANSLUCENT
    )

    // The attendees name the strokes (ObserverRouter kind 9); the annotation events draw them
    // (CallbackRouter kind 14).
    private val attendeesObserver = ObserverRouter(this, 9)
    private val annotationObserver = CallbackRouter(this, 14)

    override val overlayView: AnnotationsView
        get() = annotationsView
    override val overlayParams: WindowManager.LayoutParams
        get() = layoutParams

    override fun onOverlayAdded() {
        // There is no lifecycle owner here, so the observers are added forever and must be removed
        // in onOverlayRemoving.
        meetingInteractor.getNotifications().observeForever(attendeesObserver)
        configInteractor.getSpeakerEvent().observeForever(annotationObserver)
    }

    /**
     * OverlayWindow calls this before removeView, so the observers stop while the view is still
     * attached.
     */
    override fun onOverlayRemoving() {
        meetingInteractor.getNotifications().removeObserver(attendeesObserver)
        configInteractor.getSpeakerEvent().removeObserver(annotationObserver)
        // Clearing here means that the next addOverlay starts without earlier strokes.
        annotationsView.clearAll()
    }

    /** In edit mode the layer takes touches, so the sharer draws; otherwise they pass through. */
    override fun onEditModeChanged(inEditMode: Boolean) {
        annotationsView.setCanDraw(inEditMode)
        // Only FLAG_NOT_TOUCHABLE is removed. The window stays unfocusable and laid out in screen,
        // so keyboard focus remains with the app below.
        layoutParams.flags =
            if (inEditMode) PASS_THROUGH_FLAGS and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
            else PASS_THROUGH_FLAGS
        // When the overlay is not added, the new flags stay in layoutParams and take effect on the
        // next addOverlay.
        updateLayout(layoutParams)
    }

    fun setBrushColor(color: Int) {
        annotationsView.setPenColor(color)
    }

    companion object {
        private const val PASS_THROUGH_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN

        /**
         * This replaces the whole set of attendees the strokes are named from.
         */
        fun onAnnotationsUpdated(window: AnnotationOverlayWindow, attendees: Collection<Attendee>) {
            window.annotationsView.setAnnotations(attendees)
        }

        /**
         * A null event, or an event that is neither a draw nor a colour event, is ignored.
         */
        fun onAnnotationEvent(window: AnnotationOverlayWindow, event: AnnotationEvent?) {
            when (event) {
                is DrawEvent -> window.annotationsView.applyAnnotation(event)
                is ColorEvent -> window.annotationsView.applyDrawableStyle(event)
                else -> {}
            }
        }
    }
}
