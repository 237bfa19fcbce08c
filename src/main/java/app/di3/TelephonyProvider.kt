/*
 * From one context provider, returns by id either the telephony manager system service or a new
 * Bluetooth manager wrapping the context.
 */
package app.di3

import android.content.Context
import android.telephony.TelephonyManager
import hardware.BluetoothManager
import javax.inject.Provider

class TelephonyProvider<T>( private val module: Any, private val provider: Provider<*>, val id: Int)  : Provider<T> {
    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? {
        return when (id) {
            0 -> {
                var contextProvider = provider as Provider<Context>
                // The safe cast makes this null, rather than throwing, when the service lookup
                // gives no telephony manager.
                contextProvider.get().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            }

            else -> {
                var contextProvider = provider as Provider<Context>
                BluetoothManager(contextProvider.get())
            }

        }
    }
}
