/*
 * Base Application that builds the app-wide Dagger component and injects MeetingApp with it at
 * startup. The component manager creates the component through the supplier below, handing it a
 * ContextHolder that wraps this application, and returns it from generatedComponent.
 */
package net.evvotec.anymeeting;

import dagger.hilt.internal.GeneratedComponentManager;

import android.app.Application;

import config.server.ComponentInjector;

import app.context.ContextHolder;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public abstract class Hilt_MeetingApp extends Application implements GeneratedComponentManager<Object> {
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public final Object get() {
            DaggerAppComponent.Builder daggerAppComponentBuilder = new DaggerAppComponent.Builder();
            daggerAppComponentBuilder.applicationContextModule(new ContextHolder(Hilt_MeetingApp.this));
            return daggerAppComponentBuilder.build();
        }
    });

    @Override
    public final Object generatedComponent() {
        return this.componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        ((ComponentInjector) this.componentManager.generatedComponent()).injectMeetingApp((MeetingApp) this);
        // Injection comes first so MeetingApp's injected members are set before the base onCreate
        // runs.
        super.onCreate();
    }
}
