/*
 * Dialog fragment for picking a duration from a NumberPicker of 32 steps. Each step is labelled by
 * the optional formatter or a minutes string resource. The starting step is preselected from
 * ARG_DEFAULT_VALUE, and the title and time text come from ARG_TITLE and ARG_TIME. The OK button
 * hands this dialog and the picker to DurationPositiveListener, and onResume fixes the window
 * width.
 */
package net.evvotec.anymeeting.calendar.ui.widgets

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import dimens.dpToPx
import formatters.CalendarFormatter
import listeners.CancelClickListener
import net.serverdata.newmeeting.R

class NumberPickerDialog(private val durationFormatter: CalendarFormatter? = null) : DialogFragment() {

    /**
     * Values 15, 30, ... 480 minutes; picker index i selects durationOptions[i], so 0 maps to 15
     * and 31 maps to 480.
     */
    internal val durationOptions: List<Int> = (1..32).map { it * 15 }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_duration_picker, null)
        val durationsPicker = view.findViewById<NumberPicker>(R.id.durationPicker)
        durationsPicker.run {
            // With wrapping off, the wheel stops at the first and last option.
            wrapSelectorWheel = false
            minValue = 0
            maxValue = durationOptions.size - 1
            val items = durationOptions.map {
                // For 45 with no formatter, the label is the string resource formatted with 45.
                durationFormatter?.format(it)?.toText(context) ?:
                getString(R.string.home_calendar_duration_short_min, it)
            }
            displayedValues = items.toTypedArray()
            // indexOf gives -1 when the default is not a multiple of 15 in range or arguments are
            // missing. The picker then clamps it to minValue, which selects 15.
            value = durationOptions.indexOf(arguments?.getInt("ARG_DEFAULT_VALUE"))
        }
        view.findViewById<TextView>(R.id.title).run {
            text = arguments?.getString("ARG_TITLE") ?: ""
        }
        view.findViewById<TextView>(R.id.time).run {
            text = arguments?.getString("ARG_TIME") ?: ""
        }

        builder
            .setView(view)
            .setPositiveButton(
                R.string.ok,
                DurationPositiveListener(this@NumberPickerDialog, durationsPicker)
            ).setNegativeButton(
                R.string.label_cancel,
                CancelClickListener
            )

        return builder.create()
    }

    override fun onResume() {
        super.onResume()
        val params = dialog?.window?.attributes
        // Width is 300dp converted to pixels, or 0 when the fragment has no context.
        params?.width = context?.let { context -> context.dpToPx(300).toInt() } ?: 0
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
    }

    companion object {
        const val DEFAULT_OPTION_INDEX = 0
    }
}
