/*
 * Shows who is talking. It observes the view model's speaker names, resolves each one against the
 * context, shortens each to a first word plus an initial, and sets the joined result as the
 * indicator text.
 */
package net.evvotec.anymeeting.meeting.ui.features.talkingindicator

import android.os.Bundle
import android.view.View
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as viewModels
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseNestedFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.TalkingIndicatorBinding as FragmentTalkingIndicatorBinding

class TalkingIndicatorFragment : BaseNestedFragment() {

    private val viewModel by viewModels<TalkingIndicatorViewModel>()
    override val binding by FragmentViewBindingProperty(FragmentTalkingIndicatorBinding::inflate)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.speakerNames.observe(viewLifecycleOwner) { names ->
            updateSpeakerNames(names.map { speakerName -> speakerName.resolve(context) })
        }
    }

    fun updateSpeakerNames(names: List<String>) {
        val shortNames = names.map { speakerName -> getShortName(speakerName) }
        val speakersList = shortNames.joinToString(", ")
        // The binding is accessed null-safely. An empty speaker list clears the text instead of
        // showing a bare prefix.
        binding?.talkingIndicator?.text = if (speakersList.isNotEmpty()) {
            getString(R.string.meeting_talking_prefix, speakersList)
        } else {
            ""
        }
    }

    /*
    * If there is a space after the first character
    * and at least one character follows it,
    * keep the text up to and including
    * the first character after that space
    */
    private fun getShortName(name: String): String {
        val indexOfSpace = name.indexOf(" ")

        when {
            // An index of -1 means there is no space, and 0 means a leading space. Both keep the
            // whole name, trimmed, so " ab" gives "ab".
            indexOfSpace <= 0 -> return name.trim()

            // Here the space is the last character, as in "ab ", so trimming gives "ab".
            indexOfSpace + 1 >= name.length -> return name.trim()


            else -> {
                // For "ab cd" the space is at index 2, so substring(0, 4) gives "ab c".
                return name.substring(0, (indexOfSpace + 2)).trim()
            }
        }
    }
}
