/*
 * Binds the dialog_webview layout, a ConstraintLayout holding a close ImageView and a WebView, to
 * typed fields; inflate produces the view and bind resolves both children by ID.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class DialogWebviewBinding implements ViewBinding {
    public final ImageView close;
    private final ConstraintLayout rootView;
    public final WebView webView;

    private DialogWebviewBinding(ConstraintLayout constraintLayout, ImageView imageView, WebView webView) {
        this.rootView = constraintLayout;
        this.close = imageView;
        this.webView = webView;
    }

    public static DialogWebviewBinding bind(View view) {
        // close is looked up first, then webView; i always holds the current lookup, so the
        // exception reports the first missing child.
        int i = R.id.close;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.webView;
            WebView webView = (WebView) ViewBindings.findChildViewById(view, i);
            if (webView != null) {
                // Reached only when both children exist; the root is cast to ConstraintLayout
                // unchecked.
                return new DialogWebviewBinding((ConstraintLayout) view, imageView, webView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static DialogWebviewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogWebviewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot false keeps the returned view as the layout root; when z is true the view
        // is added to viewGroup, which must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.dialog_webview, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
