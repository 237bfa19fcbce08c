/*
 * Runs the waiting room shown before a meeting is joined: it takes the join data passed in the
 * fragment arguments, observes two view models and turns their state into screen changes, dialogs,
 * navigation and analytics. JoinLobbyViewModel drives the refresh countdown, the started or
 * not-started state, the join request and the error and password events. LobbyViewModel's
 * connected and waiting flags are handed to LobbyObserver, which navigates onward. Every observer
 * is bound to the view lifecycle and registered in onViewCreated, and leaving without joining goes
 * through closeLobby, whether triggered by missing arguments, an error message, a cancelled dialog
 * or the back button.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.airbnb.lottie.LottieAnimationView;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.DialogUtils;
import net.evvotec.anymeeting.extensions.LiveDataUtils;
import net.evvotec.anymeeting.ui.MainActivity;
import net.evvotec.anymeeting.ui.livedata.ActionLiveData;
import net.evvotec.anymeeting.ui.model.DialogInfo;
import net.evvotec.anymeeting.ui.model.MeetingJoinData;
import net.evvotec.anymeeting.ui.model.SecuredMeetingData;
import net.evvotec.anymeeting.ui.util.PermissionHelper;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultViewModelFactory;
import net.evvotec.anymeeting.ui.util.extensions.ViewModelOwnerProvider;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;
import net.evvotec.anymeeting.ui.viewmodel.lobby.JoinLobbyViewModel;
import net.evvotec.anymeeting.ui.viewmodel.meeting.LobbyViewModel;
import net.evvotec.anymeeting.ui.widgets.dialogs.MessageDialog;
import net.evvotec.anymeeting.ui.widgets.dialogs.PasswordDialog;

public final class LobbyFragment extends BaseFragment {
    public static final int DEFAULT_STATE;
    /**
     * Cache from view id to the View found under the fragment's root view, filled lazily by
     * _$_findCachedViewById and emptied in onDestroyView so views from a destroyed hierarchy are
     * not handed out again.
     */
    private HashMap _$_findViewCache;
    /**
     * Resolved on the first getValue, which getLobbyViewModel performs; its owner is supplied
     * through a ViewModelOwnerProvider wrapped around this fragment, and JOIN_FACTORY builds it.
     */
    private final Lazy lobbyViewModel;
    /**
     * LobbyViewModel built by LOBBY_FACTORY with this fragment as owner; only its connected and
     * waiting flags are read here.
     */
    private final Lazy stateViewModel;
    /**
     * Screen name sent to analytics by onStart; it starts as the not-started key and switches to
     * the started key once getMeetingStarted emits true, so a later onStart reports the state the
     * screen was left in.
     */
    private String statusKey;

    static {
        DEFAULT_STATE = 0;
    }

    public LobbyFragment() {
        // Hands fragment_lobby as the layout and ic_toolbar_close as the toolbar icon to
        // BaseFragment.
        super(R.layout.fragment_lobby, null, null, Integer.valueOf(R.drawable.ic_toolbar_close), false, 22, null);
        ViewModelOwnerProvider viewModelOwnerProvider = new ViewModelOwnerProvider(this);
        DefaultViewModelFactory defaultViewModelFactory = DefaultViewModelFactory.JOIN_FACTORY;
        this.lobbyViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.b(JoinLobbyViewModel.class),
                new FragmentViewModelFactory(11, viewModelOwnerProvider), defaultViewModelFactory);
        this.stateViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.b(LobbyViewModel.class),
                new FragmentViewModelFactory(10, this), DefaultViewModelFactory.LOBBY_FACTORY);
        this.statusKey = "lobby_meeting_not_started";
    }

    /**
     * The first call resolves the lazy; later calls return the same instance.
     */
    public final JoinLobbyViewModel getLobbyViewModel() {
        return (JoinLobbyViewModel) this.lobbyViewModel.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Bundle arguments = getArguments();
        Serializable serializable = null;
        // Reads the join data stored under the key named by arg_navigation_lobby_logindata;
        // missing arguments and a value of another type both end as null through the instanceof
        // check below.
        Serializable serializable2 = arguments != null ? arguments.getSerializable(getString(R.string.arg_navigation_lobby_logindata)) : null;
        final MeetingJoinData meetingJoinData = (MeetingJoinData) (serializable2 instanceof MeetingJoinData ? serializable2 : serializable);
        // Without join data there is nothing to wait for, so the lobby closes at once and returns
        // before any observer or click listener is registered.
        if (meetingJoinData == null) {
            closeLobby();
            return;
        }
        // Falls back to the error_default_host_message text when no host name argument is given;
        // the result fills the started description and the not-hosting title.
        String argumentText = ViewUtils.getArgumentText(this, R.string.arg_navigation_lobby_hostname);
        if (argumentText == null) {
            String string = getString(R.string.error_default_host_message);
            argumentText = string;
        }
        final String hostName = argumentText;
        // Each countdown value rewrites the description and passes 1 - countdown/10 to the bell
        // view in float arithmetic: countdown 4 gives 0.6, countdown 10 gives 0 and countdown 0
        // gives 1.
        getLobbyViewModel().getRefreshCountdown().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public final void onChanged(Integer countdown) {
                TextView textView = (TextView) LobbyFragment.this._$_findCachedViewById(R.id.descText);
                textView.setText(LobbyFragment.this.getString(R.string.lobby_description_refresh, String.valueOf(countdown.intValue())));
                LottieAnimationView lottieAnimationView = (LottieAnimationView) LobbyFragment.this._$_findCachedViewById(R.id.bellProgress);
                // the bell fills up while the countdown runs down
                lottieAnimationView.s(1.0f - (((float) countdown.intValue()) / 10.0f));
            }
        });
        // LobbyObserver type 0 reacts to a refresh starting or stopping on the bellProgress view.
        getLobbyViewModel().getRefreshInProgress().observe(getViewLifecycleOwner(), new LobbyObserver<>(0, this));
        MutableLiveData<MeetingJoinData> joinRequest = getLobbyViewModel().getJoinRequest();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();

        // Handles each join request event: it switches to the progress UI first, then asks
        // MainActivity's PermissionHelper for permissions, handing the join data on to
        // JoinPermissionCallback.
        final class JoinRequestHandler extends Lambda implements Function1 {
            JoinRequestHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                MeetingJoinData joinData = (MeetingJoinData) o;
                LobbyFragment.access$showJoinProgress(LobbyFragment.this);
                Fragment fragment = LobbyFragment.this;
                // request code differs before Android 8.0
                int requestCode = Build.VERSION.SDK_INT < 26 ? 302 : 301;
                FragmentActivity activity = fragment.getActivity();
                MainActivity mainActivity = (MainActivity) (!(activity instanceof MainActivity) ? null : activity);
                // If the host activity is not a MainActivity, or it has no PermissionHelper, no
                // request is made and the progress UI set above stays on screen.
                if (mainActivity != null) {
                    PermissionHelper permissionHelper = mainActivity.getPermissionHelper();
                    if (permissionHelper != null) {
                        permissionHelper.request(fragment.getActivity(), requestCode, new JoinPermissionCallback(fragment, this, joinData));
                    }
                }
                return Unit.INSTANCE;
            }
        }
        LiveDataUtils.observeEvent(joinRequest, viewLifecycleOwner, new JoinRequestHandler());
        // Drives the two lobby states from getMeetingStarted; a null value is ignored and leaves
        // the screen as it is.
        getLobbyViewModel().getMeetingStarted().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean started) {
                String screenName;
                if (started != null) {
                    if (started.booleanValue()) {
                        // Set before trackScreen so both this report and any later onStart send
                        // the started key.
                        LobbyFragment.this.statusKey = "lobby_meeting_started";
                        AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
                        LobbyFragment lobbyFragment = LobbyFragment.this;
                        screenName = lobbyFragment.statusKey;
                        analyticsTracker.trackScreen(lobbyFragment, screenName);
                        // Shows the join area, fills the started title and a description naming
                        // hostName, then passes 1.0 to both bell views before calling
                        // bellAnimation again.
                        ConstraintLayout constraintLayout = (ConstraintLayout) LobbyFragment.this._$_findCachedViewById(R.id.joinLayout);
                        ViewUtils.setVisible(constraintLayout, true);
                        TextView textView = (TextView) LobbyFragment.this._$_findCachedViewById(R.id.titleText);
                        textView.setText(LobbyFragment.this.getString(R.string.lobby_meeting_started_title));
                        TextView textView2 = (TextView) LobbyFragment.this._$_findCachedViewById(R.id.descText);
                        textView2.setText(LobbyFragment.this.getString(R.string.lobby_meeting_started_description, hostName));
                        LottieAnimationView lottieAnimationView = (LottieAnimationView) LobbyFragment.this._$_findCachedViewById(R.id.bellProgress);
                        lottieAnimationView.s(1.0f);
                        LottieAnimationView lottieAnimationView2 = (LottieAnimationView) LobbyFragment.this._$_findCachedViewById(R.id.bellAnimation);
                        lottieAnimationView2.s(1.0f);
                        ((LottieAnimationView) LobbyFragment.this._$_findCachedViewById(R.id.bellAnimation)).n();
                        // Returning here keeps waitForMeeting in the not-started branch only.
                        return;
                    }
                    // Not started: logs the event, hides the join area, puts the join controls
                    // back in their idle state, shows the not-hosting title with hostName and
                    // passes 0 to bellAnimation.
                    AnalyticsTracker.INSTANCE.logEvent("Mobile App - Lobby - Meeting Not Started Shown", null);
                    ConstraintLayout constraintLayout2 = (ConstraintLayout) LobbyFragment.this._$_findCachedViewById(R.id.joinLayout);
                    ViewUtils.setVisible(constraintLayout2, false);
                    LobbyFragment.access$resetJoinUi(LobbyFragment.this);
                    TextView textView3 = (TextView) LobbyFragment.this._$_findCachedViewById(R.id.titleText);
                    textView3.setText(LobbyFragment.this.getString(R.string.error_meeting_not_hosting, hostName));
                    LottieAnimationView lottieAnimationView3 = (LottieAnimationView) LobbyFragment.this._$_findCachedViewById(R.id.bellAnimation);
                    lottieAnimationView3.s(0.0f);
                    ((LottieAnimationView) LobbyFragment.this._$_findCachedViewById(R.id.bellAnimation)).l();
                    // Asks the view model to keep waiting with the same join data; this runs on
                    // every false value, including the last value LiveData delivers again to the
                    // new observer when the view is recreated.
                    LobbyFragment.this.getLobbyViewModel().waitForMeeting(meetingJoinData);
                }
            }
        });
        ((LobbyViewModel) this.stateViewModel.getValue()).getConnected().observe(getViewLifecycleOwner(), new LobbyObserver<>(1, this));
        ((LobbyViewModel) this.stateViewModel.getValue()).getWaiting().observe(getViewLifecycleOwner(), new LobbyObserver<>(2, this));
        ActionLiveData<DialogInfo> errorDialog = getLobbyViewModel().getErrorDialog();
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();

        // Shows an error dialog: first it hides the loading text, join button and join progress so
        // no join control stays on screen behind it, then builds a MessageDialog only while the
        // fragment still has a context.
        final class ErrorDialogHandler extends Lambda implements Function1 {
            ErrorDialogHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                DialogInfo dialogInfo = (DialogInfo) o;
                LobbyFragment fragment = LobbyFragment.this;
                int defaultState = LobbyFragment.DEFAULT_STATE;
                TextView textView = (TextView) fragment._$_findCachedViewById(R.id.loadingText);
                // 4 is View.INVISIBLE, so the text keeps its place in the layout.
                textView.setVisibility(4);
                Button button = (Button) fragment._$_findCachedViewById(R.id.joinBtn);
                ViewUtils.setVisible(button, false);
                FrameLayout frameLayout = (FrameLayout) fragment._$_findCachedViewById(R.id.joinProgress);
                ViewUtils.setVisible(frameLayout, false);
                Context context = LobbyFragment.this.getContext();
                if (context != null) {
                    MessageDialog.Companion companion = MessageDialog.Companion;
                    String tag = dialogInfo.getTag();
                    // A missing tag becomes dialog_meeting_error, and a missing button text
                    // resource becomes android.R.string.ok.
                    String dialogTag = tag == null ? "dialog_meeting_error" : tag;
                    String title = dialogInfo.getTitle();
                    String message = dialogInfo.getMessage();
                    Integer buttonText = dialogInfo.getButtonTextRes();
                    DialogUtils.showDialog(MessageDialog.Companion.newInstance$default(companion,
                            context, dialogTag, message, null, title, null, null,
                            buttonText != null ? buttonText.intValue() : android.R.string.ok, null, null, null, null, 3944),
                            LobbyFragment.this, null, null, 0, 14);
                }
                return Unit.INSTANCE;
            }
        }
        LiveDataUtils.observeEvent(errorDialog, viewLifecycleOwner2, new ErrorDialogHandler());
        ActionLiveData<String> errorMessage = getLobbyViewModel().getErrorMessage();
        LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();

        // Shows the message as a toast when a context exists, then closes the lobby either way.
        final class ErrorMessageHandler extends Lambda implements Function1 {
            ErrorMessageHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                String message = (String) o;
                Context context = LobbyFragment.this.getContext();
                if (context != null) {
                    ViewUtils.showToast(context, message);
                }
                LobbyFragment.access$closeLobby(LobbyFragment.this);
                return Unit.INSTANCE;
            }
        }
        LiveDataUtils.observeEvent(errorMessage, viewLifecycleOwner3, new ErrorMessageHandler());
        ActionLiveData<SecuredMeetingData> securedMeeting = getLobbyViewModel().getSecuredMeeting();
        LifecycleOwner viewLifecycleOwner4 = getViewLifecycleOwner();

        // Opens the password dialog tagged dialog_meeting_secured with the description and data
        // carried by the event.
        final class SecuredMeetingHandler extends Lambda implements Function1 {
            SecuredMeetingHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                SecuredMeetingData securedMeetingData = (SecuredMeetingData) o;
                DialogUtils.showDialog(PasswordDialog.newInstance("dialog_meeting_secured",
                        R.string.dialog_meeting_secured_title, securedMeetingData.getDescription(), securedMeetingData.getData()),
                        LobbyFragment.this, null, null, 0, 14);
                return Unit.INSTANCE;
            }
        }
        LiveDataUtils.observeEvent(securedMeeting, viewLifecycleOwner4, new SecuredMeetingHandler());
        MediatorLiveData<Boolean> joinInProgress = getLobbyViewModel().getJoinInProgress();
        LifecycleOwner viewLifecycleOwner5 = getViewLifecycleOwner();

        // Follows the view model's join-in-progress flag: true shows the loading text and progress
        // frame with the button hidden, false brings the join button back.
        final class JoinProgressHandler extends Lambda implements Function1 {
            JoinProgressHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                if ((Boolean) o) {
                    LobbyFragment.access$showJoinProgress(LobbyFragment.this);
                } else {
                    LobbyFragment.access$resetJoinUi(LobbyFragment.this);
                }
                return Unit.INSTANCE;
            }
        }
        LiveDataUtils.observeEvent(joinInProgress, viewLifecycleOwner5, new JoinProgressHandler());
        ((Button) _$_findCachedViewById(R.id.joinBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Logs the press and starts the join with the data read from the arguments;
                // progress and errors come back through the observers above.
                AnalyticsTracker.INSTANCE.logEvent("Mobile App - Lobby - Press Join Meeting on Meeting Started", null);
                LobbyFragment.this.getLobbyViewModel().joinMeeting(meetingJoinData);
            }
        });
    }

    /**
     * Loading state: loading text and joinProgress shown, joinBtn set to INVISIBLE (4) so it keeps
     * its space while hidden. Used by the join request handler and the join-in-progress observer.
     */
    private final void showJoinProgress() {
        TextView textView = (TextView) _$_findCachedViewById(R.id.loadingText);
        ViewUtils.setVisible(textView, true);
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.joinProgress);
        ViewUtils.setVisible(frameLayout, true);
        Button button = (Button) _$_findCachedViewById(R.id.joinBtn);
        button.setVisibility(4);
    }

    /**
     * Inverse of showJoinProgress, used when the meeting is not started or a join stops: loading
     * text invisible, button shown, progress hidden.
     */
    private final void resetJoinUi() {
        TextView textView = (TextView) _$_findCachedViewById(R.id.loadingText);
        textView.setVisibility(4);
        Button button = (Button) _$_findCachedViewById(R.id.joinBtn);
        ViewUtils.setVisible(button, true);
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.joinProgress);
        ViewUtils.setVisible(frameLayout, false);
    }

    private final void closeLobby() {
        // Every close is logged, even when no navigation follows.
        AnalyticsTracker.track$default(AnalyticsTracker.INSTANCE, "Mobile App - Lobby - Close Lobby", false, null, 6);
        NavController navController = ViewUtils.getNavController(this);
        if (navController != null) {
            NavDestination destination = navController.g();
            // Acts on the controller only while its current destination id is lobbyFragment, so a
            // close triggered after the lobby is no longer that destination does nothing beyond
            // the log.
            if (destination != null && destination.o() == R.id.lobbyFragment) {
                navController.n();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache makes lookups after the view is recreated search the new hierarchy
        // instead of returning views from the old one.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks up id in the cache and, on a miss, in the current root view, storing whatever it
     * finds. Returns null while there is no view; a null result is stored too, but since a stored
     * null counts as a miss it is searched again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onActionEvent(String id, Bundle bundle) {
        // Forwards any dialog action, with its id and bundle, to the view model along with the
        // host activity.
        getLobbyViewModel().onDialogAction(getActivity(), id, bundle);
    }

    @Override
    public void onDialogCancel(String id, Bundle bundle) {
        // Any cancel, whatever the dialog id, closes the lobby.
        closeLobby();
    }

    @Override
    public void onResume() {
        OnBackPressedDispatcher dispatcher;
        super.onResume();
        ComponentActivity activity = getActivity();
        // Adds an enabled back handler that calls closeLobby on every resume, bound to the view
        // lifecycle so it is removed when the view is destroyed; nothing is added when there is no
        // activity or dispatcher.
        if (!(activity == null || (dispatcher = activity.i()) == null)) {
            dispatcher.addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                @Override
                public void b() {
                    LobbyFragment.access$closeLobby(LobbyFragment.this);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen each time the fragment starts, using whichever status key is current
        // at that moment.
        AnalyticsTracker.INSTANCE.trackScreen(this, this.statusKey);
    }

    /**
     * Static bridges that let the nested handler classes reach the private helpers and statusKey.
     */
    public static final void access$closeLobby(LobbyFragment lobbyFragment) {
        lobbyFragment.closeLobby();
    }

    public static final String access$getStatusKey$p(LobbyFragment lobbyFragment) {
        return lobbyFragment.statusKey;
    }

    public static final void access$resetJoinUi(LobbyFragment lobbyFragment) {
        lobbyFragment.resetJoinUi();
    }

    public static final void access$setStatusKey$p(LobbyFragment lobbyFragment, String str) {
        lobbyFragment.statusKey = str;
    }

    public static final void access$showJoinProgress(LobbyFragment lobbyFragment) {
        lobbyFragment.showJoinProgress();
    }
}
