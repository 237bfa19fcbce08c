/*
 * Each navigation is decided in filter, where true keeps the URL out of the web view and false
 * lets it load; load starts and ends are posted to loadingState.
 */
package web.client

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.MutableLiveData

/**
 * Web view client of the sign-up page: pages of the allowed hosts load in the web view, any other
 * address is kept out of it, and reaching [redirectUrl] (host and path, without scheme) ends the
 * sign-up, which [redirectEvent] reports.
 */
class UrlFilterWebViewClient(
    private val allowedHosts: List<String>,
    private val redirectUrl: String,
) : WebViewClient() {

    val redirectEvent = MutableLiveData(false)
    val loadingState = MutableLiveData(false)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request without a URL is let through.
        val uri = request?.url ?: return false
        return filter(uri)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return url != null && filter(Uri.parse(url))
    }

    private fun filter(uri: Uri): Boolean {
        // Scheme, query and fragment are dropped and the authority keeps any port, so the prefix
        // test sees host plus path only; a longer path under redirectUrl also matches.
        val address = uri.authority.orEmpty() + uri.path.orEmpty()
        if (address.startsWith(redirectUrl)) {
            redirectEvent.postValue(true)
            return true
        }
        // The authority must match a list entry exactly: a subdomain, or a port not written in the
        // list, blocks the page.
        return uri.authority.orEmpty() !in allowedHosts
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loadingState.postValue(true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        loadingState.postValue(false)
    }
}
