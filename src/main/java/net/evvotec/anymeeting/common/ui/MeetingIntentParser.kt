/*
 * Turns an incoming Intent or deep-link Uri into a NavigationData, which pairs a NavigationTarget
 * with a Bundle of arguments. parseIntent first honours an explicit target index in the extras and
 * otherwise falls back to parseUri on the intent's data. parseUri tests the Uri against a fixed
 * order of predicates, and the first match wins. Each branch fills a fresh Bundle through the add*
 * helpers, which change and return the same Bundle so they can be chained. The result is null when
 * no predicate matches.
 */
package net.evvotec.anymeeting.common.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.resources.RegexPatterns
import java.net.URL

class MeetingIntentParser {

    private fun addStartMeetingArgs(args: Bundle, uri: Uri): Bundle {
        args.putBoolean("start_meeting", true)
        args.putString("meeting_code", getMeetingCodeFromUri(uri))
        return args
    }

    private fun addUserInfoNavigationArgs(args: Bundle, uri: Uri): Bundle {
        args.putString("name", uri.getQueryParameter("name"))
        args.putString("email", uri.getQueryParameter("email"))
        return args
    }

    /**
     * Adds name and email, the meeting code, a password hash found by regex in the whole URL
     * string, and the plain meeting_password query value.
     */
    private fun addJoinNavigationArgsFromUri(args: Bundle, uri: Uri): Bundle {
        addUserInfoNavigationArgs(args, uri)
        args.putString("meeting_code", getMeetingCodeFromUri(uri))
        args.putString("meeting_password_hash", getMeetingHashPassword(uri.toString()))
        args.putString("meeting_password", uri.getQueryParameter("meeting_password"))
        return args
    }

    /**
     * Reads the auto_join query flag and treats a missing flag as false; the overload below stores
     * an explicit value instead.
     */
    private fun addAutoJoinNavigationArg(args: Bundle, uri: Uri): Bundle {
        args.putBoolean("auto_join", getAutoJoinFromUri(uri))
        return args
    }

    private fun addAutoJoinNavigationArg(args: Bundle, value: Boolean): Bundle {
        args.putBoolean("auto_join", value)
        return args
    }

    /**
     * Branch order matters: for example, "/schedule" is a single segment too, but it is caught
     * before the generic meeting-code branch.
     */
    fun parseUri(uri: Uri?): NavigationData? {
        uri?.let {
            return when {
                isCalendarSignUpUrl(uri) -> NavigationData(
                    NavigationTarget.HOME,
                    addCalendarConfirmationArgs(Bundle(), uri)
                )
                isScheduleMeetingPath(uri) -> NavigationData(
                    NavigationTarget.HOME,
                    addScheduleMeetingArgs(Bundle())
                )
                isStartMeetingUrl(uri) -> NavigationData(
                    NavigationTarget.HOME,
                    parseStartUriArgs(uri)
                )
                // && binds tighter than ||, so this is join || (one segment && not a browser
                // page). "/12345" goes to JOIN with code "12345", while "/signup" falls through.
                // "/tel.html" is also one segment, so it lands here, and the phone branch is
                // reached only when tel.html is among two or more segments.
                isJoinMeetingUrl(uri) || isValidMeetingUrlWithCode(uri) && !isBrowserUrl(uri) -> NavigationData(
                    NavigationTarget.JOIN,
                    parseJoinUriArgs(uri)
                )
                isPhoneUrl(uri) -> {
                    getPhoneFromUrl(uri)?.let { phone ->
                        NavigationData(
                            NavigationTarget.PHONE,
                            Bundle().apply {
                                putString("phone_number", phone)
                            }
                        )
                    }
                }
                else -> null
            }
        }
        // Reached only when uri is null.
        return null
    }

    fun parseIntent(intent: Intent?): NavigationData? {
        intent?.extras?.apply {
            // -1 means no explicit target, and it sends control on to the URI parsing below.
            val value = getInt("target_meeting_fragment", -1)
            // Removed so the extras passed on as navigation args no longer carry the index.
            remove("target_meeting_fragment")
            // Explicit navigation target passed in the extras
            if (value >= 0) {
                // The value is used as an ordinal, so an index past the last NavigationTarget
                // throws instead of returning null.
                return NavigationData(NavigationTarget.values()[value], this)
            }
        }
        return parseUri(intent?.data)
    }

    fun parseStartUriArgs(uri: Uri): Bundle {
        return Bundle().let {
            addUserInfoNavigationArgs(it, uri)
            addStartMeetingArgs(it, uri)
        }
    }

    /**
     * A non-null autoJoinFromUrl overrides the URL's auto_join query flag; null reads that flag,
     * which defaults to false.
     */
    fun parseJoinUriArgs(uri: Uri, autoJoinFromUrl: Boolean? = null): Bundle {
        return Bundle().let {
            addUserInfoNavigationArgs(it, uri)
            addJoinNavigationArgsFromUri(it, uri)
            autoJoinFromUrl?.let { autoJoin -> addAutoJoinNavigationArg(it, autoJoin) } ?: addAutoJoinNavigationArg(it, uri)
        }
    }

    /**
     * Takes group 1 of the first match of the shared password pattern, trimmed, or returns null
     * when nothing matches.
     */
    private fun getMeetingHashPassword(fullUrl: String): String? {
        val matcher = RegexPatterns.passwordParamPattern.matcher(fullUrl)
        return if (matcher.find()) {
            matcher.group(1)?.trim()
        } else {
            null
        }
    }

    private fun getAutoJoinFromUri(uri: Uri) = uri.getBooleanQueryParameter("auto_join", false)

    /**
     * Compares the last path segment case-insensitively with BROWSER_PATH_SEGMENTS, so
     * "/x/WebConference" counts. A path with no segments, or an empty last segment, gives false.
     */
    private fun isBrowserUrl(uri: Uri?) = uri?.let { u ->
        val pathSegments = u.pathSegments
            .takeIf(List<String>::isNotEmpty) ?: return false
        val lastSegment = pathSegments.last().takeIf(String::isNotEmpty) ?: return false
        val isBrowser = lastSegment.let { segment ->
            BROWSER_PATH_SEGMENTS.firstOrNull { segment.equals(it, ignoreCase = true) }
        }
        isBrowser != null
    } ?: false

    /**
     * Exact path equality, so "/m/calendar_connect/" or extra segments do not match.
     */
    private fun isCalendarSignUpUrl(uri: Uri?) = uri?.path == CALENDAR_SIGNUP_PATH

    private fun isPhoneUrl(uri: Uri?) = getPhoneFromUrl(uri) != null

    private fun isStartMeetingUrl(uri: Uri?) =
        uri?.run { pathSegmentEquals(this, NAVIGATION_MEETING_START) } ?: false

    private fun isJoinMeetingUrl(uri: Uri?) =
        uri?.run { pathSegmentEquals(this, NAVIGATION_MEETING_JOIN) } ?: false

    private fun isScheduleMeetingPath(uri: Uri?) =
        uri?.run { pathSegmentEquals(this, NAVIGATION_MEETING_SCHEDULE) } ?: false

    /**
     * True for exactly one path segment, whatever its text.
     */
    private fun isValidMeetingUrlWithCode(uri: Uri?): Boolean {
        uri?.pathSegments?.let {
            return it.size == 1
        }
        return false
    }

    /**
     * tel.html may be any segment; the number comes from the phoneNumber query parameter, and a
     * missing parameter gives null.
     */
    private fun getPhoneFromUrl(uri: Uri?) = uri?.pathSegments?.let {
        return@let if (it.contains("tel.html")) uri.getQueryParameter("phoneNumber") else null
    }

    /**
     * Only a single-segment path can match: "/start" does, "/m/start" does not.
     */
    private fun pathSegmentEquals(uri: Uri, segment: String): Boolean {
        return uri.pathSegments.let {
            if (it.size == 1) it[0] else null
        } == segment
    }

    /**
     * On /start and /join links the code is a query parameter; on other links it is the last path
     * segment.
     */
    private fun getMeetingCodeFromUri(uri: Uri): String? {
        return if (isStartMeetingUrl(uri) || isJoinMeetingUrl(uri)) {
            uri.getQueryParameter("meeting_code")
        } else {
            getMeetingCodeFromUrlString(uri.toString())
        }
    }

    private fun getMeetingCodeFromUrlString(url: String): String? {
        try {
            (if (url.contains("://")) URL(url) else URL("http://$url")).let {
                val path = it.path
                return path.substringAfterLast("/").let { code ->
                    if (!arrayOf(NAVIGATION_MEETING_START, NAVIGATION_MEETING_JOIN).contains(code)) {
                        code
                    } else {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse failure is printed and the method returns null.
            e.printStackTrace()
        }
        return null
    }

    private fun addScheduleMeetingArgs(args: Bundle): Bundle {
        args.putBoolean("schedule_meeting", true)
        return args
    }

    private fun addCalendarConfirmationArgs(args: Bundle, uri: Uri?): Bundle {
        args.putString("calendar_confirm_url", uri?.toString())
        return args
    }

    companion object {
        const val NAVIGATION_MEETING_START = "start"
        const val NAVIGATION_MEETING_JOIN = "join"
        const val NAVIGATION_MEETING_SCHEDULE = "schedule"
        const val CALENDAR_SIGNUP_PATH = "/m/calendar_connect"
        /**
         * Each entry is matched whole, ignoring case, against the last path segment only.
         */
        val BROWSER_PATH_SEGMENTS = arrayOf("signup", "accountmanager", "admingateway", "webconference", "piid=")
    }

    data class NavigationData(
        val target: NavigationTarget,
        val args: Bundle
    )
}
