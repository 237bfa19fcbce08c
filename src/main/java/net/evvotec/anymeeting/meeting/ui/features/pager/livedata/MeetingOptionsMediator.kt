/*
 * Works out which option controls are visible and publishes them as an ordered IntArray of view
 * ids. Each source callback updates a flag or adds or removes an id in visibleControlIds, then
 * calls updateVisibleControls. That method emits an empty array while connecting or on hold, and
 * the set's contents otherwise. The lock icon depends on host status, lock state and data. Hiding
 * it runs as a delayed coroutine on scope.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import connectionstats.ConnectionStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse

class MeetingOptionsMediator(
    private val scope: CoroutineScope,
    connectingVisibility: LiveData<Boolean>,
    recording: LiveData<Boolean>,
    hostStatus: LiveData<Boolean>,
    lock: LiveData<Boolean>,
    data: LiveData<Boolean>,
    isEndToEndEncryptionEnabled: LiveData<Boolean>,
    private val isAnnotationAllowed: LiveData<Boolean>,
    private val primaryScreenShareData: LiveData<ConnectionStats?>,
    private val isOnHold: LiveData<Boolean>
) : MediatorLiveData<IntArray>() {
    /**
     * Seeded from the current value, so emissions made before this source fires already respect
     * the connecting state.
     */
    private var isConnectingVisible = connectingVisibility.getBooleanOrFalse()
    private var isHostLocked = false
    private var isHostStatus = false
    private var lockJob: Job? = null
    /**
     * Mirrors the Boolean from data; while it is false, a host keeps seeing the lock icon.
     */
    private var canLock = true

    /**
     * Insertion-ordered: re-adding an id that is already present keeps its place, but an id that
     * is removed and added again moves to the end of the emitted array.
     */
    private val visibleControlIds = linkedSetOf<Int>(
        R.id.videoLayoutOptions,
        R.id.audioSelector
    )

    init {
        addSource(hostStatus) { onHostStatusChanged(it) }
        addSource(lock) { onHostLockChanged(it) }
        addSource(data) { onDataChanged(it) }
        addSource(connectingVisibility) { onConnectingVisibilityChanged(it) }
        addSource(recording) { onRecordingChanged(it) }
        addSource(isEndToEndEncryptionEnabled) { onEncryptionChanged(it) }
        addSource(isAnnotationAllowed) { onAnnotationChanged() }
        addSource(primaryScreenShareData) { onScreenShareChanged() }
        addSource(isOnHold) { onOnHoldChanged() }
    }

    private fun onHostStatusChanged(hostStatus: Boolean) {
        isHostStatus = hostStatus
        updateLockState()
    }

    private fun onConnectingVisibilityChanged(connectingVisibility: Boolean) {
        isConnectingVisible = connectingVisibility

        updateVisibleControls()
    }

    private fun onHostLockChanged(hostLock: Boolean?) {
        // A null lock value is read as unlocked.
        isHostLocked = hostLock ?: false

        updateLockState()
    }

    private fun onOnHoldChanged() {
        updateVisibleControls()
    }

    private fun onRecordingChanged(recording: Boolean?) {
        if (recording == true) {
            visibleControlIds.add(R.id.recordingAnimationView)
        } else {
            visibleControlIds.remove(R.id.recordingAnimationView)
        }

        updateVisibleControls()
    }

    private fun onEncryptionChanged(isEndToEndEncryptionEnabled: Boolean?) {
        if (isEndToEndEncryptionEnabled == true) {
            visibleControlIds.add(R.id.e2eeIcon)
        } else {
            visibleControlIds.remove(R.id.e2eeIcon)
        }

        updateVisibleControls()
    }

    private fun onDataChanged(data: Boolean) {
        canLock = data
        updateLockState()
    }

    private fun onAnnotationChanged() {
        updateAnnotationButton()
    }

    private fun onScreenShareChanged() {
        updateAnnotationButton()
    }

    private fun updateAnnotationButton() {
        val isAnnotationAllowed = isAnnotationAllowed.getBooleanOrFalse()
        if (isAnnotationAllowed) {
            val screenShare = primaryScreenShareData.value
            // A missing screen share counts as not sharing, so the annotation button needs
            // annotation allowed plus an active share.
            val isSharing = screenShare != null && screenShare.isSharing

            if (isSharing) {
                visibleControlIds.add(R.id.annotationButton)
            } else {
                visibleControlIds.remove(R.id.annotationButton)
            }
        } else {
            visibleControlIds.remove(R.id.annotationButton)
        }

        updateVisibleControls()
    }

    private fun updateVisibleControls() {
        // Connecting or on hold emits an empty array, which hides every control without touching
        // visibleControlIds, so the same ids return once both states clear.
        value = if (isConnectingVisible || isOnHold.getBooleanOrFalse()) {
            intArrayOf()
        } else {
            visibleControlIds.toIntArray()
        }
    }

    private fun updateLockState() {
        // Non-hosts lose the lock icon at once, with no delay.
        if (!isHostStatus) {
            visibleControlIds.remove(R.id.lock)
            updateVisibleControls()
            return
        }

        // When the meeting is locked or data is false, any pending hide is cancelled and the lock
        // is shown immediately.
        if (isHostLocked || !canLock) {
            lockJob?.cancel()
            visibleControlIds.add(R.id.lock)
            updateVisibleControls()
        } else {
            // A hide that is already counting down is left running rather than restarted. Example:
            // the host unlocks at t=0 and the icon goes at t=2000 ms; another unlocked update at
            // t=1000 does not push the hide to t=3000.
            if (lockJob?.isActive == true) {
                return
            }

            // hide the lock icon after a short delay
            lockJob = scope.launch {
                delay(2000L)
                visibleControlIds.remove(R.id.lock)
                updateVisibleControls()
            }
        }
    }
}
