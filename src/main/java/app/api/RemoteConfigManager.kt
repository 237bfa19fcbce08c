/*
 * Wraps the app's remote config. initialize binds the config, sets a one-hour minimum fetch
 * interval and loads XML defaults, and it must run first or the getters return their fallbacks.
 * fetchConfig, or RemoteConfigFetchListener after a successful fetch, activates new values, and
 * onActivateComplete then runs each registered Runnable that is still reachable. Typed getters
 * read the active values, and getBoolean checks the local cache before them.
 */
package app.api

import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import janus.model.meeting.VideoCodecType
import java.lang.ref.WeakReference
import android.graphics.Color
import net.serverdata.newmeeting.R
import net.evvotec.logger.LoggerFactory

object RemoteConfigManager {
    private val logger = LoggerFactory.createLogger("RemoteConfig")

    private val cache = mutableMapOf<String, Boolean>()

    private val gson: Gson by lazy { GsonBuilder().create() }
    private var config: FirebaseRemoteConfig? = null
    /**
     * These are held weakly, so the owner must keep each Runnable alive; collected ones are
     * skipped when listeners are notified.
     */
    private val listeners: MutableList<WeakReference<Runnable>> = mutableListOf()

    fun initialize() {
        config = Firebase.remoteConfig

        config?.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder().apply {
                setMinimumFetchIntervalInSeconds(3600)
            }.build()
        )
        config?.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    /**
     * Runs r at once so it sees the current values, then again after each successful activation.
     */
    fun addListener(r: Runnable) {
        listeners.add(WeakReference(r))
        r.run()
    }

    /**
     * Unlike onActivateComplete, this notifies listeners without activating the fetched values.
     */
    fun onFetchComplete(task: Task<*>) {
        if (!task.isSuccessful) {
            logger.d("Config params failed: ${task.exception}")
        } else {
            listeners.forEach { it.get()?.run() }
        }
    }

    /** Fetches and activates the config again; listeners run once the new values are active. */
    fun fetchConfig() {
        config?.fetchAndActivate()?.addOnCompleteListener(::onActivateComplete)
    }

    fun onActivateComplete(activateTask: Task<*>) {
        if (activateTask.isSuccessful) {
            listeners.forEach { it.get()?.run() }
        }
    }

    /**
     * Expects a JSON string array, for example ["a","b"]; a parse failure is logged and yields an
     * empty array.
     */
    fun getAnalyticsServices(): Array<String> = ((getString("analyticsServices")
        ?.let {
            try {
                gson.fromJson(it, Array<String>::class.java)
            } catch (e: Exception) {
                logger.e("Analytics services parse failed", e)
                arrayOf()
            }
        }) ?: arrayOf())

    fun getAnnotationColors(): List<Int> {
        val json = getString("annotationConfig")
            ?: "{\"colors\":[\"#FA373B\", \"#FFD22E\", \"#74B800\", \"#00A4FF\", \"#807DD8\", \"#000000\"]}"
        // Each hex string becomes an ARGB int; the fallback palette applies only when getString
        // yields null.
        return gson.fromJson(json, ColorPalette::class.java).colors.map { Color.parseColor(it) }
    }

    fun isScheduleMeetingEnabled() = getBoolean("isScheduleMeetingEnabled")

    // Locally cached values take precedence over the remote config
    fun getBoolean(key: String) = cache[key] ?: config?.getBoolean(key) ?: false

    fun getFpsForCodec(codec: VideoCodecType?): Int {
        return when (codec) {
            VideoCodecType.H264 -> getInt("fpsH264")
            VideoCodecType.VP8 -> getInt("fpsVP8")
            else -> 30
        }
    }

    /**
     * Returns 30 only when config is unset; toInt keeps the low 32 bits of longs that fall outside
     * the Int range.
     */
    fun getInt(key: String) = config?.getLong(key)?.toInt() ?: 30

    fun getLong(key: String) = config?.getLong(key) ?: 0L

    fun getString(key: String) = config?.getString(key)

    fun getReportProblemBaseUrl() = getString("reportProblemBaseUrl")
        ?.takeIf { it.isNotEmpty() }

    fun getSurveyBaseUrl() = getString("surveyBaseUrl")
        ?.takeIf { it.isNotEmpty() }

    fun getSurveyFrequency() = config?.getLong("surveyFrequency")?.toInt() ?: 0
}
