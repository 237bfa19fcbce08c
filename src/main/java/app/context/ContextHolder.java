package app.context;

import android.app.Application;
import android.content.Context;

import contexts.ViewBindings;

/**
 * Holds the context passed in at construction; the application is looked up from it on each call,
 * not stored.
 */
public final class ContextHolder {

    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    final Application getApplication() {
        return ViewBindings.getApplication(this.context);
    }

    final Context getContext() {
        return this.context;
    }
}
