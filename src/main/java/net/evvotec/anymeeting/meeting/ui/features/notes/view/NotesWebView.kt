/*
 * Shows a notes page with JavaScript turned on and calls functions in it once the page has loaded.
 * invokeJs refuses calls made before the page loads. initialize keeps its data anyway, so the
 * client's onPageLoaded can send it again along with the toolbar toggle. After an offline error
 * the client registers a connectivity callback; when a network becomes available the page is
 * reloaded on the view's thread, and loadNotesPage unregisters the callback again. loadingState
 * exposes load progress to observers.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.AttributeSet
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import config.server.ServerConfig
import net.evvotec.logger.LoggerFactory
import stats.MeetingStats
import web.BaseWebViewClient

@SuppressLint("SetJavaScriptEnabled")
class NotesWebView(
    context: Context,
    attrs: AttributeSet
) : WebView(context, attrs) {
    private val logger = LoggerFactory.createLogger("NotesWebView", "UI")

    /**
     * Last data passed to initialize, kept so onPageLoaded can send it again after the page
     * finishes loading.
     */
    private var firebaseInfo: MeetingStats? = null

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkRequest: NetworkRequest =
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()

    /**
     * Registered only while waiting for a network after an offline error. Its isRegistered flag
     * stops a second register or unregister of the same callback, which ConnectivityManager
     * rejects.
     */
    private val networkCallback = NetworkCallbackHolder(this)

    private val notesClient = NotesWebViewClient()
    /**
     * Starts true because init begins loading the page; the client's load-state callback updates
     * it after that.
     */
    val loadingState = MutableLiveData(true)

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        settings.apply {
            javaScriptEnabled = true
        }
        addJavascriptInterface(JsInterface(), "Android")
        webViewClient = notesClient

        // Works only because notesClient is set just above, so the client tracks load state from
        // this first load on.
        loadNotesPage()
    }

    /**
     * Runs the call only after the page has loaded; earlier calls are logged and dropped, not
     * queued. The call is wrapped in a try/catch inside the page, and its result callback is
     * ignored.
     */
    private fun invokeJs(method: String, param: String) {
        if (notesClient.isPageLoaded) {
            logger.d("Invoke js $method($param)")
            evaluateJavascript(
                "try { $method($param) } catch(error) { Android.onError(error.message); }"
            ) {}
        } else {
            logger.d("Script not loaded. Refused executing $method($param)")
        }
    }

    /**
     * Builds JavaScript source text from Kotlin values, recursing into lists and maps, with
     * toString for everything else. Example: mapOf("a" to listOf(1, "x")) gives {a: [1,'x']}. Map
     * keys are written as they are, and a null map value becomes null.
     */
    private fun toJsLiteral(value: Any?): String = when (value) {
        is List<*> ->
            value.joinToString(",", "[", "]") { toJsLiteral(it) }

        is Map<*, *> ->
            value.keys.mapNotNull {
                "$it: ${value[it]?.let { it1 -> toJsLiteral(it1) }}"
            }.joinToString(", ", "{", "}")

        // Escaped so that a value can't end the quoted literal
        is String ->
            "'${value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}'"

        else ->
            value.toString()
    }

    fun loadNotesPage() {
        loadUrl(NOTES_URL)
        // Reloading ends the wait for connectivity, so the callback is unregistered if it was
        // registered.
        if (networkCallback.isRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            networkCallback.isRegistered = false
        }
    }

    fun initialize(info: MeetingStats?) {
        if (info == null) {
            logger.d("Notes init failed. Empty firebase info")
            return
        }

        // Stored before invokeJs so that, if the page has not loaded yet, onPageLoaded can send it
        // later.
        firebaseInfo = info
        invokeJs(NOTES_INIT_METHOD_NAME, toJsLiteral(info.data))
    }

    fun toggleToolbar() {
        invokeJs("notes.toggleToolbar", true.toString())
    }

    /**
     * Reports the view as a text editor, so the soft keyboard can open for editing in the page.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    // Reloads the page once the network is back after an offline error
    private class NetworkCallbackHolder(private val view: NotesWebView) :
        ConnectivityManager.NetworkCallback() {
        var isRegistered = false

        override fun onAvailable(network: Network) {
            // Network callbacks arrive off the main thread, so the reload is posted to the view.
            view.post {
                view.loadNotesPage()
            }
        }
    }

    private inner class NotesWebViewClient :
        BaseWebViewClient() {
        var isPageLoaded = false

        override fun onPageLoaded() {
            // Set first, because toggleToolbar and initialize both go through invokeJs, which
            // checks this flag.
            isPageLoaded = true
            toggleToolbar()
            initialize(firebaseInfo)
            requestFocus()
        }

        override fun onOfflineError() {
            // Registers at most once until loadNotesPage unregisters it.
            if (!networkCallback.isRegistered) {
                networkCallback.isRegistered = true
                connectivityManager.registerNetworkCallback(
                    networkRequest,
                    networkCallback
                )
            }
        }

        override fun onPageLoadStateChanged(isLoading: Boolean) {
            // Assigns the LiveData value directly, so this must run on the main thread.
            loadingState.value = isLoading
        }
    }

    companion object {
        /**
         * Built once from the server domain when the companion object is initialized.
         */
        private val NOTES_URL =
            "https://meeting.${ServerConfig.domain}/notes.html"
        private const val NOTES_INIT_METHOD_NAME = "notes.init"
    }

    private class JsInterface {

        private val logger =
            net.evvotec.logger.LoggerFactory.createLogger("NotesWebView.JsInterface", "UI")
    }
}
