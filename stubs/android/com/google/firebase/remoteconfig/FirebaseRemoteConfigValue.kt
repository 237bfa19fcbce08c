// Stand-in for Firebase Remote Config (not served): one config value, read as the app asks.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue(private val value: String) {

    /**
     * Unparsable gives 0; Firebase throws.
     */
    fun asLong(): Long = value.trim().toLongOrNull() ?: 0L

    fun asBoolean(): Boolean = value.trim().lowercase() in setOf("1", "true", "t", "yes", "y", "on")
}
