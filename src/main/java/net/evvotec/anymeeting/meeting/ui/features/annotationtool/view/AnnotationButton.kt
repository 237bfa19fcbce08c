/*
 * A frame layout that inflates a pencil button and a progress bar and switches between them by
 * alpha.
 */
package net.evvotec.anymeeting.meeting.ui.features.annotationtool.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.databinding.AnnotationButtonBinding

class AnnotationButton : FrameLayout {

    val binding = AnnotationButtonBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    fun crossfade(show: Boolean) {
        // With show set to true, the pencil fades to 0 and the progress bar to 1; with false it is
        // the reverse. Only alpha changes, so both views keep their layout space.
        binding.pencilOpenButton.alpha = if (show) 0f else 1f
        binding.progressBar.alpha = if (show) 1f else 0f
    }
}
