/*
 * Holds an alert's content as optional ResourceText2 values, with the same fields as the
 * parameters of AlertDialogFragment.newInstance plus an id, style and data bundle. The secondary
 * constructors take raw string resource ids and wrap each non-null one in ResourceText.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.os.Bundle
import androidx.annotation.StringRes
import app.text2.ResourceText
import app.text2.ResourceText2

data class AlertMessage(
    val id: String? = null,
    val style: Int? = null,
    val message: ResourceText2? = null,
    val title: ResourceText2? = null,
    val checkBox: ResourceText2? = null,
    val acceptButton: ResourceText2? = null,
    val neutralButton: ResourceText2? = null,
    val cancelButton: ResourceText2? = null,
    val data: Bundle? = null
) {

    /**
     * Builds a message-only alert; every other field keeps its null default.
     */
    constructor(messageResId: Int) :
        this(message = ResourceText(messageResId))

    /**
     * A null id stays a null text. For example, passing only messageId and acceptButtonId gives a
     * message and one positive button, with title, check box, neutral and cancel texts left null.
     */
    constructor(
        id: String? = null,
        style: Int? = null,
        @StringRes messageId: Int? = null,
        @StringRes titleId: Int? = null,
        @StringRes checkBoxId: Int? = null,
        @StringRes acceptButtonId: Int? = null,
        @StringRes neutralButtonId: Int? = null,
        @StringRes cancelButtonId: Int? = null,
        data: Bundle? = null,
    ) : this(
        // Plain ifs, not ?.let(::ResourceText): locals before the delegating call are copied twice
        // by the host's class instrumentation (Robolectric), which then rejects the class.
        id,
        style,
        if (messageId != null) ResourceText(messageId) else null,
        if (titleId != null) ResourceText(titleId) else null,
        if (checkBoxId != null) ResourceText(checkBoxId) else null,
        if (acceptButtonId != null) ResourceText(acceptButtonId) else null,
        if (neutralButtonId != null) ResourceText(neutralButtonId) else null,
        if (cancelButtonId != null) ResourceText(cancelButtonId) else null,
        data,
    )

}
