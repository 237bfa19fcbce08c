/*
 * Shows the advanced settings screen: three switches bound both ways to AdvancedSettingsViewModel,
 * plus a debug-settings link shown only when the view model allows it. onViewCreated attaches
 * ChangeObservers, which copy view-model Booleans into the switches, and CheckedChangeListeners,
 * which copy user toggles back, each chosen by index 0 to 2. Views are found through
 * getCachedView, whose map is emptied in onDestroyView so a recreated view never gets views from
 * the old hierarchy.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.r0;

import java.util.HashMap;

import g.e_2;
import g.s.c.k;
import g.s.c.x;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactoryProducer;
import net.evvotec.anymeeting.ui.util.extensions.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;
import net.evvotec.anymeeting.ui.util.tracking.ScreenTracker;
import net.evvotec.anymeeting.ui.viewmodels.settings.AdvancedSettingsViewModel;

public final class AdvancedSettingsFragment extends BaseFragment {
    /**
     * Created on the first lookup and keyed by boxed view id; it lives as long as the fragment but
     * is emptied with each view.
     */
    private HashMap viewCache;
    private final e_2 viewModelLazy;

    public AdvancedSettingsFragment() {
        super(R.layout.fragment_settings_advanced, null, null, null, true, 14, null);
        FragmentOwnerProvider fragmentOwnerProvider = new FragmentOwnerProvider(this);
        DefaultFactoryProducer supplier = DefaultFactoryProducer.fragmentInstance;
        this.viewModelLazy = r0.a(this, x.b(AdvancedSettingsViewModel.class), new FragmentViewModelFactory(0, fragmentOwnerProvider), supplier);
    }

    // lets the listener classes of this screen reach the view model
    public static final AdvancedSettingsViewModel getViewModelOf(AdvancedSettingsFragment fragment) {
        // Exists so the separate listener and observer classes can reach the private getViewModel.
        return fragment.getViewModel();
    }

    private final AdvancedSettingsViewModel getViewModel() {
        return (AdvancedSettingsViewModel) this.viewModelLazy.getValue();
    }

    @Override // net.evvotec.anymeeting.ui.fragment.BaseFragment
    public void clearCachedViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // looks a view up once and keeps it by id until the cache is cleared
    public View getCachedView(int id) {
        // The map is created here rather than in the constructor, so a fragment whose view is
        // never looked up never allocates it.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            // With no view yet, or after it is gone, null is returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A missing id stores null, which the get above treats as a miss, so that id is
            // searched again on the next call.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView means a view built later never receives switches
        // cached from the destroyed one.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reports "advanced_settings" again.
        ScreenTracker.instance.trackScreen(this, "advanced_settings");
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        k.e(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // LiveData delivers only once the view lifecycle reaches started, which is after the
        // listeners below are attached, so a first value that differs from the layout's default
        // also flows back to the view model through a listener.
        getViewModel().getDscpEnabled().observe(getViewLifecycleOwner(), new AdvancedSettingsFragment$ChangeObserver<>(0, this));
        getViewModel().getIceTransportsEnabled().observe(getViewLifecycleOwner(), new AdvancedSettingsFragment$ChangeObserver<>(1, this));
        getViewModel().getHardwareEchoCancelerEnabled().observe(getViewLifecycleOwner(), new AdvancedSettingsFragment$ChangeObserver<>(2, this));
        ((Switch) getCachedView(R.id.dscp)).setOnCheckedChangeListener(new AdvancedSettingsFragment$CheckedChangeListener(0, this));
        ((Switch) getCachedView(R.id.iceTransports)).setOnCheckedChangeListener(new AdvancedSettingsFragment$CheckedChangeListener(1, this));
        ((Switch) getCachedView(R.id.hardwareEchoCanceler)).setOnCheckedChangeListener(new AdvancedSettingsFragment$CheckedChangeListener(2, this));
        TextView debugSettings = (TextView) getCachedView(R.id.debugSettings);
        k.d(debugSettings, "debugSettings");
        // 8 is View.GONE and 0 View.VISIBLE, so when debug settings are unavailable the link takes
        // no space in the layout.
        debugSettings.setVisibility(!getViewModel().isDebugSettingsAvailable() ? 8 : 0);
        ((TextView) getCachedView(R.id.debugSettings)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View clicked) {
                // The link only navigates; the debug settings screen is reached by the action
                // defined for this fragment in the navigation graph.
                ViewUtils.navigate(AdvancedSettingsFragment.this, R.id.action_advancedSettingsFragment_to_debugSettingsFragment, null, null, null, 14);
            }
        });
    }
}
