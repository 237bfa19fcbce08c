// Stand-in for Firebase Performance Monitoring (not served): a named, timed trace with attributes.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    private val attributes = LinkedHashMap<String, String>()
    private var startNanos = 0L
    private var durationNanos = -1L

    fun start() {
        startNanos = System.nanoTime()
    }

    fun stop() {
        durationNanos = System.nanoTime() - startNanos
    }

    fun putAttribute(key: String, value: String?) {
        if (value != null) attributes[key] = value
    }
}
