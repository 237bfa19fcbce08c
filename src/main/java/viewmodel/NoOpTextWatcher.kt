/*
 * Gives a TextWatcher whose three callbacks ignore every edit, for places that need a watcher but
 * no reaction.
 */
package viewmodel

import android.text.Editable
import android.text.TextWatcher

/** A text watcher that does nothing with the edits it is told of. */
class NoOpTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) = Unit
}
