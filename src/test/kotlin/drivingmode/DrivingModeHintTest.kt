/*
 * Drives DrivingModeTapLiveData from three MutableLiveData inputs: muted, hint hidden, and host
 * allows unmuting. After each input change it reads the resource id of the ResourceText the hint
 * holds.
 */
package drivingmode

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.text2.ResourceText
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Driving mode's tap hint follows the microphone and the host's permission. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrivingModeHintTest {

    @Test
    fun mutedAttendeeSeesTheHostDisabledHintUntilTheHostAllowsUnmuting() {
        val muted = MutableLiveData(true)
        val hideHint = MutableLiveData(false)
        val hostAllowed = MutableLiveData(false)
        val hint = DrivingModeTapLiveData(muted, hideHint, hostAllowed)
        // The empty forever observer keeps the hint active, so its value can be read on this
        // thread after each source change.
        hint.observeForever { }

        assertEquals(R.string.driving_mode_tap_disabled_by_host, (hint.value as ResourceText).id)
        // Once the host allows it while the microphone is still muted, the hint switches to the
        // enable text; unmuting then switches it to the disable text.
        hostAllowed.value = true
        assertEquals(R.string.driving_mode_tap_enable_hint, (hint.value as ResourceText).id)
        muted.value = false
        assertEquals(R.string.driving_mode_tap_disable_hint, (hint.value as ResourceText).id)
    }
}
