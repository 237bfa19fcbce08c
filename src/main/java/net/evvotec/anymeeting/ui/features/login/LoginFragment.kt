/*
 * Runs the login screen by mirroring a LoginViewModel's LiveData onto either a native
 * email/password panel or a WebView, whichever the view model selects. Text edits, IME actions and
 * button clicks flow into the view model, and its flags, texts and one-shot Events flow back to
 * toggle views, set errors, or show a toast or dialog. When the view model already holds a stored
 * session, no layout is inflated and the fragment moves straight on. A finished login arrives as a
 * Bundle that goes to the host activity if it implements ResultListener; otherwise navigation
 * advances to the next destination.
 */
package net.evvotec.anymeeting.ui.features.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import config.server.ServerConfig
import dagger.hilt.android.AndroidEntryPoint
import app.livedata3.Event
import app.livedata3.observeEvents
import androidx.navigation.ActionOnlyNavDirections as ActionDirections
import app.navigation.ClipboardUtils
import app.navigation.navigateFromFragmentSafely as navigateFromFragment
import app.navigation.navigateWithDirections
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.bindings.screens.FragmentLoginBinding
import net.evvotec.logger.Analytics
import auth.ResultListener
import app.text2.ConditionalHtmlText
import app.text2.ResourceText
import app.text2.ResourceText2
import app.ui.helpers.hideKeyboard
import ui.setErrorResourceText
import ui.setResourceText
import app.ui.helpers.setVisibleOrGone as setVisible
import app.ui.helpers.showKeyboard
import app.flow.ToastUtils

@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment() {

    /**
     * Nullable, and every use below goes through a safe call, so callbacks that fire while no view
     * exists change nothing.
     */
    override val binding: FragmentLoginBinding? by FragmentViewBindingProperty(FragmentLoginBinding::inflate)

    private val loginViewModel: LoginViewModel by viewModels()

    /**
     * Enables JavaScript, prefers cached content over the network, and installs the view model's
     * tokenSource as the WebViewClient so the view model receives the WebView's page callbacks.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        binding?.webView?.apply {
            with(settings) {
                javaScriptEnabled = true
                cacheMode = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK
            }

            webViewClient = loginViewModel.tokenSource
        }
    }

    /**
     * Navigates only when the host is not a ResultListener; a ResultListener host instead receives
     * the login Bundle in loadAppAndBundle and decides for itself.
     */
    private fun proceedToNextScreen() {
        if (activity !is ResultListener) {
            navigateFromFragment(R.id.action_loginFragment_proceed_next)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null here skips inflating the layout entirely, so onViewCreated does not run
        // for this instance.
        if (loginViewModel.hasStoredSession()) {
            proceedToNextScreen()
            return null
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView's history into the same Bundle that onViewCreated later passes to
        // restoreState.
        binding?.webView?.saveState(outState)
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard whenever the screen stops being visible.
        binding?.loginPanel?.passwordEditText?.hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered against viewLifecycleOwner so it is removed with the view; whether it is
        // enabled is driven by isNotEmailStep further down.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, loginViewModel.backPressedCallback)

        // True only when the fragment is being recreated and its fresh WebView has no URL loaded
        // yet.
        val isPasswordView =
            ((savedInstanceState != null)
                && (binding?.webView?.url.isNullOrBlank()))

        if (savedInstanceState != null && isPasswordView) {
            // Restores history first, then initWebView reapplies the settings and client to this
            // new WebView instance.
            binding?.webView?.restoreState(savedInstanceState)
            initWebView()
        }

        binding?.loginPanel?.apply {
            registerView.text = Html.fromHtml(getString(R.string.register_hint))

            emailEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) = Unit

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) = Unit

                override fun afterTextChanged(p0: Editable?) {
                    val modifiedEmail = p0.toString()
                    loginViewModel.setEmail(modifiedEmail)
                }
            })
            // Prefills the email argument only on first creation; because the watcher above is
            // already attached, this setText also pushes the value into the view model.
            if(savedInstanceState == null) {
                emailEditText.setText(arguments?.getString("email"))
            }

            passwordEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) = Unit

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) = Unit

                override fun afterTextChanged(p0: Editable?) {
                    val modifiedPassword = p0.toString()
                    loginViewModel.setPassword(modifiedPassword)
                }
            })

            // Both fields forward the IME action id to the view model, and its Boolean result
            // tells the framework whether the action was consumed.
            emailEditText.setOnEditorActionListener(::onImeAction)
            passwordEditText.setOnEditorActionListener { _, id, _ -> loginViewModel.onImeAction(id) }

            nextButton.setOnClickListener(::onContinueButtonClick)

            // Copies the forgot-password URL, built from a format string and ServerConfig.domain,
            // to the clipboard; it does nothing once the fragment is detached and context is null.
            forgotPasswordView.setOnClickListener {
                context?.let {
                    ClipboardUtils.copyToClipboard(
                        it,
                        it.getString(R.string.forgot_password_url, ServerConfig.domain)
                    )
                }
            }

            registerView.setOnClickListener(::onRegisterClick)
        }

        // Each destination value is reported as the analytics screen name.
        loginViewModel.loginDestination.observe(viewLifecycleOwner) {
            Analytics.setScreenName(it)
        }
        loginViewModel.isNotWebView.observe(viewLifecycleOwner, ::setLoginPanelVisible)
        loginViewModel.isWebView.observe(viewLifecycleOwner, ::setWebViewVisible)
        loginViewModel.isEmailGroup.observe(viewLifecycleOwner, ::setGroup1Visible)
        loginViewModel.isPasswordStep.observe(viewLifecycleOwner, this::setVisible)
        loginViewModel.showRegister.observe(viewLifecycleOwner, ::setRegisterVisible)
        loginViewModel.isWebViewPreload.observe(viewLifecycleOwner, ::setTwoStepProgressVisible)
        loginViewModel.title.observe(viewLifecycleOwner, ::setTitle)
        loginViewModel.buttonText.observe(viewLifecycleOwner, ::setButtonText)
        loginViewModel.subtitle.observe(viewLifecycleOwner, ::setSubtitle)
        loginViewModel.passwordHint.observe(viewLifecycleOwner, ::setSubtitle2)
        loginViewModel.isNotProgress.observe(viewLifecycleOwner, ::setEmail)
        loginViewModel.isInProgress.observe(viewLifecycleOwner, ::setProgressVisible)
        // Each URL is consumed once; a non-blank URL configures the WebView before loading, while
        // a blank one is loaded without calling initWebView.
        loginViewModel.emailTextEvent.observeEvents(viewLifecycleOwner) {
            if (it.isNotBlank()) {
                initWebView()
            }
            binding?.webView?.loadUrl(it)
        }
        loginViewModel.emailErrorEvent.observe(viewLifecycleOwner, ::setEmailError)
        loginViewModel.passwordErrorEvent.observe(viewLifecycleOwner, ::setPasswordError)
        loginViewModel.networkErrorEvent.observe(viewLifecycleOwner, ::showError)
        loginViewModel.unknownErrorEvent.observe(viewLifecycleOwner, ::showErrorDialog)
        // The back callback intercepts back presses only while the view model reports a step past
        // the email step.
        loginViewModel.isNotEmailStep.observe(viewLifecycleOwner, ::setBackPressedCallbackEnabled)
        loginViewModel.loginBundle.observe(viewLifecycleOwner, ::loadAppAndBundle)
    }

    /**
     * Focuses the password field on every emission and enables the email layout only while the
     * flag is true, that is, while no request is in progress.
     */
    private fun setEmail(visibility: Boolean) {
        binding?.loginPanel?.passwordEditText?.requestFocus()
        binding?.loginPanel?.emailLayout?.isEnabled = visibility
    }

    fun setLoginPanelVisible(isVisible: Boolean) {
        binding?.loginPanel?.root?.isVisible = isVisible
    }

    private fun setGroup1Visible(visibility: Boolean) {
        // isInvisible keeps the hidden layout's space, so the rest of the panel does not shift.
        binding?.loginPanel?.emailLayout?.apply {
            isInvisible = !visibility
        }
    }

    /**
     * The WebView and the scroll view are shown exclusively; setVisible is setVisibleOrGone, so
     * the hidden one takes no space.
     */
    private fun setWebViewVisible(visibility: Boolean) {
        binding?.webView?.setVisible(visibility)
        binding?.scrollView?.setVisible(!visibility)
    }

    private fun setTitle(title: ResourceText?) {
        binding?.loginPanel?.titleText?.setResourceText(title)
    }

    fun setSubtitle(subtitle: ConditionalHtmlText?) {
        binding?.loginPanel?.apply {
            subtitleText.text = subtitle?.resolve(subtitleText.context)
        }
    }

    private fun setButtonText(buttonText: ResourceText?) {
        binding?.loginPanel?.apply {
            nextButton.setResourceText(buttonText)
        }
    }

    /**
     * Hiding the password step also clears the typed password, while showing it opens the keyboard
     * on the password field.
     */
    fun setVisible(visibility: Boolean) {
        binding?.loginPanel?.apply {
            passwordLayout.isInvisible = !visibility
            forgotPasswordView.isInvisible = !visibility
            passwordEditText.apply {
                if (!visibility) {
                    setText("")
                } else {
                    showKeyboard()
                }
            }
        }
    }

    // The registration link stays hidden whatever the view model reports.
    fun setRegisterVisible(isVisible: Boolean) {
        binding?.loginPanel?.registerView?.isVisible = false
    }

    /**
     * The button stays invisible but keeps its space, so the progress indicator appears in its
     * place without moving the layout.
     */
    fun setProgressVisible(visible: Boolean) {
        binding?.loginPanel?.nextButton?.isInvisible = visible
        binding?.loginPanel?.buttonProgress?.isVisible = visible
    }

    private fun setTwoStepProgressVisible(isVisible: Boolean) {
        binding?.loginPanel?.stsProgressHint?.setVisible(isVisible)
    }

    /**
     * A blank hint hides the second line and lets the subtitle wrap freely; otherwise the subtitle
     * is clamped to one line so the hint has room.
     */
    private fun setSubtitle2(subtitle2: ResourceText2) {
        binding?.apply {
            if (subtitle2.resolve(context).isBlank()) {
                loginPanel.subtitleText2.setVisible(false)
                loginPanel.subtitleText.maxLines = Int.MAX_VALUE
            } else {
                loginPanel.apply {
                    subtitleText2.setVisible(true)
                    subtitleText2.setResourceText(subtitle2)
                    subtitleText.maxLines = 1
                }
            }
        }
    }

    /**
     * contentIfNotHandled yields the error once, so a replayed, already-handled event passes null
     * and the keyboard opens only for a fresh error.
     */
    private fun setEmailError(error: Event<ResourceText>?) {
        binding?.loginPanel?.emailLayout?.setErrorResourceText(
            error?.contentIfNotHandled?.also {
                binding?.loginPanel?.emailEditText?.showKeyboard()
            }
        )
    }

    private fun setPasswordError(error: Event<ResourceText>?) {
        binding?.loginPanel?.passwordLayout?.setErrorResourceText(
            error?.contentIfNotHandled?.also {
                binding?.loginPanel?.passwordEditText?.showKeyboard()
            }
        )
    }

    /**
     * Shows each network error as a toast once; it is skipped if the fragment has no context.
     */
    private fun showError(error: Event<ResourceText>?) {
        error?.contentIfNotHandled?.let { errorText ->
            context?.let {
                ToastUtils.show(it, errorText.resolve(context))
            }
        }
    }

    /**
     * Shows an unhandled error once in a dialog with a single OK button, attached to the parent
     * fragment manager under DIALOG_TAG.
     */
    private fun showErrorDialog(resourceText: Event<ResourceText>?) {
        resourceText?.contentIfNotHandled?.let { errorText ->
            context?.applicationContext?.let {
                AlertDialogFragment.newInstance(
                    it,
                    message = errorText,
                    acceptButton = ResourceText(R.string.ok)
                ).show(parentFragmentManager, DIALOG_TAG)
            }
        }
    }

    /**
     * A null Bundle is ignored; otherwise exactly one path acts, navigation for a plain host or
     * setLoginResult for a ResultListener host.
     */
    private fun loadAppAndBundle(bundle: Bundle?) = bundle?.let {
        proceedToNextScreen()
        (activity as? ResultListener)?.setLoginResult(it)
    }

    private fun setBackPressedCallbackEnabled(enabled: Boolean) {
        loginViewModel.backPressedCallback.isEnabled = enabled
    }

    internal fun onContinueButtonClick(view: View) {
        loginViewModel.onContinueButtonClick()
    }

    /**
     * Navigates to sign-up, though setRegisterVisible keeps the link that triggers it hidden.
     */
    fun onRegisterClick(view: View) {
        navigateWithDirections(
            ActionDirections(
                R.id.action_loginFragment_to_signUpFragment
            )
        )
    }

    /**
     * Matches the OnEditorActionListener signature so it can be passed as a reference; it behaves
     * like the lambda used for the password field.
     */
    private fun onImeAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean =
        loginViewModel.onImeAction(i)

    private companion object {
        private const val DIALOG_TAG = "DIALOG_TAG"
    }

}
