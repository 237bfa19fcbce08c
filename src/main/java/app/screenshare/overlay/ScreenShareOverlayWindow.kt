/*
 * Shows a floating, draggable control window while the screen is shared, with buttons for mute,
 * stop and annotation, and a colour pallet that slides open in annotation mode. The view is
 * inflated lazily and measured while the window parameters are built, so the start position can be
 * right-aligned. Three LiveData sources drive the mute button's state, and they are observed only
 * between onOverlayAdded and onOverlayRemoving. Drag moves, screen-size changes and the pallet's
 * motion transitions all change the same layoutParams and push them through updateLayout. Colour
 * picks and annotation toggles go out through Callback.
 */
package app.screenshare.overlay

import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.annotation.PalletSelectionListener
import app.api.RemoteConfigManager
import ui.DraggableTouchListener
import app.livedata3.isTrue
import app.livedata3.mapTo
import app.flow.scrSz
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import meeting.config.MeetingViewModel
import meeting.notification.NotificationMapper
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.PalletLayout
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory

/**
 * Window which appears when user shares his screen
 * Shows controls to mute / unmute and stop share
 */
class ScreenShareOverlayWindow(
    context: Context,
    private val meetingConfigInteractor: MeetingViewModel,
    private val notificationMapper: NotificationMapper,
    private val callback: Callback
) : OverlayWindow(LoggerFactory.createLogger("ScreenShareOverlayWindow"), context) {

    /**
     * Declared before layoutParams because building layoutParams creates contentView, and
     * createView attaches this listener.
     */
    private val dragListener: DragTouchListener = DragTouchListener()
    private var screenSize: Size = Resources.getSystem().scrSz
    /**
     * Declared before layoutParams so the first pallet colour that createView stores here is not
     * reset to 0 by this initializer. It stays 0 if the colours cannot be loaded.
     */
    private var selectedColor: Int = 0

    private val contentView: View by lazy { createView(context) }
    private val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        windowType,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply {
        gravity = Gravity.START or Gravity.TOP
        //measure floating controls to calculate its size
        contentView.measure(0, 0)
        // This puts the right edge of the content at 95% of the screen width. For example, with a
        // 1080 px width and a 200 px measured width, x = 1026 - 200 = 826.
        x = (screenSize.width * DEFAULT_X_POS_MULTIPLIER).toInt() - contentView.measuredWidth
        y = (screenSize.height * DEFAULT_Y_POS_MULTIPLIER).toInt()
    }

    private val scope = CoroutineScope(Dispatchers.Main)
    private val audioEnabled = meetingConfigInteractor.screenShareState
    /**
     * True when isHost() returns true or the latest chatMessages value allows canUnmuteAudio. A
     * null value counts as false.
     */
    private val muteEnabled = meetingConfigInteractor.chatMessages.mapTo { meetingConfigInteractor.isHost() || it?.canUnmuteAudio == true }
    private val screenSharing = meetingConfigInteractor.meetingInfo.mapTo { it?.isTalking == true }

    /**
     * One observer is shared by all three sources, so any change re-reads all of them in
     * updateMuteControls.
     */
    private val observer = Observer<Boolean> { updateMuteControls() }

    override val overlayView: View
        get() = contentView
    override val overlayParams: WindowManager.LayoutParams
        get() = layoutParams

    /**
     * When the overlay is added to the screen, we subscribe to certain [LiveData]s.
     */
    override fun onOverlayAdded() {
        audioEnabled.observeForever(observer)
        muteEnabled.observeForever(observer)
        screenSharing.observeForever(observer)
    }

    /**
     * On removing the overlay from the screen, we unsubscribe from [LiveData]s.
     */
    override fun onOverlayRemoving() {
        audioEnabled.removeObserver(observer)
        muteEnabled.removeObserver(observer)
        screenSharing.removeObserver(observer)
    }

    override fun removeOverlay() {
        super.removeOverlay()
        // Leaves annotation mode and tells the callback it is off, so nothing stays in edit state
        // once the window is gone.
        inEditMode = false
        callback.onAnnotationToggled(false)
    }

    /**
     * Moves the overlay proportionally to the new screen size.
     *
     * @param size [Size] that represents the new screen size.
     */
    fun onScreenSizeChanged(size: Size) {
        // The bounds are the room left for the window's origin once the content size is taken out.
        // The window keeps the same fraction of that room. For example, a 1080-wide screen with a
        // 200-wide view gives 880; x = 440 is 0.5 of it, and a new width of 1920 gives 0.5 × 1720
        // = 860.
        val previousBounds = Size(screenSize.width - contentView.measuredWidth,
                screenSize.height - contentView.measuredHeight)
        val newBounds = Size(size.width - contentView.measuredWidth,
                size.height - contentView.measuredHeight)

        updatePosition(
            if (previousBounds.width > 0)
                newBounds.width.toFloat() * (layoutParams.x.toFloat() / previousBounds.width)
            else 0F,
            if (previousBounds.height > 0)
                newBounds.height.toFloat() * (layoutParams.y.toFloat() / previousBounds.height)
            else 0F
        )
        // Stored only after the move, because the calculation above needs the old size.
        screenSize = size
    }

    override fun onEditModeChanged(inEditMode: Boolean) {
        // Dragging is turned off while annotating, and turned back on when annotation ends.
        dragListener.setEnabled(!inEditMode)
        val view = contentView

        if (inEditMode) {
            // Sends the current colour again on entry, so the receiver uses the pallet's selection
            // without waiting for a new tap.
            callback.onColorSelected(selectedColor)
            view.findViewById<ImageView>(R.id.edit)?.setImageResource(R.drawable.ic_close_annotation)
            view.findViewById<MotionLayout>(R.id.content)?.run { transitionToEnd() }
        } else {
            view.findViewById<ImageView>(R.id.edit)?.setImageResource(R.drawable.ic_edit)
            view.findViewById<MotionLayout>(R.id.content)?.run { transitionToStart() }
        }
    }

    private fun updatePosition(x: Float, y: Float) {
        layoutParams.x = x.toInt()
        layoutParams.y = y.toInt()
        updateLayout(layoutParams)
    }

    fun updateMuteControls() {
        // If the layout has no mute view, nothing happens.
        val muteButton = contentView.findViewById<ImageView>(R.id.mute) ?: return

        muteButton.isEnabled = muteEnabled.isTrue()
        // Selected means audioEnabled is not true, and activated follows screenSharing.
        muteButton.isSelected = !audioEnabled.isTrue()
        muteButton.isActivated = screenSharing.isTrue()
    }

    fun onMuteClicked() {
        scope.launch {
            if (muteEnabled.isTrue()) {
                // Passes the opposite of the current audioEnabled value to setChatOpen. The call
                // only happens when muteEnabled is true.
                val newAudioState = !audioEnabled.isTrue()
                meetingConfigInteractor.setChatOpen(newAudioState)
            }
        }
    }

    internal fun onStopClicked(context: Context) {
        // The main intent is started first, and endMeeting then runs on the Main-dispatcher scope.
        context.startActivity(notificationMapper.createMainIntent())
        scope.launch {
            meetingConfigInteractor.endMeeting()
        }
        Analytics.logEvent("Mobile App - Screen share - Tap Stop Screen Sharing in Widget")
    }

    internal fun onAnnotationClicked() {
        val enabled = !inEditMode
        // Toggles annotation mode, notifies the callback and logs the new state.
        inEditMode = enabled
        callback.onAnnotationToggled(enabled)
        Analytics.logEvent(
            if (inEditMode) "Mobile App - Annotation tool - Enable annotation"
            else "Mobile App - Annotation tool - Disable annotation"
        ) {
            putString("user", "sharer")
        }
    }

    private fun createView(context: Context): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.window_overlay_screenshare, null)
        // Throws if the layout lacks the pallet view.
        val dropdownLayout = view.findViewById<PalletLayout>(R.id.palletLayout)!!
        view.findViewById<View>(R.id.turn_off)
            ?.setOnClickListener { onStopClicked(context) }
        view.findViewById<View>(R.id.mute)
            ?.setOnClickListener { onMuteClicked() }
        view.findViewById<View>(R.id.edit)
            ?.setOnClickListener { onAnnotationClicked() }

        try {
            // If getting or applying the colours throws, including first() on an empty list, the
            // stack trace is printed. In that case selectedColor stays 0 and no pallet listener is
            // set.
            val colors = RemoteConfigManager.getAnnotationColors()
            dropdownLayout.setColors(colors)
            selectedColor = colors.first()
            dropdownLayout.selectColor(selectedColor)
            dropdownLayout.setListener(PalletColorListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        view.findViewById<MotionLayout>(R.id.content)?.setTransitionListener(
            PalletMotionListener(listOf(R.id.edit, R.id.palletLayout)))
        dragListener.attachTo(view)

        return view
    }

    private inner class DragTouchListener : DraggableTouchListener() {
        override fun moveView(v: View, x: Float, y: Float) {
            // Drag coordinates go straight into the window position.
            updatePosition(x, y)
        }
    }

    private inner class PalletColorListener : PalletSelectionListener {
        override fun onColorSelected(color: Int) {
            selectedColor = color
            callback.onColorSelected(color)
            Analytics.logEvent("Mobile App - Annotation tool - Tap on different color") {
                putString("user", "sharer")
                putString("color", color.toString())
            }
        }
    }

    /**
     * A WRAP_CONTENT window cannot follow a MotionLayout transition smoothly. So while a
     * transition runs, the width is fixed to the sum of the listed views' widths, and it goes back
     * to WRAP_CONTENT when the transition ends.
     */
    private inner class PalletMotionListener(private val viewIds: List<Int>) : MotionLayout.TransitionListener {

        private var savedX = 0
        /**
         * Tells whether the last completed state was R.id.start. This lets the x saved there be
         * restored after the pallet closes.
         */
        private var atStart = true

        override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
            val params = layoutParams
            //calculate width only while the window wraps its content
            if (params.width == WindowManager.LayoutParams.WRAP_CONTENT) {
                if (atStart) {
                    // x is saved only when starting from the collapsed state, so the reverse
                    // transition does not overwrite it.
                    savedX = params.x
                }
                var width = 0
                viewIds.forEach { id ->
                    val v = layout?.findViewById<View>(id)
                    v?.run {
                        //measure elements with unspecified width and exact layout height
                        measure(
                            View.MeasureSpec.makeMeasureSpec(v.layoutParams?.width ?: 0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(v.layoutParams?.height ?: 0, View.MeasureSpec.EXACTLY)
                        )
                        width += measuredWidth
                    }
                }
                // For example, an edit button 120 px wide and a pallet 400 px wide give a fixed
                // width of 520.
                params.width = width
                updateLayout(params)
            }
        }

        override fun onTransitionCompleted(layout: MotionLayout?, stateId: Int) {
            val params = layoutParams
            // This check skips the reset when onTransitionStarted did not fix the width.
            if (params.width != WindowManager.LayoutParams.WRAP_CONTENT) {
                params.width = WindowManager.LayoutParams.WRAP_CONTENT
                if (stateId == R.id.start) {
                    // Returning to the start restores the x saved before the pallet opened.
                    params.x = savedX
                }
                updateLayout(params)
            }
            atStart = stateId == R.id.start
        }

        override fun onTransitionChange(layout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

        override fun onTransitionTrigger(layout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
    }

    /**
     * Implemented by the owner, which gets colour picks and annotation on or off changes from this
     * window.
     */
    interface Callback {
        fun onColorSelected(color: Int)
        fun onAnnotationToggled(enabled: Boolean)
    }
}

// initial position of the overlay as a fraction of the screen size
private const val DEFAULT_X_POS_MULTIPLIER = 0.95
/**
 * The window's top edge starts at this fraction of the screen height, for example y = 468 on a
 * 2340 px tall screen.
 */
private const val DEFAULT_Y_POS_MULTIPLIER = 0.2
