/*
 * Combines several meeting-state LiveData sources into the IntArray of option view ids that should
 * be visible. Each source handler updates a field or the mViews set, then republishes the set as
 * an array. While connecting, the array is empty. The lock icon appears at once when the meeting
 * is locked or the user is not host, and disappears two seconds after becoming an unlocked host,
 * through a coroutine launched in scope.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import net.evvotec.anymeeting.extensions.livedata.booleanOrFalse as isTrue
import app.meeting2.VideoData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R

class MeetingOptionsMediator(
        private val scope: CoroutineScope,
        connectingVisibility: LiveData<Boolean>,
        recording: LiveData<Boolean>,
        hostStatus: LiveData<Boolean>,
        lock: LiveData<Boolean>,
        data: LiveData<Boolean>,
        isEndToEndEncryptionEnabled: LiveData<Boolean>,
        private val annotationData: LiveData<Boolean>,
        private val primaryScreenShareData: LiveData<VideoData>,
): MediatorLiveData<IntArray>() {

    /**
     * These two ids are always present. The set keeps insertion order, so ids added later appear
     * later in the array.
     */
    private val mViews = mutableSetOf(R.id.videoLayoutOptions, R.id.audioSelector)
    /**
     * Read once at construction from the source's current value; later changes arrive through
     * onConnectingChanged.
     */
    private var isConnecting = connectingVisibility.isTrue
    /**
     * Treated as host until hostStatus says otherwise.
     */
    private var isHost = true
    private var isLocked = false
    private var isLockEnabled = false
    private var mUnlockJob: Job? = null

    private fun onHostStatusChanged(isHost: Boolean) {
        this.isHost = isHost
        updateLockState()
    }

    private fun onConnectingChanged(isConnecting: Boolean) {
        this.isConnecting = isConnecting
        value = createUpdatedValue()
    }

    private fun onLockStatusChanged(isLocked: Boolean?) {
        this.isLocked = isLocked ?: false
        updateLockState()
    }

    private fun onLockEnabledChanged(isLockEnabled: Boolean) {
        this.isLockEnabled = isLockEnabled
        updateLockState()
    }

    private fun onRecordingChanged(show: Boolean?) {
        val showUi = show == true
        if(showUi) mViews.add(R.id.recordingAnimationView) else mViews.remove(R.id.recordingAnimationView)
        value = createUpdatedValue()
    }

    private fun onEncryptionChanged(show: Boolean?) {
        val showUi = show == true
        if(showUi) mViews.add(R.id.e2eeIcon) else mViews.remove(R.id.e2eeIcon)
        value = createUpdatedValue()
    }

    private fun updateAnnotationStatus() {
        when {
            // Shown only when annotation is on and the primary screen share is connected. A change
            // in either source rechecks both.
            annotationData.isTrue && primaryScreenShareData.value?.isConnected == true -> {
                mViews.add(R.id.annotationButton)
            }
            else -> {
                mViews.remove(R.id.annotationButton)
            }
        }
        value = createUpdatedValue()
    }

    private fun updateLockState() {
        // When locking is disabled, the icon is removed regardless of lock or host state, without
        // waiting.
        if(!isLockEnabled) {
            mViews.remove(R.id.lock)
            value = createUpdatedValue()
            return
        }

        if (isLocked || !isHost) {
            // Cancels a pending hide so it cannot remove the icon that is being re-added here.
            mUnlockJob?.cancel()
            mViews.add(R.id.lock)
            value = createUpdatedValue()
            return
        }
        if (mUnlockJob?.isActive == true) return // we are already waiting to hide
        // Example: an unlocked host keeps the icon until two seconds later. If the lock returns
        // after one second, the job is cancelled and the icon stays.
        mUnlockJob = scope.launch {
            delay(2000)
            mViews.remove(R.id.lock)
            value = createUpdatedValue()
        }
    }

    private fun createUpdatedValue(): IntArray {
        // mViews is still updated while connecting, so the full set reappears as soon as
        // connecting ends.
        return if (isConnecting) intArrayOf() else mViews.toIntArray()
    }

    init {
        addSource(hostStatus) { onHostStatusChanged(it) }
        addSource(lock) { onLockStatusChanged(it) }
        addSource(data) { onLockEnabledChanged(it) }
        addSource(connectingVisibility) { onConnectingChanged(it) }
        addSource(recording) { onRecordingChanged(it) }
        addSource(isEndToEndEncryptionEnabled) { onEncryptionChanged(it) }
        // annotationData is used only as a trigger here; updateAnnotationStatus reads both values
        // itself.
        addSource(annotationData) { updateAnnotationStatus() }
        addSource(primaryScreenShareData) { updateAnnotationStatus() }
    }
}
