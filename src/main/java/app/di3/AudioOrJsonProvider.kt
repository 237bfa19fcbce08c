/*
 * Builds, by id, either an audio focus monitor around an injected audio manager or, for any other
 * id, a meeting mapper around an injected Gson; the single upstream provider must supply the
 * matching type.
 */
package app.di3

import android.media.AudioManager
import app.call.monitor.AudioFocusMonitor
import com.google.gson.Gson
import javax.inject.Provider
import meeting.mapper.MeetingMapper

class AudioOrJsonProvider<T>( private val module: Any, private val provider: Provider<*>, val id: Int)  : Provider<T> {
    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? {
        return when (id) {
            0 -> {
                var managerProvider = provider as Provider<AudioManager>
                AudioFocusMonitor(managerProvider.get())
            }

            else -> {
                var gsonProvider = provider as Provider<Gson>
                MeetingMapper(gsonProvider.get())
            }
        }
    }
}
