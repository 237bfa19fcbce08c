/*
 * Shuts down a WebView before it is thrown away.
 */
package app.ui.helpers

import android.webkit.WebView

/** Stops the page and frees the WebView; it is not to be used afterwards. */
fun WebView.releaseWebView() {
    stopLoading()
    // The blank page replaces the current one before the history and child views are cleared and
    // the WebView is destroyed.
    loadUrl("about:blank")
    clearHistory()
    removeAllViews()
    destroy()
}
