/*
 * Shows a single-choice dialog for picking who receives notes, preselecting the recipient passed
 * in the arguments and reporting the clicked one through a listener stored in the companion
 * object. A click saves the position, invokes that listener with the recipient at that index and
 * dismisses the dialog.
 */
package notes2

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.serverdata.newmeeting.R
import notes.NotesRecipient

class NotesRecipientDialog : DialogFragment() {

    private var selectedPosition: Int = DEFAULT_POSITION

    private val recipients = arrayListOf(
        NotesRecipient.ALL,
        NotesRecipient.HOST_ONLY
    )

    private val onRecipientClicked = { _: DialogInterface, position: Int ->
        selectedPosition = position
        recipientSelectedListener?.invoke(recipients[selectedPosition])
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the argument matches no list entry, the selection stays at position 0.
        arguments?.let {
            val currentRecipient = it.getSerializable(BUNDLE_RECIPIENT_TAG) as NotesRecipient
            recipients.forEachIndexed { index, notesRecipient ->
                if (notesRecipient == currentRecipient) {
                    selectedPosition = index
                }
            }
        }

        // Titles follow list order, so each choice index maps back to the recipient at the same
        // index.
        val recipientsTitles = recipients.map {
            when (it) {
                NotesRecipient.ALL -> getString(R.string.dialog_choose_notes_recipient_all)
                NotesRecipient.HOST_ONLY -> getString(R.string.dialog_choose_notes_recipient_host_only)
            }
        }.toTypedArray()

        return MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogBase).apply {
            setTitle(R.string.dialog_choose_notes_recipient_title)
            setSingleChoiceItems(recipientsTitles, selectedPosition, onRecipientClicked)
        }.create()
    }

    companion object {
        private val DEFAULT_POSITION = 0

        const val BUNDLE_RECIPIENT_TAG = "value"

        /**
         * Shared by every dialog instance; if it is null when a choice is clicked, the choice is
         * not reported.
         */
        var recipientSelectedListener: ((NotesRecipient) -> Unit)? = null
    }

}
