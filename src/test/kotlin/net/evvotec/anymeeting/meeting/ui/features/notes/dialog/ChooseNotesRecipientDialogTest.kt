/*
 * Shows the recipients dialog fragment alone in an empty activity. ALL is passed under the value
 * argument, and a static callback collects whatever the dialog reports. After the fragment
 * transaction and the main looper have run, the test checks the two rows' labels and that row 0 is
 * checked. It then taps row 1 and expects exactly one HOST_ONLY report and a dialog that is no
 * longer showing.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes.dialog

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import collab.tapItem
import net.serverdata.newmeeting.R
import notes.NotesRecipient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The notes panel's recipients dialog, as the notes screen opens it for a host: it preselects the
 * current recipient, and picking another one reports it and closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChooseNotesRecipientDialogTest {

    @Test
    fun preselectsTheCurrentRecipientAndReportsTheChosenOne() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val chosen = mutableListOf<NotesRecipient>()
        // The callback is set on the dialog's class before show, so it does not depend on the
        // fragment instance and is in place when a row is tapped.
        ChooseNotesRecipientDialog.recipientCallback = { chosen.add(it) }
        val dialogFragment = ChooseNotesRecipientDialog().apply {
            // The current recipient travels as a serializable argument under the key value, the
            // choice the dialog must check when it opens.
            arguments = Bundle().apply { putSerializable("value", NotesRecipient.ALL) }
        }

        dialogFragment.show(activity.supportFragmentManager, "notes_recipient")
        // show only schedules the transaction. Executing it and then idling the looper creates the
        // dialog, so dialogFragment.dialog is set below.
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = dialogFragment.dialog as AlertDialog
        val list = dialog.listView
        // Row 0 reads as all and row 1 as host only, the order in which the dialog lists the
        // recipients.
        assertEquals(activity.getString(R.string.dialog_choose_notes_recipient_all), list.adapter.getItem(0))
        assertEquals(activity.getString(R.string.dialog_choose_notes_recipient_host_only), list.adapter.getItem(1))
        assertEquals(0, list.checkedItemPosition)

        list.tapItem(1)
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one report: a single tap must not report twice, and the preselected value is not
        // reported on its own.
        assertEquals(listOf(NotesRecipient.HOST_ONLY), chosen)
        assertFalse(dialog.isShowing)
    }
}
