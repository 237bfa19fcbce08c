package app.screenshare.overlay

import android.content.Context
import android.graphics.PixelFormat
import android.view.View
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
 * The annotation layer shown over other apps while the own screen is shared: the viewers' strokes
 * and colours (the meeting's annotation events) are drawn on it, named after the attendees. In edit
 * mode the sharer draws on it too; otherwise touches pass through to the app below.
 */
class AnnotationOverlayWindow(
    context: Context,
    private val configInteractor: MeetingConfigInteractor,
    private val meetingInteractor: MeetingStateStore
) : OverlayWindow(LoggerFactory.createLogger("AnnotationOverlayWindow"), context) {

    private val annotationsView = AnnotationsView(context, null)
    private val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        windowType,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT
    )

    private val attendeesObserver = ObserverRouter(this, 9)
    private val eventObserver = CallbackRouter(this, 14)

    override val overlayView: View
        get() = annotationsView
    override val overlayParams: WindowManager.LayoutParams
        get() = layoutParams

    override fun onOverlayAdded() {
        meetingInteractor.getNotifications().observeForever(attendeesObserver)
        configInteractor.getSpeakerEvent().observeForever(eventObserver)
    }

    override fun onOverlayRemoving() {
        meetingInteractor.getNotifications().removeObserver(attendeesObserver)
        configInteractor.getSpeakerEvent().removeObserver(eventObserver)
    }

    override fun onEditModeChanged(inEditMode: Boolean) {
        annotationsView.setCanDraw(inEditMode)
        layoutParams.flags = if (inEditMode) {
            layoutParams.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        } else {
            layoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        }
        updateLayout(layoutParams)
    }

    fun setBrushColor(color: Int) {
        annotationsView.setPenColor(color)
    }

    companion object {
        @JvmStatic
        fun onAnnotationsUpdated(window: AnnotationOverlayWindow, attendees: Collection<Attendee>) {
            window.annotationsView.setAnnotations(attendees)
        }

        @JvmStatic
        fun onAnnotationEvent(window: AnnotationOverlayWindow, event: AnnotationEvent?) {
            when (event) {
                is DrawEvent -> window.annotationsView.applyAnnotation(event)
                is ColorEvent -> window.annotationsView.applyDrawableStyle(event)
            }
        }
    }
}
