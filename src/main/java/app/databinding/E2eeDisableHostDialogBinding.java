/*
 * Inflates the dialog_e2ee_disable_host_flow layout without a parent and binds ten of its
 * children. These are the close, copy, share and disable controls, the title, description and
 * image, a key area with its key text, and a NestedScrollView. The lookups run in a fixed nested
 * order, and all ten must succeed before the root is cast to ConstraintLayout. The first missing
 * child ends the chain with a NullPointerException that names it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.ActionButton;

public final class E2eeDisableHostDialogBinding implements ViewBinding {
    public final ImageView btnClose;
    public final ImageView btnCopy;
    /**
     * ActionButton is an app widget, and the lookup cast requires the btnDisable element to be
     * that type or a subclass of it.
     */
    public final ActionButton btnDisable;
    public final ImageView btnShare;
    public final TextView desc;
    public final ImageView image;
    /**
     * This is a nested ConstraintLayout, distinct from rootView. Both have the same type, so the
     * constructor slots must not be mixed up.
     */
    public final ConstraintLayout keyArea;
    /**
     * The key view is cast to TextView, so any TextView subclass, EditText included, satisfies the
     * lookup. Callers reach it only through TextView methods.
     */
    public final TextView keyEditText;
    public final NestedScrollView scrollView;
    public final TextView title;
    private final ConstraintLayout rootView;

    /**
     * The eleven arguments follow field order. rootView and keyArea share a type, as do the four
     * ImageViews and the three TextViews, so swapping same-typed arguments compiles but binds the
     * wrong views.
     */
    private E2eeDisableHostDialogBinding(ConstraintLayout constraintLayout, ImageView btnClose, ImageView btnCopy, ActionButton btnDisable, ImageView btnShare, TextView desc, ImageView image, ConstraintLayout keyArea, TextView keyEditText, NestedScrollView scrollView, TextView title) {
        this.rootView = constraintLayout;
        this.btnClose = btnClose;
        this.btnCopy = btnCopy;
        this.btnDisable = btnDisable;
        this.btnShare = btnShare;
        this.desc = desc;
        this.image = image;
        this.keyArea = keyArea;
        this.keyEditText = keyEditText;
        this.scrollView = scrollView;
        this.title = title;
    }

    public static E2eeDisableHostDialogBinding inflate(LayoutInflater layoutInflater) {
        // With a null parent, the root has no parent layout params until it is placed in a
        // container.
        View view = layoutInflater.inflate(R.layout.dialog_e2ee_disable_host_flow, null, false);
        // i is updated before each lookup, so on failure it still names the view being sought. For
        // example, with btnClose through desc found and image missing, the thrown message names
        // image.
        int i = R.id.btnClose;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.btnCopy;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView2 != null) {
                i = R.id.btnDisable;
                ActionButton actionButton = (ActionButton) ViewBindings.findChildViewById(view, i);
                if (actionButton != null) {
                    i = R.id.btnShare;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                    if (imageView3 != null) {
                        i = R.id.desc;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                        if (textView != null) {
                            i = R.id.image;
                            ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, i);
                            if (imageView4 != null) {
                                i = R.id.keyArea;
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                                if (constraintLayout != null) {
                                    i = R.id.keyEditText;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                    if (textView2 != null) {
                                        i = R.id.scrollView;
                                        NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, i);
                                        if (nestedScrollView != null) {
                                            i = R.id.title;
                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                                            if (textView3 != null) {
                                                // Reaching this line means all ten children were
                                                // found. The cast throws a ClassCastException if the
                                                // layout's root is not a ConstraintLayout.
                                                return new E2eeDisableHostDialogBinding((ConstraintLayout) view, imageView, imageView2, actionButton, imageView3, textView, imageView4, constraintLayout, textView2, nestedScrollView, textView3);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
