/*
 * Inflates the dialog_e2ee_enable_host_flow layout without a parent and binds its controls. These
 * are the close and next buttons, several description texts, an image, a copy icon, a key input
 * area with its EditText and error text, the scroll container and the title. The single inflate
 * method walks sixteen ids in a nested chain. alarmImage, descInfo2 and descLayout are required
 * but not stored, so thirteen views end up in fields. Any missing id stops the chain and throws a
 * NullPointerException naming it, and getRoot returns the ConstraintLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.ActionButton;

public final class E2eeEnableHostDialogBinding implements ViewBinding {
    public final ImageView btnClose;
    /**
     * ActionButton is an app widget, and the lookup cast requires btnNext to be one or a subclass
     * of it.
     */
    public final ActionButton btnNext;
    public final TextView descEnterKey;
    public final TextView descInfo1;
    /**
     * descInfoLayout and keyInputArea are ConstraintLayouts nested inside the outer root, and both
     * are distinct from rootView.
     */
    public final ConstraintLayout descInfoLayout;
    public final TextView descSuccess;
    public final ImageView image;
    public final ImageView keyInfoCopy;
    public final ConstraintLayout keyInputArea;
    /**
     * This key input is typed as EditText, so callers get editing methods such as getText
     * returning an Editable.
     */
    public final EditText keyInputEditText;
    public final TextView keyInputError;
    public final NestedScrollView scrollView;
    public final TextView title;
    private final ConstraintLayout rootView;

    /**
     * The fourteen arguments follow field order. Same-typed arguments (three ConstraintLayouts,
     * three ImageViews, five TextViews) can be swapped without a compile error, so the call site
     * must keep step with this list.
     */
    private E2eeEnableHostDialogBinding(ConstraintLayout constraintLayout, ImageView btnClose, ActionButton btnNext, TextView descEnterKey, TextView descInfo1, ConstraintLayout descInfoLayout, TextView descSuccess, ImageView image, ImageView keyInfoCopy, ConstraintLayout keyInputArea, EditText keyInputEditText, TextView keyInputError, NestedScrollView scrollView, TextView title) {
        this.rootView = constraintLayout;
        this.btnClose = btnClose;
        this.btnNext = btnNext;
        this.descEnterKey = descEnterKey;
        this.descInfo1 = descInfo1;
        this.descInfoLayout = descInfoLayout;
        this.descSuccess = descSuccess;
        this.image = image;
        this.keyInfoCopy = keyInfoCopy;
        this.keyInputArea = keyInputArea;
        this.keyInputEditText = keyInputEditText;
        this.keyInputError = keyInputError;
        this.scrollView = scrollView;
        this.title = title;
    }

    public static E2eeEnableHostDialogBinding inflate(LayoutInflater layoutInflater) {
        // With no parent given, the root's layout_ attributes are not applied until the view is
        // added to a container.
        View view = layoutInflater.inflate(R.layout.dialog_e2ee_enable_host_flow, null, false);
        // alarmImage is only checked for presence and its view is then discarded. The layout must
        // keep this id even though no field refers to it.
        int i = R.id.alarmImage;
        if (((ImageView) ViewBindings.findChildViewById(view, i)) != null) {
            i = R.id.btnClose;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.btnNext;
                ActionButton actionButton = (ActionButton) ViewBindings.findChildViewById(view, i);
                if (actionButton != null) {
                    i = R.id.descEnterKey;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView != null) {
                        i = R.id.descInfo1;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                        if (textView2 != null) {
                            // descInfo2 is another presence-only check, sitting between descInfo1
                            // and descInfoLayout in the chain.
                            i = R.id.descInfo2;
                            if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                                i = R.id.descInfoLayout;
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                                if (constraintLayout != null) {
                                    // descLayout must be a FrameLayout or a subclass of it, or the
                                    // cast throws a ClassCastException. A null result ends the
                                    // chain like the other lookups.
                                    i = R.id.descLayout;
                                    if (((FrameLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                        i = R.id.descSuccess;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                                        if (textView3 != null) {
                                            i = R.id.image;
                                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                                            if (imageView2 != null) {
                                                i = R.id.keyInfoCopy;
                                                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                if (imageView3 != null) {
                                                    i = R.id.keyInputArea;
                                                    ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                                                    if (constraintLayout2 != null) {
                                                        i = R.id.keyInputEditText;
                                                        EditText editText = (EditText) ViewBindings.findChildViewById(view, i);
                                                        if (editText != null) {
                                                            i = R.id.keyInputError;
                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i);
                                                            if (textView4 != null) {
                                                                i = R.id.scrollView;
                                                                NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, i);
                                                                if (nestedScrollView != null) {
                                                                    i = R.id.title;
                                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                    if (textView5 != null) {
                                                                        // All sixteen lookups have succeeded here. The root
                                                                        // cast assumes the layout's top element is a
                                                                        // ConstraintLayout.
                                                                        return new E2eeEnableHostDialogBinding((ConstraintLayout) view, imageView, actionButton, textView, textView2, constraintLayout, textView3, imageView2, imageView3, constraintLayout2, editText, textView4, nestedScrollView, textView5);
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
                            }
                        }
                    }
                }
            }
        }
        // i names the first id that came back null, because it is reassigned just before each
        // lookup. For example, with the first seven views found and descLayout missing, the
        // message ends with descLayout's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
