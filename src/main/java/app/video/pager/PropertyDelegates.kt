package app.video.pager

import com.google.android.gms.measurement.internal.zzgi

object PropertyDelegates {

    /**
     * Passes a message to the logger of the measurement service.
     */
    fun logError(measurement: zzgi, message: String) {
        // The measurement service's logger is looked up on every call, so nothing is cached
        // between messages.
        val logger = measurement.zzaz().zzk()
        logger.zza(message)
    }
}
