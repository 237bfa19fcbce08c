/*
 * Base for MainActivity that hooks Hilt injection into the activity: the constructor registers a
 * callback that calls inject when a context becomes available, inject lazily builds an
 * ActivityComponentManager and has its component inject the MainActivity, and the ViewModel
 * factory is wrapped by Hilt's.
 */
package net.evvotec.anymeeting.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_MainActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_MainActivity() {
        addOnContextAvailableListener(new MainActivityInjectCallback(this));
    }

    @Override // component.GeneratedComponentOwner
    public final Object generatedComponent() {
        // Double-checked locking on the volatile field; the inner null check stops two threads
        // from each creating a manager.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    protected final void inject() {
        // The flag is set before injecting, so any later call does nothing.
        if (!this.injected) {
            this.injected = true;
            ((MainActivityComponent) generatedComponent()).injectMainActivity((MainActivity) this);
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
