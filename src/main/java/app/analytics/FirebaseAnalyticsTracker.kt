/*
 * Implements IAnalytics by sending events, crash keys, performance traces and HTTP metrics to
 * Firebase, and events also to Heap through AntiHeapSetup. The constructor enables collection only
 * in the PUB environment. A remote config listener then narrows that by the configured services
 * list. Traces and HTTP metrics are held in concurrent maps keyed by name plus id, or by url, so
 * each stop call must use the same keys as its start. A stop without a matching start does
 * nothing.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.analytics2.AntiHeapSetup
import app.api.RemoteConfigManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace
import config.server.ServerConfig
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.logger.IAnalytics
import java.util.concurrent.ConcurrentHashMap

class FirebaseAnalyticsTracker(private val appContext: Context) : IAnalytics {

    companion object {
        private const val EVENT_NAME_MEETING_CONNECT = "meeting_connect"
        private const val EVENT_NAME_MEETING_RECONNECT = "meeting_reconnect"
        private const val EVENT_NAME_MEETING_STATS = "meeting_stats"
    }

    private var traces: ConcurrentHashMap<String, Trace> = ConcurrentHashMap()
    private var httpMetrics: ConcurrentHashMap<String, HttpMetric> = ConcurrentHashMap()
    /**
     * Only these three event names are forwarded to Firebase, renamed to the snake_case constants.
     * Every event, mapped or not, still goes to Heap.
     */
    private val eventNames = mapOf<String, String>(
        "Mobile App - Connected to Meeting" to EVENT_NAME_MEETING_CONNECT,
        "Mobile App - Reconnected to Meeting" to EVENT_NAME_MEETING_RECONNECT,
        "Mobile App - Meeting Statistic" to EVENT_NAME_MEETING_STATS
    )
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var crashlytics: FirebaseCrashlytics? = null

    init {
        // Computed once here and captured by the listener below, so later consent updates use the
        // same environment decision.
        val isProduction = ServerConfig.environment === Configuration.PUB
        FirebaseAnalytics.getInstance(appContext).apply {
            setAnalyticsCollectionEnabled(isProduction)
            firebaseAnalytics = this
        }
        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(isProduction)
            crashlytics = this
        }

        // Each time the listener fires, consent is recomputed from the latest services list.
        RemoteConfigManager.addListener {
            applyCollectionConsent(isProduction)
        }
    }

    private fun logScreenEvent(name: String) {
        firebaseAnalytics?.run {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name)

            logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }
    }

    private fun applyCollectionConsent(isProduction: Boolean) {
        val services = RemoteConfigManager.getAnalyticsServices()
        firebaseAnalytics?.run {
            // Both conditions are needed: e.g. production with services containing only "heap"
            // disables Firebase but enables Heap, and a non-production build disables both
            // whatever the list says.
            setAnalyticsCollectionEnabled(isProduction && services.contains("firebase"))
        }
        if (isProduction && services.contains("heap")) {
            AntiHeapSetup.init(appContext)
            AntiHeapSetup.setEnabled(true)
        } else {
            AntiHeapSetup.setEnabled(false)
        }
    }

    override fun logEvent(event: String, params: Map<String, String>) {
        eventNames[event]?.let { fireBaseName ->
            firebaseAnalytics?.run {
                val bundle = Bundle()
                params.forEach { bundle.putString(it.key, it.value) }
                logEvent(fireBaseName, bundle)
            }
        }
        // Runs whether or not the event had a Firebase mapping.
        AntiHeapSetup.track(event, params)
    }

    override fun setCrashReportCustomKey(key: String, value: Any) {
        crashlytics?.run {
            // Values of any type not listed are silently dropped.
            when (value) {
                is Int -> setCustomKey(key, value)
                is Boolean -> setCustomKey(key, value)
                is Long -> setCustomKey(key, value)
                is Float -> setCustomKey(key, value)
                is Double -> setCustomKey(key, value)
                is String -> setCustomKey(key, value)
            }
        }
    }

    override fun startTrace(name: String, id: String) {
        // The key is the plain concatenation of name and id. A second start with the same pair is
        // ignored while the first is still running, keeping its original start time.
        if (!traces.containsKey(name + id)) {
            traces[name + id] = FirebasePerformance.getInstance().newTrace(name).apply {
                start()
            }
        }
    }

    override fun stopTrace(name: String, id: String, attrs: Map<String, String>?) {
        traces.remove(name + id)?.run {
            attrs?.forEach { (key: String, value: String) ->
                putAttribute(key, value)
            }
            stop()
        }
    }

    override fun traceHttpRequest(url: String, param: Any?) {
        // A null param is reported as GET, anything else as POST.
        val method = if (param == null) "GET" else "POST"
        // A second request for the same url replaces the pending metric, so the next response
        // stops only the latest one.
        httpMetrics[url] = FirebasePerformance.getInstance().newHttpMetric(url, method).apply {
            start()
        }
    }

    override fun traceHttpResponse(url: String, success: Boolean) {
        httpMetrics.remove(url)?.run {
            // Only two codes are reported: 200 on success and 504 on any failure.
            setHttpResponseCode(if (success) 200 else 504)
            stop()
        }
    }

    override fun crashLog(msg: String, t: Throwable?) {
        crashlytics?.run {
            log("$msg, error=$t")
        }
    }

    override fun logScreenName(name: String) {
        // Posted to the main looper, so the Firebase call runs later on the main thread, whatever
        // thread calls this.
        Handler(Looper.getMainLooper()).post {
            logScreenEvent(name)
        }
    }
}
