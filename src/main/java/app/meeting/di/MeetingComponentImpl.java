/*
 * Builds the object graph for one meeting session and hands its instances to the conference
 * service, its binder and the full-screen view. The nested Builder collects the context and
 * network modules, creates the other modules itself, and passes all eight to the constructor,
 * which runs initialize once. initialize creates only provider objects, in dependency order, and
 * wraps most of them in DoubleCheck so that the first get() builds an instance and later calls
 * return that same one. Through these cached providers, the socket connection, the managers built
 * on it and the conference control state holder are each shared by every interactor, observer and
 * accessor that asks for them.
 */
package app.meeting.di;

import annotation.CallActions;
import app.network.SettingsManagerApi;

import am.webrtc.EglBase;

import app.analytics.meeting.CallRatingProvider;
import app.analytics.meeting.MeetingAnalyticsManager;
import app.analytics.meeting.BelmeVanManager2;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;


import attendee2.AttendeeManager2;
import app.network2.NetworkObserver;

import hardware.AudioStreamManager;
import hardware.BluetoothManager;

import app.janus.listeners.AudioManager2;

import meeting.service.ConferenceConnectionServiceBinder;

import app.util.reflect.ClassBridge;

import dagger.internal.Preconditions;

import com.google.gson.Gson;

import app.call.media.NetworkManagerConfig;

import app.network2.SpeedTest;
import app.network.IE2eeManager;
import app.network.MeetingNetwork;

import app.meeting.ChatProviderFactory;
import app.meeting.MeetingController;
import app.meeting.join.MeetingJoinInteractor;
import app.meeting.join.MeetingJoinInteractor2;
import app.meeting.service.ConferenceStateObserver;
import app.meeting.service.MeetingNavigationController;
import app.meeting.service.NotificationsObserver;
import app.meeting.service.OverlayController;
import meeting.config.MeetingConfigInteractor;
import meeting.config.MeetingStateStore;
import meeting.config.NavigationHandler;
import meeting.config.ViewModelFactory;
import meeting.config.ViewModelFactory2;
import meeting.config.ViewModelFactory3;
import net.evvotec.anymeeting.meeting.ui.service.observers.VolumeChangeObserver;
import observer.ServiceStateObserver;


import app.di3.ApiClientProvider;
import app.di3.AudioOrJsonProvider;
import app.di3.AudioSocketProvider;
import app.di3.ConnectionMonitorFactory;
import app.di3.ConnectionProvider;
import app.di3.ConnectionServiceFactory;
import app.di3.ConnectivityFactory;
import app.di3.EglBaseFactory;
import app.di3.GsonConverterFactoryProvider;
import factories.IndexedProvider;
import factories.IndexedProvider2;
import factories.IndexedProvider3;
import app.di3.InterceptorFactory;
import app.di3.ManagerListFactory;
import app.di3.NetworkServiceFactory;
import app.di3.NetworkStatsFactory;
import app.di3.RestApiServiceGeneratorProvider;
import app.di3.RetrofitBuilderProvider;
import app.di3.SocketListFactory;
import app.di3.SocketServiceFactory;
import app.di3.TelephonyProvider;

import app.call.participants.ParticipantListener;

import fullscreen.ViewFullScreen;

import javax.inject.Provider;

import java.util.List;
import java.util.Objects;

import meeting.notification.NotificationMapper;

import meeting.mapper.MeetingMapper;

import media.ChatEmojiFactory;
import media.MediaJsonFactory;
import app.chat.emoji.MediaService;
import app.chat.emoji.MediaServiceFactory;
import app.chat.emoji.ParticipantMapper;

import meetingtype.MeetingTypeProvider;

import messages.ExitMessageBuilder;
import messages.MessageBuilderFactory;

import heap.android.tracking.ActivityModule;
import heap.android.tracking.ActivityScopeModule;

import app.call.monitor.AudioFocusMonitor;
import app.call.monitor.PhoneStateProvider;

import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor;
import net.evvotec.anymeeting.common.data.cache.PrefsStorage;
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider;
import net.evvotec.anymeeting.meeting.api.MeetingDependencies;
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil;
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdApi;
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdAuthenticatedApi;
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService;

import app.janus.flow.PollController;
import kotlinx.coroutines.CoroutineDispatcher;

import video.config.NotificationFactory;
import video.config.NotificationProvider;

import notificationui.NotificationFactoryProvider;

import app.network2.BandwidthObserver;
import app.network2.NetworkTypeObserver;

import okhttp3.OkHttpClient;

import app.media.peer.RtcConnectionFactory;

import pinning.MeetingDataRepositories;
import meeting.chat.data.PinControllerProvider;


import providers.ContextModule;
import providers.ContextProvider;
import providers.DebugPrefsProvider;
import providers.MeetingDependenciesProvider;
import providers.MeetingPrefsProvider;
import providers.NetworkModule;
import providers.NotificationManagerCompatProvider;
import providers.NotificationManagerProvider;
import providers.NotificationMapperProvider;
import providers.NotificationModule;
import providers.UserInfoProvider;
import providers.UserPrefsProvider;

import app.meeting.state.MeetingMessageStore;
import app.meeting.state.MeetingRepository;
import meeting.config.MeetingViewModel;
import app.meeting.state.CallRatingStore;
import app.meeting.state.MeetingStateHolder;

import retrofit2.Converter;
import retrofit2.Retrofit;

import rtc.media.PeerFactory;

import dagger.internal.DoubleCheck;

import app.janus.meeting.SessionManager;


import attendee2.SettingsProvider;

import janus.socket.ConnectionManager;
import janus.socket.SocketConnection;

import annotation.CallStateHandler;
import screenshare.MeetingEventSource;

import stores.ConferenceControlInternalProvider;
import stores.MeetingRepository_Factory;
import stores.PreferencesRepository_Factory;
import stores.SessionData_Factory;

import media.MediaManager;

import janus.notes.AnalyticsTracker;

import app.chat.continuations.UserRepository;

import screenshare.ParticipantStateSource;
import video.VideoOutManager;

/**
 * Each field is assigned exactly once, in initialize. Fields typed as plain factories are either
 * the raw input of a neighbouring DoubleCheck-wrapped field or objects passed on unwrapped, and in
 * that case any caching is left to the factory itself.
 */
public final class MeetingComponentImpl implements MeetingComponent {
  private Provider<Context> contextProvider;
  private Provider<Gson> gsonProvider;
  private Provider<PrefsStorage> userPrefsProvider;
  private Provider<PrefsStorage> meetingPrefsProvider;
  private Provider<PrefsStorage> debugPrefsProvider;
  /**
   * Used only as the input of preferencesRepositoryProvider; other code reads the cached wrapper
   * instead.
   */
  private PreferencesRepository_Factory preferencesRepositoryFactory;
  private Provider<CallRatingStore> preferencesRepositoryProvider;
  private Provider<Converter.Factory> gsonConverterFactoryProvider;
  private Provider<Retrofit.Builder> retrofitBuilderProvider;
  private Provider<MeetingDependencies> networkProvider;
  private Provider<OkHttpClient> okHttpClientProvider;
  private Provider<RestApiServiceGenerator> restApiServiceGeneratorProvider;
  private Provider<FirebirdApi> restClientProvider;
  private Provider<ApiTokenAuthenticationInterceptor> apiTokenAuthenticationInterceptorProvider;
  private Provider<FirebirdAuthenticatedApi> restAuthenticatedClientProvider;
  private Provider<MeetingMapper> restClientOkProvider;
  /**
   * Dispatcher handed only to the meeting repository factory.
   */
  private Provider<CoroutineDispatcher> restClientOkWsProvider;
  private MeetingRepository_Factory meetingRepositoryFactory;
  private Provider<MeetingRepository> meetingRepositoryProvider;
  private Provider<AudioManager> audioProvider;
  private Provider<AudioFocusMonitor> focusProvider;
  private Provider<TelephonyManager> telephonyManagerProvider;
  private Provider<PhoneStateProvider> callStateProvider;
  private Provider<AudioStreamManager> audioRouteMonitorProvider;
  private Provider<BluetoothUtil> bluetoothManagerProvider;
  private Provider<MediaService> mediaServiceProvider;
  private SessionData_Factory sessionDataFactory;
  private Provider<MeetingMessageStore> sessionDataProvider;
  /**
   * Dispatcher shared by the three connection managers and the session manager.
   */
  private Provider<CoroutineDispatcher> eventSourceLocalProvider;
  /**
   * Not wrapped in DoubleCheck. Each of the three connection managers receives this same raw
   * provider, so whether they share one instance depends on ApiClientProvider itself.
   */
  private ApiClientProvider retrofitEventSourceProvider;
  private Provider<ConnectionManager> localEventSourceProvider;
  private Provider<ConnectionManager> remoteEventSourceProvider;
  private Provider<ConnectionManager> cacheEventSourceProvider;
  private Provider<SocketConnection> currentEventListenerProvider;
  private Provider<EglBase> eglBaseProvider;
  private Provider<PeerFactory> apiClient3Provider;
  private Provider<MediaManager> apiProvider;
  private Provider<RtcConnectionFactory> apiClientOkProvider;
  private Provider<AudioManager2> apiWsProvider;
  private Provider<VideoOutManager> eventSource2Provider;
  private Provider<PollController> liveEventSourceProvider;
  private Provider<ParticipantStateSource> eventSource3Provider;
  private Provider<MeetingEventSource> connEventSourcePeerProvider;
  private Provider<CallStateHandler> eventListenerProvider;
  private Provider<CallActions> mediaManagerProvider;
  private Provider<SettingsManagerApi> eventHandlerProvider;
  private Provider<SpeedTest> networkStatsProvider;
  private Provider<ConnectivityManager> connectivityManagerProvider;
  private Provider<BandwidthObserver> networkRequestProvider;
  private Provider<NetworkTypeObserver> builderProvider;
  private Provider<NetworkObserver> networkQualityMonitorProvider;
  private Provider<NetworkManagerConfig> managerDependenciesFactoryProvider;
  private Provider<MeetingNetwork> socketChangeListenerProvider;
  private Provider<IE2eeManager> connectivityChangeReceiverProvider;
  private Provider<NotificationProvider> notificationActionFactoryProvider;
  private Provider<NotificationFactory> audioControlViewFactoryProvider;
  private Provider<AttendeeManager2> managerEventsSubscriberProvider;
  private Provider<SettingsProvider> userEventsSubscriberProvider;
  private Provider<AnalyticsTracker> apiEventBusProvider;
  private Provider<UserRepository> eventsTrackerProvider;
  /**
   * Written with its full package because the imported MeetingController is a different type, the
   * one held by pinStateHolderProvider.
   */
  private Provider<app.emoji3.MeetingController> usersRepositoryProvider;
  private Provider<BelmeVanManager2> sessionRepositoryInDerivedProvider;
  private Provider<MeetingAnalyticsManager> usersRepositoryInDerivedProvider;
  private Provider<CallRatingProvider> callRatingRepositoryProvider;
  private Provider<List<ParticipantListener>> listenersProvider;
  private Provider<SessionManager> eventSubscriberProvider;
  private Provider<BluetoothManager> bluetoothControlCallWrapperBuilderProvider;
  private Provider<MediaServiceFactory> executionSectionParserFactoryProvider;
  private Provider<ParticipantMapper> attachmentSubmitControlViewFactoryProvider2;
  private MediaJsonFactory mediaJsonFactory;
  private ConferenceControlInternalProvider conferenceControlInternalProvider;
  private Provider<MeetingStateHolder> conferenceControlProvider;
  private ViewModelFactory2 conferenceStoreFactory;
  private Provider<MeetingStateStore> conferenceStoreProvider;
  private ViewModelFactory serviceModule;
  private Provider<MeetingViewModel> recordingActionEventSubscriberFactoryProvider;
  private MeetingDataRepositories meetingDataRepositories;
  private Provider<PinControllerProvider> pinActionEventSubscriberFactoryProvider;
  private ChatProviderFactory pinActionEventSubscriberFactory;
  private Provider<MeetingController> pinStateHolderProvider;
  private Provider<IUserInfoProvider> userInfoProvider;
  private NotificationManagerCompatProvider prefsDelegateProvider;
  private NotificationManagerProvider secureDelegateProvider;
  private Provider<NotificationMapper> prefsDelegateProvider2;
  private ViewModelFactory3 speakerControlViewFactoryProvider;
  private Provider<NavigationHandler> broadcastingActionEventSubscriberFactoryProvider;
  /**
   * Uncached lambda that builds a new interactor on each get(). Injection only uses
   * presenterProvider, which wraps it.
   */
  private Provider<MeetingJoinInteractor> presenterModule2;
  private Provider<MeetingJoinInteractor> presenterProvider;

  /**
   * Package-private, so components come from code in this package such as Builder.build, and build
   * never passes a null module.
   */
  MeetingComponentImpl(ContextModule contextModuleParam,
      NetworkModule networkModuleParam, ActivityScopeModule activityScopeModuleParam,
      ActivityModule activityModuleParam, ActivityModule secondActivityModuleParam,
      ClassBridge classBridgeParam, ClassBridge audioClassBridgeParam,
      NotificationModule notificationModuleParam) {
    initialize(contextModuleParam, networkModuleParam, activityScopeModuleParam, activityModuleParam, secondActivityModuleParam, classBridgeParam, audioClassBridgeParam, notificationModuleParam);
  }

  /**
   * The order of the assignments matters. Each constructor receives fields assigned earlier, and a
   * field read before its assignment would still be null and be captured as a null provider. No
   * meeting object is created here: DoubleCheck defers construction to the first get(), so the
   * graph is built lazily on demand.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ContextModule contextModuleParam,
      final NetworkModule networkModuleParam, final ActivityScopeModule activityScopeModuleParam,
      final ActivityModule activityModuleParam, final ActivityModule secondActivityModuleParam,
      final ClassBridge classBridgeParam, final ClassBridge audioClassBridgeParam,
      final NotificationModule notificationModuleParam) {
    // Context comes first because the prefs, audio, telephony, connectivity, Bluetooth and
    // notification providers all read it.
    this.contextProvider = DoubleCheck.provider(new ContextProvider(contextModuleParam));
    // Gson is cached, so the three prefs stores, the converter factory, the mapper and
    // MediaJsonFactory all use the same instance.
    this.gsonProvider = DoubleCheck.provider(new IndexedProvider(activityScopeModuleParam, 2));
    // The three PrefsStorage providers share context and Gson, but each has its own cache, so they
    // yield three separate stores.
    this.userPrefsProvider = DoubleCheck.provider(new UserPrefsProvider(contextModuleParam, contextProvider, gsonProvider));
    this.meetingPrefsProvider = DoubleCheck.provider(new MeetingPrefsProvider(contextModuleParam, contextProvider, gsonProvider));
    this.debugPrefsProvider = DoubleCheck.provider(new DebugPrefsProvider(contextModuleParam, contextProvider, gsonProvider));
    // The repository combines the three stores and is exposed as a CallRatingStore through its
    // cached wrapper.
    this.preferencesRepositoryFactory = new PreferencesRepository_Factory(userPrefsProvider, meetingPrefsProvider, debugPrefsProvider);
    this.preferencesRepositoryProvider = DoubleCheck.provider(preferencesRepositoryFactory);
    // Retrofit chain: Gson feeds the converter factory, which feeds the builder. The builder and
    // the OkHttpClient then feed the service generator.
    this.gsonConverterFactoryProvider = DoubleCheck.provider(new GsonConverterFactoryProvider(activityScopeModuleParam, gsonProvider));
    this.retrofitBuilderProvider = DoubleCheck.provider(new RetrofitBuilderProvider(activityScopeModuleParam, gsonConverterFactoryProvider));
    // MeetingDependencies comes from the caller-supplied NetworkModule. It configures both HTTP
    // pieces below and the notification mapper.
    this.networkProvider = DoubleCheck.provider(new MeetingDependenciesProvider(networkModuleParam));
    // InterceptorFactory is used twice with the same module and dependencies, and only the
    // trailing integer differs. The field types show the results differ: an OkHttpClient here and
    // the token interceptor further down.
    this.okHttpClientProvider = DoubleCheck.provider(new InterceptorFactory(activityScopeModuleParam, networkProvider, 1));
    this.restApiServiceGeneratorProvider = DoubleCheck.provider(new RestApiServiceGeneratorProvider(activityScopeModuleParam, retrofitBuilderProvider, okHttpClientProvider));
    // Plain API client from the shared generator. The authenticated client further down adds the
    // token interceptor on top of the same generator.
    this.restClientProvider = DoubleCheck.provider(new ApiClientProvider(activityScopeModuleParam, restApiServiceGeneratorProvider, 1));
    this.apiTokenAuthenticationInterceptorProvider = DoubleCheck.provider(new InterceptorFactory(activityScopeModuleParam, networkProvider, 0));
    this.restAuthenticatedClientProvider = DoubleCheck.provider(new NetworkServiceFactory(activityScopeModuleParam, restApiServiceGeneratorProvider, apiTokenAuthenticationInterceptorProvider, 4));
    this.restClientOkProvider = DoubleCheck.provider(new AudioOrJsonProvider(activityScopeModuleParam, gsonProvider, 1));
    this.restClientOkWsProvider = DoubleCheck.provider(new IndexedProvider2(activityScopeModuleParam, 1));
    // The meeting repository needs both API clients, the mapper and the dispatcher, so it can only
    // be built after all four fields exist.
    this.meetingRepositoryFactory = new MeetingRepository_Factory(restClientProvider, restAuthenticatedClientProvider, restClientOkProvider, restClientOkWsProvider);
    this.meetingRepositoryProvider = DoubleCheck.provider(meetingRepositoryFactory);
    // Audio and call-state chain, all built from audioClassBridgeParam. The system AudioManager
    // feeds focus monitoring, TelephonyManager feeds phone-state tracking, and the route monitor
    // then combines AudioManager, focus and call state.
    this.audioProvider = DoubleCheck.provider(new ApiClientProvider(audioClassBridgeParam, contextProvider, 0));
    this.focusProvider = DoubleCheck.provider(new AudioOrJsonProvider(audioClassBridgeParam, audioProvider, 0));
    this.telephonyManagerProvider = DoubleCheck.provider(new TelephonyProvider(audioClassBridgeParam, contextProvider, 0));
    this.callStateProvider = DoubleCheck.provider(new ConnectionServiceFactory(audioClassBridgeParam, contextProvider, telephonyManagerProvider, 7));
    this.audioRouteMonitorProvider = DoubleCheck.provider(new AudioSocketProvider(audioClassBridgeParam, audioProvider, focusProvider, callStateProvider, 0));
    // The Bluetooth helper needs both the context and the shared AudioManager, so it must come
    // after audioProvider.
    this.bluetoothManagerProvider = DoubleCheck.provider(new SocketServiceFactory(audioClassBridgeParam, contextProvider, audioProvider, 8));
    this.mediaServiceProvider = DoubleCheck.provider(new IndexedProvider2(secondActivityModuleParam, 0));
    // Session data collects audio routing, Bluetooth, the AudioManager and the media service.
    // Conference control does not receive it directly; both meet in the view model factories.
    this.sessionDataFactory = new SessionData_Factory(audioRouteMonitorProvider, bluetoothManagerProvider, audioProvider, mediaServiceProvider);
    this.sessionDataProvider = DoubleCheck.provider(sessionDataFactory);
    this.eventSourceLocalProvider = DoubleCheck.provider(new EglBaseFactory(classBridgeParam, 1));
    // Receives the same cached OkHttpClient provider that the REST service generator uses.
    this.retrofitEventSourceProvider = new ApiClientProvider(activityModuleParam, okHttpClientProvider, 2);
    // Three ConnectionManager providers are built from identical inputs. Each has its own
    // DoubleCheck, so three distinct managers exist, and the socket connection receives them in
    // this order.
    this.localEventSourceProvider = DoubleCheck.provider(new ConnectionServiceFactory(classBridgeParam, eventSourceLocalProvider, retrofitEventSourceProvider, 4));
    this.remoteEventSourceProvider = DoubleCheck.provider(new ConnectionServiceFactory(classBridgeParam, eventSourceLocalProvider, retrofitEventSourceProvider, 2));
    this.cacheEventSourceProvider = DoubleCheck.provider(new ConnectionServiceFactory(classBridgeParam, eventSourceLocalProvider, retrofitEventSourceProvider, 1));
    // Built from all three managers. Its cached instance is the one nearly every manager below
    // receives, so they all work on the same connection.
    this.currentEventListenerProvider = DoubleCheck.provider(new ConnectionProvider(classBridgeParam, localEventSourceProvider, remoteEventSourceProvider, cacheEventSourceProvider, 1));
    // The EglBase is shared: the peer factory uses it, eglBase() returns it, and the full-screen
    // view receives it, so all three refer to one instance.
    this.eglBaseProvider = DoubleCheck.provider(new EglBaseFactory(classBridgeParam, 0));
    this.apiClient3Provider = DoubleCheck.provider(new ConnectionServiceFactory(classBridgeParam, contextProvider, eglBaseProvider, 6));
    // The media manager needs both the socket connection and the peer factory, so it must come
    // after both.
    this.apiProvider = DoubleCheck.provider(new ConnectionServiceFactory(classBridgeParam, currentEventListenerProvider, apiClient3Provider, 3));
    // RtcConnectionFactory combines the connection and the peer factory. The managers on the next
    // seven lines depend on it, which fixes their place after this line.
    this.apiClientOkProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, currentEventListenerProvider, apiClient3Provider, 7));
    this.apiWsProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, currentEventListenerProvider, apiClientOkProvider, 1));
    this.eventSource2Provider = DoubleCheck.provider(new ConnectionServiceFactory(classBridgeParam, currentEventListenerProvider, apiClientOkProvider, 5));
    this.liveEventSourceProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, currentEventListenerProvider, apiClientOkProvider, 4));
    this.eventSource3Provider = DoubleCheck.provider(new NetworkServiceFactory(classBridgeParam, currentEventListenerProvider, apiClientOkProvider, 1));
    this.connEventSourcePeerProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, currentEventListenerProvider, apiClientOkProvider, 6));
    this.eventListenerProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, currentEventListenerProvider, apiClientOkProvider, 0));
    this.mediaManagerProvider = DoubleCheck.provider(new ConnectionServiceFactory(classBridgeParam, currentEventListenerProvider, apiClientOkProvider, 0));
    this.eventHandlerProvider = DoubleCheck.provider(new NetworkServiceFactory(classBridgeParam, currentEventListenerProvider, apiClient3Provider, 3));
    // Network monitoring chain: the ConnectivityManager, built from context, feeds the bandwidth
    // and network-type observers, which combine into the network observer.
    this.networkStatsProvider = DoubleCheck.provider(new IndexedProvider3(classBridgeParam, 1));
    this.connectivityManagerProvider = DoubleCheck.provider(new ConnectivityFactory(classBridgeParam, contextProvider, 0));
    this.networkRequestProvider = DoubleCheck.provider(new SocketListFactory(classBridgeParam, connectivityManagerProvider, 0));
    this.builderProvider = DoubleCheck.provider(new NetworkStatsFactory(classBridgeParam, connectivityManagerProvider, 1));
    this.networkQualityMonitorProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, networkRequestProvider, builderProvider, 5));
    // Created before the MeetingNetwork that needs it, and reused for the notification provider a
    // few lines down.
    this.managerDependenciesFactoryProvider = DoubleCheck.provider(new IndexedProvider3(classBridgeParam, 0));
    // MeetingNetwork joins the socket connection with the speed test, the network observer and the
    // config, so it must come after all four.
    this.socketChangeListenerProvider = DoubleCheck.provider(new ConnectionMonitorFactory(classBridgeParam, currentEventListenerProvider, networkStatsProvider, networkQualityMonitorProvider, managerDependenciesFactoryProvider));
    // The remaining managers take the socket connection and, where more arguments appear, the peer
    // factory or the config provider. None of them takes another manager's provider, so their
    // relative order is free.
    this.connectivityChangeReceiverProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, currentEventListenerProvider, apiClient3Provider, 2));
    this.notificationActionFactoryProvider = DoubleCheck.provider(new AudioSocketProvider(classBridgeParam, currentEventListenerProvider, apiClient3Provider, managerDependenciesFactoryProvider, 1));
    this.audioControlViewFactoryProvider = DoubleCheck.provider(new SocketListFactory(classBridgeParam, currentEventListenerProvider, 1));
    this.managerEventsSubscriberProvider = DoubleCheck.provider(new NetworkServiceFactory(classBridgeParam, currentEventListenerProvider, apiClient3Provider, 0));
    this.userEventsSubscriberProvider = DoubleCheck.provider(new ConnectivityFactory(classBridgeParam, currentEventListenerProvider, 2));
    this.apiEventBusProvider = DoubleCheck.provider(new ConnectivityFactory(classBridgeParam, currentEventListenerProvider, 4));
    this.eventsTrackerProvider = DoubleCheck.provider(new NetworkStatsFactory(classBridgeParam, currentEventListenerProvider, 0));
    this.usersRepositoryProvider = DoubleCheck.provider(new ConnectivityFactory(classBridgeParam, currentEventListenerProvider, 1));
    this.sessionRepositoryInDerivedProvider = DoubleCheck.provider(new SocketServiceFactory(classBridgeParam, currentEventListenerProvider, apiClient3Provider, 3));
    this.usersRepositoryInDerivedProvider = DoubleCheck.provider(new ConnectivityFactory(classBridgeParam, currentEventListenerProvider, 3));
    this.callRatingRepositoryProvider = DoubleCheck.provider(new NetworkServiceFactory(classBridgeParam, currentEventListenerProvider, apiClient3Provider, 2));
    // All 21 manager providers go into one cached list of ParticipantListener. Each provider is
    // itself cached, so the list holds the same instances as the fields. A manager created above
    // but not passed here is absent from the list.
    this.listenersProvider = DoubleCheck.provider(new ManagerListFactory(classBridgeParam, apiProvider, apiWsProvider, eventSource2Provider, liveEventSourceProvider, eventSource3Provider, connEventSourcePeerProvider, eventListenerProvider, mediaManagerProvider, eventHandlerProvider, socketChangeListenerProvider, connectivityChangeReceiverProvider, notificationActionFactoryProvider, audioControlViewFactoryProvider, managerEventsSubscriberProvider, userEventsSubscriberProvider, apiEventBusProvider, eventsTrackerProvider, usersRepositoryProvider, sessionRepositoryInDerivedProvider, usersRepositoryInDerivedProvider, callRatingRepositoryProvider));
    // The session manager receives the dispatcher, the socket connection and the manager list, so
    // it has to come after the list.
    this.eventSubscriberProvider = DoubleCheck.provider(new ConnectionProvider(classBridgeParam, eventSourceLocalProvider, currentEventListenerProvider, listenersProvider, 0));
    // The Bluetooth manager and the two chat media bindings come from the same module instance
    // that supplies mediaServiceProvider.
    this.bluetoothControlCallWrapperBuilderProvider = DoubleCheck.provider(new TelephonyProvider(secondActivityModuleParam, contextProvider, 1));
    this.executionSectionParserFactoryProvider = DoubleCheck.provider(new IndexedProvider(secondActivityModuleParam, 0));
    this.attachmentSubmitControlViewFactoryProvider2 = DoubleCheck.provider(new IndexedProvider(secondActivityModuleParam, 1));
    // Uncached. It wraps the shared Gson and is passed straight into conference control.
    this.mediaJsonFactory = new MediaJsonFactory(gsonProvider);
    // Arguments are positional and follow the constructor's order, not the list's: the media
    // manager and the event listener swap places, and the notification provider and the
    // BelmeVanManager2 provider are not passed here. ChatEmojiFactory.create() runs once, during
    // initialize, so conference control keeps that single factory.
    this.conferenceControlInternalProvider = new ConferenceControlInternalProvider(eventSubscriberProvider, apiProvider, apiWsProvider, eventSource2Provider, liveEventSourceProvider, eventSource3Provider, connEventSourcePeerProvider, mediaManagerProvider, eventListenerProvider, eventHandlerProvider, connectivityChangeReceiverProvider, managerEventsSubscriberProvider, audioControlViewFactoryProvider, userEventsSubscriberProvider, apiEventBusProvider, eventsTrackerProvider, usersRepositoryProvider, usersRepositoryInDerivedProvider, callRatingRepositoryProvider, socketChangeListenerProvider, bluetoothControlCallWrapperBuilderProvider, ChatEmojiFactory.create(), executionSectionParserFactoryProvider, mediaServiceProvider, attachmentSubmitControlViewFactoryProvider2, mediaJsonFactory);
    // Cached conference control. Every view model, chat and controller factory below reads this
    // state holder, so they all see one shared meeting state.
    this.conferenceControlProvider = DoubleCheck.provider(conferenceControlInternalProvider);
    // The meeting state store combines preferences, the meeting repository, session data and
    // conference control. MessageBuilderFactory.create() is evaluated once here.
    this.conferenceStoreFactory = new ViewModelFactory2(preferencesRepositoryProvider, meetingRepositoryProvider, sessionDataProvider, conferenceControlProvider, MessageBuilderFactory.create());
    this.conferenceStoreProvider = DoubleCheck.provider(conferenceStoreFactory);
    // MeetingViewModel is built from session data, conference control and preferences. The service
    // casts this same instance to MeetingConfigInteractor when it builds the overlay controller.
    this.serviceModule = new ViewModelFactory(sessionDataProvider, conferenceControlProvider, preferencesRepositoryProvider);
    this.recordingActionEventSubscriberFactoryProvider = DoubleCheck.provider(serviceModule);
    // The chat repository and the meeting controller both depend only on conference control.
    this.meetingDataRepositories = new MeetingDataRepositories(conferenceControlProvider);
    this.pinActionEventSubscriberFactoryProvider = DoubleCheck.provider(meetingDataRepositories);
    this.pinActionEventSubscriberFactory = new ChatProviderFactory(conferenceControlProvider);
    this.pinStateHolderProvider = DoubleCheck.provider(pinActionEventSubscriberFactory);
    // User info comes from the caller-supplied NetworkModule and feeds both the notification
    // mapper and the join interactor.
    this.userInfoProvider = DoubleCheck.provider(new UserInfoProvider(networkModuleParam));
    // The two notification manager providers are not cached and are used only as inputs of the
    // notification mapper.
    this.prefsDelegateProvider = new NotificationManagerCompatProvider(notificationModuleParam, contextProvider);
    this.secureDelegateProvider = new NotificationManagerProvider(notificationModuleParam, contextProvider);
    // The notification mapper needs context, user info, both notification managers and the
    // MeetingDependencies, so it is assigned after all of them.
    this.prefsDelegateProvider2 = DoubleCheck.provider(new NotificationMapperProvider(notificationModuleParam, contextProvider, userInfoProvider, prefsDelegateProvider, secureDelegateProvider, networkProvider));
    // NavigationHandler is built from conference control; the binder receives it as its load
    // interactor.
    this.speakerControlViewFactoryProvider = new ViewModelFactory3(conferenceControlProvider);
    this.broadcastingActionEventSubscriberFactoryProvider = DoubleCheck.provider(speakerControlViewFactoryProvider);
    // The session repository combines user info, preferences, the meeting repository and the view
    // model. It must stay below all four.
    // The join interactor has no generated factory: it is built here from the same four providers.
    this.presenterModule2 = () -> new MeetingJoinInteractor2(userInfoProvider.get(), preferencesRepositoryProvider.get(), meetingRepositoryProvider.get(), conferenceControlProvider.get());
    this.presenterProvider = DoubleCheck.provider(presenterModule2);
  }

  /**
   * Builds a fresh set of observers on every call, while the interactors and the mapper they
   * receive come from cached providers. Injecting twice therefore gives new observers that share
   * the old state.
   */
  @Override
  public final void injectConferenceService(ConferenceConnectionService service) {
    // The four interactor fields receive the same cached objects that the binder and the accessors
    // hand out.
    service.meetingInteractor = conferenceStoreProvider.get();
    service.meetingConfigInteractor = recordingActionEventSubscriberFactoryProvider.get();
    service.chatInteractor = pinActionEventSubscriberFactoryProvider.get();
    service.attendeeInteractor = pinStateHolderProvider.get();
    service.notificationMapper = prefsDelegateProvider2.get();
    // Several observers receive the same notification mapper and interactor. This relies on those
    // providers being cached: without caching, each observer would see a different instance.
    service.notificationsObserver = new NotificationsObserver(prefsDelegateProvider2.get(), conferenceStoreProvider.get());
    service.volumeChangeObserver = new VolumeChangeObserver(contextProvider.get(), conferenceStoreProvider.get());
    service.serviceStateObserver = new ServiceStateObserver(prefsDelegateProvider2.get(), conferenceStoreProvider.get(), broadcastingActionEventSubscriberFactoryProvider.get(), recordingActionEventSubscriberFactoryProvider.get());
    // The navigation controller is the only observer given the join interactor, the same one the
    // binder receives.
    service.meetingStartObserver = new MeetingNavigationController(prefsDelegateProvider2.get(), conferenceStoreProvider.get(), broadcastingActionEventSubscriberFactoryProvider.get(), presenterProvider.get());
    service.joinRequestsObserver = new ConferenceStateObserver(prefsDelegateProvider2.get(), conferenceStoreProvider.get());
    // The view model is cast to MeetingConfigInteractor. If the instance does not implement it,
    // the cast throws ClassCastException during injection.
    service.screenOverlayWindowsObserver = new OverlayController(conferenceStoreProvider.get(), (MeetingConfigInteractor) recordingActionEventSubscriberFactoryProvider.get(), prefsDelegateProvider2.get());
  }

  @Override
  public final void inject(ConferenceConnectionServiceBinder binder) {
    binder.meetingConfigInteractor = recordingActionEventSubscriberFactoryProvider.get();
    binder.meetingInteractor = conferenceStoreProvider.get();
    binder.meetingLoadInteractor = broadcastingActionEventSubscriberFactoryProvider.get();
    binder.meetingJoinInteractor = presenterProvider.get();
  }

  /**
   * Accessors return the cached instances, so a caller gets the same objects that injection hands
   * out.
   */
  @Override
  public final Context context() {
    return contextProvider.get();
  }

  @Override
  public final MeetingStateStore meetingStateStore() {
    return conferenceStoreProvider.get();
  }

  @Override
  public final MeetingViewModel meetingViewModel() {
    return recordingActionEventSubscriberFactoryProvider.get();
  }

  @Override
  public final EglBase eglBase() {
    return eglBaseProvider.get();
  }

  @Override
  public final MeetingController meetingController() {
    return pinStateHolderProvider.get();
  }

  @Override
  public final PinControllerProvider chatRepository() {
    return pinActionEventSubscriberFactoryProvider.get();
  }

  /**
   * The view receives cached shared state plus three helpers created anew on every call.
   */
  public final void inject(ViewFullScreen view) {
    Context context = contextProvider.get();
    // The null check runs before any field is written, so a null view fails with
    // NullPointerException and nothing is injected.
    Objects.requireNonNull(view);
    view.eglBase = eglBaseProvider.get();
    view.viewModel = conferenceStoreProvider.get();
    view.sessionMonitor = recordingActionEventSubscriberFactoryProvider.get();
    view.eventNotifier = pinActionEventSubscriberFactoryProvider.get();
    view.pinStateHolder = pinStateHolderProvider.get();
    view.exitMessageBuilder = new ExitMessageBuilder();
    // Both helpers call contextProvider.get() again; the provider is cached, so they receive the
    // same Context.
    view.meetingTypeProvider = new MeetingTypeProvider(contextProvider.get());
    view.meetingOptionController = new NotificationFactoryProvider(contextProvider.get());
  }

  /**
   * Only the context and network modules have setters. The other six fields are never assigned
   * outside build, so build always creates them.
   */
  public static final class Builder {
    private ContextModule contextModule;
    private NetworkModule networkModule;
    private ActivityScopeModule activityScopeModule;
    private ActivityModule activityModule;
    private ActivityModule secondActivityModule;
    private ClassBridge classBridge;
    private ClassBridge audioClassBridge;
    private NotificationModule notificationModule;

    Builder() {
    }

    /**
     * Stores the module. A later call replaces it, and null is accepted here but rejected by
     * build.
     */
    public final Builder setAppModule(ContextModule contextModule) {
      this.contextModule = contextModule;
      return this;
    }

    public final Builder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = networkModule;
      return this;
    }

    public final MeetingComponent build() {
      // Preconditions.checkBuilderRequirement throws IllegalStateException naming the class if
      // either required module was never set.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      // Defaults are written back into the builder fields. A second build on the same builder
      // reuses these module instances but gets a new component with its own provider caches.
      if (activityScopeModule == null) {
        this.activityScopeModule = new ActivityScopeModule();
      }
      if (activityModule == null) {
        this.activityModule = new ActivityModule();
      }
      if (secondActivityModule == null) {
        this.secondActivityModule = new ActivityModule();
      }
      if (classBridge == null) {
        // Two separate ClassBridge instances with different constructor arguments: one feeds the
        // socket, media and network chain, the other only the audio and telephony chain.
        this.classBridge = new ClassBridge(6);
      }
      if (audioClassBridge == null) {
        this.audioClassBridge = new ClassBridge(5);
      }
      if (notificationModule == null) {
        this.notificationModule = new NotificationModule();
      }
      return new MeetingComponentImpl(contextModule, networkModule, activityScopeModule, activityModule, secondActivityModule, classBridge, audioClassBridge, notificationModule);
    }
  }
}
