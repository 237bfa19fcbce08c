/*
 * Inflates the signup layout, checks for its progress bar and then its web view, and returns a
 * binding that exposes both. If either is absent, it throws a NullPointerException naming the
 * first missing resource.
 */
package app.bindings.screens;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class SignupBinding implements ViewBinding {
    private final RelativeLayout rootView;
    /**
     * Filled from the view with id progress.
     */
    public final ProgressBar progressBar;
    public final WebView webView;

    private SignupBinding(RelativeLayout rootView, ProgressBar progressBar, WebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    /**
     * The tree is inflated detached, with a null parent, and its root must be a RelativeLayout for
     * the cast on success.
     */
    public static SignupBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_signup, null, false);
        // Holds the id of the first missing view for the error message
        int progressId = R.id.progress;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, progressId);
        if (progressBar != null) {
            int webViewId = R.id.webView;
            WebView webView = (WebView) ViewBindings.findChildViewById(root, webViewId);
            if (webView != null) {
                return new SignupBinding((RelativeLayout) root, progressBar, webView);
            }
            // Reached only when the web view is missing, so the message names it. If the progress
            // bar is missing, the web view lookup is skipped and the initial id is reported.
            progressId = webViewId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                root.getResources().getResourceName(progressId)));
    }

    @Override
    public final View getRoot() {
        return rootView;
    }
}
