package app.e2ee.host

import androidx.lifecycle.Observer

class StateObserver(val owner: EnableEndToEndHostDialog, val type: Int) : Observer<Boolean> {
    // Type 0 drives the loading state of the next button, any other type the key input's enabled state.
    override fun onChanged(value: Boolean) {
        // Type 0 hides the label while loading so the progress indicator and the text never show
        // together.
        when (type) {
            0 -> owner.binding?.btnNext?.let {
                it.setLoading(value)
                it.setTextVisible(!value)
            }
            else -> owner.binding?.keyInputEditText?.isEnabled = value
        }
    }
}
