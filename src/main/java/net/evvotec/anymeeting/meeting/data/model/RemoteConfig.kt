/*
 * Wraps Firebase Remote Config in typed getters that read the current values on every access.
 * Runnables added as listeners are run once on registration, and again after each successful fetch
 * or activation callback.
 */
package net.evvotec.anymeeting.meeting.data.model

import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.GsonBuilder
import app.api.ColorPalette as AnnotationConfig
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.logger.LoggerFactory
import java.lang.ref.WeakReference
import android.graphics.Color as ColorUtils

object RemoteConfig {
    private val logger = LoggerFactory.createLogger("RemoteConfig")

    /**
     * Held weakly, so a listener with no other strong reference can be collected and then stops
     * being run; cleared entries stay in the list and are skipped.
     */
    private val listeners = mutableListOf<WeakReference<Runnable>>()
    /**
     * Entries here take precedence over the remote value in getBoolean2.
     */
    private val overrideCache = LinkedHashMap<String, Boolean>()

    private val remoteConfig: FirebaseRemoteConfig by lazy { Firebase.remoteConfig }
    private val gson by lazy { GsonBuilder().create() }

    val isStartMeetingWithDeeplink: Boolean
        get() = getBoolean2("startMeetingWithDeeplink")

    val surveyBaseUrl: String?
        get() = remoteConfig.getString("surveyBaseUrl").run {
            // An empty value is reported as null rather than an empty URL.
            if (isEmpty()) null else this
        }

    val surveyFrequency: Int
        get() = remoteConfig.getLong("surveyFrequency").toInt()

    val reportProblemBaseUrl: String?
        get() = remoteConfig.getString("reportProblemBaseUrl").run {
            if (isEmpty()) null else this
        }

    @JvmStatic
    fun onFetchComplete(task: Task<Void?>) {
        if (!task.isSuccessful) {
            logger.d("Config params failed: ${task.exception}")
        } else {
            listeners.forEach { it.get()?.run() }
        }
    }

    @JvmStatic
    fun onActivateComplete(activateTask: Task<Boolean?>) {
        if (activateTask.isSuccessful) {
            listeners.forEach { it.get()?.run() }
        }
    }

    val analyticsServices: Array<String>
        get() {
            val json = remoteConfig.getString("analyticsServices")
            return try {
                // Gson yields null for empty input, so an absent value, like a parse failure,
                // gives an empty array.
                gson.fromJson(json, Array<String>::class.java) ?: arrayOf()
            } catch (e: Exception) {
                logger.e("Analytics services parse failed", e)
                arrayOf()
            }
        }

    val annotationColors: List<Int>
        get() {
            val json: String = remoteConfig.getString("annotationConfig")
                ?: "{\"colors\":[\"#FA373B\", \"#FFD22E\", \"#74B800\", \"#00A4FF\", \"#807DD8\", \"#000000\"]}"
            // Each colour string in the parsed colors list goes through Color.parseColor, e.g.
            // "#FA373B" becomes the opaque ARGB int 0xFFFA373B; a malformed entry makes parseColor
            // throw.
            return gson.fromJson(json, AnnotationConfig::class.java).colors.map {
                ColorUtils.parseColor(it)
            }
        }

    fun getInt(key: String, defValue: Int): Int {
        val value = remoteConfig.getLong(key).toInt()
        // Zero counts as unset, so a remote value of 0 or a missing key both return defValue.
        return if (value != 0) {
            value
        } else {
            defValue
        }
    }

    fun getBoolean2(key: String): Boolean {
        // An override, when present, wins even if it is false.
        return overrideCache[key] ?: remoteConfig.getBoolean(key)
    }

    fun getLong2(key: String, defValue: Long): Long {
        val value = remoteConfig.getLong(key)
        // As in getInt, a stored 0 cannot be distinguished from a missing key.
        return if (value != 0L) {
            value
        } else {
            defValue
        }
    }

    internal fun getFpsForCodec(codec: VideoCodecType?): Int {
        // Null or any other codec gets 30 without consulting Remote Config.
        return when (codec) {
            VideoCodecType.VP8 -> getInt("fpsVP8", 30)
            VideoCodecType.H264 -> getInt("fpsH264", 30)
            else -> 30
        }
    }

    fun addListener(listener: Runnable) {
        listeners.add(WeakReference(listener))
        // Run once immediately so the new listener sees the values already active.
        listener.run()
    }
}
