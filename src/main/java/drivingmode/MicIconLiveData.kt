/*
 * Publishes a drawable ID picked from the mic-muted and in-call sources, recomputed whenever
 * either emits.
 */
package drivingmode

import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.isTrue
import net.serverdata.newmeeting.R

/**
 * A live data that returns a matching icon for the current mic and connection state
 */
internal class MicIconLiveData(
    private val micMuted: LiveData<Boolean>,
    private val inCall: LiveData<Boolean>
) : MediatorLiveData<Int>() {
    init {
        // Starts on the muted icon, so observers get a value before either source emits.
        value = R.drawable.ic_am_mic_off_btn_white
        addSource(micMuted) { updateIcon() }
        addSource(inCall) { updateIcon() }
    }

    fun updateIcon() {
        value = when {
            // Leaving the call outranks mute: the dark icon shows even when micMuted is false.
            !inCall.isTrue() -> R.drawable.ic_am_mic_off_dark
            micMuted.isTrue() -> R.drawable.ic_am_mic_off_btn_white
            else -> R.drawable.ic_am_mic_on_btn_46dp
        }
    }
}
