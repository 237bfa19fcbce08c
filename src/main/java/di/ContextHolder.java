/*
 * Holds one Android Context, given at construction, and returns it as is to callers such as
 * ContextProvider.
 */
package di;

import android.content.Context;

public final class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }
}
