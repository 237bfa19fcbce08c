/*
 * Backs the join-meeting screen. parseIntent seeds name, email, the password hash and the
 * auto-join and shortcut events from the launch arguments. The setters clear a field's error when
 * its value changes. validateAndJoin checks code, name and email, posts per-field errors and a
 * focus target, and on success emits a join event. Results reach the UI only through LiveData,
 * mostly wrapped in Event. The password hash is kept from parseIntent until the first successful
 * join and then cleared, so it goes out with at most one join.
 */
package net.evvotec.anymeeting.join.ui.join

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.audio.JoinErrorMapper
import app.livedata3.Event
import app.livedata3.postEvent
import app.livedata3.setEvent
import app.meeting2.MeetingJoinData
import app.resources.RegexPatterns
import session.UserInfoProvider
import net.serverdata.newmeeting.R
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class JoinViewModel(
    private val userInfoProvider: UserInfoProvider,
    private val meetingCodeValidator: JoinErrorMapper
) : ViewModel() {
    private var name: String? = null
    private var email: String? = null
    private var passwordHash: String? = null
    private var hasPasswordHash = false
    /**
     * A guest session counts as not logged in. The value is read once at construction, so later
     * login changes do not show here.
     */
    private val loggedInLiveData: MutableLiveData<Boolean> = MutableLiveData(userInfoProvider.isLoggedIn && !userInfoProvider.isGuest)
    private val meetingCodeLiveData = MutableLiveData<String>()
    private val loadingLiveData = MutableLiveData<Event<Boolean>>()
    private val joinLiveData = MutableLiveData<Event<MeetingJoinData>>()
    private val focusLiveData = MutableLiveData<Event<Int>>()
    private val intentLiveData = MutableLiveData<Event<Intent>>()
    private val nameErrorLiveData = MutableLiveData<Int?>()
    private val emailErrorLiveData = MutableLiveData<Int?>()
    private val codeErrorLiveData = MutableLiveData<Int?>()
    private val autoJoinLiveData = MutableLiveData<Event<Boolean>>()
    private val shortcutLiveData = MutableLiveData<Event<String>>()
    private val logger: AppLogger = LoggerFactory.createLogger(TAG, "UI")

    fun parseIntent(arguments: Bundle?) {
        arguments?.getString("meeting_code")?.let {
            shortcutLiveData.postEvent(it)
        }
        val hash = arguments?.getString("meeting_password_hash")
        val password = arguments?.getString("meeting_password")
        var passedName = arguments?.getString("name")
        var passedEmail = arguments?.getString("email")
        // The hash and password are logged only as *** when present, or as null, never with their
        // values.
        logger.d("Intent parameters hash=${hash?.let { "***" }} pass=${password?.let { "***" }} name=$passedName email=$passedEmail")
        // Falls back to the plain password when no hash was passed
        passwordHash = hash ?: password
        // Kept so the join data can tell a real hash from a plain password that went through the
        // fallback above.
        hasPasswordHash = hash != null
        // Stored profile values win over passed arguments. For example, with userName "Ann" and a
        // passed name "Bob", name becomes "Ann". Passed values are used only when the profile has
        // none, and defaults only when both are missing.
        val userDetailsName = userInfoProvider.userName
        if (userDetailsName == null) {
            if (passedName == null) passedName = userInfoProvider.defaultName
        } else passedName = userDetailsName
        name = passedName

        val userDetailsEmail = userInfoProvider.userEmail
        if (userDetailsEmail == null) {
            if (passedEmail == null) passedEmail = userInfoProvider.defaultEmail
        } else passedEmail = userDetailsEmail
        email = passedEmail

        arguments?.let {
            // A missing flag reads as false, so auto-join happens only when the caller asks for
            // it.
            if (it.getBoolean("auto_join")) {
                autoJoinLiveData.postEvent(true)
            }
        }
    }

    fun setMeetingCode(meetingCode: String?) {
        // Only a changed code clears the error, so setting the same value again keeps a shown
        // validation message.
        if (meetingCode != meetingCodeLiveData.value) codeErrorLiveData.postValue(null)
        // This uses setValue rather than postValue, so it must run on the main thread.
        meetingCodeLiveData.value = meetingCode
    }

    fun setEmail(email: String?) {
        // The new value is compared with the effective current email, using the same fallback
        // chain as emailAddress, so an unchanged value leaves the error in place.
        if (email != (this.email ?: userInfoProvider.userEmail ?: userInfoProvider.defaultEmail)) emailErrorLiveData.postValue(
            null
        )
        this.email = email
    }

    fun validateAndJoin(code: String, name: String, email: String) {
        loadingLiveData.postEvent(true)
        logger.d("Join validation [$code, $email, $name]")
        // A blank code reports empty; a non-blank code that the validator does not accept as a
        // meeting URL reports invalid.
        val codeError =
            if (code.isBlank()) {
                R.string.validation_code_empty
            } else if (!meetingCodeValidator.isMeetingUrl(code)) {
                R.string.validation_code_invalid
            } else {
                null
            }
        val emailError =
            if (email.isBlank()) {
                R.string.validation_email_empty
            } else if (!RegexPatterns.emailPattern.matcher(email).matches()) {
                R.string.validation_email_invalid
            } else {
                null
            }
        val nameError =
            if (name.isBlank()) {
                R.string.validation_username_invalid
            } else {
                null
            }

        // Focus goes to the first failing field in the order code, name, email; for example, a bad
        // name together with a bad email focuses the name field.
        if (codeError != null) {
            focusLiveData.postValue(Event(R.id.codeEditText))
        } else if (nameError != null) {
            focusLiveData.postValue(Event(R.id.nameEditText))
        } else if (emailError != null) {
            focusLiveData.postValue(Event(R.id.emailEditText))
        }

        // All three values are posted on every call, so a field that now passes has its old error
        // cleared.
        codeErrorLiveData.postValue(codeError)
        nameErrorLiveData.postValue(nameError)
        emailErrorLiveData.postValue(emailError)

        if (codeError == null && emailError == null && nameError == null) {
            logger.i("Join meeting: code = $code, name = $name, email = $email")
            // On success, focus moves to the cancel button.
            focusLiveData.postValue(Event(R.id.cancelBtn))
            // The entered values are stored before the join event is posted.
            userInfoProvider.rememberUserInput(code, name, email)
            joinLiveData.postEvent(
                MeetingJoinData(
                    code,
                    name,
                    email,
                    passwordHash,
                    isPasswordHash = hasPasswordHash
                )
            )
            // Cleared after posting, so a later join from the same screen does not resend the
            // launch password.
            passwordHash = null
            hasPasswordHash = false
        }
    }

    fun setName(name: String?) {
        if (name != (this.name ?: userInfoProvider.userName ?: userInfoProvider.defaultName)) nameErrorLiveData.postValue(
            null
        )
        this.name = name
    }

    fun onShortcut(shortcut: String) {
        // setEvent is used here rather than postEvent as in parseIntent, so this call must come
        // from the main thread.
        shortcutLiveData.setEvent(shortcut)
    }

    val autoJoin: MutableLiveData<Event<Boolean>>
        get() = autoJoinLiveData

    /**
     * The same fallback order as parseIntent: the current value, then the profile email, then the
     * default.
     */
    val emailAddress: String
        get() = this.email ?: userInfoProvider.userEmail ?: userInfoProvider.defaultEmail

    val userName: String
        get() = this.name ?: userInfoProvider.userName ?: userInfoProvider.defaultName

    val codeError: MutableLiveData<Int?>
        get() = codeErrorLiveData

    val shortcut: MutableLiveData<Event<String>>
        get() = shortcutLiveData

    val meetingCode: MutableLiveData<String>
        get() = meetingCodeLiveData

    val emailError: MutableLiveData<Int?>
        get() = emailErrorLiveData

    val focus: MutableLiveData<Event<Int>>
        get() = focusLiveData

    val loading: MutableLiveData<Event<Boolean>>
        get() = loadingLiveData

    val intent: MutableLiveData<Event<Intent>>
        get() = intentLiveData

    val join: MutableLiveData<Event<MeetingJoinData>>
        get() = joinLiveData

    val nameError: MutableLiveData<Int?>
        get() = nameErrorLiveData

    val recentCodes: List<String>
        get() = userInfoProvider.getRecentCodes()

    val loggedIn: MutableLiveData<Boolean>
        get() = loggedInLiveData

    companion object {
        private const val TAG = "JoinMeetingFragmentViewModel"
    }
}
