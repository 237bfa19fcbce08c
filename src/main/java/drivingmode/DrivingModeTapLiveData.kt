package drivingmode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.isTrue
import app.text2.NoHintState
import app.text2.ResourceText
import app.text2.ResourceText2
import net.serverdata.newmeeting.R

/**
 * A live data that returns a [ResourceText] with a matching hint string depending on the mic and host state,
 * or [NoHintState] while the hint is hidden
 */
internal class DrivingModeTapLiveData(
    private val isMuted: LiveData<Boolean>,
    private val hideHint: LiveData<Boolean>,
    private val hostAllowed: LiveData<Boolean>
) :
    MediatorLiveData<ResourceText2>() {
    /**
     * Any change to mute, hint visibility or host permission recomputes the whole hint, so the
     * three sources never drift apart.
     */
    init {
        addSource(isMuted) { updateValue() }
        addSource(hideHint) { updateValue() }
        addSource(hostAllowed) { updateValue() }
    }

    /**
     * Hidden hint wins over everything; otherwise unmuted shows the disable hint, muted with host
     * permission shows the enable hint, muted without it shows the host-disabled text.
     */
    fun updateValue() {
        value =
            if (hideHint.isTrue()) NoHintState()
            else ResourceText(
                if (!isMuted.isTrue()) R.string.driving_mode_tap_disable_hint
                else if (hostAllowed.isTrue()) R.string.driving_mode_tap_enable_hint
                else R.string.driving_mode_tap_disabled_by_host
            )
    }
}
