package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * The dialogs' main button: a label with a progress indicator over it while the action runs.
 * Clicks go to binding.root.
 */
class ActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    class Binding(val root: View, val label: TextView, val progress: ProgressBar)

    val binding = Binding(
        this,
        TextView(context).apply { gravity = Gravity.CENTER },
        ProgressBar(context).apply { visibility = View.GONE }
    )

    init {
        addView(binding.label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(binding.progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setLabel(@StringRes label: Int) {
        binding.label.setText(label)
    }

    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        isEnabled = !loading
    }

    fun setTextVisible(visible: Boolean) {
        binding.label.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
