/*
 * Base for AccountManagerLoginActivity that attaches Hilt injection: each constructor registers a
 * callback that runs inject once a context is available, inject lazily creates an
 * ActivityComponentManager and calls the component's inject, and the default ViewModel factory is
 * wrapped with Hilt's activity factory.
 */
package net.evvotec.anymeeting.ui.features.accountmanager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import net.serverdata.newmeeting.R;

public abstract class Hilt_AccountManagerLoginActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_AccountManagerLoginActivity() {
        addOnContextAvailableListener(new AccountManagerLoginInjectCallback(this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile read avoids the lock once the manager is set, and
        // the inner check keeps concurrent callers from building two managers.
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
        if (!this.injected) {
            this.injected = true;
            AccountManagerLoginComponent component = (AccountManagerLoginComponent) generatedComponent();
            // This cast throws ClassCastException if the instance is not an
            // AccountManagerLoginActivity.
            AccountManagerLoginActivity activity = (AccountManagerLoginActivity) this;
            component.inject();
        }
    }

    Hilt_AccountManagerLoginActivity(int i) {
        // Passes the layout resource to AppCompatActivity so the content view comes from it; the
        // int parameter only selects this constructor.
        super(R.layout.activity_account_manager);
        addOnContextAvailableListener(new AccountManagerLoginInjectCallback(this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
