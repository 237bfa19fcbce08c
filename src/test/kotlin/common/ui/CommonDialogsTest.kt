/*
 * Robolectric tests of the shared dialogs, used as a screen uses them. The nested Screen, a
 * BaseFragment, shows an AlertDialogFragment and records the positive-button results it gets. A
 * SingleChoiceDialogFragment reports its picked item through a listener. Each test adds the screen
 * to a bare activity, shows a dialog, runs the main looper, works the dialog's own views, and
 * checks what came back.
 */
package common.ui

import collab.tap
import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.text2.ResourceText
import app.ui.helpers.showDialogFragment
import net.evvotec.anymeeting.common.databinding.DialogCheckBoxBinding
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.SingleChoiceDialogFragment
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonDialogsTest {
    /** A screen that shows alert messages and hears their buttons, as the app's screens do. */
    class Screen : BaseFragment() {
        /**
         * lazy delays inflation until the binding is first read, by which time the fragment is
         * attached and layoutInflater is there.
         */
        override val binding by lazy { DialogCheckBoxBinding.inflate(layoutInflater) }
        /**
         * Each positive button adds the dialog id and its result bundle, in the order they arrive.
         */
        val positives = mutableListOf<Pair<String, Bundle>>()

        fun showAlert(message: AlertMessage) {
            // Copies the AlertMessage's fields into the fragment and shows it from this screen;
            // the test below expects the buttons to reach onDialogPositiveButton.
            AlertDialogFragment.newInstance(
                requireContext(),
                message.id ?: "",
                message.message,
                message.title,
                checkBox = message.checkBox,
                acceptButton = message.acceptButton,
                cancelButton = message.cancelButton,
                style = message.style
            ).showDialogFragment(this)
        }

        /**
         * Only positive buttons are recorded; other buttons leave positives as it was.
         */
        override fun onDialogPositiveButton(id: String, data: Bundle) {
            positives += id to data
        }
    }

    private fun startScreen(): Pair<AppCompatActivity, Screen> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = Screen()
        // commitNow adds the screen at once under the tag screen, so it is attached before a
        // dialog is shown from it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen, "screen").commitNow()
        return activity to screen
    }

    @Test
    fun alertMessageReportsItsButtonToTheScreen() {
        val (_, screen) = startScreen()

        screen.showAlert(
            AlertMessage(
                id = "dialog_leave",
                messageId = R.string.dialog_error_wrong_password,
                checkBoxId = R.string.label_close,
                acceptButtonId = R.string.button_join,
                cancelButtonId = R.string.label_cancel
            )
        )
        // The dialog fragment is shown through a fragment transaction; idling the looper makes its
        // dialog the latest one.
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The box is checked before the button is tapped, so the checked state has to arrive in
        // the result bundle under KEY_CHECK_BOX.
        dialog.findViewById<android.widget.CheckBox>(net.evvotec.anymeeting.common.R.id.checkBox)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        ShadowLooper.idleMainLooper()

        // single() fails unless the button reported exactly once.
        assertEquals("dialog_leave", screen.positives.single().first)
        assertTrue(screen.positives.single().second.getBoolean(AlertDialogFragment.KEY_CHECK_BOX))
    }

    @Test
    fun singleChoiceReportsThePickedItem() {
        val (activity, _) = startScreen()
        // Set by the listener; stays null if no item is reported, and the !! below then fails the
        // test.
        var picked: SingleChoiceDialogFragment.Item? = null
        val items = listOf(SingleChoiceDialogFragment.Item(1, "Speaker"), SingleChoiceDialogFragment.Item(2, "Headphones"))
        val dialogFragment = SingleChoiceDialogFragment.newInstance(
            R.string.dialog_settings_btn,
            null,
            items,
            1,
            "audio_device",
            object : SingleChoiceDialogFragment.Listener {
                override fun onDialogItemSelected(tag: String?, item: SingleChoiceDialogFragment.Item?) {
                    picked = item
                }
            }
        )
        // Shown with no tag; the listener is the only way its choice comes back.
        dialogFragment.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.findViewById<RecyclerView>(net.evvotec.anymeeting.common.R.id.list)!!
        // Rows are read as the RecyclerView's current children, each cast to CheckedTextView, so
        // only rows that are laid out are checked.
        val rows = (0 until list.childCount).map { list.getChildAt(it) as android.widget.CheckedTextView }
        assertEquals(listOf("Speaker", "Headphones"), rows.map { it.text.toString() })
        assertTrue(rows[0].isChecked)
        // tap() needs the second row to be visible; clicking it picks the item with id 2.
        rows[1].tap()
        ShadowLooper.idleMainLooper()

        assertEquals(2, picked!!.id)
        // Picking an item also removes the dialog fragment.
        assertFalse(dialogFragment.isAdded)
    }
}
