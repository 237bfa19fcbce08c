/*
 * Holds the state for a sign-up web view: a URL-filtering WebViewClient built from server
 * settings, plus the loading and redirect LiveData that the client exposes. The two URLs are read
 * from ServerConfig once, when the class loads, and the constructor hands one of them to the
 * client. When the ViewModel is cleared, its coroutine scope is cancelled and the web view cookie
 * store is emptied.
 */
package net.evvotec.anymeeting.ui.features.signup;

import android.webkit.CookieManager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import config.server.ServerConfig;

import kotlinx.coroutines.CoroutineScopeKt;

import java.util.List;

import kotlin.collections.ArraysKt;

import web.client.UrlFilterWebViewClient;

public final class SignupViewModel extends ViewModel {
    public static final Companion Companion = new Companion();
    /**
     * Both URLs are computed in the static block below and stay fixed for the process, so a later
     * change to ServerConfig is not picked up.
     */
    private static final String signupUrl;
    private static final String accountManagerUrl;

    private final UrlFilterWebViewClient authService;
    private final MutableLiveData<Boolean> hasError;
    private final MutableLiveData<Boolean> isLoading;

    public SignupViewModel() {
        ServerConfig serverConfig = ServerConfig.INSTANCE;
        // The filter list has two entries, and the first is the server domain.
        List<String> asList = ArraysKt.asList(new String[]{ServerConfig.getDomain(), ""});
        this.authService = new UrlFilterWebViewClient(asList, accountManagerUrl);
        // isLoading follows the page loads; hasError takes the redirect event, which reports the
        // end of the sign-up.
        this.isLoading = this.authService.getLoadingState();
        this.hasError = this.authService.getRedirectEvent();
    }

    public static final String getSignupUrl() {
        return signupUrl;
    }

    public final MutableLiveData<Boolean> getHasError() {
        return this.hasError;
    }

    public final MutableLiveData<Boolean> isLoading() {
        return this.isLoading;
    }

    public final UrlFilterWebViewClient getAuthService() {
        return this.authService;
    }

    protected final void onCleared() {
        super.onCleared();
        CoroutineScopeKt.cancel(ViewModelKt.getViewModelScope(this), null);
        CookieManager instance = CookieManager.getInstance();
        // getInstance is checked for null before use. Every cookie the web view stored is then
        // dropped, with no callback to wait on.
        if (instance != null) {
            instance.removeAllCookies(null);
        }
    }

    public static final class Companion {
    }

    static {
        ServerConfig serverConfig = ServerConfig.INSTANCE;
        StringBuilder sb = new StringBuilder();
        // For a base URL B the result is B followed by /signup. The account manager URL likewise
        // appends /AccountManager to the domain, and the constructor relies on it being set here
        // before any instance exists.
        sb.append(ServerConfig.getBaseUrl());
        sb.append("/signup");
        signupUrl = sb.toString();
        ServerConfig serverConfig2 = ServerConfig.INSTANCE;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(ServerConfig.getDomain());
        sb2.append("/AccountManager");
        accountManagerUrl = sb2.toString();
    }
}
