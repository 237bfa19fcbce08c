/*
 * Drives the login screen. It forwards typed email, password and button taps to a LoginViewModel
 * and renders that model's LiveData through small listener and observer classes that dispatch on
 * an index. onViewCreated wires everything in a fixed order: back handling, web view restore, text
 * watchers, click and editor listeners, then observers bound to the view lifecycle. Views are
 * looked up through findViewCached, a per-id map that is emptied when the view is destroyed. When
 * the model says login can be skipped, or when an auth result arrives, the fragment either
 * navigates onward or hands the result to a host activity that implements AuthResultReceiver.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.AuthResultReceiver;
import net.evvotec.anymeeting.ui.util.extensions.DefaultViewModelFactory;
import net.evvotec.anymeeting.ui.util.extensions.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;
import net.evvotec.anymeeting.ui.viewmodel.login.LoginViewModel;

public final class LoginFragment extends BaseFragment {

    /**
     * Lazily created LoginViewModel, built through the store producer and factory given in the
     * constructor; it is read only through getViewModel.
     */
    private final Lazy viewModel$delegate;

    @SuppressLint({"SetJavaScriptEnabled"})
    private final void setupWebView() {
        WebView webView = (WebView) findViewCached(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on, and cache mode 1 (WebSettings.LOAD_CACHE_ELSE_NETWORK) uses
        // cached resources when present, even if expired. Page handling goes through the view
        // model's client.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(1);
        webView.setWebViewClient(getViewModel().getWebViewClient());
    }

    private final void navigateNext() {
        // A host implementing AuthResultReceiver receives the auth result directly, so navigation
        // happens only for other hosts, including a missing one.
        if (!(getActivity() instanceof AuthResultReceiver)) {
            ViewUtils.navigate(this, R.id.action_loginFragment_proceed_next, null, null, null, 14);
        }
    }

    @Override
    public void clearViewCache() {
        // Dropping the cached views of the old layout stops findViewCached from returning them
        // after the view is recreated.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null creates no view, so onViewCreated and its listeners and observers never
        // run when login is skipped.
        if (getViewModel().shouldSkipLogin()) {
            navigateNext();
            return null;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the superclass call, once the view is gone; the next layout refills the
        // cache from scratch.
        clearViewCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // findViewCached returns null when the fragment has no view, so the check covers saving
        // state after onDestroyView.
        WebView webView = (WebView) findViewCached(R.id.webView);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null when no view exists; otherwise the keyboard is closed so it does not stay open
        // after the screen stops.
        TextInputEditText textInputEditText = (TextInputEditText) findViewCached(R.id.passwordEditText);
        if (textInputEditText != null) {
            ViewUtils.hideKeyboard(textInputEditText);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) findViewCached(R.id.buttonRegister);
        // The register hint resource is parsed as HTML into styled text.
        textView.setText(Html.fromHtml(getString(R.string.register_hint)));
        // Bound to the view lifecycle owner, so the callback is removed with the view. Its enabled
        // state follows the isBackEnabled observer (index 6).
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), getViewModel().getBackPressedCallback());
        if (savedInstanceState != null) {
            WebView webView2 = (WebView) findViewCached(R.id.webView);
            String url = webView2.getUrl();
            // Restore the saved page only into a web view that has not loaded one yet
            if (url == null || StringsKt.isBlank(url)) {
                ((WebView) findViewCached(R.id.webView)).restoreState(savedInstanceState);
                // After restoring, setupWebView runs so the restored page gets JavaScript and the
                // view model's client.
                setupWebView();
            }
        }
        TextInputEditText textInputEditText = (TextInputEditText) findViewCached(R.id.emailEditText);
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // String.valueOf turns a null Editable into the text "null" instead of throwing.
                String obj = String.valueOf(editable);
                LoginFragment.this.getViewModel().onEmailChanged(obj);
            }
        });
        // The email is prefilled from the navigation argument only on a fresh start; after
        // recreation the field keeps its restored text. The watcher is attached first, so this
        // prefill also reaches onEmailChanged.
        if (savedInstanceState == null) {
            ((TextInputEditText) findViewCached(R.id.emailEditText)).setText(ViewUtils.getArgument(this, R.string.arg_navigation_email));
        }
        TextInputEditText textInputEditText2 = (TextInputEditText) findViewCached(R.id.passwordEditText);
        textInputEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String obj = String.valueOf(editable);
                LoginFragment.this.getViewModel().onPasswordChanged(obj);
            }
        });
        ((TextInputEditText) findViewCached(R.id.emailEditText)).setOnEditorActionListener(new LoginFragment$EditorActionListener(0, this));
        ((TextInputEditText) findViewCached(R.id.passwordEditText)).setOnEditorActionListener(new LoginFragment$EditorActionListener(1, this));
        ((Button) findViewCached(R.id.buttonNext)).setOnClickListener(new LoginFragment$ClickListener(0, this));
        ((TextView) findViewCached(R.id.buttonForgotPassword)).setOnClickListener(new LoginFragment$ClickListener(1, this));
        ((TextView) findViewCached(R.id.buttonRegister)).setOnClickListener(new LoginFragment$ClickListener(2, this));
        // Each observer uses the view lifecycle owner, so it is dropped with the view and added
        // again on the next onViewCreated. The index passed to each class selects the branch that
        // handles this LiveData.
        getViewModel().getScreenName().observe(getViewLifecycleOwner(), new LoginFragment$LoginTextObserver<>(3, this));
        getViewModel().isLoginPanelVisible().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(7, this));
        getViewModel().isWebViewVisible().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(0, this));
        getViewModel().isEmailVisible().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(1, this));
        getViewModel().isPasswordVisible().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(2, this));
        // Any emission hides the register link, since 8 is View.GONE. The value is ignored, and
        // nothing here shows the link again.
        getViewModel().getHideRegister().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                TextView textView2 = (TextView) LoginFragment.this.findViewCached(R.id.buttonRegister);
                textView2.setVisibility(8);
            }
        });
        getViewModel().isProgressHintVisible().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(3, this));
        getViewModel().getTitle().observe(getViewLifecycleOwner(), new LoginFragment$LoginTextObserver<>(0, this));
        getViewModel().getButtonText().observe(getViewLifecycleOwner(), new LoginFragment$LoginTextObserver<>(1, this));
        getViewModel().getSubtitle().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                TextView textView2 = (TextView) LoginFragment.this.findViewCached(R.id.subtitleText);
                textView2.setText((CharSequence) o);
            }
        });
        getViewModel().getSubtitle2().observe(getViewLifecycleOwner(), new LoginFragment$LoginTextObserver<>(2, this));
        getViewModel().isEmailEnabled().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(4, this));
        getViewModel().isButtonInProgress().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(5, this));
        getViewModel().getWebUrl().observe(getViewLifecycleOwner(), new LoginFragment$LoginStateObserver<>(0, this));
        getViewModel().getEmailError().observe(getViewLifecycleOwner(), new LoginFragment$LoginStateObserver<>(1, this));
        getViewModel().getPasswordError().observe(getViewLifecycleOwner(), new LoginFragment$LoginStateObserver<>(2, this));
        getViewModel().getToastMessage().observe(getViewLifecycleOwner(), new LoginFragment$LoginStateObserver<>(3, this));
        getViewModel().getDialogMessage().observe(getViewLifecycleOwner(), new LoginFragment$LoginStateObserver<>(4, this));
        getViewModel().isBackEnabled().observe(getViewLifecycleOwner(), new LoginFragment$LoginVisibilityObserver<>(6, this));
        getViewModel().getAuthResult().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                Bundle bundle = (Bundle) o;
                // A null bundle is ignored. navigateNext navigates only when the host is not an
                // AuthResultReceiver; otherwise the cast succeeds and the host gets the bundle, so
                // exactly one of the two happens.
                if (bundle != null) {
                    LoginFragment.this.navigateNext();
                    FragmentActivity activity = LoginFragment.this.getActivity();
                    if (!(activity instanceof AuthResultReceiver)) {
                        activity = null;
                    }
                    AuthResultReceiver authResultReceiver = (AuthResultReceiver) activity;
                    if (authResultReceiver != null) {
                        authResultReceiver.handleAuthResult(bundle);
                    }
                }
            }
        });
    }

    public LoginFragment() {
        super(R.layout.fragment_login, null, null, null, false, 30, null);
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        DefaultViewModelFactory factory = DefaultViewModelFactory.instance;
        // The view model is created on the first getViewModel call, using the shared
        // DefaultViewModelFactory and a store producer wrapping this fragment.
        viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LoginViewModel.class),
                new ViewModelStoreProducer(13, ownerProvider), factory);
    }

    // Accessors for the listener and observer classes of this screen
    public static final LoginViewModel access$getViewModel(LoginFragment fragment) {
        return fragment.getViewModel();
    }

    public static final void access$setupWebView(LoginFragment fragment) {
        fragment.setupWebView();
    }

    public static final void access$navigateNext(LoginFragment fragment) {
        fragment.navigateNext();
    }

    // Looks up a view of the current layout by id and caches it
    public View findViewCached(int i) {
        // The map is created on first use and keyed by view id.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(i));
        // On a miss, the id is looked up in the current root view and the result is stored. A null
        // result for an id absent from the layout reads as a miss again, so it is searched on
        // every call.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                // Without a view, null is returned and nothing is cached, so callers after
                // onDestroyView get null.
                return null;
            }
            view = view2.findViewById(i);
            hashMap.put(Integer.valueOf(i), view);
        }
        return view;
    }

    private final LoginViewModel getViewModel() {
        // The first call creates the view model, and later calls return the same instance.
        return (LoginViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * Filled by findViewCached for this fragment and its listener and observer classes, and
     * emptied by clearViewCache.
     */
    private HashMap viewCache;
}
