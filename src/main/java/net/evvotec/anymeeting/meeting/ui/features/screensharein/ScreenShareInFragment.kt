/*
 * Shows one incoming screen share as video with a drawing layer on top, inside a pager whose
 * parent fragment holds the meeting and annotation state. onViewCreated sets up the views, puts a
 * ZoomPanController over the overlay, video and drawing views, and then subscribes to three view
 * models. The pager and annotation view models are scoped to the parent, and
 * ScreenShareInViewModel is fed the screen id and page from the arguments. Draw events go to the
 * annotation model and paging-lock changes go to the pager model. Resume and pause report this
 * page's visibility to the pager model.
 */
package net.evvotec.anymeeting.meeting.ui.features.screensharein

import am.webrtc.RendererCommon
import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import app.meeting.annotation.AnnotationViewModel
import drawing.DrawEventListener as AttendeeListItemListener
import event.DrawEvent
import drawing.ZoomPanController
import helpers.applyKeyboardInsets
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.isTrue
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.ScreenShareBinding as FragmentScreenShareBinding
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics
import video.render.PagingLockListener
import app.ui.model.ScreenKind
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as viewModels

/**
 * The fragment is both the zoom controller's paging listener and the drawing view's draw-event
 * listener, so both send their events through the parent-scoped view models.
 */
class ScreenShareInFragment : BaseFragment(), PagingLockListener,
    AttendeeListItemListener {

    override val binding: FragmentScreenShareBinding?
            by FragmentViewBindingProperty(FragmentScreenShareBinding::inflate)

    private val viewModel: ScreenShareInViewModel by viewModels()

    /**
     * Scoped to the parent fragment, so fragments under the same parent share this instance and
     * its meeting session state.
     */
    private val pagerViewModel: PagerMeetingViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    private val annotationViewModel: AnnotationViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    private var gestureHelper: ZoomPanController? = null

    override val analyticScreenName = "screenshare"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding!!) {
            initViews()
            initListeners()

            gestureHelper = ZoomPanController(
                meetingOverlay,
                videoView,
                drawingView
            ).also {
                // Pairs with saveState in onSaveInstanceState so zoom and pan survive recreation.
                it.restoreState(savedInstanceState)
                it.setPagingListener(this@ScreenShareInFragment)
            }

            pagerViewModel.meetingSession.observe(viewLifecycleOwner) {
                // Uses the same rule as updateUserNameVisibility, but unlike
                // updateVideoProgressState it does not check whether video is still loading.
                userNameGroup.isGone = it || viewModel.notSharing.isTrue()
            }

            annotationViewModel.canAnnotate.observe(viewLifecycleOwner) {
                // Losing annotation rights clears the local strokes and ends the annotation
                // session.
                if (!it) {
                    drawingView.clearStrokes()
                    annotationViewModel.stopAnnotation()
                }
            }

            annotationViewModel.selectedColor.distinctUntilChanged2().observe(viewLifecycleOwner) {
                drawingView.setStrokeColor(it)
            }
            annotationViewModel.annotationToolEnabled.distinctUntilChanged2()
                .observe(viewLifecycleOwner) {
                    drawingView.drawingEnabled = it
                }

            with(viewModel) {
                // Runs before the observers below, but the screen id arrives through postValue, so
                // roomState emits on a later main-thread pass.
                loadArguments(arguments)

                videoState.observe(viewLifecycleOwner) {
                    videoView.bindVideo(it, animate = false)
                }
                title.observe(viewLifecycleOwner) {
                    userName.text = it
                    placeholderUserName.text = it
                }
                notSharing.observe(viewLifecycleOwner) {
                    updateVideoProgressState()
                }
                sharing.observe(viewLifecycleOwner) {
                    // sharing is distinct, so resetFirstFrame runs once each time the value
                    // changes to true, not on every room state update.
                    if (it) {
                        videoView.resetFirstFrame()
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        gestureHelper?.saveState(outState)
    }

    override fun onResume() {
        super.onResume()
        pagerViewModel.onScreenVisibilityChanged(
            ScreenKind.SCREEN_SHARE_IN,
            viewModel.pageIndex,
            isResumed = true
        )
    }

    override fun onPause() {
        super.onPause()

        // Zoom and pan are dropped whenever the page leaves the foreground.
        gestureHelper?.reset()
        pagerViewModel.onScreenVisibilityChanged(
            ScreenKind.SCREEN_SHARE_IN,
            viewModel.pageIndex,
            isResumed = false
        )
    }

    private fun initViews() {
        binding?.run {
            with(meetingOverlay) {
                applyKeyboardInsets()
            }
            videoView.run {
                setEglContext(viewModel.eglBase.eglBaseContext)
                setScalingType(
                    RendererCommon.ScalingType.SCALE_ASPECT_FIT,
                    RendererCommon.ScalingType.SCALE_ASPECT_FIT
                )
            }
        }
    }

    private fun initListeners() {
        binding?.run {
            meetingOverlay.setOnClickListener {
                pagerViewModel.toggleMute()
            }
            drawingView.setListener(this@ScreenShareInFragment)
            // Recomputes visibility when the renderer reports ready, the second trigger alongside
            // the notSharing observer.
            videoView.setOnReady {
                updateVideoProgressState()
            }
            // Clears strokes when the shared frame size changes, so drawings never sit over a
            // resolution other than the one they were made on.
            videoView.onResolutionChanged = {
                drawingView.clearStrokes()
            }
        }
    }

    fun updateVideoProgressState() {
        binding?.run {
            // The placeholder stays until the first frame is drawn and the screen is shared
            val isLoading = !videoView.isFirstFrameRendered || viewModel.notSharing.isTrue()

            // Example: with the first frame rendered and the room connected, isLoading is false,
            // so the video shows, the placeholder hides, and the name row shows unless a meeting
            // session is active.
            videoView.isGone = isLoading
            placeholderGroup.isGone = !isLoading
            userNameGroup.isGone = isLoading || pagerViewModel.meetingSession.isTrue()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.videoView?.release()
    }

    override fun onPagingLockChanged(pagingLocked: Boolean, lockedHor: Boolean) {
        // The pager locks when the controller reports a horizontal lock or the annotation tool is
        // enabled; for example, lockedHor false with annotation on still locks paging.
        val isAnnotateEnabled = annotationViewModel.annotationToolEnabled.value == true
        pagerViewModel.setPagingLocked(
            locked = lockedHor || isAnnotateEnabled
        )
    }

    override fun onStart() {
        super.onStart()
        // Logged on each onStart, so returning to the page logs the event again.
        Analytics.logEvent("Mobile App - Meeting - Open Screenshare") {
            with(Analytics) { addAnalyticsVideoCount() }
        }
    }

    override fun onDrawEvent(event: DrawEvent) {
        annotationViewModel.sendAnnotationEvent(event)
    }

    companion object {

        /** The name row hides while a meeting session is true or nothing is shared (ObserverRouter kind 3). */
        @JvmStatic
        fun updateUserNameVisibility(binding: FragmentScreenShareBinding, fragment: ScreenShareInFragment, isSession: Boolean?) {
            // A null isSession counts as false.
            binding.userNameGroup.isGone = isSession == true || fragment.viewModel.notSharing.isTrue()
        }

        @JvmStatic
        fun newInstance(screenId: Long?, page: Int?) = ScreenShareInFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PAGE, page ?: 0)
                putLong(ARG_SCREEN_ID, screenId ?: 0)
            }
        }

        const val ARG_PAGE = "page"
        const val ARG_SCREEN_ID = "screenId"
    }

}
