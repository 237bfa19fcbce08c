/*
 * Switches whether an activity's window may lay out into the display cutout. This only happens on
 * API 28 and later; on older versions it does nothing.
 */
package app.navigation;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {
    public static final void setDisplayCutoutMode(Activity activity, boolean layoutInDisplayCutoutMode) {
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // In the platform's constants, 1 is the short-edges mode and 0 the default mode.
            attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode ? 1 : 0;
            window.setAttributes(attributes);
        }
    }
}
