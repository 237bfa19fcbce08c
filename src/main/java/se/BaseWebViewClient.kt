/*
 * Both shouldOverrideUrlLoading overloads funnel into handle. A true result keeps the address from
 * the web view, and false lets it load. Page start and finish drive onLoadingChanged, finish also
 * calls onLoadingFinished, and an error on the main frame calls onFailure.
 */
package se

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Web view client of the sign-in pages: a navigation to an address starting with [matchString] (the
 * app's redirect URI) is kept from the web view and handed to [onRequestMatch]; other non-web
 * addresses go to [onRedirect] with their browser fallback; page loads and failures are reported.
 */
abstract class BaseWebViewClient(private val matchString: String) : WebViewClient() {

    /** Called with false when a page starts loading and with true when it has finished. */
    abstract fun onLoadingChanged(isLoading: Boolean)

    abstract fun onLoadingFinished()

    abstract fun onRedirect(uri: Uri, fallbackUri: Uri)

    abstract fun onRequestMatch(uri: Uri)

    abstract fun onFailure()

    abstract fun onCancel()

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL lets the web view load the page normally.
        val uri = request?.url ?: return false
        return handle(uri)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return url != null && handle(Uri.parse(url))
    }

    private fun handle(uri: Uri): Boolean {
        val url = uri.toString()
        // The prefix is checked first, so a redirect URI with a custom scheme reaches
        // onRequestMatch and not onRedirect.
        if (url.startsWith(matchString)) {
            onRequestMatch(uri)
            return true
        }
        // Any scheme other than http and https is kept from the web view and handed to onRedirect.
        if (uri.scheme != "http" && uri.scheme != "https") {
            onRedirect(uri, Uri.parse(uri.getQueryParameter("browser_fallback_url").orEmpty()))
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onLoadingChanged(false)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onLoadingChanged(true)
        onLoadingFinished()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only a failing page itself ends the sign-in, not one of its images or scripts.
        if (request == null || request.isForMainFrame) {
            onFailure()
        }
    }
}
