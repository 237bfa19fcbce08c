/*
 * Runs a sign-in screen as a state machine over LoginStep, held in currentStep, and every exposed
 * Boolean, text and destination LiveData is derived from that step for the view to bind.
 * onContinueButtonClick moves from EMAIL either to a password form checked by performLegacyLogin
 * or to a web view flow, depending on repository.isAdStsUser. In the web flow, tokenSource
 * delivers an authorization code that performStsLogin exchanges. Both paths end by posting a
 * LoginResult to authResult, which loginBundle turns into an account Bundle. Failures pass through
 * reportError into one-shot error events, and backPressedCallback steps back while cancelling the
 * running loginJob.
 */
package net.evvotec.anymeeting.ui.features.login

import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.login.LoginInteractor
import app.auth.LoginResult
import app.auth.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import util.BundleUtils
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.BuildConfig
import net.evvotec.logger.Analytics
import app.resources.RegexPatterns
import app.livedata3.Event
import app.livedata3.mapTo
import app.text2.ConditionalHtmlText
import app.text2.PlainText
import app.text2.ResourceText
import app.text2.ResourceText2
import app.login.LoginInterceptorWebClient
import app.login2.LoginException
import app.util.reflect.ClassBridge
import java.io.IOException

class LoginViewModel(
    private val repository: LoginInteractor,
    private val sessionManager: ClassBridge
) : ViewModel() {

    enum class LoginStep {
        EMAIL, EMAIL_PROGRESS, PASSWORD, PASSWORD_PROGRESS, WEB_VIEW_PRELOAD, WEB_VIEW, WEB_VIEW_PROGRESS;

        /**
         * Only PASSWORD_PROGRESS maps back to PASSWORD; every other step, including PASSWORD
         * itself and all web view steps, maps back to EMAIL.
         */
        val previous: LoginStep
            get() = if (this == PASSWORD_PROGRESS) PASSWORD else EMAIL
    }

    val isNotEmailStep: LiveData<Boolean>
    val isWebView: LiveData<Boolean>
    val isNotProgress: LiveData<Boolean>
    val isNotWebView: LiveData<Boolean>
    val isInProgress: LiveData<Boolean>
    val isEmailGroup: LiveData<Boolean>
    val isPasswordStep: LiveData<Boolean>
    val isWebViewPreload: LiveData<Boolean>
    val showRegister: LiveData<Boolean>
    val title: LiveData<ResourceText>
    val buttonText: LiveData<ResourceText>
    val subtitle: LiveData<ConditionalHtmlText>
    val passwordHint: LiveData<ResourceText2>

    /**
     * Carries text for the email or web view field: the login URL posted by checkIsAdUser, or an
     * empty string when back is pressed in a web view step.
     */
    val emailTextEvent: MutableLiveData<Event<String>>
    val emailErrorEvent: MutableLiveData<Event<ResourceText>>
    val passwordErrorEvent: MutableLiveData<Event<ResourceText>>
    val networkErrorEvent: MutableLiveData<Event<ResourceText>>
    val unknownErrorEvent: MutableLiveData<Event<ResourceText>>

    val loginDestination: MediatorLiveData<String>
    val loginBundle: LiveData<Bundle?>

    private var email: String = ""
    private var password: String = ""

    /**
     * Starts at EMAIL. Most updates use postValue, so a read of value right after a post can still
     * return the old step until the main thread runs the post.
     */
    private val currentStep = MediatorLiveData<LoginStep>()
    private val authResult = MediatorLiveData<LoginResult?>()
    val backPressedCallback: OnBackPressedCallback

    /**
     * Holds the most recently launched login coroutine so that a back press can cancel it. A new
     * launch replaces the reference without cancelling the previous job.
     */
    private var loginJob: Job? = null
    val tokenSource: LoginInterceptorWebClient

    init {
        tokenSource = LoginInterceptorWebClient(repository.stsRedirectUrl, viewModelScope)
        currentStep.value = LoginStep.EMAIL
        // Every isLoading emission, whatever its value, moves WEB_VIEW_PRELOAD, WEB_VIEW or
        // WEB_VIEW_PROGRESS to WEB_VIEW. The step therefore never becomes WEB_VIEW_PROGRESS
        // through this source.
        currentStep.addSource(tokenSource.isLoading) {
            if (currentStep.value in WEB_VIEW_STEPS || currentStep.value == LoginStep.WEB_VIEW_PRELOAD) {
                currentStep.value = LoginStep.WEB_VIEW
            }
        }

        // Each auth code response from the web client starts a coroutine that reports the client's
        // error, or exchanges code and state for a LoginResult through performStsLogin.
        authResult.addSource(tokenSource.authResult) { response: Result<LoginInterceptorWebClient.AuthCodeData> ->
            loginJob = viewModelScope.launch {
                val error = response.error
                if (error != null) {
                    reportError(error)
                    return@launch
                }
                // Relies on data being non-null whenever error is null; a null data here makes the
                // !! throw inside the coroutine.
                val result: Result<LoginResult?> = repository.performStsLogin(response.data!!.code, response.data.state)
                if (result.error != null) {
                    reportError(result.error)
                } else {
                    authResult.postValue(result.data)
                }
            }
        }
        // A null LoginResult maps to a null Bundle. A non-null one becomes a Bundle holding the
        // account name, account type, token and a true booleanResult flag.
        loginBundle = authResult.mapTo { result ->
            if (result != null) {
                Bundle().apply {
                    this.putBoolean("booleanResult", true)
                    this.putString("authAccount", result.accountName)
                    this.putString("accountType", result.accountType)
                    this.putString("authtoken", result.token)
                }
            } else {
                null
            }
        }
        // Constructed disabled, so it handles no back presses until it is enabled. When invoked,
        // it cancels the in-flight loginJob before changing the step.
        backPressedCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                loginJob?.cancel()
                // Leaving a web view step returns straight to EMAIL and blanks the field through
                // emailTextEvent. Other steps go to LoginStep.previous.
                if (currentStep.value in WEB_VIEW_STEPS) {
                    currentStep.postValue(LoginStep.EMAIL)
                    emailTextEvent.postValue(Event(""))
                } else {
                    val previous: LoginStep = currentStep.value?.previous ?: LoginStep.EMAIL
                    currentStep.postValue(previous)
                }
            }
        }
        // WEB_VIEW_PRELOAD counts as a progress step and as part of the email group, but not as a
        // web view. So during preload isInProgress and isEmailGroup are true while isWebView is
        // false.
        isNotEmailStep = currentStep.mapTo { step -> step != LoginStep.EMAIL }
        isWebView = currentStep.mapTo { step -> step in arrayOf(LoginStep.WEB_VIEW, LoginStep.WEB_VIEW_PROGRESS) }
        isNotProgress = currentStep.mapTo { step -> step !in PROGRESS_STEPS }
        isNotWebView = currentStep.mapTo { step -> step !in WEB_VIEW_STEPS }
        isInProgress = currentStep.mapTo { step -> step in PROGRESS_STEPS }
        isEmailGroup = currentStep.mapTo { step -> step in EMAIL_STEPS }
        isPasswordStep = currentStep.mapTo { step -> step in PASSWORD_STEPS }
        isWebViewPreload = currentStep.mapTo { step -> step == LoginStep.WEB_VIEW_PRELOAD }
        showRegister = currentStep.mapTo { step -> BuildConfig.HAS_REGISTRATION && step == LoginStep.EMAIL }
        title = currentStep.mapTo { step ->
            if (step in EMAIL_STEPS) ResourceText(R.string.email_verification_title)
            else ResourceText(R.string.password_verification_title)
        }
        buttonText = currentStep.mapTo { step ->
            if (step in EMAIL_STEPS) ResourceText(R.string.button_next)
            else ResourceText(R.string.button_login_start)
        }
        // The email is read when the step changes. An email set later shows up only after the next
        // step change.
        subtitle = currentStep.mapTo { step ->
            if (step in EMAIL_STEPS) ConditionalHtmlText(ResourceText(R.string.email_verification_subtitle), false)
            else ConditionalHtmlText(ResourceText(R.string.password_verification_subtitle, arrayOf(email)), true)
        }
        passwordHint = currentStep.mapTo { step ->
            if (step in EMAIL_STEPS) PlainText("")
            else ResourceText(R.string.password_verification_subtitle2)
        }
        emailTextEvent = MutableLiveData<Event<String>>()
        emailErrorEvent = MutableLiveData<Event<ResourceText>>()
        passwordErrorEvent = MutableLiveData<Event<ResourceText>>()
        networkErrorEvent = MutableLiveData<Event<ResourceText>>()
        unknownErrorEvent = MutableLiveData<Event<ResourceText>>()
        val step: MediatorLiveData<String> = MediatorLiveData<String>()
        // Maps steps to a destination name: PASSWORD and PASSWORD_PROGRESS give "login_password",
        // WEB_VIEW and WEB_VIEW_PROGRESS give "login_web", and all others, including
        // WEB_VIEW_PRELOAD, give "login_email".
        step.addSource(currentStep) { loginStep ->
            step.postValue(
                when (loginStep) {
                    in PASSWORD_STEPS -> "login_password"
                    in WEB_VIEW_STEPS -> "login_web"
                    else -> "login_email"
                }
            )
        }
        // Error events re-emit the current destination
        step.addSource(unknownErrorEvent) { step.postValue(step.value) }
        step.addSource(passwordErrorEvent) { step.postValue(step.value) }
        step.addSource(emailErrorEvent) { step.postValue(step.value) }
        loginDestination = step
    }

    /**
     * Normalises any failure into a LoginException: an existing one is kept, an IOException
     * becomes a connection error, an exception matching BundleUtils.isLoginError becomes a login
     * error, and anything else, including null, becomes unknown.
     */
    private fun reportError(e: Exception?) {
        val loginException: LoginException =
            if (e is LoginException) {
                e
            } else if (e is IOException) {
                LoginException(LoginException.ERROR_CONNECTION, e)
            } else if (e != null && BundleUtils.isLoginError(e)) {
                LoginException(LoginException.ERROR_LOGIN, e)
            } else {
                LoginException(LoginException.ERROR_UNKNOWN, e)
            }
        loginException.printStackTrace()
        val type = loginException.type
        // A LoginException whose type is neither login, connection nor unknown posts no event at
        // all.
        if (type != LoginException.ERROR_LOGIN) {
            if (type == LoginException.ERROR_CONNECTION) {
                networkErrorEvent.postValue(wrapErrorMessage(R.string.error_no_internet))
                return
            } else if (type != LoginException.ERROR_UNKNOWN) {
                return
            }
            unknownErrorEvent.postValue(wrapErrorMessage(R.string.error_unknown))
            return
        }
        // Callers post an EMAIL or PASSWORD step just before calling this, so value may still hold
        // the progress step. EMAIL_PROGRESS and PASSWORD_PROGRESS sit in the same groups, so
        // routing is unchanged. A web view step falls through to the unknown error.
        val loginStep: LoginStep? = currentStep.value
        if (loginStep in PASSWORD_STEPS) {
            passwordErrorEvent.postValue(wrapErrorMessage(R.string.validation_password_invalid))
        } else if (loginStep in EMAIL_STEPS) {
            emailErrorEvent.postValue(wrapErrorMessage(R.string.validation_email_invalid))
        } else {
            unknownErrorEvent.postValue(wrapErrorMessage(R.string.error_unknown))
        }
    }

    /**
     * A blank email or one that fails the email pattern returns to EMAIL with an error. Only a
     * matching email reaches the server check.
     */
    private suspend fun validateEmail() {
        if (email.isBlank()) {
            currentStep.postValue(LoginStep.EMAIL)
            emailErrorEvent.postValue(wrapErrorMessage(R.string.validation_email_empty))
        } else if (RegexPatterns.emailPattern.matcher(email).matches()) {
            checkIsAdUser()
        } else {
            currentStep.postValue(LoginStep.EMAIL)
            emailErrorEvent.postValue(wrapErrorMessage(R.string.validation_email_invalid))
        }
    }

    /**
     * Asks the repository whether the email belongs to a web-login user. A true result switches to
     * WEB_VIEW_PRELOAD and emits the login URL, while false or null leads to the password step.
     */
    private suspend fun checkIsAdUser() {
        val result: Result<Boolean?> = repository.isAdStsUser(email)
        if (result.error != null) {
            currentStep.postValue(LoginStep.EMAIL)
            reportError(result.error)
            return
        }
        if (result.data == true) {
            currentStep.postValue(LoginStep.WEB_VIEW_PRELOAD)
            val url: String = repository.getLoginUrl(email)
            emailTextEvent.postValue(Event(url))
        } else {
            currentStep.postValue(LoginStep.PASSWORD)
        }
    }

    /**
     * An empty password returns to PASSWORD without a server call. A failed legacy login also
     * returns to PASSWORD and reports the error.
     */
    private suspend fun performLogin() {
        if (password.length == 0) {
            currentStep.postValue(LoginStep.PASSWORD)
            passwordErrorEvent.postValue(wrapErrorMessage(R.string.validation_password_empty))
            return
        }
        val result: Result<LoginResult?> = repository.performLegacyLogin(email, password)
        if (result.error != null) {
            currentStep.postValue(LoginStep.PASSWORD)
            reportError(result.error)
            return
        }
        // Logged only after a login with no error. The result goes to authResult even when its
        // data is null, and loginBundle then yields null.
        Analytics.logEvent("login") { }
        authResult.postValue(result.data)
    }

    /**
     * Action ids 5 and 6 act like the continue button and are reported as handled. Any other id
     * returns false.
     */
    fun onImeAction(actionId: Int): Boolean {
        var handled = false
        if (actionId in arrayOf(5, 6)) {
            onContinueButtonClick()
            handled = true
        }
        return handled
    }

    /**
     * Stores the email trimmed and posts null to clear any shown email error.
     */
    fun setEmail(email: String) {
        this.email = email.trim()
        emailErrorEvent.postValue(null)
    }

    /**
     * Stores the password untrimmed, so whitespace-only input passes the empty check in
     * performLogin.
     */
    fun setPassword(password: String) {
        this.password = password
        passwordErrorEvent.postValue(null)
    }

    /**
     * Also removes every cookie from the shared WebView CookieManager, with no completion
     * callback, so web login cookies do not survive this ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
        val cookieManager: CookieManager? = CookieManager.getInstance()
        cookieManager?.removeAllCookies(null)
    }

    private fun wrapErrorMessage(@StringRes resource: Int): Event<ResourceText> {
        return Event(ResourceText(resource))
    }

    fun hasStoredSession(): Boolean {
        return repository.isLoggedIn
    }

    /**
     * Runs on the main dispatcher. It first posts the matching progress step, and clicks in any
     * other step do nothing. For example, from EMAIL a valid email leads to EMAIL_PROGRESS, then
     * to PASSWORD or WEB_VIEW_PRELOAD.
     */
    fun onContinueButtonClick() {
        loginJob = viewModelScope.launch(Dispatchers.Main) {
            when (currentStep.value) {
                LoginStep.EMAIL -> {
                    currentStep.postValue(LoginStep.EMAIL_PROGRESS)
                    validateEmail()
                }
                LoginStep.PASSWORD -> {
                    currentStep.postValue(LoginStep.PASSWORD_PROGRESS)
                    performLogin()
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * WEB_VIEW_PRELOAD is grouped with the progress steps, so isNotProgress is false while the
         * web page is preloading.
         */
        private val PROGRESS_STEPS: Array<LoginStep> = arrayOf(
            LoginStep.EMAIL_PROGRESS,
            LoginStep.PASSWORD_PROGRESS,
            LoginStep.WEB_VIEW_PROGRESS,
            LoginStep.WEB_VIEW_PRELOAD
        )
        private val WEB_VIEW_STEPS: Array<LoginStep> = arrayOf(LoginStep.WEB_VIEW, LoginStep.WEB_VIEW_PROGRESS)
        const val ZERO: Int = 0
        /**
         * EMAIL_STEPS decides the title, button text, subtitle and password hint. Preload
         * therefore keeps the email texts.
         */
        private val EMAIL_STEPS: Array<LoginStep> =
            arrayOf(LoginStep.EMAIL, LoginStep.EMAIL_PROGRESS, LoginStep.WEB_VIEW_PRELOAD)
        private val PASSWORD_STEPS: Array<LoginStep> = arrayOf(LoginStep.PASSWORD, LoginStep.PASSWORD_PROGRESS)
    }
}
