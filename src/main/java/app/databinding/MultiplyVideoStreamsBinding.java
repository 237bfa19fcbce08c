/*
 * Inflates a small control with minus and plus icons around an EditText that holds a factor,
 * attaches it to the given parent, and keeps those three views. A title view must exist but is not
 * stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class MultiplyVideoStreamsBinding implements ViewBinding {
    public final ImageView minusImage;
    public final EditText multiplyVideoFactor;
    public final ImageView plusImage;
    private final ConstraintLayout rootView;

    private MultiplyVideoStreamsBinding(ConstraintLayout constraintLayout, ImageView minusImage, EditText multiplyVideoFactor, ImageView plusImage) {
        this.rootView = constraintLayout;
        this.minusImage = minusImage;
        this.multiplyVideoFactor = multiplyVideoFactor;
        this.plusImage = plusImage;
    }

    /**
     * viewGroup must be non-null. It supplies layout params during inflate and then receives the
     * view through addView, because attach is false in the inflate call.
     */
    public static MultiplyVideoStreamsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.layout_multiply_video_streams, viewGroup, false);
        // Attachment happens before the lookups, so a missing child throws after the view is
        // already in viewGroup.
        viewGroup.addView(view);
        int i = R.id.minusImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.multiplyVideoFactor;
            EditText editText = (EditText) ViewBindings.findChildViewById(view, i);
            if (editText != null) {
                // This is a presence-only check: multiplyVideoTitle must be in the layout, yet
                // nothing keeps a reference to it.
                i = R.id.multiplyVideoTitle;
                if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                    i = R.id.plusImage;
                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                    if (imageView2 != null) {
                        return new MultiplyVideoStreamsBinding((ConstraintLayout) view, imageView, editText, imageView2);
                    }
                }
            }
        }
        // The message names the first missing id in lookup order: minusImage, multiplyVideoFactor,
        // multiplyVideoTitle, plusImage.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
