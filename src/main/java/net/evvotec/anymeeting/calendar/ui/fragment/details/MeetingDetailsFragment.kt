/*
 * Shows one meeting's details by rendering the state of MeetingDetailsViewModel into view-bound
 * layouts and sending taps back to it as view-model calls. Arguments reach the view model through
 * consumeArguments. onViewCreated first wires the list and click listeners in initView, then
 * observes each LiveData and one-shot event. Every observer delegates to a companion helper that
 * takes the fragment explicitly and does nothing when the binding is gone. Events become toasts,
 * share or browser intents, or navigation, and notes arrive as HTML that is recoloured for the
 * dark theme and given a fade when it reaches its height limit.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.details

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import d5.isDarkTheme
import d5.removeTags
import d5.showText
import d5.showToast
import j6.FragmentMeetingDetailsBinding
import j6.MeetingDetailsContentBinding
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.ui.model.LoadingStatus
import net.evvotec.anymeeting.calendar.ui.util.injectableFragmentViewModels
import net.evvotec.anymeeting.calendar.ui.viewmodel.MeetingDetailsViewModel
import net.evvotec.anymeeting.calendar.ui.widgets.RecyclerViewNotFocusable
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.common.ui.livedata.EmptyObserver
import net.evvotec.anymeeting.extensions.android.AndroidIntentUtils
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import net.evvotec.anymeeting.extensions.ui.setSafeOnClickListener
import r7.findNavController
import r7.navigateSafely
import u6.AttendeesAdapter
import x6.DetailsItemState

class MeetingDetailsFragment: BaseFragment() {
    /**
     * Binding is nullable here, so every access below goes through ?. and silently skips work when
     * no view exists.
     */
    override val binding by FragmentViewBindingProperty(FragmentMeetingDetailsBinding::inflate)
    private val viewModel: MeetingDetailsViewModel by injectableFragmentViewModels()
    /**
     * Created once per fragment instance and reattached to each new view in initView; the
     * attendees observer feeds it through submitList.
     */
    private val attendeesAdapter = AttendeesAdapter()

    /**
     * Called once per view creation from onViewCreated; if binding or its content layout is null,
     * no listener or layout manager is installed.
     */
    private fun initView() {
        binding?.content?.let { contentBinding ->
            val isTablet = context?.resources?.getBoolean(R.bool.isTablet) ?: false
            if (isTablet) {
                // The tablet manager is built with (context, 2, VERTICAL) and the phone one with
                // (context, VERTICAL, false); both come from RecyclerViewNotFocusable.
                contentBinding.attendeesList.setLayoutManager(
                    RecyclerViewNotFocusable.LayoutManagerNoScroll(
                        contentBinding.attendeesList.context,
                        2,
                        RecyclerView.VERTICAL
                    )
                )
            } else {
                contentBinding.attendeesList.setLayoutManager(
                    RecyclerViewNotFocusable.LayoutManagerNoScroll(
                        contentBinding.attendeesList.context,
                        RecyclerView.VERTICAL,
                        false
                    )
                )
            }
            contentBinding.attendeesList.adapter = attendeesAdapter
            // Re-runs whenever the notes text view is laid out again, for example after bindNotes
            // sets new text, so the fade overlay follows the current height.
            contentBinding.notesTextView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                onNotesLayoutChange(contentBinding, this)
            }
            // Taps map as follows: loading view requests the URL, notes loads the meeting,
            // recording opens the recording, and share goes through the guarded click listener.
            contentBinding.loadingView.setOnClickListener { onCallClicked(this, it) }
            contentBinding.notes.setOnClickListener { onNotesClicked(this, it) }
            contentBinding.recording.setOnClickListener { onDeleteClicked(this, it) }
            contentBinding.share.setSafeOnClickListener{ viewModel.share() }
        }
        // The banner's retry button triggers refreshDetails.
        binding?.banner?.let { bannerBinding ->
            bannerBinding.retryButton.setOnClickListener { onEditClicked(this, it) }
        }
    }

    /**
     * The base class handles the bundle first, then the view model parses the same arguments.
     */
    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)
        viewModel.handleArguments(args)
    }

    override fun initToolbar() {
        setTitle(R.string.screen_meeting_details)
        setToolbarTitleVisibility(true)
        // The toolbar is shown only when this screen is nested in a MeetingDetailsHostFragment
        var parentFragment = parentFragment
        while (parentFragment != null && parentFragment !is MeetingDetailsHostFragment) {
            parentFragment = parentFragment.parentFragment
        }
        // Toolbar visibility and the always-shown icon both follow whether such a host exists.
        val hasHost = parentFragment != null
        setAlwaysShowToolbarIcon(hasHost)
        setToolbarVisible(hasHost)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // A no-op observer keeps this LiveData active for the view's lifetime, because the share
        // handler reads its value directly instead of observing it.
        viewModel.isHistoryMeeting.observe(viewLifecycleOwner, EmptyObserver())
        // progressVisible toggles the info layout, hasAttendees toggles the loading view,
        // attendeesCount fills the heading and title fills the status text.
        viewModel.contentVisible.observe(viewLifecycleOwner) { setMainContentVisible(this, it) }
        viewModel.progressVisible.observe(viewLifecycleOwner) { setSecondaryVisible(this, it) }
        viewModel.errorVisible.observe(viewLifecycleOwner) { setBannerVisible(this, it) }
        viewModel.title.observe(viewLifecycleOwner) { bindStatus(this, it) }
        viewModel.infoItems.observe(viewLifecycleOwner) { setParticipantsText(this, it) }
        viewModel.attendees.observe(viewLifecycleOwner) { setAttendees(this, it) }
        viewModel.attendeesCount.observe(viewLifecycleOwner) { setHeadingText(this, it) }
        viewModel.hasAttendees.observe(viewLifecycleOwner) { setLoadingVisible(this, it) }
        viewModel.notesFeatureState.observe(viewLifecycleOwner) { bindNotes(this, it) }
        viewModel.recordingFeatureState.observe(viewLifecycleOwner) { bindRecording(this, it) }
        // observeEvent delivers each event once; when the context is gone the toast is skipped.
        viewModel.errorMessageEvent.observeEvent(viewLifecycleOwner) { message ->
            context?.showToast(message)
        }
        viewModel.shareEvent.observeEvent(viewLifecycleOwner) { message ->
            context?.let { context ->
                val subject = if (viewModel.isHistoryMeeting.getBooleanOrFalse()) {
                    getString(R.string.meeting_history_share_subject)
                } else {
                    getString(R.string.meeting_share_subject)
                }
                AndroidIntentUtils.shareText(
                    context = context,
                    subject = subject,
                    message = message.resolve(this@MeetingDetailsFragment.context),
                    dialogTitle = getString(R.string.meeting_share_title)
                )
            }
        }
        viewModel.recordingLinkEvent.observeEvent(viewLifecycleOwner) { url ->
            context?.let { context ->
                AndroidIntentUtils.openUrl(context, url)
            }
        }
        // findNavController can yield null, in which case the navigation is dropped.
        viewModel.urlEvent.observeEvent(viewLifecycleOwner) { url ->
            findNavController()?.navigateSafely(MeetingUrlAction(url))
        }
        viewModel.detailsEvent.observeEvent(viewLifecycleOwner) { meeting ->
            findNavController()?.navigateSafely(MeetingDetailsAction(meeting))
        }
    }

    /**
     * Helpers receive the fragment as a parameter instead of capturing it, and each one tolerates
     * a missing binding.
     */
    private companion object {
        fun setMainContentVisible(view: MeetingDetailsFragment, visible: Boolean) {
            view.binding?.content?.root?.isVisible = visible
        }

        fun setLoadingVisible(view: MeetingDetailsFragment, visible: Boolean) {
            view.binding?.content?.loadingView?.isVisible = visible
        }

        fun setBannerVisible(view: MeetingDetailsFragment, visible: Boolean) {
            view.binding?.banner?.root?.isVisible = visible
        }

        fun setHeadingText(view: MeetingDetailsFragment, meetingTitle: String) {
            view.binding?.content?.heading?.text = meetingTitle
        }

        fun setParticipantsText(view: MeetingDetailsFragment, items: List<StringWrapper>) {
            // Each wrapper is resolved against the fragment's context and joined with newlines, so
            // ["A", "B"] shows as "A\nB" and an empty list clears the text.
            view.binding?.content?.participantsText?.text =
                items.joinToString("\n") { it.resolve(view.context) }
        }

        fun setSecondaryVisible(view: MeetingDetailsFragment, visible: Boolean) {
            view.binding?.info?.root?.isVisible = visible
        }

        fun setAttendees(view: MeetingDetailsFragment, attendees: List<StringWrapper>) {
            view.attendeesAdapter.submitList(attendees)
        }

        fun bindStatus(view: MeetingDetailsFragment, text: StringWrapper) {
            view.binding?.content?.statusText?.showText(text)
        }

        /**
         * Only notes get a rendered title; the row, arrow and description visibility all come from
         * the same DetailsItemState.
         */
        fun bindNotes(view: MeetingDetailsFragment, item: DetailsItemState) {
            view.binding?.content?.let { contentBinding ->
                contentBinding.notes.isVisible = item.visible
                // Style tags are stripped from the resolved title before compact HTML parsing.
                contentBinding.notesTextView.text =
                    Html.fromHtml(
                        item.title.resolve(view.context).removeTags(listOf("style")),
                        Html.FROM_HTML_MODE_COMPACT
                    ).let { message ->
                        if (view.context?.let { context -> isDarkTheme(context) } != true) {
                            return@let message
                        }
                        // In the dark theme black text would be unreadable, so it is turned white
                        SpannableString.valueOf(message).let { message ->
                            message.getSpans(
                                0,
                                message.length,
                                ForegroundColorSpan::class.java
                            ).forEach { span ->
                                if (span.foregroundColor == Color.BLACK) {
                                    // The span's range is read before removal, because a removed
                                    // span no longer reports its start and end.
                                    val start = message.getSpanStart(span)
                                    val end = message.getSpanEnd(span)
                                    message.removeSpan(span)
                                    message.setSpan(
                                        ForegroundColorSpan(Color.WHITE),
                                        start,
                                        end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                            }
                            message
                        }
                    }
                // The arrow needs both actionable and READY. An actionable item that is still
                // loading shows its text but hides the arrow.
                contentBinding.notesArrow.isVisible = item.actionable
                        && item.status == LoadingStatus.READY
                contentBinding.notesTextView.isVisible = item.actionable
                contentBinding.notesDescription.isVisible = item.hasDescription
                contentBinding.notesDescription.text =
                    item.description.resolve(view.context)
            }
        }

        /**
         * Mirrors bindNotes without a title: the row, arrow and description follow the item's
         * flags.
         */
        fun bindRecording(view: MeetingDetailsFragment, item: DetailsItemState) {
            view.binding?.content?.let { contentBinding ->
                contentBinding.recording.isVisible =
                    item.visible
                contentBinding.recordingArrow.isVisible =
                    item.actionable && item.status == LoadingStatus.READY
                contentBinding.recordingDescription.isVisible = item.hasDescription
                contentBinding.recordingDescription.text =
                    item.description.resolve(view.context)
            }
        }

        fun onNotesLayoutChange(
            contentBinding: MeetingDetailsContentBinding,
            view: MeetingDetailsFragment
        ) {
            val text = contentBinding.notesTextView
            // The bottom gradient is shown once the measured height reaches a positive maxHeight;
            // with a maxHeight of 300 px, a height of 300 adds it and 250 removes it.
            text.foreground = if (
                view.context != null
                && text.maxHeight > 0
                && text.measuredHeight >= text.maxHeight
            ) {
                ContextCompat.getDrawable(
                    view.requireContext(),
                    R.drawable.rectangle_gradient_vertical_bottom_primary
                )
            } else {
                // A non-positive maxHeight, or text shorter than the limit, clears any earlier
                // overlay.
                null
            }
        }

        /**
         * Every click handler ignores the clicked view and only forwards to one view-model call.
         */
        fun onEditClicked(view: MeetingDetailsFragment, ignored: Any) {
            view.viewModel.refreshDetails()
        }

        fun onNotesClicked(view: MeetingDetailsFragment, ignored: Any) {
            view.viewModel.loadMeeting()
        }

        fun onDeleteClicked(view: MeetingDetailsFragment, ignored: Any) {
            view.viewModel.openRecording()
        }

        fun onCallClicked(view: MeetingDetailsFragment, ignored: Any) {
            view.viewModel.requestUrl()
        }
    }
}
