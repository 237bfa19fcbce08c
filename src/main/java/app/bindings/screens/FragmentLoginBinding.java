/*
 * Inflates the fragment_login layout and exposes its login panel as a nested LoginPanelBinding,
 * along with its ScrollView and WebView. The panel view is found first and bound at once, then the
 * other two are looked up. The first null ends inflate with a NullPointerException that names that
 * id.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class FragmentLoginBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LoginPanelBinding loginPanel;
    public final ScrollView scrollView;
    public final WebView webView;

    private FragmentLoginBinding(LinearLayout rootView, LoginPanelBinding loginPanel, ScrollView scrollView, WebView webView) {
        this.rootView = rootView;
        this.loginPanel = loginPanel;
        this.scrollView = scrollView;
        this.webView = webView;
    }

    public static FragmentLoginBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_login, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.loginPanel;
        View loginPanelView = ViewBindings.findChildViewById(root, id);
        if (loginPanelView != null) {
            // bind runs before scrollView and webView are checked, so it executes even on an
            // inflate that later throws because one of them is missing.
            LoginPanelBinding loginPanel = LoginPanelBinding.bind(loginPanelView);
            id = R.id.scrollView;
            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(root, id);
            if (scrollView != null) {
                id = R.id.webView;
                WebView webView = (WebView) ViewBindings.findChildViewById(root, id);
                if (webView != null) {
                    // All three children are non-null here. The root must be a LinearLayout, or
                    // this cast throws.
                    return new FragmentLoginBinding((LinearLayout) root, loginPanel, scrollView, webView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
