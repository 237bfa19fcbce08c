/*
 * Builds the clipboard dial-in text from the user's info.
 */
package heap.android.tracking

import app.auth.UserInfo
import app.text2.PlainText
import app.text2.ResourceText2

/**
 * Module the app and meeting components hold per activity; the settings screen formats the
 * user's dial-in text with it for the clipboard: "<number>,,<presenter PIN>#".
 */
class ActivityModule {
    /**
     * Prefers numberFree and falls back to numberToll, and missing parts become empty. For
     * example, numberToll "555" with PIN "12" gives "555,,12#", and a null userInfo gives empty
     * text.
     */
    fun format(userInfo: UserInfo?): ResourceText2 =
        PlainText(userInfo?.run { (numberFree ?: numberToll).orEmpty() + ",," + presenterPIN.orEmpty() + '#' }.orEmpty())
}
