/*
 * Shows the calendar list and passes user actions to a CalendarViewModel. onAttach finds a
 * CalendarDependenciesProvider in the parent fragment chain or the activity, installs the
 * calendar, UI and data components it supplies, and only then initializes the view model.
 * onViewCreated attaches the adapter to the RecyclerView and subscribes to the view model's
 * LiveData and event streams, whose handlers (ObserverAdapter, FunctionAdapter and two local
 * lambdas) update the adapter, show dialogs and toasts, or open links. A NetworkChangeObserver,
 * paused and resumed with the fragment, re-initializes the view model when its callback fires.
 */
package net.evvotec.calendar.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import g.Lazy;
import kotlin.Unit;
import g.n.EmptyList;
import g.s.b.Function1;
import g.s.c.DefaultConstructorMarker;
import g.s.c.Lambda;
import g.s.c.Reflection;

import java.util.HashMap;
import java.util.List;

import net.serverdata.newmeeting.R;
import net.evvotec.calendar.CalendarSetup;
import net.evvotec.calendar.di.CalendarComponent;
import net.evvotec.calendar.di.CalendarComponentFactory;
import net.evvotec.calendar.di.CalendarComponentHolder;
import net.evvotec.calendar.livedata.EventObserver;
import net.evvotec.calendar.presentation.event.LiveEvent;
import net.evvotec.calendar.presentation.model.CalendarItem;
import net.evvotec.calendar.presentation.model.DialogData;
import net.evvotec.calendar.presentation.viewmodel.calendar.CalendarViewModel;
import net.evvotec.calendar.ui.fragment.list.adapter.CalendarAdapter;
import net.evvotec.calendar.ui.fragment.list.adapter.CalendarListener;
import net.evvotec.calendar.ui.util.NetworkChangeObserver;
import net.evvotec.calendar.ui.util.extensions.FactoryHolder;
import net.evvotec.calendar.ui.util.extensions.OwnerProducer;
import net.evvotec.calendar.ui.util.setup.DataComponentSetup;
import net.evvotec.calendar.ui.util.setup.UiComponentSetup;
import net.evvotec.calendar.ui.widgets.dialog.DialogListener;
import net.evvotec.calendar.ui.widgets.dialog.LoadingDialog;
import net.evvotec.calendar.ui.widgets.dialog.MessageDialog;

public final class CalendarFragment extends Fragment implements CalendarListener,
        SessionListener, DialogListener {

    /**
     * Lazy CalendarViewModel made by createViewModelLazy with StoreProducer and FactoryHolder;
     * nothing is created until the first getViewModel call, which onAttach makes after the
     * components are installed.
     */
    private final Lazy viewModelDelegate;

    /**
     * Created once in the constructor with this fragment as its listener, so it outlives views;
     * each onViewCreated attaches it to the new RecyclerView.
     */
    private final CalendarAdapter adapter;
    /**
     * Id-to-view cache filled by onViewCreated; onDestroyView clears it so that lookups after a
     * view recreation reach the new view, not the destroyed one.
     */
    private HashMap viewCache;
    public static final Companion Companion = new Companion(null);
    /**
     * Exists only between onAttach and onDetach; the lifecycle forwarders null-check it.
     */
    private NetworkChangeObserver networkChangeObserver;
    /**
     * The loading dialog currently shown, if any; ObserverAdapter case 3 dismisses and replaces it
     * through the static accessors.
     */
    private LoadingDialog progressDialog;

    public CalendarFragment() {
        OwnerProducer ownerProducer = new OwnerProducer(this);
        FactoryHolder factoryProducer = FactoryHolder.INSTANCE;
        viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.b(CalendarViewModel.class), new StoreProducer(ownerProducer), factoryProducer);
        adapter = new CalendarAdapter(this);
    }

    /**
     * These static accessors give ObserverAdapter, FunctionAdapter and the local lambdas access to
     * private fields and to getViewModel.
     */
    public static final CalendarAdapter getAdapter(CalendarFragment fragment) {
        return fragment.adapter;
    }

    public static final LoadingDialog getProgressDialog(CalendarFragment fragment) {
        return fragment.progressDialog;
    }

    public static final CalendarViewModel viewModelOf(CalendarFragment fragment) {
        return fragment.getViewModel();
    }

    public static final void setProgressDialog(CalendarFragment fragment, LoadingDialog dialog) {
        fragment.progressDialog = dialog;
    }

    @Override public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // Look for the dependencies provider among the parent fragments first, then in the activity
            Fragment parentFragment;
            for (parentFragment = getParentFragment(); parentFragment != null
                    && !(parentFragment instanceof CalendarDependenciesProvider); parentFragment = parentFragment.getParentFragment()) {}
            CalendarDependenciesProvider provider = parentFragment instanceof CalendarDependenciesProvider
                    ? (CalendarDependenciesProvider) parentFragment : null;
            // Reached only when no parent fragment implements the interface, so the nearest such
            // parent wins over the activity.
            if (provider == null) {
                FragmentActivity activity = getActivity();
                provider = activity instanceof CalendarDependenciesProvider
                        ? (CalendarDependenciesProvider) activity : null;
            }
            // Attaching fails with this exception when neither a parent fragment nor the activity
            // supplies dependencies.
            if (provider == null) {
                throw new Exception("parent doesn't implement CalendarDependenciesProvider interface");
            }
            // Setup runs in this order, all before the view model is first requested: the calendar
            // setup, then the component built from the application context, then the UI and data
            // components.
            CalendarSetup.INSTANCE.install(provider.getCalendarComponent());
            CalendarComponent calendarComponent = CalendarComponentFactory.create(context.getApplicationContext(), provider);
            // This is a static field, so each attach replaces the component stored by the previous
            // one.
            CalendarComponentHolder.component = calendarComponent;
            UiComponentSetup.install(provider.getUiComponent());
            DataComponentSetup.install(context.getApplicationContext(), provider.getDataComponent());
            getViewModel().initialize();
            // The callback repeats the initialize() call made just above.
            this.networkChangeObserver = new NetworkChangeObserver(context,
                    new NetworkChangeObserver.Callback() {
                        @Override
                        public void onNetworkChanged() {
                            CalendarFragment.viewModelOf(CalendarFragment.this).initialize();
                        }
                    });
        } catch (Throwable thrown) {
            // sneakyThrow lets the checked Exception escape an override that declares no throws
            // clause, and the original Throwable propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the observer; onPause has already run by now, and the next onAttach builds a
        // new one.
        this.networkChangeObserver = null;
    }

    /**
     * These callbacks forward to the view model with their arguments unchanged; onEventSelected
     * maps to onEventClick.
     */
    @Override  public void onEventSelected(String id, Bundle data) {
        this.getViewModel().onEventClick(id, data);
    }

    @Override
    public void onItemSelected(CalendarItem item) {
        getViewModel().onItemSelected(item);
    }

    @Override  public void onNeutralClick(String id, Bundle data) {
    }

    @Override  public void onNegativeClick(String id, Bundle data) {
    }

    @Override  public void onSyncRequested() {
        this.getViewModel().requestSync();
    }

    @Override  public void onRetry() {
        getViewModel().onRetry();
    }

    @Override
    public void onCheckChanged(String id, Bundle data) {
    }

    @Override  public void onRefreshRequested() {
        this.getViewModel().onRefreshClick();
    }

    /**
     * Choosing an option calls onItemClick, a different view-model method from the onItemSelected
     * used above.
     */
    @Override  public void onOptionSelected(CalendarItem item) {
        this.getViewModel().onItemClick(item);
    }

    /**
     * Pause and resume are forwarded to the network observer only when one exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        NetworkChangeObserver observer = this.networkChangeObserver;
        if (observer != null) {
            observer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkChangeObserver observer = this.networkChangeObserver;
        if (observer != null) {
            observer.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The cast is needed because the raw HashMap returns Object; a miss, including right after
        // onDestroyView cleared the map, falls through to findViewById.
        View listView = (View) this.viewCache.get(R.id.calendarList);
        if (listView == null) {
            // getView() here returns the view that onCreateView just produced, so the lookup finds
            // the inflated calendarList.
            View rootView = this.getView();
            if (rootView != null) {
                listView = rootView.findViewById(R.id.calendarList);
                this.viewCache.put(R.id.calendarList, listView);
            } else {
                listView = null;
            }
        }

        RecyclerView calendarList = (RecyclerView) listView;
        calendarList.setAdapter(this.adapter);
        CalendarViewModel viewModel = this.getViewModel();
        // Indices 0, 1 and 2 select the firstLoad, syncing and busy branches of ObserverAdapter;
        // the view lifecycle owner drops these observers when the view is destroyed, and the next
        // onViewCreated adds fresh ones.
        viewModel.firstLoad().observe(this.getViewLifecycleOwner(), new ObserverAdapter<>(0, this));
        viewModel.syncing().observe(this.getViewLifecycleOwner(), new ObserverAdapter<>(1, this));
        viewModel.busy().observe(this.getViewLifecycleOwner(), new ObserverAdapter<>(2, this));
        viewModel.events().observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                List events = (List) o;
                // A null list is replaced by EmptyList so the adapter never receives null.
                CalendarFragment.getAdapter(CalendarFragment.this).setEvents(events == null ? EmptyList.INSTANCE : events);
            }
        });
        viewModel.header()
                .observe(this.getViewLifecycleOwner(), new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        String header = (String) o;
                        CalendarFragment.getAdapter(CalendarFragment.this).setHeader(header);
                    }
                });
        MutableLiveData dialogData = viewModel.dialogData();
        LifecycleOwner dialogOwner = this.getViewLifecycleOwner();
        // Turns a DialogData into a MessageDialog: fills its argument bundle, sets this fragment
        // as target with request code 101, and shows it through the parent fragment manager under
        // DIALOG_TAG.
        final class ShowDialogAction extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                DialogData data = (DialogData) o;
                Context fragmentContext = CalendarFragment.this.getContext();
                // Without a context the fragment is not attached, so the event ends with no
                // dialog.
                if (fragmentContext != null) {
                    MessageDialog.Companion companion = MessageDialog.Companion;
                    String dialogId = data.getId();
                    // A null id is stored as the empty string.
                    if (dialogId == null) {
                        dialogId = "";
                    }
                    String title = data.getTitle();
                    String message = data.getMessage();
                    Integer positive = data.getPositiveButton();
                    // A missing positive label falls back to the platform OK string: a null
                    // positiveButton gives android.R.string.ok, and a positiveButton of 7 gives 7.
                    Integer positiveButton = positive != null ? positive.intValue() : android.R.string.ok;
                    Integer negativeButton = data.getNegativeButton();
                    Bundle dialogArgs = data.getArgs();
                    // No neutral button is offered: 0 goes into ARG_NEUTRAL_BUTTON, and a null
                    // negative button below is also stored as 0.
                    Integer neutralButton = 0;
                    Fragment dialog = new MessageDialog();
                    Bundle arguments = new Bundle();
                    arguments.putString("ARG_DIALOG_ID", dialogId);
                    arguments.putString("ARG_MESSAGE", message);
                    arguments.putString("ARG_TITLE", title);
                    // These dialogs never carry checkbox text.
                    arguments.putString("ARG_CHECK_BOX", null);
                    arguments.putInt("ARG_POSITIVE_BUTTON", positiveButton != null ? positiveButton.intValue() : 0);
                    arguments.putInt("ARG_NEUTRAL_BUTTON", neutralButton != null ? neutralButton.intValue() : 0);
                    arguments.putInt("ARG_NEGATIVE_BUTTON", negativeButton != null ? negativeButton.intValue() : 0);
                    arguments.putInt("ARG_DIALOG_STYLE", R.style.AlertDialogCustom);
                    arguments.putBundle("ARG_DIALOG_DATA", dialogArgs);
                    dialog.setArguments(arguments);
                    Fragment target = CalendarFragment.this;
                    dialog.setTargetFragment(target, 101);
                    FragmentManager manager;
                    if (target != null) {
                        manager = target.getParentFragmentManager();
                    } else {
                        manager = null;
                    }

                    // Without a manager only a log line is written; otherwise the dialog is shown
                    // when the manager check on target passes and this fragment is not being
                    // removed, and the refusal is logged when either fails.
                    if (manager == null) {
                        Log.i("DIALOG_TAG", (new StringBuilder()).append("No fragment manager specified for ").append("DIALOG_TAG").toString());
                    } else if (manager.k0().contains(target) && (target == null || !target.isRemoving())) {
                        FragmentTransaction transaction = manager.j();
                        transaction.d(dialog, "DIALOG_TAG");
                        transaction.j();
                    } else {
                        Log.i("DIALOG_TAG", (new StringBuilder()).append("Refused to show DIALOG_TAG: ").append(manager).append(" does not contain target ").append(target).toString());
                    }
                }
                return Unit.INSTANCE;
            }

            ShowDialogAction() {
                super(1);
            }
        }
        EventObserver.observe(dialogData, dialogOwner, new ShowDialogAction());
        // FunctionAdapter case 2 shows each message as a long toast.
        MutableLiveData toastMessage = this.getViewModel().toastMessage();
        LifecycleOwner toastOwner = this.getViewLifecycleOwner();
        EventObserver.observe(toastMessage, toastOwner, new FunctionAdapter(2, this));
        // ObserverAdapter case 3 dismisses and replaces the loading dialog each time the flag
        // changes.
        this.getViewModel().loading().observe(this.getViewLifecycleOwner(), new ObserverAdapter<>(3, this));
        MutableLiveData browserUrl = this.getViewModel().browserUrl();
        LifecycleOwner browserOwner = this.getViewLifecycleOwner();
        // browserUrl goes to case 3, which opens it with an ACTION_VIEW intent, while hostUrl
        // below goes to case 0, which hands it to the nearest CalendarHost.
        EventObserver.observe(browserUrl, browserOwner, new FunctionAdapter(3, this));
        MutableLiveData hostUrl = this.getViewModel().hostUrl();
        LifecycleOwner hostOwner = this.getViewLifecycleOwner();
        EventObserver.observe(hostUrl, hostOwner, new FunctionAdapter(0, this));
        LiveEvent dismissEvent = this.getViewModel().dismissEvent();
        LifecycleOwner dismissOwner = this.getViewLifecycleOwner();
        // On dismissEvent, tells the nearest CalendarHost that sign-up finished; without a host
        // the event has no effect.
        final class SignUpFinishedAction extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                Fragment fragment = CalendarFragment.this;
                // Look for the host among the parent fragments first, then in the activity
                Fragment parentFragment;
                for (parentFragment = fragment.getParentFragment(); parentFragment != null
                        && !(parentFragment instanceof CalendarHost); parentFragment = parentFragment.getParentFragment()) {}
                CalendarHost host = parentFragment instanceof CalendarHost ? (CalendarHost) parentFragment : null;
                if (host == null) {
                    FragmentActivity activity = fragment.getActivity();
                    host = activity instanceof CalendarHost ? (CalendarHost) activity : null;
                }
                if (host != null) {
                    host.onSignUpFinished();
                }
                return Unit.INSTANCE;
            }

            SignUpFinishedAction() {
                super(1);
            }
        }
        EventObserver.observe(dismissEvent, dismissOwner, new SignUpFinishedAction());
        MutableLiveData phoneNumber = this.getViewModel().phoneNumber();
        LifecycleOwner phoneOwner = this.getViewLifecycleOwner();
        // FunctionAdapter case 1 offers each phone number to a dialer chooser.
        EventObserver.observe(phoneNumber, phoneOwner, new FunctionAdapter(1, this));
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // The URI from newInstance is handled only once: it is removed from the arguments
            // before handling, so a recreated view whose onViewCreated runs again with the same
            // Bundle does not handle it a second time.
            String signUpUri = arguments.getString("sign_up_uri");
            if (signUpUri != null) {
                String uri = signUpUri;
                arguments = this.getArguments();
                if (arguments != null) {
                    arguments.remove("sign_up_uri");
                }

                Uri parsedUri = Uri.parse(uri);
                this.getViewModel().handleSignUp(parsedUri);
            }
        }

    }

    private final CalendarViewModel getViewModel() {
        // The first call creates the view model; later calls return the same instance.
        return (CalendarViewModel) this.viewModelDelegate.getValue();
    }

    public void handleSignUpUri(Uri uri) {
        // Handles a sign-up URI delivered after creation, using the same handleSignUp path as the
        // argument read in onViewCreated.
        this.getViewModel().handleSignUp(uri);
    }

    @androidx.annotation.Keep
    public final void onMeetingFinished(String meetingCode) {
        // @Keep keeps this method through code shrinking; it passes the finished meeting's code to
        // the view model.
        this.getViewModel().onMeetingFinished(meetingCode);
    }

    @Keep
    public static final CalendarFragment newInstance(String signUpUri) {
        // Delegates to Companion.newInstance, which stores signUpUri under sign_up_uri for
        // onViewCreated to consume.
        return Companion.newInstance(signUpUri);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast never fails and the given Throwable is thrown as is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        @Keep
        public final CalendarFragment newInstance(String signUpUri) {
            CalendarFragment fragment = new CalendarFragment();
            // The URI travels in the arguments Bundle, which the fragment manager restores when it
            // recreates the fragment, unlike a constructor parameter.
            Bundle arguments = new Bundle();
            arguments.putString("sign_up_uri", signUpUri);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * The Companion field calls this with null, and the marker is ignored.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
