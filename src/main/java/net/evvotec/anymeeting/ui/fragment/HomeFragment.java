/*
 * Hosts the home screen, where one child container shows either the calendar module's fragment or
 * a plain home content fragment, chosen by DebugValueFormatter.isCalendarEnabled when the view is
 * created. Injected fields, set in onAttach, supply the calendar module's HTTP client builder,
 * token provider, logger and analytics. onViewCreated binds the MeetingViewModel's events to
 * navigation, dialogs, toasts, URLs, deep links and permission requests, all tied to the view
 * lifecycle. Permission requests go through MainActivity's PermissionHelper, with callbacks that
 * reach back into the view models through the static accessors.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import java.util.Objects;

import g.m;
import g.s.c.k;
import g.s.c.l;
import g.s.c.x;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.AppConfig;
import net.evvotec.anymeeting.MeetingApp;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.di.AppComponent;
import net.evvotec.anymeeting.janus.util.DebugValueFormatter;
import net.evvotec.anymeeting.ui.MainActivity;
import net.evvotec.anymeeting.ui.model.DialogInfo;
import net.evvotec.anymeeting.ui.model.MeetingJoinData;
import net.evvotec.anymeeting.ui.model.PermissionRequest;
import net.evvotec.anymeeting.ui.util.PermissionHelper;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultViewModelFactory;
import net.evvotec.anymeeting.ui.util.extensions.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;
import net.evvotec.anymeeting.ui.viewmodel.lobby.LobbyViewModel;
import net.evvotec.anymeeting.ui.viewmodel.meeting.MeetingViewModel;
import net.evvotec.anymeeting.ui.widgets.dialogs.DialogFactory;
import net.evvotec.anymeeting.ui.widgets.dialogs.ProgressDialog;
import net.evvotec.anymeeting.utils.LiveDataUtils;
import net.evvotec.calendar.CalendarEnvironment;
import net.evvotec.calendar.data.remote.auth.token.CalendarTokenProvider;
import net.evvotec.calendar.ui.fragment.CalendarCallbacks;
import net.evvotec.calendar.ui.fragment.CalendarFragment;
import net.evvotec.calendar.ui.fragment.CalendarNavigation;
import net.evvotec.calendar.ui.fragment.SignUpUriHandler;
import net.evvotec.calendar.ui.util.monitoring.CalendarModuleAnalytics;
import net.evvotec.calendar.ui.util.monitoring.CalendarModuleLogger;

import okhttp3.OkHttpClient;

public final class HomeFragment extends BaseFragment implements CalendarCallbacks, CalendarNavigation, CalendarModuleProvider {
    public static final int defaultIndex;
    /**
     * Holds the progress dialog last created by the progress observer, so that the next change can
     * dismiss it before another one is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * These four fields are filled by the injection in onAttach. Their getters never return null
     * and do not complete normally while a field is unset.
     */
    public OkHttpClient.Builder okhttpClientBuilder;
    public CalendarTokenProvider calendarTokenProvider;
    public CalendarModuleLogger calendarModuleLogger;
    public CalendarModuleAnalytics calendarModuleAnalytics;
    /**
     * Both view models are created lazily on the first getValue. The meeting model's factory is
     * given a FragmentOwnerProvider, while the lobby model's factory is given this fragment
     * itself.
     */
    private final g.e meetingViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, x.b(MeetingViewModel.class), new FragmentViewModelFactory(7, new FragmentOwnerProvider(this)), DefaultViewModelFactory.MEETING);
    private final g.e homeViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, x.b(LobbyViewModel.class), new FragmentViewModelFactory(6, this), DefaultViewModelFactory.LOBBY);

    public HomeFragment() {
        super(R.layout.fragment_home, null, null, null, false, 30, null);
    }

    static {
        defaultIndex = 0;
    }

    /**
     * These static accessors let the nested observers and the permission callbacks in this package
     * reach private state and the lazy view models.
     */
    public static final CalendarFragment accessCalendarFragment(HomeFragment fragment) {
        return fragment.findCalendarFragment();
    }

    public static final LobbyViewModel getHomeViewModel(HomeFragment fragment) {
        return (LobbyViewModel) fragment.homeViewModel.getValue();
    }

    public static final ProgressDialog getProgressDialog(HomeFragment fragment) {
        return fragment.progressDialog;
    }

    public static final MeetingViewModel getMeetingViewModel(HomeFragment fragment) {
        return fragment.getMeetingViewModelInstance();
    }

    public static final void setProgressDialog(HomeFragment fragment, ProgressDialog dialog) {
        fragment.progressDialog = dialog;
    }

    @Override
    public OkHttpClient.Builder getOkhttpClientBuilder() {
        OkHttpClient.Builder builder = this.okhttpClientBuilder;
        if (builder != null) {
            return builder;
        }
        // Reached only when injection has not set the field; the throw null that follows makes
        // sure the method never returns null.
        k.k("okhttpClientBuilder");
        throw null;
    }

    @Override
    public CalendarTokenProvider getCalendarTokenProvider() {
        CalendarTokenProvider calendarTokenProvider2 = this.calendarTokenProvider;
        if (calendarTokenProvider2 != null) {
            return calendarTokenProvider2;
        }
        k.k("calendarTokenProvider");
        throw null;
    }

    @Override
    public void onStartMeeting(String str) {
        k.e(str, "meetingUrl");
        j.a.a.a("calendar callbacks onStartMeeting " + str);
        MeetingViewModel viewModel = getMeetingViewModelInstance();
        // The URL string is parsed into the Uri that startMeeting accepts. Uri.parse does not
        // validate its input, so a malformed URL still reaches the view model.
        Uri uri = Uri.parse(str);
        k.d(uri, "Uri.parse(meetingUrl)");
        viewModel.startMeeting(uri);
    }

    @Override
    public CalendarEnvironment getCalendarEnvironment() {
        // The ordinal maps 0 to PUB, 1 to QA, 2 to DEV and any other value to PRE_PROD. For
        // example, ordinal 1 fails the first test, passes the second and yields QA.
        int ordinal = AppConfig.getEnvironment().ordinal();
        return ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? CalendarEnvironment.PRE_PROD : CalendarEnvironment.DEV : CalendarEnvironment.QA : CalendarEnvironment.PUB;
    }

    @Override
    public void onCalendarAuthError() {
        j.a.a.a("calendar callbacks onAuthError");
        // Calendar authentication failures are passed on to the meeting view model to handle.
        getMeetingViewModelInstance().handleCalendarAuthError();
    }

    @Override
    public void onCalendarFinished() {
    }

    @Override
    public void onAttach(Context context) {
        k.e(context, "context");
        // super.onAttach runs first, and then injection fills the four public fields before
        // onCreateView adds the child fragment that may read them.
        super.onAttach(context);
        ((AppComponent) MeetingApp.getComponent()).inject(this);
    }

    @Override
    public void requestCalendarPermissions() {
        PermissionHelper helper;
        // Request code 302 is used below API level 26 and 301 from API 26 up; every permission
        // request in this fragment makes the same choice.
        int i = Build.VERSION.SDK_INT < 26 ? 302 : 301;
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        // The request is made only when the host is MainActivity and its helper exists. Otherwise
        // nothing happens and no callback fires.
        if (!(mainActivity == null || (helper = mainActivity.getPermissionHelper()) == null)) {
            // The fragment is passed twice: once as the Fragment used for strings and the
            // activity, and once as the HomeFragment whose meeting view model starts the meeting.
            helper.requestPermissions(getActivity(), i, new CalendarPermissionCallback(this, this));
        }
    }

    @Override
    public void navigateToJoinMeeting() {
        ViewUtils.navigate(this, R.id.action_to_joinMeetingFragment, null, null, null, 14);
    }

    @Override
    public void onDialogResult(String str, Bundle bundle) {
        k.e(str, "id");
        k.e(bundle, "data");
        MeetingViewModel viewModel = getMeetingViewModelInstance();
        Context activity = getActivity();
        Objects.requireNonNull(viewModel);
        k.e(str, "dialogId");
        k.e(bundle, "data");
        // Only the dialog id "MCU_MEETING" has an action, and only while an activity is attached;
        // the data bundle is not read.
        if (k.a(str, "MCU_MEETING") && activity != null) {
            // Open the separate meeting app if installed, otherwise send the user to install it
            if (CallsHelper.isAppInstalled(activity, "net.serverdata.onlinemeeting")) {
                k.e(activity, "$this$openApp");
                k.e("net.serverdata.onlinemeeting", "pkg");
                // An installed package can still lack a launcher activity. In that case
                // getLaunchIntentForPackage returns null and a toast is shown instead.
                Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage("net.serverdata.onlinemeeting");
                if (launchIntentForPackage != null) {
                    CallsHelper.startActivitySafely(activity, launchIntentForPackage);
                } else {
                    String string = activity.getString(R.string.no_activity_found);
                    k.d(string, "getString(R.string.no_activity_found)");
                    ViewUtils.showToast(activity, string);
                }
            } else {
                CallsHelper.openStore(activity, "net.serverdata.onlinemeeting");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        k.e(layoutInflater, "inflater");
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The flag is read on every view creation, so it decides which child fills
        // containerCalendar each time the view is rebuilt.
        if (DebugValueFormatter.isCalendarEnabled()) {
            // The child is looked up by tag first so that a second calendar fragment is not added
            // when the child fragment manager already holds one, such as after it restores state.
            if (findCalendarFragment() == null) {
                Bundle arguments = getArguments();
                String str = null;
                if (arguments != null) {
                    // When present, the confirm URL argument is handed to the new calendar
                    // fragment; onViewCreated also delivers it to handleSignUpUri.
                    str = CallsHelper.getStringArgument(arguments, getContext(), R.string.arg_navigation_calendar_confirm_url);
                }
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.p(R.id.containerCalendar, CalendarFragment.Companion.newInstance(str), "calendar_fragment");
                transaction.j();
            }
        } else if (!(getChildFragmentManager().findFragmentByTag("home_content_fragment") instanceof HomeContentFragment)) {
            FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
            transaction2.p(R.id.containerCalendar, new HomeContentFragment(), "home_content_fragment");
            transaction2.j();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        k.e(view, "view");
        super.onViewCreated(view, bundle);
        MeetingViewModel meetingViewModel2 = getMeetingViewModelInstance();
        // Every observer uses getViewLifecycleOwner, so each one is removed when the view is
        // destroyed and registered again on the next onViewCreated. Toast and open-URL events
        // share MessageEventHandler, selected by type 0 and 1.
        LiveDataUtils.observeEvent(meetingViewModel2.getJoinMeetingEvent(), getViewLifecycleOwner(), new MeetingSelectObserver(this));
        LiveDataUtils.observeEvent(meetingViewModel2.getDialogEvent(), getViewLifecycleOwner(), new DialogObserver(this));
        LiveDataUtils.observeEvent(meetingViewModel2.getToastEvent(), getViewLifecycleOwner(), new MessageEventHandler(0, this));
        LiveDataUtils.observeEvent(meetingViewModel2.getLogoutEvent(), getViewLifecycleOwner(), new LogoutObserver(this));
        LiveDataUtils.observeEvent(meetingViewModel2.getOpenUrlEvent(), getViewLifecycleOwner(), new MessageEventHandler(1, this));
        meetingViewModel2.getProgressVisible().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                // A null value is ignored. Any other value first dismisses the dialog shown last,
                // and true then creates and shows a fresh loading dialog, so repeated true values
                // replace the dialog rather than stacking them.
                Boolean visible = (Boolean) o;
                if (visible != null) {
                    boolean booleanValue = visible;
                    DialogFragment currentDialog = HomeFragment.getProgressDialog(HomeFragment.this);
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    if (booleanValue) {
                        HomeFragment fragment = HomeFragment.this;
                        String string = fragment.getString(R.string.dialog_progress_loading_text);
                        k.d(string, "getString(R.string.dialog_progress_loading_text)");
                        HomeFragment.setProgressDialog(fragment, ProgressDialog.newInstance(string));
                        DialogFragment newDialog = HomeFragment.getProgressDialog(HomeFragment.this);
                        if (newDialog != null) {
                            newDialog.show(HomeFragment.this.getParentFragmentManager(), "DIALOG_TAG");
                        }
                    }
                }
            }
        });
        LiveDataUtils.observeEvent(meetingViewModel2.getMeetingUriEvent(), getViewLifecycleOwner(), new DeepLinkObserver(this));
        meetingViewModel2.getNavigationEvent().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                // Each emitted Integer is used directly as the destination or action id to
                // navigate to.
                Integer id = (Integer) o;
                HomeFragment fragment = HomeFragment.this;
                k.d(id, "id");
                ViewUtils.navigate(fragment, id, null, null, null, 14);
            }
        });
        LiveDataUtils.observeEvent(meetingViewModel2.getPermissionRequestEvent(), getViewLifecycleOwner(), new PermissionRequestObserver(this));
        meetingViewModel2.getMeetingFinishedEvent().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String meetingId = (String) o;
                // A finished meeting id goes to whichever child the calendar flag selects. That is
                // the calendar fragment if it is found, otherwise the home content fragment when
                // it is a MeetingFinishedListener; with no matching child the id is dropped.
                if (meetingId != null) {
                    if (DebugValueFormatter.isCalendarEnabled()) {
                        CalendarFragment calendarFragment = HomeFragment.accessCalendarFragment(HomeFragment.this);
                        if (calendarFragment != null) {
                            calendarFragment.onMeetingFinished(meetingId);
                        }
                    } else {
                        Fragment contentFragment = HomeFragment.this.getChildFragmentManager().findFragmentByTag("home_content_fragment");
                        HomeContentFragment homeContentFragment = contentFragment instanceof HomeContentFragment ? (HomeContentFragment) contentFragment : null;
                        HomeContentFragment listener = null;
                        if (homeContentFragment instanceof MeetingFinishedListener) {
                            listener = homeContentFragment;
                        }
                        if (listener != null) {
                            listener.onMeetingFinished(meetingId);
                        }
                    }
                }
            }
        });
        // These start-up actions run only when there is no saved state. After a restore from saved
        // state the bundle is non-null, so the arguments do not start a meeting or replay the
        // confirm URL a second time.
        if (bundle == null) {
            if (CallsHelper.getBooleanArgument(getArguments(), getContext(), R.string.arg_navigation_start_meeting)) {
                int i = 301;
                if (Build.VERSION.SDK_INT < 26) {
                    i = 302;
                }
                FragmentActivity activity = getActivity();
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                if (mainActivity != null) {
                    PermissionHelper helper = mainActivity.getPermissionHelper();
                    if (helper != null) {
                        // On grant, StartMeetingPermissionCallback starts a meeting from the code,
                        // email and name arguments.
                        helper.requestPermissions(getActivity(), i, new StartMeetingPermissionCallback(this, this));
                    }
                }
            }
            Bundle arguments = getArguments();
            if (arguments != null) {
                String confirmUrl = CallsHelper.getStringArgument(arguments, getContext(), R.string.arg_navigation_calendar_confirm_url);
                if (confirmUrl != null) {
                    Uri parse = Uri.parse(confirmUrl);
                    if (parse == null) {
                        return;
                    }
                    CalendarFragment calendarFragment = findCalendarFragment();
                    // The URI is delivered only when the calendar child exists and implements
                    // SignUpUriHandler. With the calendar disabled there is no such child, so the
                    // URL is ignored.
                    CalendarFragment uriHandler = calendarFragment instanceof SignUpUriHandler ? calendarFragment : null;
                    if (uriHandler != null) {
                        uriHandler.handleSignUpUri(parse);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the child tagged "calendar_fragment" when it is a CalendarFragment, and null
     * otherwise, including when the calendar is disabled.
     */
    private final CalendarFragment findCalendarFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("calendar_fragment");
        if (!(fragment instanceof CalendarFragment)) {
            fragment = null;
        }
        return (CalendarFragment) fragment;
    }

    public static final class MeetingSelectObserver extends l implements g.s.b.l {
        public final HomeFragment fragment;

        public MeetingSelectObserver(HomeFragment homeFragment) {
            super(1);
            this.fragment = homeFragment;
        }

        @Override
        public Object invoke(Object obj) {
            MeetingJoinData meetingJoinData = (MeetingJoinData) obj;
            k.e(meetingJoinData, "it");
            // The join data is stored in the lobby view model before navigating, so it is already
            // there when the meeting fragment opens.
            HomeFragment.getHomeViewModel(this.fragment).setJoinData(meetingJoinData);
            ViewUtils.navigate(this.fragment, R.id.action_mainContentFragment_to_meetingFragment, null, null, null, 14);
            return m.a;
        }
    }

    public static final class DialogObserver extends l implements g.s.b.l {
        public final HomeFragment fragment;

        public DialogObserver(HomeFragment homeFragment) {
            super(1);
            this.fragment = homeFragment;
        }

        @Override
        public Object invoke(Object obj) {
            DialogInfo dialogInfo = (DialogInfo) obj;
            k.e(dialogInfo, "it");
            Context context = this.fragment.getContext();
            // When the fragment is detached there is no context, and no dialog is shown.
            if (context != null) {
                DialogFactory.DialogBuilder builder = DialogFactory.Companion;
                k.d(context, "fragmentContext");
                String title = dialogInfo.getTitle();
                // A null title becomes an empty string, and a null positive button text falls back
                // to android.R.string.ok. The dialog id, negative text and data are passed along
                // unchanged.
                String titleText = title == null ? "" : title;
                String dialogId = dialogInfo.getId();
                String message = dialogInfo.getMessage();
                Integer positiveButtonText = dialogInfo.getPositiveButtonText();
                CallsHelper.showDialog(DialogFactory.DialogBuilder.createDefault(builder, context, titleText, message, null, dialogId, null, null,
                        positiveButtonText != null ? positiveButtonText.intValue() : android.R.string.ok, null, dialogInfo.getNegativeButtonText(), null, dialogInfo.getData(),
                        1384), this.fragment, null, null, 0, 14);
            }
            return m.a;
        }
    }

    public static final class LogoutObserver extends l implements g.s.b.l {
        public final HomeFragment fragment;

        public LogoutObserver(HomeFragment homeFragment) {
            super(1);
            this.fragment = homeFragment;
        }

        @Override
        public Object invoke(Object obj) {
            ((Boolean) obj).booleanValue();
            // The Boolean payload is unboxed and then not used. Every logout event is tracked
            // under ACCOUNT before the global logout navigation.
            AnalyticsTracker.INSTANCE.trackEvent("logout", AnalyticsCategory.ACCOUNT);
            ViewUtils.navigate(this.fragment, R.id.action_global_logout, null, null, null, 14);
            return m.a;
        }
    }

    public static final class DeepLinkObserver extends l implements g.s.b.l {
        public final HomeFragment fragment;

        public DeepLinkObserver(HomeFragment homeFragment) {
            super(1);
            this.fragment = homeFragment;
        }

        @Override
        public Object invoke(Object obj) {
            Uri uri = (Uri) obj;
            k.e(uri, "it");
            // Each deep-link Uri is handed to the lobby view model's default URI handling.
            LobbyViewModel.handleUriDefault(HomeFragment.getHomeViewModel(this.fragment), uri, false, 2);
            return m.a;
        }
    }

    public static final class PermissionRequestObserver extends l implements g.s.b.l {
        public final HomeFragment fragment;

        public PermissionRequestObserver(HomeFragment homeFragment) {
            super(1);
            this.fragment = homeFragment;
        }

        @Override
        public Object invoke(Object obj) {
            PermissionHelper helper;
            PermissionRequest permissionRequest = (PermissionRequest) obj;
            k.e(permissionRequest, "it");
            Fragment homeFragment = this.fragment;
            // This makes the same request-code choice as requestCalendarPermissions. It also does
            // nothing in the same way when the host is not MainActivity or has no helper.
            int i = Build.VERSION.SDK_INT < 26 ? 302 : 301;
            FragmentActivity activity = homeFragment.getActivity();
            MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
            if (!(mainActivity == null || (helper = mainActivity.getPermissionHelper()) == null)) {
                helper.requestPermissions(homeFragment.getActivity(), i, new PermissionRequestCallback(homeFragment, this, permissionRequest));
            }
            return m.a;
        }
    }

    @Override
    public CalendarModuleAnalytics getCalendarModuleAnalytics() {
        CalendarModuleAnalytics calendarModuleAnalytics2 = this.calendarModuleAnalytics;
        if (calendarModuleAnalytics2 != null) {
            return calendarModuleAnalytics2;
        }
        k.k("calendarModuleAnalytics");
        throw null;
    }

    @Override
    public CalendarModuleLogger getCalendarModuleLogger() {
        CalendarModuleLogger calendarModuleLogger2 = this.calendarModuleLogger;
        if (calendarModuleLogger2 != null) {
            return calendarModuleLogger2;
        }
        k.k("calendarModuleLogger");
        throw null;
    }

    private final MeetingViewModel getMeetingViewModelInstance() {
        // The first call creates the MeetingViewModel through the lazy delegate, and later calls
        // return that same instance.
        return (MeetingViewModel) this.meetingViewModel.getValue();
    }
}
