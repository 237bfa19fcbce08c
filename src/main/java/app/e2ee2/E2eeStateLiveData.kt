/*
 * Merges two boolean LiveData sources into one drawable id: whichever source emits stores its
 * flag, then the icon is recomputed from both cached flags.
 */
package app.e2ee2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import net.serverdata.newmeeting.R

class E2eeStateLiveData(
    isE2EEEnabled: LiveData<Boolean>,
    data: LiveData<Boolean>
) : MediatorLiveData<Int>() {

    private var e2eeEnabled = false
    private var unavailable = false

    init {
        addSource(isE2EEEnabled) { e2eeEnabled = it; updateIcon() }
        addSource(data) { unavailable = it; updateIcon() }
    }

    private fun updateIcon() {
        // Unavailable wins over enabled, so with both flags true the unavailable icon is shown.
        value = when {
            unavailable -> R.drawable.btn_e2ee_unavailable
            e2eeEnabled -> R.drawable.btn_e2ee_disable
            else -> R.drawable.btn_e2ee_enable
        }
    }
}
