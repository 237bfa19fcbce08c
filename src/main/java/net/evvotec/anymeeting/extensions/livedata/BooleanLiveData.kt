package net.evvotec.anymeeting.extensions.livedata

import androidx.lifecycle.LiveData

/**
 * The current value, with no value read as false.
 */
fun LiveData<Boolean>.getBooleanOrFalse(): Boolean = value ?: false
