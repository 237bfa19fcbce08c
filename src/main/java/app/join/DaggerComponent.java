/*
 * Builds an object graph from a ContextHolder, a JoinDependenciesHolder and a ClassBridge, and
 * fills a MeetingViewModelFactory's fields from it. The constructor turns the holders into
 * providers, each wrapped by DoubleCheck.provider, and passes earlier providers into later ones.
 * The order of its assignments therefore follows the dependencies. ComponentBuilder gathers the
 * holders and calls the package-private constructor, and injectMembers then reads three of the
 * resulting providers.
 */
package app.join;

import android.content.Context;

import app.audio.JoinErrorMapper;
import dagger.internal.Preconditions;
import app.di.DoubleCheck;
import javax.inject.Provider;
import app.prefs.PrefsStorageProviderFactory;
import session.UserInfoProvider;
import app.prefs.SessionPreferences;
import app.util.reflect.ClassBridge;
import app.viewmodel.MeetingViewModelFactory;

import com.google.gson.Gson;

import di.ContextHolder;
import di.ContextProvider;
import di.JoinDependenciesHolder;
import di.MeetingDependenciesProvider;
import di.ModuleContextFactory;
import di.PrefsStorageProvider;
import di.ProviderFactory;

import net.evvotec.anymeeting.common.data.cache.PrefsStorage;
import net.evvotec.anymeeting.join.api.JoinDependencies;
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver;

public final class DaggerComponent implements JoinComponent {
   private Provider<Context> context;
   private Provider<ConferenceServiceConnectionObserver> connectionObserver;
   private Provider<JoinDependencies> joinDependencies;
   private Provider<Gson> gson;
   private Provider<PrefsStorage> prefsStorage;
   private Provider<net.evvotec.anymeeting.common.data.cache.PrefsStorage> userPrefs;
   private Provider<net.evvotec.anymeeting.common.data.cache.PrefsStorage> sessionPrefs;
   private PrefsStorageProviderFactory duplicatePrefsStorageProvider;
   private Provider<SessionPreferences> dataSourceProvider;
   private Provider<UserInfoProvider> profileInteractorProvider;
   private Provider<JoinErrorMapper> startMeetingDataMapperProvider;

   /**
    * Assignment order matters. context and gson must be set before the two PrefsStorageProviders
    * and the MeetingDependenciesProvider that read them. Those three must be set before the
    * PrefsStorageProviderFactory. joinDependencies and dataSourceProvider must be set before
    * profileInteractorProvider. Moving a line above a field it reads would pass null into that
    * provider.
    */
   DaggerComponent(ContextHolder contextHolder, JoinDependenciesHolder joinDependenciesHolder, ClassBridge classBridge) {
      this.context = DoubleCheck.provider(new ContextProvider(contextHolder));
      this.connectionObserver = DoubleCheck.provider(new ProviderFactory(contextHolder, 0));
      this.joinDependencies = DoubleCheck.provider(new ProviderFactory(joinDependenciesHolder, 2));
      this.gson = DoubleCheck.provider(new ProviderFactory(contextHolder, 1));
      this.prefsStorage = DoubleCheck.provider(new PrefsStorageProvider(contextHolder, this.context, this.gson, 1));
      this.userPrefs = DoubleCheck.provider(new PrefsStorageProvider(contextHolder, this.context, this.gson, 0));
      // The raw Provider cast lets the same MeetingDependenciesProvider class stand in for a
      // PrefsStorage provider here and for a UserInfoProvider in profileInteractorProvider below.
      this.sessionPrefs = DoubleCheck.provider((Provider) new MeetingDependenciesProvider(contextHolder, this.context, this.gson, 0));
      // Kept unwrapped; only dataSourceProvider wraps it with DoubleCheck.provider.
      this.duplicatePrefsStorageProvider = new PrefsStorageProviderFactory(this.prefsStorage, this.userPrefs, this.sessionPrefs);
      this.dataSourceProvider = DoubleCheck.provider(this.duplicatePrefsStorageProvider);
      // Built from classBridge, joinDependencies and dataSourceProvider, so it sits at the end of
      // the whole prefs chain above.
      this.profileInteractorProvider = DoubleCheck.provider((Provider) new MeetingDependenciesProvider(classBridge, this.joinDependencies, this.dataSourceProvider, 1));
      this.startMeetingDataMapperProvider = DoubleCheck.provider(new ModuleContextFactory(classBridge, this.context));
   }

   @Override
   public final void injectMembers(MeetingViewModelFactory factory) {
      Context context = this.context.get();
      factory.conferenceServiceConnectionObserver = this.connectionObserver.get();
      factory.profileInteractor = this.profileInteractorProvider.get();
      factory.startMeetingDataMapper = this.startMeetingDataMapperProvider.get();
   }

   /**
    * Collects the two required holders. ClassBridge has no setter here, so the component always
    * gets the one created in build.
    */
   public static final class ComponentBuilder {
      private ContextHolder appModule;
      private JoinDependenciesHolder joinModule;
      private ClassBridge classBridgeModule;

      /**
       * Preconditions.checkBuilderRequirement throws if either holder was never set. A second
       * build call reuses the ClassBridge stored by the first one.
       */
      public final JoinComponent build() {
         Preconditions.checkBuilderRequirement(this.appModule, ContextHolder.class);
         Preconditions.checkBuilderRequirement(this.joinModule, JoinDependenciesHolder.class);
         if (this.classBridgeModule == null) {
            this.classBridgeModule = new ClassBridge(4);
         }

         return new DaggerComponent(this.appModule, this.joinModule, this.classBridgeModule);
      }

      ComponentBuilder() {
      }

      /**
       * Returns this so the setters can be chained before build.
       */
      public final ComponentBuilder setAppModule(ContextHolder appModule) {
         this.appModule = appModule;
         return this;
      }

      public final ComponentBuilder setJoinModule(JoinDependenciesHolder joinModule) {
         this.joinModule = joinModule;
         return this;
      }
   }
}
