/*
 * Inflates the activity_main layout and wraps its root LinearLayout without looking up any child,
 * so no child ids are required.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import net.serverdata.newmeeting.R;

public final class ActivityMainBinding implements ViewBinding {
    private final LinearLayout rootView;

    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.activity_main, null, false);
        // Throws a NullPointerException with the message rootView if inflation yields null. A root
        // that is not a LinearLayout fails at the cast instead.
        Objects.requireNonNull(root, "rootView");
        return new ActivityMainBinding((LinearLayout) root);
    }

    public final LinearLayout getRootView() {
        return this.rootView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
