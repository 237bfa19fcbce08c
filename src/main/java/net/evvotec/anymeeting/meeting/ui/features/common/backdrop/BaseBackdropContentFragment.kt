/*
 * Base for fragments whose view sits inside a BackdropContainerLayout. Once the view is attached,
 * it walks up the parents to that layout and registers as its listener. Each direct ScrollView or
 * RecyclerView child then allows backdrop swiping only while it is scrolled to the top. A second
 * lifecycle owner follows the view lifecycle but is held at CREATED at most while the backdrop
 * hides the content. contentLifecycleOwner can be read only between onCreateView and
 * onDestroyView.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.backdrop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.view.doOnAttach
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import util.isTablet
import app.ui.helpers.KeyboardInsetListener
import app.ui.helpers.hideKeyboard
import net.evvotec.anymeeting.common.ui.BaseFragment

abstract class BaseBackdropContentFragment : BaseFragment(), BackdropContainerLayout.BackdropListener {

    private var _contentLifecycleOwner: BackdropLifecycleOwner? = null
    val contentLifecycleOwner: LifecycleOwner
        get() = _contentLifecycleOwner
            ?: throw IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()")

    /**
     * Top-reached value shared by all scroll children. It starts true, so swiping is enabled
     * before any scroll event arrives.
     */
    private var lastScrollState = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created before the view itself, so the owner exists whenever the view does.
        _contentLifecycleOwner = BackdropLifecycleOwner(viewLifecycleOwner)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onContentVisibilityChanged(visible: Boolean) {
        if (!visible) {
            // Hidden content drops focus so it keeps no active input.
            view?.clearFocus()
        }
        _contentLifecycleOwner?.setViewVisible(visible)
    }

    override fun onBackdropAnimationUpdate(backdropProgress: Float) {
        // Optional
    }

    override fun onBackdropTranslationUpdate(backdropProgress: Float, translation: Int) {
        // Optional
    }

    override fun onBackdropClosedBySwipe() {
        // Optional
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored panel's view is made before it is placed under the backdrop: it looks for it once attached.
        view.doOnAttach { findBackdropParent()?.apply {
            // Visibility changes that happened before this listener was added are never delivered,
            // so the current state is pulled here instead.
            _contentLifecycleOwner?.setViewVisible(isContentVisible())
            // Swiping stays off unless a scroll child below re-enables it. If there is no such
            // child, it stays disabled.
            setSwipeEnabled(false)
            addBackdropListener(this@BaseBackdropContentFragment)
            if (view is ViewGroup) {
                addChildTopScrollListener(view, BackdropVisibilityCallback(this))
            }
        } }
        // On tablets the toolbar is hidden while the keyboard takes a positive bottom inset,
        // unless the fragment counts as on a tablet.
        context?.takeIf { it.isTablet }?.run {
            // Replaces any insets listener already set on the view.
            view.setOnApplyWindowInsetsListener(KeyboardInsetListener { bottomInset ->
                setToolbarVisible(bottomInset <= 0 || this@BaseBackdropContentFragment.isTablet())
            })
        }
    }

    private fun findBackdropParent(): BackdropContainerLayout? {
        var lastParent = view?.parent
        // Stops at the nearest BackdropContainerLayout ancestor. It returns null when the view is
        // detached or has no such ancestor.
        while (lastParent != null && lastParent !is BackdropContainerLayout) {
            lastParent = lastParent.parent
        }
        return lastParent as? BackdropContainerLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        findBackdropParent()?.removeBackdropListener(this)
        // Stops the old view lifecycle from driving this owner.
        _contentLifecycleOwner?.recycle()
        _contentLifecycleOwner = null
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    private fun addChildTopScrollListener(
        sourceViewGroup: ViewGroup,
        topReachedCallback: (Boolean) -> Unit
    ) {
        (0 until sourceViewGroup.childCount)
            .forEach { childIndex ->
                sourceViewGroup.getChildAt(childIndex).let { view ->
                    if (view is ScrollView || view is RecyclerView) {
                        topReachedCallback(lastScrollState)
                        // Replaces any scroll listener already set on the child. Only direct
                        // children are checked.
                        view.setOnScrollChangeListener(
                            BackdropScrollListener { isTopReached ->
                                lastScrollState = isTopReached
                                topReachedCallback(isTopReached)
                            }
                        )
                    }
                }
            }
    }

    /**
     * LifecycleOwner whose state is derived from the view lifecycle plus the backdrop visibility
     * flag.
     */
    protected class BackdropLifecycleOwner(val viewLifecycleOwner: LifecycleOwner) :
        LifecycleOwner, LifecycleObserver {

        private val mLifecycleRegistry = LifecycleRegistry(this)

        override fun getLifecycle(): LifecycleRegistry = mLifecycleRegistry

        private var viewVisible: Boolean = false

        val isViewVisible: Boolean
            get() = viewVisible

        init {
            // Every event of the view lifecycle triggers a recompute of this owner's state.
            viewLifecycleOwner.lifecycle.addObserver(this)
        }

        // While hidden, the content lifecycle is held at CREATED at most
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onViewLifecycleEvent() {
             // When visible, the state mirrors the view lifecycle. When hidden, a RESUMED view
             // yields CREATED, while INITIALIZED or DESTROYED pass through unchanged.
             mLifecycleRegistry.currentState = if (isViewVisible) {
                viewLifecycleOwner.lifecycle.currentState
            } else {
                if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    Lifecycle.State.CREATED
                } else {
                    viewLifecycleOwner.lifecycle.currentState
                }
            }
        }

        fun setViewVisible(visible: Boolean) {
            // A repeated value is ignored, so no redundant state recompute runs.
            if (isViewVisible != visible) {
                viewVisible = visible
                onViewLifecycleEvent()
            }
        }
        fun recycle() {
            // Must be called so the view lifecycle does not keep a reference to this observer.
            viewLifecycleOwner.lifecycle.removeObserver(this)
        }
    }
}
