/*
 * Makes sure a component ends up enabled, writing through PackageManager only when needed. The
 * runtime setting is checked first. For any state other than explicitly enabled or disabled, the
 * manifest entry is looked up, and the method returns without writing if the manifest already
 * enables it.
 */
package app.cynenex;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Enables app components when needed. */
public final class ComponentEnabler {
  /** Enables a component unless it is already enabled. */
  public static void enableComponentIfNeeded(PackageManager pm, ComponentName cname) {
    int state = pm.getComponentEnabledSetting(cname);
    if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
      return;
    }

    // An explicit DISABLED setting skips the manifest check and is overridden. Example: the
    // DEFAULT state with the manifest entry disabled finds info.isEnabled() false and reaches
    // setComponentEnabledSetting.
    if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
      String pkg = cname.getPackageName();
      String cls = cname.getClassName();

      try {
        // GET_DISABLED_COMPONENTS is needed so that a component disabled in the manifest still
        // appears in the component arrays.
        PackageInfo packageInfo =
            pm.getPackageInfo(
                pkg,
                PackageManager.GET_SERVICES
                    | PackageManager.GET_DISABLED_COMPONENTS);

        ComponentInfo info = null;
        find:
        {
          for (ComponentInfo[] components : new ComponentInfo[][] {
            packageInfo.activities, packageInfo.services, packageInfo.providers
          }) {
            // Arrays not filled by the requested flags are null and are skipped. The labeled break
            // stops at the first class-name match.
            if (components == null) {
              continue;
            }
            for (ComponentInfo component : components) {
              if (component.name.equals(cls)) {
                info = component;
                break find;
              }
            }
          }
        }

        // Don't enable it if the manifest already has it enabled.
        if (info != null && info.isEnabled()) {
          return;
        }
      } catch (PackageManager.NameNotFoundException nnfe) {
        // Not found; enable it below.
      }
    }

    // Modify and return.
    pm.setComponentEnabledSetting(
        cname,
        // Enable it.
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP);
  }
}
