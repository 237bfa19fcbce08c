/*
 * Turns a typed meeting identifier into join data and a join URL, and turns a failed join into UI
 * state. resolveJoinData tests the identifier against a URL pattern built from the constructor's
 * domain. It strips a full URL down to its path and keeps or extracts a password, and buildJoinUrl
 * renders the result as an https URL. toAlertMessage returns null for error types that the
 * narrower getters below turn into other UI state, so callers combine it with those getters. The
 * only shared state is the compiled pattern and the context.
 */
package app.audio

import android.content.Context
import android.net.Uri
import androidx.core.os.bundleOf
import java.net.URL
import java.util.regex.Pattern
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogData
import app.join2.MeetingJoinException
import app.meeting2.MeetingJoinData
import app.navigation.ClipboardUtils
import app.resources.RegexPatterns
import app.text2.ResourceText
import app.text2.ResourceText2 as UiText
import meeting.errors.MeetingError
import meeting.errors.MeetingError.MeetingErrorType

/**
 * Maps server MeetingJoinException to UI state.
 * URL parsing, alert building, and error-type extraction.
 */
class JoinErrorMapper(
    domain: String,
    private val appContext: Context
) {
    // Meeting URL on the given domain (or a subdomain of it), with an optional path and query
    private val urlPattern: Pattern = Pattern.compile(
        "(((?:(?i:http|https)://)?(.*\\.)?(?i:$domain))" +
            "([/\\?](?:(?:[a-zA-Z0-9[\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef\ud800\udc00-\ud83f\udffd\ud840\udc00-\ud87f\udffd\ud880\udc00-\ud8bf\udffd\ud8c0\udc00-\ud8ff\udffd\ud900\udc00-\ud93f\udffd\ud940\udc00-\ud97f\udffd\ud980\udc00-\ud9bf\udffd\ud9c0\udc00-\ud9ff\udffd\uda00\udc00-\uda3f\udffd\uda40\udc00-\uda7f\udffd\uda80\udc00-\udabf\udffd\udac0\udc00-\udaff\udffd\udb00\udc00-\udb3f\udffd\udb44\udc00-\udb7f\udffd&&[^\u00a0[\u2000-\u200a]\u2028\u2029\u202f\u3000]];/\\?:@&=#~\\-\\.\\+!\\*'\\(\\),_\\\$])|(?:%[a-fA-F0-9]{2}))*)?" +
            "(?:\\b|\$|^))"
    )

    /**
     * The identifier becomes the URL path as given. The name and email query parameters are
     * appended only when non-null, so null joinData adds neither.
     */
    fun buildJoinUrl(joinData: MeetingJoinData?): String {
        return Uri.Builder()
            .scheme("https")
            .authority("mcumobile.serverdata.net")
            .path(joinData?.meetingIdentifier)
            .apply {
                if (joinData?.userName != null)
                    appendQueryParameter("name", joinData.userName)
                if (joinData?.email != null)
                    appendQueryParameter("email", joinData.email)
            }
            .build()
            .toString()
    }

    fun resolveJoinData(
        joinData: MeetingJoinData,
        existing: MeetingJoinData?
    ): MeetingJoinData {
        // When the earlier join data has the same identifier, its password wins over the new one.
        // If existing is null, the comparison is false and the new password is used.
        val password = if (existing?.meetingIdentifier == joinData.meetingIdentifier) {
            existing.password
        } else {
            joinData.password
        }
        // The hash flag goes with the password taken.
        val isPasswordHash = if (existing?.meetingIdentifier == joinData.meetingIdentifier) existing.isPasswordHash else joinData.isPasswordHash

        return when {
            // Full meeting URL pattern
            urlPattern.matcher(joinData.meetingIdentifier).matches() -> {
                val uriPath = try {
                    if (joinData.meetingIdentifier.contains("://"))
                        URL(joinData.meetingIdentifier).path
                    else
                        URL("http://${joinData.meetingIdentifier}").path
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }?.removePrefix("/") ?: ""

                // A password carried over from matching earlier join data takes priority over one
                // embedded in the URL.
                if (password != null) {
                    MeetingJoinData(uriPath, joinData.userName, joinData.email, password, isPasswordHash)
                } else {
                    // Otherwise the password parameter pattern's first capture is trimmed and
                    // used, or null if there is no match. In this branch the hash flag is always
                    // set to true.
                    val joinPassword = RegexPatterns.passwordParamPattern
                        .matcher(joinData.meetingIdentifier)
                        .let { if (it.find()) it.group(1)?.trim()?.toString() else null }
                    MeetingJoinData(uriPath, joinData.userName, joinData.email, joinPassword, true)
                }
            }
            // Code or alias
            else -> {
                // Text that does not match the URL pattern, such as a code or alias, passes
                // through unchanged as the identifier with the resolved password and hash flag.
                MeetingJoinData(joinData.meetingIdentifier, joinData.userName, joinData.email, password, isPasswordHash)
            }
        }
    }

    fun createPasswordDialogData(
        messageId: Int?,
        joinData: MeetingJoinData?
    ): PasswordDialogData {
        // The password is pre-filled only when an error message is given and the stored password
        // is not a hash. With a null message, null join data or a hashed password, the dialog gets
        // null.
        val password = if (messageId != null && joinData != null && !joinData.isPasswordHash) {
            joinData.password
        } else {
            null
        }
        return PasswordDialogData(password, messageId)
    }

    /**
     * Uses matches() for each of the three patterns, so the whole text must fit one of them, not
     * just a part of it.
     */
    fun isMeetingUrl(text: String): Boolean {
        return urlPattern.matcher(text).matches() ||
                RegexPatterns.phonePattern.matcher(text).matches() ||
                RegexPatterns.alphanumericPattern.matcher(text).matches()
    }

    // Map server exceptions to UI

    /**
     * Maps a MeetingJoinException to an AlertMessage for display.
     * Returns null if the error type is handled elsewhere (email, password, lobby, hosting, not found,
     * no internet and cancelled join errors)
     */
    fun toAlertMessage(exception: MeetingJoinException): AlertMessage? {
        val error = exception.state

        // Errors that are handled elsewhere (not alerts)
        when (error.type) {
            // These return null because they become other UI state. NOT_FOUND, the email errors,
            // hosting, locked lobby, password and no-internet errors each have a getter below;
            // JOIN_CANCELLED gets nothing from this class.
            MeetingErrorType.EMAIL_INVALID,
            MeetingErrorType.EMAIL_LOGGED_IN,
            MeetingErrorType.NO_INTERNET,
            MeetingErrorType.LOCKED_LOBBY,
            MeetingErrorType.JOIN_CANCELLED,
            MeetingErrorType.NOT_HOSTING,
            MeetingErrorType.NOT_STARTED,
            MeetingErrorType.SECURED_MEETING,
            MeetingErrorType.SECURED_MEETING_PASSWORD_INVALID,
            MeetingErrorType.NOT_FOUND -> return null

            // These use custom AlertMessage with proper titles
            MeetingErrorType.WRONG_MEETING_URL -> return AlertMessage(
                titleId = R.string.error_meeting_wrong_meeting_url_title,
                messageId = R.string.error_meeting_wrong_meeting_url_message
            )
            MeetingErrorType.WRONG_MEETING_CODE -> return AlertMessage(
                titleId = R.string.error_meeting_wrong_meeting_code_title,
                messageId = R.string.error_meeting_wrong_meeting_code_message
            )
            MeetingErrorType.HOST_FINISHED_MEETING -> {
                return AlertMessage(
                    titleId = R.string.error_meeting_finished_by_host_title,
                    messageId = R.string.error_meeting_finished_by_host_message
                )
            }
            MeetingErrorType.COMPLETED -> return AlertMessage(R.string.error_meeting_completed)
            MeetingErrorType.ARCHIVED -> return AlertMessage(R.string.error_meeting_archived)
            MeetingErrorType.LOCKED -> return AlertMessage(
                titleId = R.string.error_meeting_locked_title,
                messageId = R.string.error_meeting_locked_message
            )
            MeetingErrorType.FULL -> return AlertMessage(
                titleId = R.string.error_meeting_full_title,
                messageId = R.string.error_meeting_full_message
            )
            MeetingErrorType.SECURED_MEETING_URL_INVALID -> return AlertMessage(R.string.error_meeting_secured_wrong_url)
            MeetingErrorType.KICKED -> return AlertMessage(R.string.error_kicked_by_host)

            // Old app handling - special dialog with install/open option
            MeetingErrorType.MCU_MEETING -> {
                // The accept button reads open when ClipboardUtils reports the other meeting app
                // as installed, and install otherwise.
                val hasOldApp = ClipboardUtils.isOnlineMeetingAppInstalled(appContext)
                // The id is the error type's name, and the bundle carries the error's message
                // under string_arg next to the dialog.
                return AlertMessage(
                    id = exception.state.type.name,
                    title = ResourceText(R.string.error_old_app_title),
                    message = ResourceText(R.string.error_join_old_app_message, arrayOf(ResourceText(R.string.old_app_name))),
                    acceptButton = ResourceText(if (hasOldApp) R.string.error_old_app_accept_open else R.string.error_old_app_accept_install),
                    cancelButton = ResourceText(android.R.string.cancel),
                    data = bundleOf("string_arg" to exception.state.message)
                )
            }

            // Starting a new meeting while one is in progress - two buttons: Enter or Cancel
            MeetingErrorType.STARTING_SECOND_MEETING,
            MeetingErrorType.JOINING_SECOND_MEETING -> {
                // Both second-meeting types share one dialog, told apart by the id set to the
                // type's name; the error's message travels in the bundle under string_arg.
                return AlertMessage(
                    id = exception.state.type.name,
                    titleId = R.string.error_meeting_in_progress_title,
                    messageId = R.string.error_meeting_in_progress_message,
                    acceptButtonId = R.string.error_button_enter_meeting,
                    cancelButtonId = android.R.string.cancel,
                    data = bundleOf("string_arg" to exception.state.message)
                )
            }

            // Default error
            else -> return AlertMessage(R.string.error_unknown)
        }
    }
    /**
     * Returns a message id only for NOT_FOUND and null for every other type; each getter below
     * follows the same shape for its own types.
     */
    fun getNotFoundMessageId(exception: MeetingJoinException): Int? {
        return when (exception.state.type) {
            MeetingErrorType.NOT_FOUND -> R.string.error_meeting_not_found
            else -> null
        }
    }

    /**
     * The two email error types map to different strings: an invalid address gets a validation
     * message, and a logged-in address gets its own error.
     */
    fun getEmailErrorMessageId(exception: MeetingJoinException): Int? {
        return when (exception.state.type) {
            MeetingErrorType.EMAIL_INVALID -> R.string.validation_email_invalid
            MeetingErrorType.EMAIL_LOGGED_IN -> R.string.error_email_logged_in
            else -> null
        }
    }

    /**
     * For NOT_HOSTING and NOT_STARTED this returns the error's message paired with its join data;
     * either element of the pair may itself be null.
     */
    fun getHostingErrorPair(error: MeetingError): Pair<String?, MeetingJoinData?>? {
        return when (error.type) {
            MeetingErrorType.NOT_HOSTING,
            MeetingErrorType.NOT_STARTED -> error.message to error.joinData
            else -> null
        }
    }

    /**
     * Returns true or null and never false.
     */
    fun getLockedLobbyFlag(error: MeetingError): Boolean? {
        return if (error.type == MeetingErrorType.LOCKED_LOBBY) true else null
    }

    /**
     * A first SECURED_MEETING prompt passes no message id, so nothing is pre-filled. After a wrong
     * password, the message id is passed and a plain-text password may be pre-filled.
     */
    fun getPasswordDialogFor(error: MeetingError): PasswordDialogData? {
        return when (error.type) {
            MeetingErrorType.SECURED_MEETING ->
                createPasswordDialogData(null, error.joinData)
            MeetingErrorType.SECURED_MEETING_PASSWORD_INVALID ->
                createPasswordDialogData(R.string.dialog_error_wrong_password, error.joinData)
            else -> null
        }
    }

    /**
     * The return type is the UiText alias, filled with a ResourceText only for NO_INTERNET.
     */
    fun getNoInternetMessage(exception: MeetingJoinException): UiText? {
        return if (exception.state.type == MeetingErrorType.NO_INTERNET) {
            ResourceText(R.string.error_no_internet)
        } else null
    }
}
