/*
 * Turns a matched web-view request into an authorization result for the login flow. The hooks
 * overridden from BaseWebViewClient publish to LiveData: authResult carries the extracted "code"
 * and "state", or a LoginException. isLoading and isRedirecting track page state. Values are set
 * with postValue, so observers receive them later on the main thread.
 */
package app.login

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.auth.Result
import app.login2.LoginException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import se.BaseWebViewClient

class LoginInterceptorWebClient(
    matchString: String,
    private val coroutineScope: CoroutineScope,
) : BaseWebViewClient(matchString) {

    val authResult = MutableLiveData<Result<AuthCodeData>>()
    val isLoading = MutableLiveData(false)
    private val isRedirecting = MutableLiveData(false)

    override fun onLoadingChanged(isLoading: Boolean) {
        if (!isLoading) {
            this.isLoading.postValue(true)
        }
    }

    override fun onLoadingFinished() {
        isLoading.postValue(false)
    }

    override fun onRedirect(uri: Uri, fallbackUri: Uri) {
    }

    /**
     * Success is posted only when both "code" and "state" are present. If either is missing, it
     * posts the same error code 3 that onFailure uses and clears the redirecting flag.
     */
    override fun onRequestMatch(uri: Uri) {
        val code = uri.getQueryParameter("code")
        val state = uri.getQueryParameter("state")
        coroutineScope.launch {
            if (code != null && state != null) {
                authResult.postValue(Result(AuthCodeData(code, state)))
            } else {
                authResult.postValue(Result(error = LoginException(3, null)))
                updateRedirecting(false)
            }
            isLoading.postValue(false)
        }
    }

    override fun onFailure() {
        authResult.postValue(Result(error = LoginException(3, null)))
    }

    override fun onCancel() {
        authResult.postValue(Result(error = LoginException(2, null)))
    }

    /**
     * Posts true only when asked for true and isLoading's current value isn't true. A value still
     * pending from postValue is not seen here.
     */
    fun updateRedirecting(isRedirecting: Boolean) {
        this.isRedirecting.postValue(isRedirecting && isLoading.value != true)
    }

    data class AuthCodeData(
        val code: String,
        val state: String,
    )
}
