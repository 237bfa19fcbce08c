/*
 * For each media stats emission, launches a coroutine in the given scope that formats the stats
 * and posts new overlay data to the owning mediator.
 */
package app.livedata

import androidx.lifecycle.Observer
import app.audio.AudioSettingsFormatter
import analytics.MediaStats
import app.ui.model.DebugOverlayData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StatsObserver(
    private val scope: CoroutineScope,
    private val owner: OverlayToggleMediator,
    private val mapper: AudioSettingsFormatter
) : Observer<MediaStats> {

    override fun onChanged(value: MediaStats) {
        scope.launch {
            // overlayVisible is read when the coroutine runs, so a toggle made before then is
            // kept.
            owner.postValue(DebugOverlayData(true, owner.overlayVisible, mapper.formatStats(value)))
        }
    }
}
