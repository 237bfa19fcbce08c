// Stand-in for Firebase Performance Monitoring (not served): with no backend to report to, the
// connection is handed back as it is.
package com.google.firebase.perf.network

import java.net.URLConnection

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: URLConnection): URLConnection = connection
}
