/*
 * Wraps a root view and a content view supplied by the caller, with variant choosing how getRoot
 * casts the root.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class SwitchableContainerBinding implements ViewBinding {
    // Selects whether the root is a ConstraintLayout (0) or a LinearLayout
    public final int variant;

    @NonNull
    private final ViewGroup rootView;

    @NonNull
    public final View content;

    /**
     * Public, so callers build it directly; variant is not validated, and a value that disagrees
     * with the root's real class surfaces as ClassCastException in getRoot.
     */
    public SwitchableContainerBinding(@NonNull ViewGroup rootView, @NonNull View content, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.content = content;
    }

    @Override
    @NonNull
    public View getRoot() {
        switch (variant) {
            case 0:
                return (ConstraintLayout) rootView;
            default:
                return (LinearLayout) rootView;
        }
    }

    @NonNull
    public LinearLayout getRootLinearLayout() {
        // Casts regardless of variant; it succeeds only when the root really is a LinearLayout.
        return (LinearLayout) rootView;
    }

    @NonNull
    public ConstraintLayout getRootConstraintLayout() {
        return (ConstraintLayout) rootView;
    }
}
