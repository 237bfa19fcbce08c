/*
 * Holds a root view and a text child, with variant selecting how getRoot casts the root; bind
 * always uses variant 1, so bindings it creates return the root without any cast.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class TextItemBinding implements ViewBinding {
    // Selects the root view type: 0 an ImageView, 1 a plain view, otherwise a LinearLayout
    public final int variant;

    @NonNull
    private final View rootView;

    @NonNull
    public final View text;

    /**
     * The public constructor lets callers pick variant 0 or another value, which makes getRoot
     * cast the root to ImageView or LinearLayout.
     */
    public TextItemBinding(@NonNull View rootView, @NonNull View text, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    @NonNull
    public View getRoot() {
        switch (variant) {
            case 0:
                return (ImageView) rootView;
            case 1:
                return rootView;
            default:
                return (LinearLayout) rootView;
        }
    }

    @NonNull
    public ImageView getRootImageView() {
        // Casts without checking variant; it succeeds only when the root is an ImageView.
        return (ImageView) rootView;
    }

    @NonNull
    public LinearLayout getRootLinearLayout() {
        return (LinearLayout) rootView;
    }

    @NonNull
    public static TextItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.text;
            // A missing view breaks to the throw below with id still set to R.id.text.
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The text field receives the TextView found under R.id.text, stored as a plain View.
            return new TextItemBinding(rootView, text, 1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
