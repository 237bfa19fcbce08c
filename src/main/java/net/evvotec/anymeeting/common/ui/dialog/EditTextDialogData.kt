/*
 * Carries the settings for a text-entry dialog: an id, optional string-resource labels and
 * buttons, starting text, and an optional length limit and counter.
 */
package net.evvotec.anymeeting.common.ui.dialog

import androidx.annotation.StringRes

data class EditTextDialogData(
    val id: String,
    @StringRes
    val title: Int? = null,
    @StringRes
    val message: Int? = null,
    val initialText: String?,
    @StringRes
    val hint: Int? = null,
    @StringRes
    val positiveButton: Int? = null,
    @StringRes
    val negativeButton: Int? = null,
    val maxTextLength: Int? = null,
    val showTextCounter: Boolean = false
)
