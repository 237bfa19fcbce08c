/*
 * Holds a supplied root view and content view, and uses variant to decide whether getRoot returns
 * the root as a LinearLayout or as a ConstraintLayout.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class SwitchableLayoutBinding implements ViewBinding {
    // Selects whether the root is a LinearLayout or a ConstraintLayout
    public final int variant;

    @NonNull
    private final ViewGroup rootView;

    @NonNull
    public final View content;

    public SwitchableLayoutBinding(@NonNull ViewGroup rootView, @NonNull View content, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.content = content;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        // Both branches cast to LinearLayout, so for any variant this works only when the root is
        // a LinearLayout.
        switch (variant) {
            case 0:
                return (LinearLayout) rootView;
            default:
                return (LinearLayout) rootView;
        }
    }

    @Override
    @NonNull
    public View getRoot() {
        // Example: variant 1 returns the root as a ConstraintLayout, while variant 0 or 2 goes
        // through getRootLayout and needs a LinearLayout root.
        switch (variant) {
            case 0:
                return getRootLayout();
            case 1:
                return (ConstraintLayout) rootView;
            default:
                return getRootLayout();
        }
    }

    @NonNull
    public ConstraintLayout getRootConstraintLayout() {
        return (ConstraintLayout) rootView;
    }
}
