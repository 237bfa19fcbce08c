/*
 * Each abstract component pairs abstract methods, which DaggerAppComponent implements, with
 * overrides of Hilt's entry-point interfaces that forward to them. The chain runs from the
 * application component's retained-component builder to the activity retained component, then to
 * activity components, and from those to fragment components through fragmentComponentBuilder.
 * Services and view models get their own components. No state is kept here: every override only
 * delegates.
 */
package components

import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import androidx.lifecycle.ViewModel
import config.server.ComponentInjector
import javax.inject.Provider
import net.evvotec.anymeeting.ui.MainActivityComponent
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginComponent
import net.evvotec.anymeeting.ui.features.home.HomeComponent
import net.evvotec.anymeeting.ui.features.settings.SettingsComponent
import net.evvotec.anymeeting.ui.service.auth.AuthenticationService
import net.evvotec.anymeeting.ui.service.auth.AuthenticationServiceInjector

/*
 * The app's Hilt component types, which DaggerAppComponent implements. Each one is the entry point
 * through which Hilt's runtime (ApplicationComponentManager, ActivityComponentManager,
 * FragmentComponentManager, ServiceComponentManager, the default view model factories) reaches
 * the app's component: the runtime's entry point methods hand on to the methods DaggerAppComponent
 * writes.
 */

abstract class ApplicationComponent : GeneratedComponent, ComponentInjector,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    /**
     * DaggerAppComponent's builder for the activity retained component; retainedComponentBuilder
     * hands it to Hilt's retained component manager.
     */
    abstract fun activityRetainedComponentBuilder(): ActivityRetainedComponentBuilder

    /**
     * The bound set of fragment context flags; getDisableFragmentGetContextFix returns it as it
     * is.
     */
    abstract fun emptyBooleanSet(): Set<Boolean>

    /** No binding of @DisableFragmentGetContextFix: the set is empty. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptyBooleanSet()

    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = activityRetainedComponentBuilder()
}

/**
 * Only the retained lifecycle is forwarded here; the activity component builder entry point is
 * left abstract for DaggerAppComponent.
 */
abstract class ActivityRetainedComponent : GeneratedComponent,
    dagger.hilt.android.components.ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    abstract fun activityRetainedLifecycle(): ActivityRetainedLifecycle

    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = activityRetainedLifecycle()
}

/**
 * Serves activities: the activity view model factory, the fragment component builder, and the main
 * activity and account-manager login injection interfaces.
 */
abstract class ActivityComponent : GeneratedComponent, dagger.hilt.android.components.ActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    MainActivityComponent, AccountManagerLoginComponent {

    abstract fun getViewModelComponentBuilder(): DefaultViewModelFactories.InternalFactoryFactory

    abstract fun initialize()

    abstract fun fragmentBuilder(): FragmentComponentBuilder

    /**
     * Hilt's default view model factories reach the app's view model factory for activities
     * through this override.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = getViewModelComponentBuilder()

    override fun fragmentComponentBuilder(): FragmentComponentBuilder = fragmentBuilder()

    /** AccountManagerLoginActivity has no injected members. */
    override fun inject() = Unit
}

/**
 * Despite its name, it extends Hilt's fragment component. Its one inject() override satisfies
 * every inherited inject() that takes no arguments.
 */
abstract class ViewWithFragmentComponent : GeneratedComponent, dagger.hilt.android.components.FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint, HomeComponent, SettingsComponent {

    abstract fun viewModelComponentBuilder(): DefaultViewModelFactories.InternalFactoryFactory

    abstract fun injectFirstFragment()
    abstract fun injectSecondFragment()
    abstract fun injectThirdFragment()
    abstract fun injectFourthFragment()
    abstract fun injectFifthFragment()
    abstract fun injectSixthFragment()
    abstract fun injectSeventhFragment()
    abstract fun injectEighthFragment()
    abstract fun injectNinthFragment()
    abstract fun injectTenthFragment()

    /**
     * The fragment-level counterpart of the activity component's getViewModelComponentBuilder.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = viewModelComponentBuilder()

    /** HomeFragment and SettingsFragment: the component's fragment injections, which set no members. */
    override fun inject() = injectFirstFragment()
}

/**
 * Services get this component; AuthenticationServiceInjector's inject forwards to the member
 * injection DaggerAppComponent implements.
 */
abstract class ServiceComponent : GeneratedComponent, dagger.hilt.android.components.ServiceComponent,
    AuthenticationServiceInjector {

    abstract fun injectAuthenticationService(service: AuthenticationService)

    override fun inject(service: AuthenticationService) = injectAuthenticationService(service)
}

/**
 * An interface rather than an abstract class, so its forwarding body is a default method. The map
 * that Hilt's view model factory reads is keyed by view model class name.
 */
interface ViewModelComponent : GeneratedComponent, dagger.hilt.android.components.ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    fun getHiltViewModelKeys(): Map<String, Provider<ViewModel>>

    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> = getHiltViewModelKeys()
}
