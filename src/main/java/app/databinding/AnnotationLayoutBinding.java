/*
 * Inflates the annotation overlay layout, attaches it to the caller's parent, and holds its
 * palette view and close button. getRoot returns the ConstraintLayout at the top of the layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.PalletLayout;

public final class AnnotationLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final PalletLayout palletLayout;
    public final ImageView pencilCloseButton;

    private AnnotationLayoutBinding(ConstraintLayout constraintLayout, PalletLayout palletLayout, ImageView pencilCloseButton) {
        this.rootView = constraintLayout;
        this.palletLayout = palletLayout;
        this.pencilCloseButton = pencilCloseButton;
    }

    /**
     * viewGroup must be non-null, because the inflated view is added to it directly rather than
     * through the inflate call's attach flag.
     */
    public static AnnotationLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.layout_annotation, viewGroup, false);
        // The view is attached before the child lookups run, so a missing child throws only after
        // the parent already holds the view.
        viewGroup.addView(view);
        // i is set before each lookup, so the exception names the first missing child. For
        // example, if palletLayout is found but pencilCloseButton is absent, the message ends with
        // pencilCloseButton's resource name.
        int i = R.id.palletLayout;
        PalletLayout palletLayout = (PalletLayout) ViewBindings.findChildViewById(view, i);
        if (palletLayout != null) {
            i = R.id.pencilCloseButton;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                return new AnnotationLayoutBinding((ConstraintLayout) view, palletLayout, imageView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
