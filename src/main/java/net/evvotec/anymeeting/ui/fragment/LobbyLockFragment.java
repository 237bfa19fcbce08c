/*
 * Shows the waiting screen while a join request is pending, and turns changes in the
 * LobbyViewModel's LiveData into view updates, navigation and analytics. The analyticsState field
 * is shared with LobbyLockStateObserver and the host-message observer through two static
 * accessors. Those observers overwrite it, and onStart reports whatever value it holds, so the
 * screen name reflects the latest lobby state. Views are found through a per-fragment cache that
 * onDestroyView empties, so observers must only touch views while the view exists, which the view
 * lifecycle owner ensures.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.fragment.DefaultViewModelFactory;
import net.evvotec.anymeeting.ui.util.fragment.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.lobby.LobbyViewModel;

public final class LobbyLockFragment extends BaseFragment {
    /**
     * Starts as the join-request-sent screen name; the host-message and decline handlers replace
     * it, and the next onStart reports the replaced value.
     */
    private String analyticsState;
    /**
     * Maps view ids to views found in the current root view; it is created on the first lookup and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;
    private final Lazy viewModel$delegate;

    public LobbyLockFragment() {
        super(R.layout.fragment_lock_await, null, null, Integer.valueOf(R.drawable.ic_toolbar_close), false, 22, null);
        this.analyticsState = "waiting_room_join_request_sent";
        FragmentOwnerProvider fragmentOwnerProvider = new FragmentOwnerProvider(this);
        FragmentViewModelFactory fragmentViewModelFactory = new FragmentViewModelFactory(12, fragmentOwnerProvider);
        DefaultViewModelFactory defaultViewModelFactory = DefaultViewModelFactory.instance;
        // createViewModelLazy only returns a Lazy, so the LobbyViewModel is obtained on the first
        // getViewModel call, which happens in onViewCreated.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LobbyViewModel.class), fragmentViewModelFactory, defaultViewModelFactory);
    }

    /**
     * These static accessors let LobbyLockStateObserver and the anonymous host-message observer
     * read and write the private analyticsState.
     */
    public static final String access$getAnalyticsState$p(LobbyLockFragment lobbyLockFragment) {
        return lobbyLockFragment.analyticsState;
    }

    public static final void access$setAnalyticsState$p(LobbyLockFragment lobbyLockFragment, String str) {
        lobbyLockFragment.analyticsState = str;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the stored view for the id, or otherwise searches the current root view and stores
     * the result; with no root view it returns null and stores nothing.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // For example, the first lookup of R.id.messageText searches the hierarchy, and the second
        // returns the stored view without a search.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    private final LobbyViewModel getViewModel() {
        return (LobbyViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied so that a recreated view never receives views from the destroyed
        // hierarchy.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
        analyticsTracker.trackScreen(this, this.analyticsState);
        analyticsTracker.trackEvent("Mobile App - Lobby - Join Request Sent Shown", null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The numbers 0, 1 and 2 pick the connected, declined and quit branches in
        // LobbyLockStateObserver; observing with the view lifecycle owner stops delivery once the
        // view is destroyed.
        getViewModel().getConnected().observe(getViewLifecycleOwner(), new LobbyLockStateObserver<>(0, this));
        getViewModel().getDeclined().observe(getViewLifecycleOwner(), new LobbyLockStateObserver<>(1, this));
        getViewModel().getQuit().observe(getViewLifecycleOwner(), new LobbyLockStateObserver<>(2, this));
        getViewModel().getHostMessage().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object t2) {
                String str = (String) t2;
                // Null messages are ignored. A non-null message switches the screen name, reports
                // it, and swaps the description for the host-message title before showing the text
                // (0 is View.VISIBLE).
                if (str != null) {
                    LobbyLockFragment.access$setAnalyticsState$p(LobbyLockFragment.this, "waiting_room_message_from_host");
                    AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
                    LobbyLockFragment lobbyLockFragment = LobbyLockFragment.this;
                    analyticsTracker.trackScreen(lobbyLockFragment, LobbyLockFragment.access$getAnalyticsState$p(lobbyLockFragment));
                    TextView textView = (TextView) LobbyLockFragment.this._$_findCachedViewById(R.id.descText);
                    textView.setText(R.string.join_request_host_message_title);
                    TextView textView2 = (TextView) LobbyLockFragment.this._$_findCachedViewById(R.id.messageText);
                    textView2.setText(str);
                    TextView textView3 = (TextView) LobbyLockFragment.this._$_findCachedViewById(R.id.messageText);
                    textView3.setVisibility(0);
                }
            }
        });
        // The shared singleton holds no reference to this fragment; it only flags toasts in the
        // emitted list.
        getViewModel().getToastMessages().observe(getViewLifecycleOwner(), WaitingRoomMessageObserver.instance);
    }
}
