/*
 * Inflates the lock-await layout and verifies that its required children exist before it returns
 * typed references. It looks up each ID in turn, throws at the first missing one naming its
 * resource, and otherwise wraps the LinearLayout root with the stored views.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import net.serverdata.newmeeting.R;

public final class LockAwaitBinding implements ViewBinding {
    public final TextView descText;
    public final ImageView mainIcon;
    public final TextView messageText;
    /**
     * The only animation view the binding keeps. The progress frame is checked but not stored.
     */
    public final LottieAnimationView progressAnimation;
    private final LinearLayout rootView;
    public final TextView titleText;

    private LockAwaitBinding(LinearLayout linearLayout, TextView textView, ImageView imageView, TextView textView2, LottieAnimationView lottieAnimationView, TextView textView3) {
        this.rootView = linearLayout;
        this.descText = textView;
        this.mainIcon = imageView;
        this.messageText = textView2;
        this.progressAnimation = lottieAnimationView;
        this.titleText = textView3;
    }

    /**
     * Inflates detached, with no parent. The caller attaches getRoot() itself.
     */
    public static LockAwaitBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.fragment_lock_await, null, false);
        // i tracks the ID under lookup, so the exception names exactly the view found missing
        // first.
        int i = R.id.descText;
        TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.descText);
        if (textView != null) {
            i = R.id.mainIcon;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.mainIcon);
            if (imageView != null) {
                i = R.id.messageText;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.messageText);
                if (textView2 != null) {
                    // progress must be present but is discarded after this check.
                    i = R.id.progress;
                    if (((FrameLayout) ViewBindings.findChildViewById(inflate, R.id.progress)) != null) {
                        i = R.id.progressAnimation;
                        LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(inflate, R.id.progressAnimation);
                        if (lottieAnimationView != null) {
                            i = R.id.scrollview;
                            // scrollview is required too, yet no field holds it.
                            if (((ScrollView) ViewBindings.findChildViewById(inflate, R.id.scrollview)) != null) {
                                i = R.id.titleText;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.titleText);
                                if (textView3 != null) {
                                    return new LockAwaitBinding((LinearLayout) inflate, textView, imageView, textView2, lottieAnimationView, textView3);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Thrown on the first null lookup. The message carries the resource name of i.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
