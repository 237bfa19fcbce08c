/*
 * Backend contract that Analytics forwards to, where events arrive as string maps next to screen
 * names, traces, crash reports and HTTP request and response tracing.
 */
package net.evvotec.logger

interface IAnalytics {
    fun logEvent(event: String, bundle: Map<String, String>)
    fun setCrashReportCustomKey(key: String, value: Any)
    fun crashLog(msg: String, throwable: Throwable? = null)
    fun startTrace(trace: String, traceName: String)
    fun stopTrace(trace: String, traceName: String, metrics: Map<String, String>?)
    fun logScreenName(screenName: String)
    fun traceHttpRequest(url: String, httpPostBody: Any?)
    fun traceHttpResponse(url: String, success: Boolean)
}
