/*
 * After each text edit, calls hideProgress on the owner dialog's view model, so progressVisible
 * returns to false; the other two callbacks are empty.
 */
package app.e2ee.host

import android.text.Editable
import android.text.TextWatcher

class InputTextWatcher(private val owner: EnableEndToEndHostDialog) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        s.toString()
        owner.viewModel.hideProgress()
    }
}
