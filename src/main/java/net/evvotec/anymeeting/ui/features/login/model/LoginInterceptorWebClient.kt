/*
 * Turns the intercepting WebView client's callbacks into LiveData for the login screen. A matched
 * request's "code" and "state" query parameters are posted from a coroutine, either as auth code
 * data or as an UNKNOWN error. Network and unknown failures post errors directly. The loading flag
 * is set when a load starts and cleared after a match or when loading finishes, and retry
 * availability depends on it.
 */
package net.evvotec.anymeeting.ui.features.login.model

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.ui.model.auth.LoginError
import result.DataResult
import webclient.InterceptingWebViewClient

class LoginInterceptorWebClient(
    matchString: String,
    private val coroutineScope: CoroutineScope
) : InterceptingWebViewClient(matchString) {

    /**
     * Holds either the AuthCodeData or a LoginError for each outcome, and is written with
     * postValue so callbacks may come from any thread.
     */
    val authCodeResult = MutableLiveData<DataResult<AuthCodeData>>()

    val loading = MutableLiveData(false)
    private val retryEnabled = MutableLiveData(false)

    data class AuthCodeData(
        val code: String,
        val state: String
    )

    override fun onUnknownError() {
        authCodeResult.postValue(DataResult(error = LoginError(LoginError.Type.UNKNOWN, null)))
    }

    /**
     * Both parameters must be present: "...?code=abc&state=xyz" gives AuthCodeData("abc", "xyz"),
     * while a URI without "state" posts an UNKNOWN error and turns retry off.
     */
    override fun onRequestMatch(uri: Uri) {
        val code = uri.getQueryParameter("code")
        val state = uri.getQueryParameter("state")
        coroutineScope.launch {
            if (code != null && state != null) {
                authCodeResult.postValue(DataResult(data = AuthCodeData(code, state)))
            } else {
                authCodeResult.postValue(DataResult(error = LoginError(LoginError.Type.UNKNOWN, null)))
                onRetryChanged(false)
            }
            // Runs after either outcome, so a match always ends the loading state.
            loading.postValue(false)
        }
    }

    override fun onRequestFallback(uri: Uri, fallbackUri: Uri) {
        // no-op
    }

    /**
     * Only the start of a load is handled here; the end of a load clears the flag through
     * onLoadingFinished.
     */
    override fun onLoadingChanged(isComplete: Boolean) {
        if (!isComplete) {
            loading.postValue(true)
        }
    }

    // Retry is only offered while no page load is in progress
    override fun onRetryChanged(enabled: Boolean) {
        retryEnabled.postValue(enabled && loading.value != true)
    }

    override fun onNetworkError() {
        authCodeResult.postValue(DataResult(error = LoginError(LoginError.Type.NETWORK, null)))
    }

    override fun onLoadingFinished() {
        loading.postValue(false)
    }
}
