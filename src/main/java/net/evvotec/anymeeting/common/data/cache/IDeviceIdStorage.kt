/*
 * Two getters, one for the device id alone and one for the id with a prefix.
 */
package net.evvotec.anymeeting.common.data.cache

/**
 * The id this installation sends to the token service (acr_values, the refresh's device id).
 */
interface IDeviceIdStorage {
    fun getDeviceId(): String

    fun getDeviceIdWithPrefix(): String
}
