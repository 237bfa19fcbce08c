/*
 * Stores the duration at the picker's current index in the dialog's options under KEY_DURATION, or
 * 0 when that index has none.
 */
package net.evvotec.anymeeting.calendar.ui.widgets

import android.os.Bundle
import android.widget.NumberPicker

internal class DurationResult(
    private val dialog: NumberPickerDialog,
    private val picker: NumberPicker
) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        bundle.putInt("KEY_DURATION", dialog.durationOptions.getOrNull(picker.value) ?: 0)
    }
}
