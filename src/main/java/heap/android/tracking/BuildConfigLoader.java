package heap.android.tracking;

import android.content.Context;
import android.content.res.Resources;

import events.HeapException;

/**
 * This helper provides a way to find the host app's build config.
 */
public final class BuildConfigLoader {
  /**
   * We use reflection to access the app's BuildConfig.
   *
   * @return the {@code BuildConfig} class for this app's default package.
   * @throws HeapException if this class cannot be found.
   */
  public Class<?> loadBuildConfigClass(Context appContext) throws HeapException {
    Resources monitoredAppResources = appContext.getResources();

    // The string resource is looked up in the app's own package; getIdentifier returns 0 when it
    // is absent.
    int packageNameResId = monitoredAppResources.getIdentifier(
        "com.heapanalytics.android.buildConfigPkgName", "string", appContext.getPackageName());

    // A zero ID means the build step that adds this resource did not run.
    if (packageNameResId == 0) {
      throw new HeapException("Heap was not configured properly. "
          + "Check logcat for Heap build warnings and resolution steps. "
          + "(Build Config resource ID = 0.)");
    }

    String buildConfigPackageName = appContext.getResources().getString(packageNameResId);

    try {
      // The resource value must be a package name; ".BuildConfig" is appended to it.
      return Class.forName(buildConfigPackageName + ".BuildConfig");
    } catch (ClassNotFoundException ex) {
      throw new HeapException(ex);
    }
  }
}
