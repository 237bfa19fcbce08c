// Stand-in for Firebase Performance Monitoring (not served): a named, timed trace with attributes.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    private val attributes = LinkedHashMap<String, String>()
    var startNanos = 0L
        private set
    var durationNanos = -1L
        private set

    fun start() {
        startNanos = System.nanoTime()
    }

    fun stop() {
        durationNanos = System.nanoTime() - startNanos
    }

    fun putAttribute(key: String, value: String?) {
        if (value != null) attributes[key] = value
    }

    fun getAttributes(): Map<String, String> = attributes
}
