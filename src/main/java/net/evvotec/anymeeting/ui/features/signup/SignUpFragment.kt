/*
 * Shows the signup page in a WebView whose client comes from the view model, and reacts to that
 * view model's LiveData. On a first creation it sets up the WebView and loads the signup URL. On a
 * recreation whose WebView has no URL yet, it restores the saved page state instead of reloading.
 * onSaveInstanceState writes WebView state into the bundle that onViewCreated later reads. Loading
 * state toggles the progress bar, and a true result logs an event, shows a toast and calls
 * canNavigateUp.
 */
package net.evvotec.anymeeting.ui.features.signup

import net.evvotec.anymeeting.common.ui.BaseFragment
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import keyboard.clearKeyboardInsets
import app.navigation.canNavigateUp
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.bindings.screens.SignupBinding as FragmentSignupBinding
import net.evvotec.logger.Analytics
import app.flow.showToast

@AndroidEntryPoint
class SignUpFragment : BaseFragment() {

    override val analyticScreenName = "signup"

    override val binding: FragmentSignupBinding? by FragmentViewBindingProperty(FragmentSignupBinding::inflate)

    private val signUpViewModel: SignupViewModel by viewModels()

    /**
     * Both branches of onViewCreated call this, so the settings and client are set up whether the
     * page is restored or loaded fresh.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        binding?.webView?.apply {
            with(settings) {
                javaScriptEnabled = true
                // Cached copies are used only while still valid, and the network serves pages
                // that are missing from the cache or out of date.
                cacheMode = WebSettings.LOAD_DEFAULT
            }
            // Page events go to the view model's client rather than being handled in the fragment.
            webViewClient = signUpViewModel.authService
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The saved WebView state is restored only while no page is loaded yet
        var isSavedInstanceState = false
        if (savedInstanceState != null) {
            val currentUrl = binding!!.webView.url
            if (currentUrl.isNullOrBlank()) {
                binding?.webView?.restoreState(savedInstanceState)
                initWebView()
                isSavedInstanceState = true
            }
        }

        // This covers a first creation, and also a recreation whose WebView already holds a URL,
        // in which case the signup URL is loaded again.
        if (!isSavedInstanceState) {
            initWebView()
            binding?.webView?.loadUrl(SignupViewModel.getSignupUrl())
        }

        // Observers bound to viewLifecycleOwner stop when the view is destroyed, so they never
        // touch a released binding.
        signUpViewModel.hasError.observe(viewLifecycleOwner) {
            handleSignUpResult(it)
        }
        signUpViewModel.isLoading.observe(viewLifecycleOwner) {
            updateLoadingVisibility(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding?.webView?.saveState(outState)
    }

    private fun updateLoadingVisibility(isLoadingVisible: Boolean) {
        binding?.progressBar?.visibility = if (isLoadingVisible) View.VISIBLE else View.GONE
    }

    /**
     * A false value does nothing, so the user stays on the page.
     */
    fun handleSignUpResult(result: Boolean) {
        if (result) {
            Analytics.logEvent("sign_up")
            context?.let {
                showToast(it, R.string.toast_register_success)
            }
            canNavigateUp()
        }
    }

    override fun onStop() {
        super.onStop()
        clearKeyboardInsets()
    }
}
