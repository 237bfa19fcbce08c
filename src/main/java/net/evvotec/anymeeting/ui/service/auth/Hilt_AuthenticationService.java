/*
 * Adds injection to a lifecycle-aware service. The component manager is built lazily, and the
 * service is injected once before the platform's onCreate runs.
 */
package net.evvotec.anymeeting.ui.service.auth;

import androidx.lifecycle.LifecycleService;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

public abstract class Hilt_AuthenticationService extends LifecycleService implements GeneratedComponentManager<Object> {
    private final Object componentManagerLock = new Object();
    private volatile ServiceComponentManager componentManager;
    private boolean injected = false;

    Hilt_AuthenticationService() {}

    public final Object generatedComponent() {
        // Double-checked locking on the volatile field lets later calls skip the lock while
        // keeping a single manager.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public void onCreate() {
        if (!this.injected) {
            this.injected = true;
            ((AuthenticationServiceInjector) generatedComponent()).inject((AuthenticationService) this);
        }
        // Because injection comes before super.onCreate, fields are filled before lifecycle
        // observers receive the create event.
        super.onCreate();
    }
}
