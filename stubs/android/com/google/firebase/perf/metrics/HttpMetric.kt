// Stand-in for Firebase Performance Monitoring (not served): the timing and response code of one request.
package com.google.firebase.perf.metrics

class HttpMetric(val url: String, val httpMethod: String) {
    var startNanos = 0L
        private set
    var durationNanos = -1L
        private set
    var httpResponseCode = 0
        private set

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
