/*
 * Drives the in-meeting settings screen by wiring each view to the MeetingSettingsViewModel in
 * onViewCreated. State streams go to StringObserver and BooleanObserver, one-shot events go to
 * dialog and share/copy handlers, and clicks go through ClickListener codes. Views are looked up
 * through getCachedView, an id cache that lives as long as one view and that onDestroyView clears.
 * Info, choice, confirm and warning dialogs are tracked in currentDialog so that each new one
 * dismisses the previous one, and the static helpers expose that field, the view model and
 * orientation to the helper classes in this package.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.ui.model.ChoiceDialogData;
import net.evvotec.anymeeting.ui.model.DialogInfo;
import net.evvotec.anymeeting.ui.model.ShareData;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.fragment.DefaultViewModelFactory;
import net.evvotec.anymeeting.ui.util.fragment.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.util.fragment.ViewUtils;
import net.evvotec.anymeeting.ui.viewmodel.meeting.MeetingSettingsViewModel;
import net.evvotec.anymeeting.ui.widgets.VideoStreamsSettingView;
import net.evvotec.anymeeting.ui.widgets.dialogs.DialogFactory;
import net.evvotec.anymeeting.ui.widgets.dialogs.ShareDialogFactory;
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment;
import net.evvotec.anymeeting.utils.LiveDataUtils;

public final class MeetingSettingsFragment extends BaseFragment {
    /**
     * Resolved on the first getViewModel call; the constructor builds it from a
     * FragmentViewModelFactory over this fragment's owner, with DefaultViewModelFactory.instance
     * as the default factory.
     */
    private final Lazy viewModelLazy;

    /**
     * Keyed by view id and created lazily by getCachedView; onDestroyView and clearViewCache empty
     * it so that views of a destroyed hierarchy are not handed out.
     */
    private HashMap viewCache;

    /**
     * The one dialog this screen tracks; info, choice, confirm and warning dialogs replace it, but
     * share dialogs do not.
     */
    private DialogFragment currentDialog;

    /**
     * dismissAllowingStateLoss lets this run after state is saved, and the field is cleared even
     * when no dialog was open.
     */
    public static final void dismissDialog(MeetingSettingsFragment fragment) {
        DialogFragment dialog = fragment.currentDialog;
        if (dialog != null)
            dialog.dismissAllowingStateLoss();
        fragment.currentDialog = null;
    }

    public static final MeetingSettingsViewModel viewModelOf(MeetingSettingsFragment fragment) {
        return fragment.getViewModel();
    }

    public static final boolean isLandscapeOf(MeetingSettingsFragment fragment) {
        return fragment.isLandscape();
    }

    /**
     * Called after the new dialog is shown, so dismissDialog must run first or the old dialog
     * would be left open and untracked.
     */
    public static final void setCurrentDialog(MeetingSettingsFragment fragment, DialogFragment dialog) {
        fragment.currentDialog = dialog;
    }

    private final MeetingSettingsViewModel getViewModel() {
        return (MeetingSettingsViewModel) viewModelLazy.getValue();
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; in that case the title moves to the
     * toolbar and title editing moves to the options menu.
     */
    private final boolean isLandscape() {
        Resources resources = getResources();
        return resources.getConfiguration().orientation == 2;
    }

    /**
     * Dialog results go to the base class first and then to the view model with their request id;
     * onResultDismissed does the same but passes only the id.
     */
    @Override
    public void onResultReceived(String id, Bundle data) {
        super.onResultReceived(id, data);
        getViewModel().onResult(id, data);
    }

    @Override
    public void onResultDismissed(String id, Bundle data) {
        super.onResultDismissed(id, data);
        getViewModel().onDismiss(id);
    }

    /**
     * Of the base arguments, only the layout and the back icon are plain; the view model is not
     * created here, only the lazy that builds it.
     */
    public MeetingSettingsFragment() {
        super(R.layout.fragment_meeting_settings, null, null, Integer.valueOf(R.drawable.ic_toolbar_back), true, 6, null);
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        DefaultViewModelFactory defaultFactory = DefaultViewModelFactory.instance;
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MeetingSettingsViewModel.class), new FragmentViewModelFactory(20, ownerProvider), defaultFactory);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The options menu exists only in landscape, where StringObserver hides the inline title
        // edit icon; onOptionsItemSelected then gives access to the same onTitleEdit action.
        setHasOptionsMenu(isLandscape());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Non-hosts get no menu items, in line with the hidden host settings group.
        if (getViewModel().isHost())
            inflater.inflate(R.menu.settings_meeting_host, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null)
            hashMap.clear();
    }

    /**
     * Only the editTitle item is handled here and returning true marks it consumed; every other
     * item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.editTitle)
            return super.onOptionsItemSelected(item);
        getViewModel().onTitleEdit();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
            // The callback is bound to the view lifecycle owner, so it is removed when the view is
            // destroyed; while it is enabled it takes back presses and leaves through
            // ViewUtils.goBack.
            if (dispatcher != null)
                dispatcher.addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        ViewUtils.goBack(MeetingSettingsFragment.this);
                    }
                });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.instance.trackScreen(this, "meeting_settings");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Group group = (Group) getCachedView(R.id.developerSettings);
        // The developer and host groups are set once from the view model when the view is created
        // and are not observed, so later changes to those flags appear only on a new view; 0 is
        // View.VISIBLE and 8 is View.GONE.
        group.setVisibility(getViewModel().isDeveloperMode() ? 0 : 8);
        Group group2 = (Group) getCachedView(R.id.hostSettings);
        group2.setVisibility(getViewModel().isHost() ? 0 : 8);
        // Event streams go through LiveDataUtils.observeEvent with Function1 handlers. Every
        // registration uses the view lifecycle owner, so it is tied to the view that getCachedView
        // looks into.
        LiveDataUtils.observeEvent(getViewModel().shareEvents(), getViewLifecycleOwner(), new MeetingInfoAction(0, this));
        LiveDataUtils.observeEvent(getViewModel().copyEvents(), getViewLifecycleOwner(), new MeetingInfoAction(1, this));
        LiveDataUtils.observeEvent(getViewModel().infoDialogEvents(), getViewLifecycleOwner(), new InfoDialogAction());
        LiveDataUtils.observeEvent(getViewModel().shareDialogEvents(), getViewLifecycleOwner(), new ShareDialogAction());
        LiveDataUtils.observeEvent(getViewModel().choiceDialogEvents(), getViewLifecycleOwner(), new SingleChoiceAction());
        LiveDataUtils.observeEvent(getViewModel().confirmDialogEvents(), getViewLifecycleOwner(), new BooleanDialogAction(0, this));
        LiveDataUtils.observeEvent(getViewModel().warningDialogEvents(), getViewLifecycleOwner(), new BooleanDialogAction(1, this));
        // State streams use plain observe, and the integer codes pick the target view inside
        // StringObserver and BooleanObserver; for example, 4 writes the title and 0 writes the
        // meeting URL.
        getViewModel().titleData().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new StringObserver(4, this));
        getViewModel().getHostName().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new StringObserver(5, this));
        getViewModel().getMeetingUrl().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new StringObserver(0, this));
        getViewModel().recordingActive().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new BooleanObserver(0, this));
        getViewModel().recordingVisible().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new BooleanObserver(1, this));
        getViewModel().noiseCancellationVisible().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new BooleanObserver(2, this));
        getViewModel().lockActive().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new BooleanObserver(3, this));
        getViewModel().getBlurEnabled().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new BooleanObserver(4, this));
        getViewModel().getVideoQualityComment().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new StringObserver(1, this));
        getViewModel().getMicVolume().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new Observer() {
            @Override
            public void onChanged(Object t) {
                float f;
                Integer p0 = (Integer) t;
                Slider slider = (Slider) getCachedView(R.id.micVolumeSlider);
                // Clamp the volume into the slider's range
                float i = (float) p0.intValue();
                Slider slider1 = (Slider) getCachedView(R.id.micVolumeSlider);
                // The p() comparison runs before the n() comparison, so n() wins when a value
                // breaks both; the volume must be non-null because it is unboxed.
                float p = slider1.p();
                if (i > p)
                    f = p;
                else
                    f = i;
                Slider slider2 = (Slider) getCachedView(R.id.micVolumeSlider);
                float n = slider2.n();
                if (f < n)
                    f = n;
                slider.Q(f);
            }
        });
        getViewModel().getVideoCodecComment().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new StringObserver(2, this));
        getViewModel().muteAllVisible().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new BooleanObserver(5, this));
        getViewModel().getNoiseCancellationComment().observe((LifecycleOwner) getViewLifecycleOwner(), (Observer) new StringObserver(3, this));
        ((ImageView) getCachedView(R.id.infoTitleEdit)).setOnClickListener(new ClickListener(0, this));
        ((ImageView) getCachedView(R.id.infoCopy)).setOnClickListener(new ClickListener(1, this));
        ((ImageView) getCachedView(R.id.infoShare)).setOnClickListener(new ClickListener(2, this));
        ((ImageView) getCachedView(R.id.btnRecording)).setOnClickListener(new ClickListener(3, this));
        ((ImageView) getCachedView(R.id.btnLock)).setOnClickListener(new ClickListener(4, this));
        ((SwitchCompat) getCachedView(R.id.backgroundBlur)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // setChecked from the blur observer (BooleanObserver code 4) also reaches this
                // listener when it changes the state, so onBlurChanged and the toggle event also
                // see values that the view model pushed.
                AnalyticsTracker.trackToggle(AnalyticsTracker.instance, "Mobile App - Meeting Settings - Toggle Blur", checked, null, 4);
                getViewModel().onBlurChanged(checked);
            }
        });
        ((RelativeLayout) getCachedView(R.id.videoQuality)).setOnClickListener(new ClickListener(5, this));
        ((TextView) getCachedView(R.id.muteAll)).setOnClickListener(new ClickListener(6, this));
        ((Slider) getCachedView(R.id.micVolumeSlider)).f(new com.google.android.material.slider.a() {
            @Override
            public final void a(Object obj, float f, boolean b) {
                // The message goes to j.a.a.a on every call, but only calls with the flag set
                // reach the view model; the int cast truncates, so 42.7 gives 42.
                j.a.a.a("Slider set to " + f + " fromUser=" + b, new Object[0]);
                if (b) {
                    getViewModel().onMicVolumeChanged((int) f);
                }
            }
        });
        ((RelativeLayout) getCachedView(R.id.securitySettings)).setOnClickListener(new ClickListener(7, this));
        ((RelativeLayout) getCachedView(R.id.videoCodec)).setOnClickListener(new ClickListener(8, this));
        ((RelativeLayout) getCachedView(R.id.noiseCancellation)).setOnClickListener(new ClickListener(9, this));
        // The factor field is filled from getVideoFactor before the value listener is attached;
        // MultiplyFactorListener then passes later values on as ints.
        VideoStreamsSettingView view2 = (VideoStreamsSettingView) getCachedView(R.id.videoStreamsSettingView);
        String factor = String.valueOf(getViewModel().getVideoFactor());
        ((EditText) view2.findCachedViewById(R.id.multiplyVideoFactor)).setText(factor);
        view2.setValueListener(new MultiplyFactorListener());
    }

    /**
     * Empties the id cache without touching the views, and does nothing before the first lookup.
     */
    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null)
            hashMap.clear();
    }

    // Looks views up by id once and keeps them until the cache is cleared
    public View getCachedView(int resId) {
        // Created on demand because the cache starts out null.
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(resId);
        if (view == null) {
            View rootView = getView();
            // With no root view (before the view exists or after it is destroyed), null is
            // returned and nothing is stored, so a later call looks the id up again.
            if (rootView == null)
                return null;
            view = rootView.findViewById(resId);
            // A null result from findViewById is stored too, but get then returns null, so that id
            // is looked up again on every call.
            this.viewCache.put(resId, view);
        }
        return view;
    }

    /**
     * Shows a DialogFactory dialog for a DialogInfo event; a null title becomes an empty string,
     * and a missing button text falls back to android.R.string.ok.
     */
    private final class InfoDialogAction extends Lambda implements Function1 {
        InfoDialogAction() {
            super(1);
        }

        public final Object invoke(Object p0) {
            DialogInfo p02 = (DialogInfo) p0;
            // The previous dialog is dismissed before the context check, so with no context the
            // old dialog closes, nothing replaces it and currentDialog stays null.
            dismissDialog(MeetingSettingsFragment.this);
            Context context = getContext();
            if (context != null)  {
                Context context2 = context;
                DialogFactory.DialogBuilder dialogBuilder = DialogFactory.Companion;
                String title = p02.getTitle();
                String titleText = title == null ? "" : title;
                Integer iconRes = p02.getIconRes();
                String subtitle = p02.getSubtitle();
                String message = p02.getMessage();
                Integer buttonTextRes = p02.getButtonTextRes();
                DialogFactory dialog = DialogFactory.DialogBuilder.build$default(dialogBuilder, context2, titleText, message, null, subtitle, null, null, buttonTextRes != null ? buttonTextRes.intValue() : android.R.string.ok, p02.isCancelable(), p02.getAction(), iconRes, null, 2152);
                CallsHelper.showDialog(dialog, MeetingSettingsFragment.this, null, null, 0, 14);
                currentDialog = dialog;
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Forwards a numeric value from VideoStreamsSettingView to the view model as an int; for
     * example, a Double 2.9 gives 2.
     */
    private final class MultiplyFactorListener extends Lambda implements Function1 {
        MultiplyFactorListener() {
            super(1);
        }

        public final Object invoke(Object p0) {
            int intValue = ((Number) p0).intValue();
            getViewModel().onMultiplyFactorChanged(intValue);
            return Unit.INSTANCE;
        }
    }

    /**
     * Builds the share dialog from every ShareData field and shows it, but neither dismisses nor
     * replaces currentDialog, so a tracked dialog stays open beneath it.
     */
    private final class ShareDialogAction extends Lambda implements Function1 {
        ShareDialogAction() {
            super(1);
        }

        public final Object invoke(Object p0) {
            ShareData p02 = (ShareData) p0;
            String title = p02.getTitle();
            String subject = p02.getSubject();
            String message = p02.getMessage();
            String positiveLabel = p02.getPositiveLabel();
            String negativeLabel = p02.getNegativeLabel();
            String requestKey = p02.getRequestKey();
            Integer iconRes = p02.getIconRes();
            boolean isCancelable = p02.isCancelable();
            CallsHelper.showDialog(ShareDialogFactory.create(title, subject, message, positiveLabel, negativeLabel, requestKey, iconRes, isCancelable), MeetingSettingsFragment.this, null, null, 0, 14);
            return Unit.INSTANCE;
        }
    }

    private final class SingleChoiceAction extends Lambda implements Function1 {
        SingleChoiceAction() {
            super(1);
        }

        public final Object invoke(Object p0) {
            ChoiceDialogData p02 = (ChoiceDialogData) p0;
            dismissDialog(MeetingSettingsFragment.this);
            SingleChoiceDialogFragment.Factory fac = SingleChoiceDialogFragment.Companion;
            int id = p02.getId();
            Integer titleRes = p02.getTitleRes();
            Iterable tempList = p02.getItems();
            // The capacity is the size of tempList when it is a Collection, otherwise 10. Each
            // name gets its position as its index, so ["Low", "High"] becomes items 0 and 1.
            ArrayList<SingleChoiceDialogFragment.Item> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tempList, 10));
            int index = 0;
            for (Object item : tempList) {
                int i = index + 1;
                String name = (String) item;
                items.add(new SingleChoiceDialogFragment.Item(index, name));
                index = i;
            }
            int selectedIndex = p02.getSelectedIndex();
            String requestKey = p02.getRequestKey();
            // The view model is passed to the factory too, and the request key goes both to the
            // factory and to showDialog.
            SingleChoiceDialogFragment dialog = fac.create(id, titleRes, items, selectedIndex, requestKey, getViewModel());
            CallsHelper.showDialog(dialog, MeetingSettingsFragment.this, null, p02.getRequestKey(), 0, 10);
            currentDialog = dialog;
            return Unit.INSTANCE;
        }
    }
}
