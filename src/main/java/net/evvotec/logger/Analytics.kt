/*
 * Process-wide analytics object that keeps session state: host and login flags, current screen,
 * video mode, counts, and the context used for orientation. It forwards events to an IAnalytics
 * backend set through initWith. The setters only store values, and the Bundle extensions copy them
 * into an event when a caller's bundleInit lambda calls them. logEvent builds a Bundle from that
 * lambda, adds orientation, screen and login state, flattens it to a string map and passes it to
 * the backend. Until initWith runs, every forwarding call is dropped and orientation is left out.
 */
package net.evvotec.logger

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle

import androidx.annotation.Keep

object Analytics {

    private val logger: AppLogger = LoggerFactory.createLogger("Analytics", "ANALYTICS")
    private val loggerUi: AppLogger = LoggerFactory.createLogger("Analytics", "UI")

    private var analyticsImpl: IAnalytics? = null
    private var currentScreenName: String? = null
    private var appContext: Context? = null
    private var isLoggedIn = false
    private var currentVideoMode: String = "active_talker"
    private var currentVideoCount: Int = 0
    private var attendeesCount = 0
    private var requestsCount = 0
    private var isHost = false

    @Keep
    @JvmStatic
    fun initWith(appContext: Context, analytics: IAnalytics) {
        this.appContext = appContext
        this.analyticsImpl = analytics
    }

    fun setIsHost(isHost: Boolean) {
        this.isHost = isHost
    }

    fun setJoinRequestsCount(requestsCount: Int) {
        this.requestsCount = requestsCount
    }

    fun setAttendeeCount(attendeesCount: Int) {
        this.attendeesCount = attendeesCount
    }

    fun setVideoMode(videoMode: String) {
        currentVideoMode = videoMode
    }

    fun setVideoCount(videoCount: Int) {
        currentVideoCount = videoCount
    }

    /**
     * Only events whose lambda calls these extensions get the user type, video and count fields,
     * because logEvent adds none of them on its own.
     */
    fun Bundle.addAnalyticsUserType() {
        putString("user", if (isHost) "host" else "attendee")
    }

    fun Bundle.addAnalyticsCurrentVideoMode() {
        putString("video_mode", currentVideoMode)
    }

    fun Bundle.addAnalyticsVideoCount() {
        putInt("videofeeds_count", currentVideoCount)
    }

    fun Bundle.addAnalyticsAttendeeCount() {
        putInt("attendee_count", attendeesCount)
    }

    fun Bundle.addAnalyticsJoinRequestsCount() {
        putInt("request_count", requestsCount)
    }

    fun setIsLoggedIn(isLoggedIn: Boolean) {
        this.isLoggedIn = isLoggedIn
    }

    fun logEvent(event: String, bundleInit: (Bundle.() -> Unit)? = null) {
        val bundle = Bundle()
        // The caller's fields go in first, so the orientation, screen and authenticated keys below
        // overwrite any key of the same name that the lambda set.
        bundleInit?.invoke(bundle)
        getOrientation()?.let {
            bundle.putString("orientation", it)
        }
        currentScreenName?.let { screenName ->
            bundle.putString("screen", screenName)
        }
        // Example: logButtonEvent("mute") in portrait on screen "home" while logged out sends
        // button_click with type=mute, orientation=portrait, screen=home and authenticated=false.
        bundle.putBoolean("authenticated", isLoggedIn)
        logger.d("event: $event, $bundle")
        analyticsImpl?.logEvent(event, bundle.asMap())
    }

    fun logToggleEvent(event: String, isChecked: Boolean, bundleInit: (Bundle.() -> Unit)? = null) {
        logEvent(event) {
            // The caller's lambda runs first, so toggle_state wins over any key of that name it
            // sets.
            bundleInit?.invoke(this)
            putString("toggle_state", if (isChecked) "on" else "off")
        }
    }

    fun logButtonEvent(button: String) {
        logEvent("button_click") {
            putString("type", button)
        }
    }

    /**
     * Unlike logEvent, both logRtcEvent overloads send only what the caller gives, with no
     * orientation, screen or authenticated key, and they write nothing to the debug log.
     */
    fun logRtcEvent(event: String, bundle: Bundle) {
        analyticsImpl?.logEvent(event, bundle.asMap())
    }

    fun onAppLaunch(isForeground: Boolean, theme: String? = null) {
        if(isForeground) {
            val bundle = Bundle()
            // A null theme still creates the key, and asMap turns its value into the string
            // "null".
            bundle.putString("theme", theme)
            analyticsImpl?.logEvent("Mobile App - App Transition - To Foreground", bundle.asMap())
        } else {
            val bundle = Bundle()
            currentScreenName?.let { screenName ->
                bundle.putString("screen", screenName)
            }
            analyticsImpl?.logEvent("Mobile App - App Transition - To Background", bundle.asMap())
        }
    }

    fun logRtcEvent(event: String, map: Map<String, String>) {
        analyticsImpl?.logEvent(event, map)
    }

    fun setScreenName(screenName: String?) {
        // A null name clears the stored screen without telling the backend, so later events carry
        // no screen key.
        screenName?.let {
            loggerUi.d("Screen changed to $it")
            analyticsImpl?.logScreenName(it)
        }
        this.currentScreenName = screenName
    }

    fun startTrace(name: String, id: String) {
        analyticsImpl?.startTrace(name, id)
    }

    fun stopTrace(name: String, id: String, metrics: Map<String, String>?) {
        analyticsImpl?.stopTrace(name, id, metrics)
    }

    fun crashLog(msg: String, throwable: Throwable? = null) {
        analyticsImpl?.crashLog(msg, throwable)
    }

    fun setCrashReportCustomKey(key: String, value: Any) {
        analyticsImpl?.setCrashReportCustomKey(key, value)
    }

    fun traceHttpRequest(url: String, httpPostBody: Any?) {
        analyticsImpl?.traceHttpRequest(url, httpPostBody)
    }

    fun traceHttpResponse(url: String, success: Boolean) {
        analyticsImpl?.traceHttpResponse(url, success)
    }

    /**
     * Every value is flattened with toString, so booleans and ints arrive as text such as "true"
     * or "3", and null values arrive as "null".
     */
    private fun Bundle.asMap(): Map<String, String> {
        val map = HashMap<String, String>()
        keySet().forEach {
            val value = get(it)
            map[it] = value?.toString() ?: "null"
        }
        return map
    }

    private fun getOrientation(): String? {
        appContext?.resources?.configuration?.let { configuration ->
            return if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"
        }
        return null
    }
}
