/*
 * Base for dialogs with a transparent window that is sized once the view exists: a fixed width and
 * height on tablets, and the whole screen with no dimming behind it on phones.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import net.serverdata.newmeeting.R
import util.isTablet

/**
 * The layout passed here is inflated for every subclass unless onCreateView is overridden.
 */
abstract class BaseDialogFragment : DialogFragment(R.layout.fragment_schedule_navigation) {

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFragmentStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done in onViewCreated because the dialog and its window exist by then.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (isTablet) {
                setLayout(
                    resources.getDimensionPixelSize(R.dimen.dialog_tablet_width),
                    resources.getDimensionPixelSize(R.dimen.dialog_tablet_height),
                )
            } else {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setDimAmount(0f)
            }
        }
    }
}
