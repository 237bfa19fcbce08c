/*
 * Gives the app a stable device id: a random UUID is generated the first time one is asked for,
 * stored in PrefsStorage, and returned from storage on every later call.
 */
package net.evvotec.anymeeting.common.data.cache

import java.util.UUID

class DeviceIdStorage(private val appStorage: PrefsStorage) : IDeviceIdStorage {

    private fun createAndSaveDeviceId(): String {
        val newDeviceId = UUID.randomUUID().toString()
        appStorage.storeString("PREF_DEVICE_ID", newDeviceId)
        return newDeviceId
    }

    override fun getDeviceId(): String =
        appStorage.getString("PREF_DEVICE_ID") ?: createAndSaveDeviceId()

    override fun getDeviceIdWithPrefix() = "deviceId:${getDeviceId()}"
}
