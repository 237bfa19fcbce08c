/*
 * Passes the ContextHolder's application through; a null one throws NullPointerException with that
 * message, so a caller never receives null.
 */
package app.context;

import android.app.Application;

import java.util.Objects;

/**
 * Supplies the application that the ContextHolder's context belongs to.
 */
public final class ApplicationProvider {

    public static Application provideApplication(ContextHolder module) {
        Application application = module.getApplication();
        Objects.requireNonNull(application, "Cannot return null from a non-@Nullable @Provides method");
        return application;
    }
}
