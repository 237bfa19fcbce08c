/*
 * Turns WebView load callbacks into three simpler ones: onPageStarted clears the error flag and
 * reports loading, onReceivedError marks a main-frame failure and reports offline causes, and
 * onPageFinished reports the end and, only if no main-frame error was marked since the start, the
 * successful load.
 */
package web

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Web view client of a page the app hosts (the meeting notes): reports when the page starts and
 * stops loading, when it has loaded without error, and when the main page failed for want of a
 * connection.
 */
abstract class BaseWebViewClient : WebViewClient() {

    /** Set when the main page of the current load fails; a new load clears it. */
    private var hasError = false

    abstract fun onPageLoaded()

    abstract fun onOfflineError()

    abstract fun onPageLoadStateChanged(isLoading: Boolean)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        hasError = false
        onPageLoadStateChanged(true)
    }

    /**
     * The loading state ends whether or not the load succeeded, because this call comes before the
     * error check.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageLoadStateChanged(false)
        if (!hasError) {
            onPageLoaded()
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only the page itself counts, not one of its images or scripts.
        if (request == null || request.isForMainFrame) {
            hasError = true
            // A null error gives a null code, which is not in the set, so only the error flag is
            // set.
            if (error?.errorCode in OFFLINE_ERRORS) {
                onOfflineError()
            }
        }
    }

    private companion object {
        /** The host could not be looked up or reached, or the connection timed out. */
        val OFFLINE_ERRORS = setOf(ERROR_HOST_LOOKUP, ERROR_CONNECT, ERROR_TIMEOUT)
    }
}
