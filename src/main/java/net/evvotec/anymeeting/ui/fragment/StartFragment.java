/*
 * Shows the start screen, or skips it for a signed-in user by navigating straight to the main
 * content and creating no view. The login flag comes from a lazily created StartViewModel and is
 * passed to AnalyticsTracker before the branch, so both paths report it. For a signed-out user the
 * layout is inflated, the start and join buttons get click listeners, and a settings menu item
 * navigates to settings and logs an analytics event. Views looked up by id are kept in a map that
 * is emptied when the view is destroyed.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentViewModelLazyKt;

import g.s.c.k;

import java.util.HashMap;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.fragment.DefaultViewModelFactory;
import net.evvotec.anymeeting.ui.util.fragment.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.util.fragment.NavigationExtKt;
import net.evvotec.anymeeting.ui.viewmodel.start.StartViewModel;

public final class StartFragment extends BaseFragment {
    private final g.e_2 viewModel;
    /**
     * Maps view ids to Views found in the current hierarchy. It is created on first lookup and
     * cleared on view destruction, so Views from an old hierarchy are never returned.
     */
    private HashMap viewCache;

    public StartFragment() {
        super(R.layout.fragment_start, null, null, null, false, 22, null);
        // The view model is created on the first getValue() call, which happens in onCreateView,
        // not here.
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, g.s.c.x.b(StartViewModel.class), new FragmentViewModelFactory(27,
                new FragmentOwnerProvider(this)), DefaultViewModelFactory.INSTANCE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        k.e(menu, "menu");
        k.e(inflater, "inflater");
        inflater.inflate(R.menu.settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        k.e(inflater, "inflater");
        AnalyticsTracker.INSTANCE.setLoggedIn(((StartViewModel) viewModel.getValue()).isLoggedIn());
        if (((StartViewModel) viewModel.getValue()).isLoggedIn()) {
            // Returning null inflates no layout, and Android then skips onViewCreated, so the
            // buttons are never looked up on this path.
            NavigationExtKt.startNavAction$default(this, R.id.action_to_mainContentFragment, null, null, null, 14);
            return null;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here means the next view created for this fragment repopulates the cache from
        // its own hierarchy.
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        k.e(item, "item");
        // Only the settings item is handled here and consumed by returning true; every other item
        // goes to the superclass.
        if(item.getItemId() == R.id.settings_item) {
            NavigationExtKt.startNavAction$default(this, R.id.action_to_nav_settings, null, null, null, 14);
            AnalyticsTracker.INSTANCE.trackEvent("Mobile App - Start screen - Tap Settings", null);
            return true;
         }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.INSTANCE.trackScreen(this, "start_screen");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        k.e(view, "view");
        // The superclass runs first; the button lookups below rely on getView() already returning
        // this view.
        super.onViewCreated(view, savedInstanceState);
        ((Button) this._$_findCachedViewById(R.id.startBtn)).setOnClickListener(new ClickListener(0, this));
        ((Button) this._$_findCachedViewById(R.id.joinBtn)).setOnClickListener(new ClickListener(1, this));
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Returns the cached View for the id, or looks it up in getView() and stores it. For example,
     * the first call for startBtn runs findViewById and stores the result, and a second call
     * returns the stored View. A lookup that finds nothing stores null, so that id is looked up
     * again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            // Before a view exists or after it is destroyed, nothing is cached and null is
            // returned.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
