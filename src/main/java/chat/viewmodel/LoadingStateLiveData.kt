/*
 * Derives one of two empty-list flags from the content and loading sources, chosen by index.
 */
package chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * What the chat panel shows while its list is empty: index 0 is true while the history loads (the
 * progress), index 1 once it has loaded with nothing in it (the empty views).
 */
class LoadingStateLiveData(
    hasContent: LiveData<Boolean>,
    loading: LiveData<Boolean>,
    private val index: Int
) : MediatorLiveData<Boolean>() {
    private var contentShown = false
    private var isLoading = false

    init {
        addSource(hasContent) { onFirstFlagUpdated(it) }
        addSource(loading) { onLoadingFlagUpdated(it) }
    }

    fun onFirstFlagUpdated(flag: Boolean?) {
        contentShown = flag == true
        update()
    }

    fun onLoadingFlagUpdated(flag: Boolean?) {
        isLoading = flag == true
        update()
    }

    private fun update() {
        // Shown content hides both flags. With no content, index 0 follows loading and any other
        // index follows its negation: loading true gives index 0 true and index 1 false.
        value = !contentShown && (if (index == 0) isLoading else !isLoading)
    }
}
