/*
 * Shows the bandwidth settings screen, whose two rows open single-choice dialogs described by
 * BandwidthSettingsViewModel and whose comment texts follow the view model. onViewCreated
 * refreshes the view model, then turns each emitted ChoiceDialogData into a
 * SingleChoiceDialogFragment shown in this fragment's child manager. It then binds the two
 * comments through ValueObserver and the two rows through ClickListener. Views come from
 * getCachedView, whose map is emptied when the view is destroyed.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r0;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;

import g.e_2;
import g.s.c.k;
import g.s.c.x;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.LiveDataUtils;
import net.evvotec.anymeeting.ui.model.ChoiceDialogData;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactoryProducer;
import net.evvotec.anymeeting.ui.util.extensions.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.util.tracking.ScreenTracker;
import net.evvotec.anymeeting.ui.viewmodels.settings.BandwidthSettingsViewModel;
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment;

public final class BandwidthSettingsFragment extends BaseFragment {
    /**
     * Created on first lookup and emptied in onDestroyView, so cached rows never outlive the view
     * they were found in.
     */
    private HashMap viewCache;
    private final e_2 viewModelLazy;

    public BandwidthSettingsFragment() {
        super(R.layout.fragment_settings_bandwidth, null, null, null, true, 14, null);
        FragmentOwnerProvider fragmentOwnerProvider = new FragmentOwnerProvider(this);
        DefaultFactoryProducer supplier = DefaultFactoryProducer.fragmentInstance;
        this.viewModelLazy = r0.a(this, x.b(BandwidthSettingsViewModel.class), new FragmentViewModelFactory(3, fragmentOwnerProvider), supplier);
    }

    // lets the listener classes of this screen reach the view model
    public static final BandwidthSettingsViewModel getViewModelOf(BandwidthSettingsFragment fragment) {
        // Exists so the separate listener and observer classes, and the dialog below, can reach
        // the private getViewModel.
        return fragment.getViewModel();
    }

    private final BandwidthSettingsViewModel getViewModel() {
        return (BandwidthSettingsViewModel) this.viewModelLazy.getValue();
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
        // A missing id is stored as null, which counts as a miss, so it is searched again next
        // time; with no view, null is returned uncached.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // Runs on each start, so every return to this screen reports "settings_bandwidth" again.
        ScreenTracker.instance.trackScreen(this, "settings_bandwidth");
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        k.e(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // refresh runs each time a view is created, before any observer is attached, so the
        // comments shown come from state refreshed for this view.
        getViewModel().refresh();
        MutableLiveData dialogData = getViewModel().getChoiceDialog();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        k.d(viewLifecycleOwner, "viewLifecycleOwner");
        // shows a single-choice dialog for every emitted dialog description
        final class ShowChoiceDialog extends g.s.c.l implements g.s.b.l {
            @Override
            public Object invoke(Object o) {
                // Each option string becomes an item whose id is its position: options "Low" and
                // "High" give Item(0, "Low") and Item(1, "High"), so the selection sent back is an
                // index into the same list.
                ChoiceDialogData choiceData = (ChoiceDialogData) o;
                k.e(choiceData, "it");
                SingleChoiceDialogFragment.Factory factory = SingleChoiceDialogFragment.factory;
                int title = choiceData.getTitle();
                Iterable options = choiceData.getOptions();
                ArrayList items = new ArrayList(g.n.d_2.d(options, 10));
                int index = 0;
                for (Object obj : options) {
                    int next = index + 1;
                    // The counter can only be negative after overflowing past Integer.MAX_VALUE
                    // options.
                    if (index < 0) {
                        g.n.d_2.U();
                        throw null;
                    }
                    String option = (String) obj;
                    items.add(new SingleChoiceDialogFragment.Item(index, option));
                    index = next;
                }
                // The view model itself is handed to the dialog along with the selected value and
                // the tag, so the view model sees which dialog a choice came from by its tag.
                SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.Factory.createWithDefaults(factory, title, null, items,
                        choiceData.getSelected(), choiceData.getTag(), BandwidthSettingsFragment.getViewModelOf(BandwidthSettingsFragment.this), 2);
                FragmentManager childFragmentManager = BandwidthSettingsFragment.this.getChildFragmentManager();
                k.d(childFragmentManager, "childFragmentManager");
                // Showing through the child fragment manager ties the dialog to this fragment, and
                // the same tag serves as the dialog's fragment tag there.
                dialog.show(childFragmentManager, choiceData.getTag());
                return g.m.a;
            }

            ShowChoiceDialog() {
                super(1);
            }
        }
        // The dialog handler is tied to the view lifecycle owner, so no dialog is requested after
        // this fragment's view is gone.
        LiveDataUtils.observeValue(dialogData, viewLifecycleOwner, new ShowChoiceDialog());
        // Index 0 binds the meeting quality comment and 1 the cellular comment; the row click
        // listeners that follow use the same numbering.
        getViewModel().getMeetingQualityComment().observe(getViewLifecycleOwner(), new BandwidthSettingsFragment$ValueObserver<>(0, this));
        getViewModel().getCellularQualityComment().observe(getViewLifecycleOwner(), new BandwidthSettingsFragment$ValueObserver<>(1, this));
        ((LinearLayout) getCachedView(R.id.meetingQualityLayout)).setOnClickListener(new BandwidthSettingsFragment$ClickListener(0, this));
        ((LinearLayout) getCachedView(R.id.cellularLayout)).setOnClickListener(new BandwidthSettingsFragment$ClickListener(1, this));
    }
}
