// Stand-in for Firebase Performance Monitoring (not served): the timing and response code of one request.
package com.google.firebase.perf.metrics

class HttpMetric(val url: String, val httpMethod: String) {
    private var startNanos = 0L
    private var durationNanos = -1L
    private var httpResponseCode = 0

    fun start() {
        startNanos = System.nanoTime()
    }

    fun stop() {
        durationNanos = System.nanoTime() - startNanos
    }

    fun setHttpResponseCode(code: Int) {
        httpResponseCode = code
    }
}
