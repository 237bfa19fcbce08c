/*
 * Picks the text shown for the user's calendar connection. While disconnecting, loading or
 * unconnected it returns a status string resource; otherwise it looks up a display name from the
 * provider key. Keys missing from the table, and the custom key, fall back to a generic connected
 * text.
 */
package app.meeting.calendar

import app.text2.PlainText
import app.text2.ResourceText
import app.text2.ResourceText2
import calendar.model.UserCalendarStatus
import net.serverdata.newmeeting.R

class CalendarProviderLabels {
    /**
     * Several keys share one display name, such as eas and ews both shown as Microsoft; lookups
     * are exact and case-sensitive.
     */
    private val providerNames = mapOf(
        "gmail" to "Gmail",
        "eas" to "Microsoft",
        "ews" to "Microsoft",
        "outlook" to "Outlook.com",
        "yahoo" to "Yahoo",
        "icloud" to "iCloud",
        "aol" to "AOL Mail",
        "fastmail" to "FastMail",
        "gandi" to "GandiMail",
        "gmx" to "GMX",
        "mail.ru" to "Mail.ru",
        "yandex" to "Yandex.Mail",
        "godaddy" to "GoDaddy Mail",
        "hover" to "Hover.com",
        "namecheap" to "Namecheap",
        "bluehost" to "Bluehost",
        "soverin" to "Soverin",
        "zimbra" to "Zimbra",
        "123_reg" to "123-reg",
        "126" to "126",
        "qq" to "QQ Mail",
        "formal" to "QQ Mail",
        "qq_enterprise" to "QQ Mail",
        "aliyun" to "Aliyun",
        "163" to "NetEase 163",
        "163_ym" to "NetEase 163",
        "163_qiye" to "NetEase 163",
        "yeah.net" to "Yeah.net",
        "139" to "139.com"
    )

    fun describeConnection(
        status: UserCalendarStatus?,
        disconnecting: Boolean,
    ): ResourceText2 {
        val provider = status?.calendarProvider
        // Order matters: disconnecting wins even when status is known, and a null status means
        // still loading, so it is checked before the provider.
        val calendar = when {
            disconnecting -> {
                ResourceText(R.string.settings_calendar_disconnecting_text)
            }

            status == null -> {
                ResourceText(R.string.dialog_progress_loading_text)
            }

            provider == null -> {
                ResourceText(R.string.settings_calendar_not_connected_text)
            }

            provider == "custom" -> {
                ResourceText(R.string.settings_calendar_connected_text)
            }

            else -> {
                // Known keys become PlainText with the literal name, which is not localized; an
                // unknown key yields the generic connected resource text.
                providerNames[provider]
                    ?.let(::PlainText)
                    ?: ResourceText(R.string.settings_calendar_connected_text)
            }
        }

        return calendar
    }
}
