/*
 * Inflates the lobby layout and checks that its required children exist before it builds a binding
 * of typed references. The lookups run in a fixed order, and the first null result ends inflate
 * with a NullPointerException naming that ID. Two of the required views, progress and scrollview,
 * are only checked and are never stored. The root must be a LinearLayout and is reachable only
 * through getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import net.serverdata.newmeeting.R;

public final class LobbyBinding implements ViewBinding {
    /**
     * bellAnimation and bellProgress are separate Lottie views, each required.
     */
    public final LottieAnimationView bellAnimation;
    public final LottieAnimationView bellProgress;
    public final TextView descText;
    public final Button joinBtn;
    public final ConstraintLayout joinLayout;
    public final FrameLayout joinProgress;
    public final TextView loadingText;
    private final LinearLayout rootView;
    public final TextView titleText;

    /**
     * Private, so instances come only from inflate. The three TextView parameters map in order to
     * descText, loadingText and titleText.
     */
    private LobbyBinding(LinearLayout linearLayout, LottieAnimationView lottieAnimationView, LottieAnimationView lottieAnimationView2, TextView textView, Button button, ConstraintLayout constraintLayout, FrameLayout frameLayout, TextView textView2, TextView textView3) {
        this.rootView = linearLayout;
        this.bellAnimation = lottieAnimationView;
        this.bellProgress = lottieAnimationView2;
        this.descText = textView;
        this.joinBtn = button;
        this.joinLayout = constraintLayout;
        this.joinProgress = frameLayout;
        this.loadingText = textView2;
        this.titleText = textView3;
    }

    /**
     * Inflates with no parent and attachToRoot false, so the result is detached until the caller
     * adds getRoot() somewhere.
     */
    public static LobbyBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.fragment_lobby, null, false);
        // i is updated before each lookup, so the throw reports the first missing view. For
        // example, if descText is absent, the message names R.id.descText.
        int i = R.id.bellAnimation;
        LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(inflate, R.id.bellAnimation);
        if (lottieAnimationView != null) {
            i = R.id.bellProgress;
            LottieAnimationView lottieAnimationView2 = (LottieAnimationView) ViewBindings.findChildViewById(inflate, R.id.bellProgress);
            if (lottieAnimationView2 != null) {
                i = R.id.descText;
                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.descText);
                if (textView != null) {
                    i = R.id.joinBtn;
                    Button button = (Button) ViewBindings.findChildViewById(inflate, R.id.joinBtn);
                    if (button != null) {
                        i = R.id.joinLayout;
                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(inflate, R.id.joinLayout);
                        if (constraintLayout != null) {
                            i = R.id.joinProgress;
                            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(inflate, R.id.joinProgress);
                            if (frameLayout != null) {
                                i = R.id.loadingText;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.loadingText);
                                if (textView2 != null) {
                                    // progress must exist but is discarded after the check. No
                                    // field references it.
                                    i = R.id.progress;
                                    if (((FrameLayout) ViewBindings.findChildViewById(inflate, R.id.progress)) != null) {
                                        i = R.id.scrollview;
                                        // scrollview is likewise required and not kept.
                                        if (((ScrollView) ViewBindings.findChildViewById(inflate, R.id.scrollview)) != null) {
                                            i = R.id.titleText;
                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.titleText);
                                            if (textView3 != null) {
                                                // Only the views that passed every earlier check
                                                // reach here, so no field of the binding is null.
                                                return new LobbyBinding((LinearLayout) inflate, lottieAnimationView, lottieAnimationView2, textView, button, constraintLayout, frameLayout, textView2, textView3);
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
        // Reached when any lookup fails. getResourceName gives the readable resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
