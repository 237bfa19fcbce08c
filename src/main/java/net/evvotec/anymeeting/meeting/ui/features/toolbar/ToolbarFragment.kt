/*
 * Runs the meeting toolbar: it wires its buttons to three view models shared through the parent
 * fragment and redraws itself from their LiveData. Clicks go out as view model calls, and observed
 * values come back as visibility, icons, dialogs and annotation panel transitions. The annotation
 * view model and the pager view model are linked only here, by passing each one's values into the
 * other. The one piece of state the fragment owns is the open media options popup, which several
 * events can dismiss.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.children
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.meeting.annotation.AnnotationViewModel
import app.api.RemoteConfigManager
import net.evvotec.anymeeting.meeting.ui.util.ViewModelFactoryProvider
import helpers.applyKeyboardInsets
import app.ui.helpers.setVisibleOrGone as setShown
import app.ui.helpers.updateMargins
import app.insets.PaddingInsetsListener
import util.isTablet
import app.livedata3.isTrue
import app.meeting.media.MediaOptionAdapter
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseNestedFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import app.livedata3.observeEvents
import app.text2.ResourceText
import app.ui.helpers.showDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.ToolbarBinding2 as FragmentToolbarBinding
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics
import option.GridOption
import app.annotation.PaletteListener
import app.e2ee.host.DisableHostFlowDialog
import meeting.popup.MediaOptionsDialog
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

class ToolbarFragment : BaseNestedFragment(), PaletteListener, MediaOptionAdapter.OptionClickListener {
    /**
     * Nullable, so every use checks it first and does nothing while no view is bound.
     */
    override val binding: FragmentToolbarBinding? by FragmentViewBindingProperty(FragmentToolbarBinding::inflate)
    /**
     * All three view models are scoped to the parent fragment, so siblings of that parent share
     * the same instances and state.
     */
    private val viewModel: ToolbarViewModel by viewModels({ requireParentFragment() }) { ViewModelFactoryProvider() }
    private val pagerViewModel: PagerMeetingViewModel by viewModels({ requireParentFragment() }) { ViewModelFactoryProvider() }
    private val annotationViewModel: AnnotationViewModel by viewModels({ requireParentFragment() }) { ViewModelFactoryProvider() }
    /**
     * Kept so that onStop, the meetingSession observer and closeDialogEvents can dismiss the media
     * options dialog once it is shown.
     */
    var popup: PopupWindow? = null

    private fun initListeners() {
        val binding = binding ?: return
        binding.annotationButton.binding.pencilOpenButton.setOnClickListener {
            // While connectionVisible is true the pencil button is ignored and the annotation
            // state stays as it is.
            if (!annotationViewModel.connectionVisible.isTrue()) {
                annotationViewModel.toggleAnnotation()
            }
        }
        binding.videoLayoutOptions.setOnClickListener { view ->
            if (!pagerViewModel.meetingSession.isTrue()) {
                context?.let {
                    // The dialog reports the picked option back through this fragment's
                    // onMediaOptionClick.
                    val mediaOptionsDialog = MediaOptionsDialog(it, viewModel.buildViewModeItems(), this)
                    mediaOptionsDialog.show(view)
                    popup = mediaOptionsDialog
                }
            }
        }
        binding.lock.setOnClickListener {
            Analytics.logEvent("Mobile App - Meeting - Tap Unlock Meeting in Toolbar")
            viewModel.toggleMeetingLock()
        }
        binding.recordingAnimationView.setOnClickListener {
            viewModel.onRecordingButtonClicked()
        }
        binding.leaveMeeting.setOnClickListener {
            pagerViewModel.leaveMeeting()
        }
        binding.e2eeIcon.setOnClickListener {
            viewModel.openEncryptionInfo()
        }
        binding.annotationLayout.setColorListener(this)
        binding.openBackdrop.setOnClickListener {
            pagerViewModel.setBackdropOpened(true)
        }
        binding.minimise.setOnClickListener {
            pagerViewModel.minimise()
        }
        binding.audioSelector.setOnClickListener {
            pagerViewModel.showAudioSelector()
        }
    }

    private fun initViews() {
        val binding = binding ?: return
        with(binding) {
            // The container pads itself from window insets, with 13 given to the listener.
            container.setOnApplyWindowInsetsListener(PaddingInsetsListener(13))
            contentLayout.applyKeyboardInsets()
            annotationLayout.applyKeyboardInsets()
            toolbarTalkingIndicator.isVisible = isTablet
            if (isTablet) {
                // View widths are still zero before the first layout, so the margin is measured
                // just before the first draw.
                view?.doOnPreDraw {
                    updateTalkingIndicatorStartMargin()
                }
            }
            // If context is null the comparison is null == false, which is false, so the button
            // stays hidden; it shows only when the resource is false.
            minimise.isVisible = context?.resources?.getBoolean(R.bool.quit_on_back_press) == false

            val colors = RemoteConfigManager.getAnnotationColors()
            annotationLayout.setPalette(colors)
            // With no selected color the first palette entry is used, so the remote palette must
            // not be empty at that point.
            val currentColor = annotationViewModel.selectedColor.value ?: colors.first()
            annotationLayout.selectColor(currentColor)
        }
    }

    /**
     * Shows each child of the options layout whose view id is in the array and hides the rest. For
     * example, ids [a, b] against children a, b and c leave c hidden.
     */
    private fun setShownOptions(toolbarOptions: IntArray) {
        val optionsLayout = binding?.optionsLayout ?: return
        for (optionView in optionsLayout.children) {
            optionView.setShown(toolbarOptions.contains(optionView.id))
        }
    }

    // Moves the talking indicator past the options layout and the leave button.
    private fun updateTalkingIndicatorStartMargin() {
        val binding = binding ?: return
        // For example, an options layout 300 px wide plus a 120 px leave button give a start
        // margin of 420 px.
        val startMargin = binding.optionsLayout.width + binding.leaveMeeting.width
        binding.toolbarTalkingIndicator.updateMargins(newLeft = startMargin)
    }

    /**
     * The option id is compared with drawable resource ids. Each match logs an event and returns,
     * and an id that matches none of the four does nothing.
     */
    override fun onMediaOptionClick(option: GridOption) {
        var type = option.id
        if (type == R.drawable.ic_mode_video_grid) {
            Analytics.logEvent("Mobile App - Meeting Videogrid - Tap Switch to Grid") {
                with(Analytics) { addAnalyticsVideoCount() }
            }
            pagerViewModel.setVideoMode(VideoMode.GRID)
            return
        }
        if (type == R.drawable.ic_mode_active_talker) {
            Analytics.logEvent("Mobile App - Meeting Videogrid - Tap Switch to Active Talker") {
                with(Analytics) { addAnalyticsVideoCount() }
            }
            pagerViewModel.setVideoMode(VideoMode.ACTIVE_TALKER)
            return
        }
        if (type == R.drawable.ic_mode_no_video) {
            Analytics.logEvent("Mobile App - Meeting Modes - Tap Turn Off all Videos in More Menu") {
                with(Analytics) { addAnalyticsVideoCount() }
            }
            pagerViewModel.setVideoMode(VideoMode.NO_VIDEO)
            return
        }
        if (type == R.drawable.ic_mode_driving_mode) {
            Analytics.logEvent("Mobile App - Meeting Videogrid - Tap Switch to Driving mode") {
                with(Analytics) { addAnalyticsVideoCount() }
            }
            pagerViewModel.setVideoMode(VideoMode.DRIVING)
            // Driving mode is the only choice that also tells the toolbar view model, after the
            // pager has switched the video mode.
            viewModel.enableDrivingMode()
            return
        }
    }

    /**
     * Closing the palette stops annotation, logs it with the user set to viewer and collapses the
     * annotation panel back to its start state.
     */
    override fun onClosePallet() {
        annotationViewModel.stopAnnotation()
        Analytics.logEvent("Mobile App - Annotation tool - Disable annotation") {
            putString("user", "viewer")
        }
        binding?.annotationMotionLayout?.transitionToStart()
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the popup so it does not stay on screen after the fragment stops.
        popup?.dismiss()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before the observers are attached, and initListeners runs after them, at
        // the end of this method.
        initViews()
        with(viewModel) {
            // While locked, the progress view shows and the talking indicator hides; it shows
            // again only on tablets.
            meetingLocked.observe(viewLifecycleOwner) { visible ->
                binding?.connectingProgress?.isVisible = visible
                binding?.toolbarTalkingIndicator?.isVisible = !visible && isTablet
            }
            toolbarIcons.observe(viewLifecycleOwner) {
                setShownOptions(it)
                // The margin is measured again because showing or hiding options changes the width
                // of the options layout.
                updateTalkingIndicatorStartMargin()
            }
            meetingState.observe(viewLifecycleOwner) {
                binding?.lock?.isEnabled = it
            }
            recordingAvailable.observe(viewLifecycleOwner) {
                // A null or false value shows the unlock icon.
                binding?.lock?.setImageResource(if (it == true) R.drawable.ic_lock else R.drawable.ic_unlock)
            }
            // The attendee's E2EE and recording notices and the host's stop-recording question (the
            // stage hands its answer to the media buttons, which stop the recording).
            alertMessage.observeEvents(viewLifecycleOwner) { message ->
                context?.let {
                    // A missing message id becomes an empty string, and the accept button falls
                    // back to OK.
                    AlertDialogFragment.newInstance(
                        it, message.id ?: "", message.message, message.title,
                        acceptButton = message.acceptButton ?: ResourceText(R.string.ok),
                        cancelButton = message.cancelButton
                    ).showDialogFragment(this@ToolbarFragment)
                }
            }
            // The host's E2EE icon opens the host's encryption dialog, as the security settings' row does.
            lockRequest.observeEvents(viewLifecycleOwner) { DisableHostFlowDialog().showDialogFragment(this@ToolbarFragment) }
            encryptionIndicator.observe(viewLifecycleOwner) {
                // The icon of the video layout options button follows the indicator, and the
                // button shows as an alert when isNewDrivingModeIndicatorEnabled is set.
                binding?.videoLayoutOptions?.setImageResource(it.indicatorImage)
                binding?.videoLayoutOptions?.displayAsAlert = it.isNewDrivingModeIndicatorEnabled
            }
        }
        with(pagerViewModel) {
            annotationToolEnabled.observe(viewLifecycleOwner) {
                viewModel.setToolbarVisible(it)
            }
            backdropOpened.observe(viewLifecycleOwner) {
                if (isTablet) {
                    // Only tablets react. The button is hidden while the backdrop is open, a null
                    // value leaves it visible, and the margin is measured again because the
                    // button's width can change.
                    binding?.openBackdrop?.isVisible = it != true
                    updateTalkingIndicatorStartMargin()
                }
            }
            meetingSession.observe(viewLifecycleOwner) {
                if (it == true) {
                    // The popup closes when a session value of true arrives, matching the click
                    // handler, which opens it only while meetingSession is not true.
                    popup?.dismiss()
                }
            }
            closeDialogEvents.observe(viewLifecycleOwner) {
                popup?.dismiss()
            }
            settingsVisible.observe(viewLifecycleOwner) {
                // Only a value of true marks the backdrop button as an alert.
                binding?.openBackdrop?.displayAsAlert = it == true
            }
        }
        with(annotationViewModel) {
            // Annotation support is copied into the pager view model, whose annotationToolEnabled
            // then sets the toolbar's visibility through the observer above.
            annotationSupported.observe(viewLifecycleOwner) { pagerViewModel.setAnnotationToolEnabled(it) }
            annotationToolEnabled.observe(viewLifecycleOwner) {
                // True expands the annotation panel. False first crossfades the pencil button back
                // and then collapses the panel.
                pagerViewModel.setAnnotationInProgress(it)
                if (it) {
                    binding?.annotationMotionLayout?.transitionToEnd()
                } else {
                    binding?.annotationButton?.crossfade(false)
                    binding?.annotationMotionLayout?.transitionToStart()
                }
            }
            connectionVisible.observe(viewLifecycleOwner) { connecting ->
                binding?.annotationButton?.crossfade(connecting)
            }
            localUserId.observe(viewLifecycleOwner) { localId: Long? ->
                if (localId != null) {
                    // Null values are skipped, so setMeetingId is called only with a known local
                    // user id.
                    setMeetingId(localId)
                }
            }
        }
        initListeners()
    }

    override fun onColorSelected(color: Int) {
        // Palette taps are only forwarded to the annotation view model here. The palette is first
        // marked from annotationViewModel.selectedColor in initViews.
        annotationViewModel.selectColor(color)
    }
}
