/*
 * Wraps one Android Context and hands out either that context or its Application, which Hilt's
 * Contexts helper resolves from it.
 */
package app.context;

import android.app.Application;
import android.content.Context;

import dagger.hilt.android.internal.Contexts;

public final class ContextHolder {

    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    /**
     * Looks up the Application again on every call instead of caching it.
     */
    final Application getApplication() {
        return Contexts.getApplication(this.context);
    }

    final Context getContext() {
        return this.context;
    }
}
