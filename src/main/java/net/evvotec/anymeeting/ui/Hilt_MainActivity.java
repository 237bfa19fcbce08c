package net.evvotec.anymeeting.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import component.GeneratedComponentOwner;

public abstract class Hilt_MainActivity extends AppCompatActivity implements GeneratedComponentOwner {
    /**
     * Created lazily and published through volatile so other threads see a fully built manager.
     */
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    /**
     * Registers injection to run once a context exists, rather than in the constructor where none
     * is available yet.
     */
    Hilt_MainActivity() {
        m(new MainActivityInjectCallback(this));
    }

    @Override // component.GeneratedComponentOwner
    public final Object generatedComponent() {
        // Double-checked locking: the second null check inside the lock stops two threads building
        // separate managers.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = new dagger.hilt.android.internal.managers.a_2(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    /**
     * The flag makes injection run at most once even if the context callback fires again.
     */
    protected final void inject() {
        if (!this.injected) {
            this.injected = true;
            ((MainActivityComponent) generatedComponent()).injectMainActivity((MainActivity) this);
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return viewmodel.ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }
}
