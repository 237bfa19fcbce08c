/*
 * Mediator that is true while any of its Int visibility sources is shown, recomputed over every
 * source whenever any one of them changes.
 */
package app.livedata

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CombinedVisibilityLiveData(vararg sources: LiveData<out Int?>) : MediatorLiveData<Boolean>() {
    private val sources: Array<out LiveData<out Int?>>

    init {
        this.sources = sources
        for (source in sources) {
            addSource(source, CallbackRouter(this, 7))
        }
    }

    companion object {
        // True when at least one source holds a visibility other than GONE.
        fun updateAnyVisible(own: CombinedVisibilityLiveData) {
            var isAnyVisible = false
            for (source in own.sources) {
                val value = source.value
                // A null value counts as GONE, so a source with no value yet cannot make the
                // result true; INVISIBLE does, e.g. values [GONE, INVISIBLE] give true.
                val isGone = value == null || value == View.GONE
                if (!isGone) {
                    isAnyVisible = true
                    break
                }
            }

            own.value = isAnyVisible
        }
    }
}
