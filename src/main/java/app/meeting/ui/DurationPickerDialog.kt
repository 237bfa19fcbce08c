/*
 * Lets the user pick a meeting length in 15-minute steps and returns the chosen minutes through
 * setDialogResult. The NumberPicker works on indices into the durations list. Its labels come from
 * the formatter or a fallback string, and the OK button maps the selected index back to minutes
 * under KEY_DURATION.
 */
package app.meeting.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.flow.ToastUtils
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import app.meeting.calendar.CalendarFormatter

/**
 * Shows a picker to select duration of a meeting.
 */
class DurationPickerDialog(
    private val labelFormatter: CalendarFormatter? = CalendarFormatter()
) : DialogFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Holds 32 values from 15 to 480 minutes (i * 15 for i = 1..32), so picker index 3 means 60
     * minutes.
     */
    private val durations = ArrayList<Int>(32).apply {
        for (i in 1..32) {
            add(i * 15)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.duration_picker_layout, null)
        val numberPicker = view.findViewById<NumberPicker>(R.id.durationPicker)!!

        numberPicker.apply {
            wrapSelectorWheel = false
            minValue = 0
            maxValue = durations.size - 1

            // If the formatter is null or returns null, the label falls back to the short-minutes
            // string with the number, e.g. 45.
            displayedValues = durations
                .map {
                    labelFormatter?.formatDuration(it)?.resolve(context)
                        ?: getString(R.string.home_calendar_duration_short_min, it)
                }
                .toTypedArray()

            // A missing key reads as 0, and missing arguments give null. Neither is in the list,
            // so indexOf returns -1. For example, 90 selects index 5.
            val defaultValue = arguments?.getInt("ARG_DEFAULT_VALUE")
            val index = durations.indexOf(defaultValue)
            value = index
        }

        view.apply {
            findViewById<TextView>(R.id.title)!!.text = arguments?.getString("ARG_TITLE") ?: ""
            findViewById<TextView>(R.id.time)!!.text = arguments?.getString("ARG_TIME") ?: ""
        }

        builder
            .setView(view)
            .setPositiveButton(R.string.ok) { _, _ ->
                setDialogResult(DialogActionType.POSITIVE) {
                    // getOrNull guards an out-of-range index. In that case the fallback writes
                    // DEFAULT_INDEX, that is 0, as the duration.
                    putInt(
                        "KEY_DURATION",
                        durations.getOrNull(numberPicker.value) ?: DEFAULT_INDEX
                    )
                }
            }
            .setNegativeButton(R.string.label_cancel, CancelOnClickListener.INSTANCE)

        return builder.create()
    }

    override fun onResume() {
        super.onResume()
        val params = dialog?.window?.attributes
        // Width is 300 dp converted to pixels, or 0 when the fragment has no context.
        params?.width = context?.let { ToastUtils.dpToPx(it, 300) }?.toInt() ?: 0
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.setAttributes(params)
    }
}
