/*
 * Holds a password dialog's prefilled text and optional error string resource.
 */
package net.evvotec.anymeeting.common.ui.dialog

import androidx.annotation.StringRes

data class PasswordDialogData(
        val initialText: String?,
        @StringRes
        val error: Int?)
