/*
 * An Application built by hand around another context; attachBaseContext in the constructor makes
 * its Context calls delegate to base.
 */
package net.evvotec.antiheap.mock;

import android.app.Application;
import android.content.Context;

/**
 * The application the analytics module sees: an Application resting on the given context, so the
 * module reads the mock's package manager and BuildConfig values instead of the real app's.
 */
public class ApplicationMock extends Application {
    public ApplicationMock(Context base) {
        attachBaseContext(base);
    }
}
