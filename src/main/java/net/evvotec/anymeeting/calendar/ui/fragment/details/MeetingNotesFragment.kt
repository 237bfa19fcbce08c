/*
 * Shows a meeting's notes as HTML in a WebView and offers copy and share buttons. Clicks go to the
 * view model, which answers with one-shot events carrying the notes text. The fragment then copies
 * that text to the clipboard or opens a share sheet. A theme listener on the WebView loads a dark
 * or light stylesheet to match the current night mode.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.details

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.databinding.FragmentMeetingHistoryNotesBinding
import net.evvotec.anymeeting.calendar.ui.util.injectableFragmentViewModels
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.extensions.android.copyToClipboard
import net.evvotec.anymeeting.extensions.android.shareLink
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.extensions.ui.setSafeOnClickListener
import meetingnotes.MeetingNotesViewModel
import utils.isDarkMode
import app.flow.showTextToast
import webview.loadThemeStyle
import webview.setThemeListener

class MeetingNotesFragment : BaseFragment() {

    override val binding: FragmentMeetingHistoryNotesBinding? by FragmentViewBindingProperty(FragmentMeetingHistoryNotesBinding::inflate)

    private val viewModel: MeetingNotesViewModel by injectableFragmentViewModels()

    /**
     * The notes are loaded as inline UTF-8 HTML with no base URL and no history URL.
     */
    private fun onNotesLoaded(notes: String?) {
        binding?.notesWebView?.loadDataWithBaseURL(
            null,
            notes,
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        // The container stays hidden until the first notes arrive.
        binding?.notesContainer?.isVisible = true
    }

    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)

        viewModel.readArguments(args)
    }

    override fun initToolbar() {
        setTitle(R.string.screen_meeting_notes)
        setToolbarTitleVisibility(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.notes.observe(viewLifecycleOwner, ::onNotesLoaded)
        // The copied text is stored under the meeting-info label, and a toast confirms the copy.
        viewModel.copyNotesEvent.observeEvent(viewLifecycleOwner) {
            context?.copyToClipboard(getString(R.string.profile_meeting_info), it)
            context?.showTextToast(getString(R.string.profile_toast_copied))
        }
        viewModel.shareNotesEvent.observeEvent(viewLifecycleOwner) {
            context?.shareLink(
                getString(R.string.meeting_notes_share_subject),
                it,
                getString(R.string.meeting_notes_share_title)
            )
        }

        binding?.let { binding ->
            binding.notesWebView.setThemeListener { ntvNotes ->
                if (context?.isDarkMode() == true) {
                    ntvNotes.loadThemeStyle(R.raw.notes_dark_mode)
                } else {
                    ntvNotes.loadThemeStyle(R.raw.notes_white_mode)
                }
            }
            // Copy uses a plain click listener, while share goes through setSafeOnClickListener.
            // Both reach the view model, which sends the events observed above.
            binding.copy.setOnClickListener(::onCopyClicked)
            binding.share.setSafeOnClickListener {
                viewModel.shareNotes()
            }
        }
    }

    private fun onCopyClicked(v: View) {
        viewModel.copyNotes()
    }

}
