/*
 * Base fragment that shows its view binding's root, applies toolbar settings to the activity's
 * support action bar, reports a screen name on start and routes dialog results. Subclasses change
 * the toolbar fields in initToolbar, which runs just before updateToolbar reads them. Results
 * given to setFragmentDialogResult reach every registered listener but wait until that listener's
 * owner is started. Non-empty arguments go to consumeArguments once while resumed and are then
 * cleared.
 */
package net.evvotec.anymeeting.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import java.util.Collections
import app.navigation.findNavControllerForFragment
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.ui.dialog.listenDialogResults
import net.evvotec.logger.Analytics
import app.text2.ResourceText2

abstract class BaseFragment : Fragment(), DialogCallback {

    /**
     * Entries are added in addFragmentDialogResultListener and removed when their owner reaches
     * ON_DESTROY.
     */
    private val dialogResultListeners: MutableList<LifecycleAwareResultListener> =
        Collections.synchronizedList(arrayListOf())

    @IdRes
    private var toolbarId: Int = R.id.toolbar
    @DrawableRes
    private var toolbarIcon: Int? = R.drawable.ic_toolbar_back
    private var alwaysShowToolbarIcon = false
    private var hasToolbarTitle = false
    private var isToolbarVisible = true
    /**
     * Indices are left, top, right, bottom; null leaves the toolbar's own padding untouched.
     */
    private var toolbarPaddings: IntArray? = null
    private var titleText: String? = null

    /**
     * Analytic screen name of this fragment.
     */
    protected open val analyticScreenName: String? = null

    protected abstract val binding: ViewBinding?

    protected open fun initToolbar() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The subclass must have binding ready here; a null binding means no view, so
        // onViewCreated and the toolbar setup never run.
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initToolbar runs first so its field changes are in place for updateToolbar; the other
        // toolbar setters only show on a later updateToolbar call.
        initToolbar()
        updateToolbar(findToolbar())
        listenDialogResults()
    }

    override fun onStart() {
        super.onStart()

        Analytics.setScreenName(analyticScreenName)
    }

    private fun updateToolbar(toolbar: Toolbar?) {
        val toolbarView = toolbar ?: return

        // set visibility
        val toolbarVisible = if (isToolbarVisible) View.VISIBLE else View.GONE
        toolbarView.setVisibility(toolbarVisible)

        // update paddings
        toolbarPaddings?.let {
            toolbarView.setPadding(it[0], it[1], it[2], it[3])
        }

        // update navigation
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(toolbarView)

            val navController = findNavControllerForFragment()

            val currentDestination = navController?.currentDestination
            val currentDestId = currentDestination?.id
            val startDestId = (navController?.graph)?.startDestination
            // With no nav controller both ids are null and equal, so the fragment counts as a
            // start destination.
            val isStartDestination = currentDestId == startDestId

            activity.supportActionBar?.apply {
                title = titleText
                    ?: currentDestination?.run { label }
                setDisplayShowTitleEnabled(hasToolbarTitle)
                // Example: icon set, alwaysShowToolbarIcon false, on the graph's start destination
                // gives no up button and no indicator; on any other destination both are shown. A
                // null icon hides it everywhere.
                setDisplayHomeAsUpEnabled(toolbarIcon != null && (alwaysShowToolbarIcon || !isStartDestination))

                // Change icon for Toolbar
                if (toolbarIcon != null && (alwaysShowToolbarIcon || !isStartDestination)) {
                    setHomeAsUpIndicator(toolbarIcon!!)
                } else {
                    setHomeAsUpIndicator(null)
                }
            }
        }
    }

    private fun findToolbar(): Toolbar? {
        return view?.findViewById(toolbarId)
    }

    protected open fun consumeArguments(args: Bundle) {}

    fun getAnalyticsScreenName(): String? {
        return analyticScreenName
    }

    protected fun setAlwaysShowToolbarIcon(alwaysShow: Boolean) {
        alwaysShowToolbarIcon = alwaysShow
    }

    protected fun setToolbarIcon(@DrawableRes icon: Int?) {
        toolbarIcon = icon
    }

    protected fun setToolbarId(@IdRes id: Int) {
        toolbarId = id
    }

    protected fun setToolbarTitleVisibility(visible: Boolean) {
        hasToolbarTitle = visible
    }

    /**
     * Unlike the other toolbar setters, this reapplies the whole toolbar setup at once if the view
     * exists.
     */
    fun setToolbarVisible(visible: Boolean) {
        isToolbarVisible = visible
        updateToolbar(findToolbar())
    }

    fun setTitle(@StringRes titleRes: Int) {
        setTitle(getString(titleRes))
    }

    fun setTitle(title: String?) {
        titleText = title
        view?.findViewById<Toolbar>(toolbarId)?.title = title
    }

    fun setTitle(text: ResourceText2?) {
        setTitle(text?.resolve(context))
    }

    fun setSubtitle(@StringRes subtitleRes: Int) {
        // Not stored, so it is lost for any later view and does nothing before the view exists.
        view?.findViewById<Toolbar>(toolbarId)?.let { it.subtitle = it.context.getText(subtitleRes) }
    }

    fun setSubtitle(subtitle: String) {
        view?.findViewById<Toolbar>(toolbarId)?.subtitle = subtitle
    }

    fun addFragmentDialogResultListener(
        owner: LifecycleOwner,
        listener: FragmentResultListener
    ) {
        val lifecycle = owner.lifecycle
        // Registration is skipped for an owner that is already destroyed.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        val lifecycleAwareListener = LifecycleAwareResultListener(lifecycle, listener, null)
        val observer: LifecycleEventObserver = object : LifecycleEventObserver {
            // ON_START replays a result parked while the owner was stopped; ON_DESTROY detaches
            // the observer and drops its wrapper from dialogResultListeners.
            override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    lifecycleAwareListener.handleDelayedResult()
                }
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this)
                    dialogResultListeners.removeIf { it.observer == this }
                }
            }
        }
        lifecycle.addObserver(observer)
        lifecycleAwareListener.observer = observer
        dialogResultListeners.add(lifecycleAwareListener)
    }

    fun setFragmentDialogResult(result: Bundle) {
        // Every listener gets the same result under the fixed request key; those whose owner is
        // below STARTED keep it until their next ON_START.
        dialogResultListeners.forEach { it.onFragmentResult("app_dialog", result) }
    }

    override fun onResume() {
        super.onResume()

        // Consume pending arguments once and clear them
        arguments?.let {
            // An empty bundle is left alone; a non-empty one is consumed once and cleared so the
            // next resume does not repeat it.
            if (!it.isEmpty) {
                consumeArguments(it)
                arguments = null
            }
        }
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)

        // Arguments set after onResume are consumed here at once; otherwise onResume takes them.
        // Clearing with null re-enters this override and fails the null check.
        if (isResumed && args != null && !args.isEmpty) {
            consumeArguments(args)
            arguments = null
        }
    }

    protected fun setToolbarPaddings(
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
    ) {
        // The array starts zero-filled, so sides left out on the first call become 0 and later
        // calls change only the sides given; setToolbarPaddings(top = 24) first gives [0, 24, 0,
        // 0].
        if (toolbarPaddings == null) { toolbarPaddings = IntArray(4) }
        toolbarPaddings?.run {
            left?.let { this[0] = it }
            top?.let { this[1] = it }
            right?.let { this[2] = it }
            bottom?.let { this[3] = it }
        }
    }

    /**
     * Delivers results while its lifecycle is at least STARTED and otherwise parks them for
     * handleDelayedResult.
     */
    private class LifecycleAwareResultListener(
        val lifecycle: Lifecycle,
        val listener: FragmentResultListener,
        var observer: LifecycleEventObserver?
    ) : FragmentResultListener {

        private var delayedResultKey: String? = null
        private var delayedResult: Bundle? = null

        fun handleDelayedResult() {
            val key = delayedResultKey
            val result = delayedResult
            if (key == null || result == null) {
                return
            }
            onFragmentResult(key, result)
            delayedResultKey = null
            delayedResult = null
        }

        override fun onFragmentResult(requestKey: String, result: Bundle) {
            if (isAtLeast(Lifecycle.State.STARTED)) {
                listener.onFragmentResult(requestKey, result)
            } else {
                // Only one result is parked, so a second one before ON_START replaces the first.
                delayedResultKey = requestKey
                delayedResult = result
            }
        }

        fun isAtLeast(state: Lifecycle.State): Boolean {
            return lifecycle.currentState.isAtLeast(state)
        }
    }
}
