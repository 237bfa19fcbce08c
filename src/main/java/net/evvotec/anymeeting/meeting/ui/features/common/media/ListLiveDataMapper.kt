package net.evvotec.anymeeting.meeting.ui.features.common.media

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

/**
 * Maps the source live data with a [MediaByIdMapper] built from each emitted list.
 */
class ListLiveDataMapper<I, O>(
    private val liveData: LiveData<I>,
) : Function<List<*>, LiveData<O>> {

    /**
     * Each emitted list builds a new MediaByIdMapper, and the returned LiveData re-maps the same
     * source with it.
     */
    override fun apply(input: List<*>): LiveData<O> {
        return Transformations.map(liveData, MediaByIdMapper<I, O>(input))
    }
}
