/*
 * Shows a single-choice dialog for picking who receives notes, all participants or the host only,
 * and reports the pick through the shared companion callback. onCreateDialog preselects the
 * recipient passed in the arguments under "value" and builds the labels in list order. Tapping an
 * item goes through selectItemListener, which stores the index, invokes the callback and closes
 * the dialog at once.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import androidx.appcompat.app.AlertDialog

import net.serverdata.newmeeting.R
import notes.NotesRecipient

private typealias NotesRecipientCallback = (NotesRecipient) -> Unit

class ChooseNotesRecipientDialog : DialogFragment() {

    private var selectedPosition = 0

    /**
     * List order fixes each recipient's row index, which the listener uses to map a tap back to a
     * recipient.
     */
    private val notesRecipients = arrayListOf(NotesRecipient.ALL, NotesRecipient.HOST_ONLY)

    /**
     * There is no confirm button, so a tap commits the choice; with no callback set, it only
     * dismisses.
     */
    private val selectItemListener: Function2<DialogInterface, Int, Unit> = { _, which: Int ->
        selectedPosition = which
        recipientCallback?.invoke(notesRecipients[selectedPosition])
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments?.let { args ->
            val recipient = args.getSerializable("value") as NotesRecipient
            // An unmatched recipient leaves selectedPosition at 0, which is ALL.
            notesRecipients.forEachIndexed { i, _recipient ->
                if (_recipient == recipient) selectedPosition = i
            }
        }
        val recipientNames = notesRecipients.map {
            when (it) {
                NotesRecipient.ALL -> getString(R.string.dialog_choose_notes_recipient_all)
                NotesRecipient.HOST_ONLY -> getString(R.string.dialog_choose_notes_recipient_host_only)
            }
        }

        return AlertDialog.Builder(requireContext(), R.style.AppDialogBase).apply {
            setTitle(R.string.dialog_choose_notes_recipient_title)
            setSingleChoiceItems(recipientNames.toTypedArray(), selectedPosition) { dialog, which -> selectItemListener(dialog, which) }
        }.create()
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares one callback and the last assignment
         * wins.
         */
        var recipientCallback: NotesRecipientCallback? = null
    }
}
