/*
 * Base for bottom sheets whose subclass content, supplied as a ViewBinding, is placed into a
 * shared padded container. On tablets the sheet is shown as a plain dialog of fixed width. On
 * phones it stays a bottom sheet, narrowed in landscape and handed to a global layout listener.
 * The style is fixed in onCreate, before the dialog is created with it.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.updateLayoutParams
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.ui.setPaddingFromResources
import util.isTablet

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    protected abstract val binding: ViewBinding?

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AMBottomSheetDialogFragmentStyle)
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Tablets get an ordinary AppCompatDialog using the style's theme instead of the draggable
        // bottom sheet dialog.
        return if (isTablet) {
            AppCompatDialog(requireContext(), theme)
        } else {
            super.onCreateDialog(savedInstanceState)
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout =
            inflater.inflate(R.layout.dialog_base_container, container, false) as ViewGroup

        // binding must already be created by now; when it is null the container is shown empty.
        binding?.let {
            layout.addView(it.root)
        }

        // The padding is sized from the bottom corner radius dimension, so changing that radius
        // also changes the content's bottom gap.
        layout.setPaddingFromResources(bottom = R.dimen.dialog_bottom_corner_radius)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parentLayout = view.parent as View

        parentLayout.setBackgroundColor(Color.TRANSPARENT)
        if (isTablet) {
            (parentLayout.layoutParams as LinearLayout.LayoutParams).apply {
                width = resources.getDimensionPixelSize(R.dimen.dialog_tablet_width)
                height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                parentLayout.updateLayoutParams<CoordinatorLayout.LayoutParams> {
                    width = resources.getDimensionPixelSize(R.dimen.dialog_landscape_width)
                }
            }

            // Only phones register BottomSheetLayoutListener, which receives this view and
            // fragment on layout passes.
            view.viewTreeObserver.addOnGlobalLayoutListener(BottomSheetLayoutListener(view, this))
        }
    }

    open fun onSheetReady() {
        // Hook for subclasses
    }

    /** Called when the user hides the sheet by swiping it down. */
    open fun onBottomSheetSwipedDown() {
    }
}
