/*
 * Hosts the in-meeting screen: a ViewPager2 of meeting pages with tabs, a toolbar, a buttons
 * panel, notifications, an emoji overlay and a debug overlay, all driven by a MeetingViewModel
 * created lazily on first use. onViewCreated builds the pager adapter, links tabs to the pager and
 * attaches click listeners. It also subscribes to many view-model LiveData streams, often through
 * LiveDataUtils.observeEvent, and small helper classes keyed by an int kind do the per-stream
 * work. One field holds the active dialog and one the popup, so a new dialog first closes the old
 * ones, and dialog results are routed by tag. onStart/onStop toggle fullscreen and the battery
 * receiver, onResume/onPause attach the focus listener and back callback, and views are looked up
 * through a HashMap cache cleared with the view.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewGroupKt;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.Event;
import net.evvotec.anymeeting.common.LiveDataUtils;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.domain.model.audio.AudioDevice;
import net.evvotec.anymeeting.domain.model.notification.MeetingNotification;
import net.evvotec.anymeeting.janus.data.model.MeetingEndReason;
import net.evvotec.anymeeting.janus.data.model.RoomState;
import net.evvotec.anymeeting.ui.MainActivity;
import net.evvotec.anymeeting.ui.fragment.meeting.MeetingPagerAdapter;
import net.evvotec.anymeeting.ui.fragment.meeting.emoji.EmojiAdapter;
import net.evvotec.anymeeting.ui.fragment.meeting.options.MoreOption;
import net.evvotec.anymeeting.ui.fragment.meeting.options.MoreOptionsAdapter;
import net.evvotec.anymeeting.ui.livedata.AlertLiveData;
import net.evvotec.anymeeting.ui.livedata.BatteryLowLiveData;
import net.evvotec.anymeeting.ui.livedata.EmojiLiveData;
import net.evvotec.anymeeting.ui.livedata.ScreenShareLiveData;
import net.evvotec.anymeeting.ui.livedata.state.ChatButtonState;
import net.evvotec.anymeeting.ui.model.AlertInfo;
import net.evvotec.anymeeting.ui.model.AttendeesBadgeInfo;
import net.evvotec.anymeeting.ui.model.ConfirmDialogInfo;
import net.evvotec.anymeeting.ui.model.DebugInfo;
import net.evvotec.anymeeting.ui.model.Emoji;
import net.evvotec.anymeeting.ui.model.EmojiReaction;
import net.evvotec.anymeeting.ui.model.TaggedDialog;
import net.evvotec.anymeeting.ui.util.ActionScheduler;
import net.evvotec.anymeeting.ui.util.TabSelectedListener;
import net.evvotec.anymeeting.ui.util.analytics.Analytics;
import net.evvotec.anymeeting.ui.util.extensions.ViewExtensions;
import net.evvotec.anymeeting.ui.util.extensions.ViewModelFactoryProducer;
import net.evvotec.anymeeting.ui.viewmodel.meeting.MeetingViewModel;
import net.evvotec.anymeeting.ui.widgets.EmojiOverlay;
import net.evvotec.anymeeting.ui.widgets.MarginInsetListener;
import net.evvotec.anymeeting.ui.widgets.NotificationsContainer;
import net.evvotec.anymeeting.ui.widgets.PaddingInsetListener;
import net.evvotec.anymeeting.ui.widgets.dialogs.AlertDialogFragment;
import net.evvotec.anymeeting.ui.widgets.dialogs.AudioDeviceDialogFragment;
import net.evvotec.anymeeting.ui.widgets.dialogs.ConfirmationDialogFragment;

public final class PagerMeetingFragment extends BaseFragment implements NotificationsContainer.ToastActionListener, MoreOptionsAdapter.OnOptionSelectedListener, EmojiAdapter.OnEmojiSelectedListener {
    public static final int defaultPosition;
    /**
     * Null until onViewCreated; the static accessors and observers dereference it, so they must
     * only run once the view has been created.
     */
    private MeetingPagerAdapter pagerAdapter;
    /**
     * The BadgeDrawable of the tab for which the adapter reports hasBadge. It is null until that
     * tab is configured, and updateTabBadge leaves the badge untouched while it is null.
     */
    private BadgeDrawable tabBadge;
    /**
     * The last popup shown by the emoji or more-options button. It is not cleared when the popup
     * closes, so the back-press callback checks isShowing before treating it as open.
     */
    private PopupWindow popupWindow;
    /**
     * Set by every dialog-showing path in this class and cleared by onDialogDismissed.
     * dismissDialogs and dismissDialogWithTag act only on this one dialog.
     */
    private DialogFragment activeDialog;
    /**
     * Maps view id to view. It is created on the first getCachedView call and emptied in
     * onDestroyView and clearViewCache, so views from a destroyed hierarchy are not handed out
     * again.
     */
    private HashMap viewCache;
    /**
     * Resolved only through requireViewModel or getViewModel, so the view model is not built in
     * the constructor.
     */
    private final Lazy viewModelLazy;
    /**
     * Registered in onStart and unregistered in onStop, so battery updates reach the view model
     * only while the fragment is started.
     */
    private final BroadcastReceiver batteryReceiver;
    /**
     * Added to the touch overlay's ViewTreeObserver in onResume and removed in onPause.
     */
    private final ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener;
    private final PagerMeetingFragment$pageChangeCallback$1 pageChangeCallback;
    /**
     * Created enabled and added to the activity's dispatcher in each onResume, tied to the view
     * lifecycle owner.
     */
    private final OnBackPressedCallback backPressedCallback;

    static {
        defaultPosition = 0;
    }

    public PagerMeetingFragment() {
        super(R.layout.fragment_pager_meeting, null, null, null, false, 30, null);
        // Supplies this fragment as the owner passed to the view-model store producer.
        final class ViewModelOwnerProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return PagerMeetingFragment.this;
            }

            ViewModelOwnerProvider() {
                super(0);
            }
        }
        ViewModelOwnerProvider ownerProvider = new ViewModelOwnerProvider();
        ViewModelFactoryProducer factoryProducer = ViewModelFactoryProducer.INSTANCE;
        // createViewModelLazy defers creation until the first getValue, and
        // ViewModelFactoryProducer.INSTANCE supplies the factory.
        viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MeetingViewModel.class), new StoreOwnerProducer(21, ownerProvider), factoryProducer);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent, a null action and any other action are ignored; only
                // battery-changed intents go to the view model.
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null && Objects.equals("android.intent.action.BATTERY_CHANGED", action)) {
                        PagerMeetingFragment.getViewModel(PagerMeetingFragment.this).onBatteryChanged(intent);
                    }
                }
            }
        };
        focusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public final void onWindowFocusChanged(boolean hasFocus) {
                PagerMeetingFragment.getViewModel(PagerMeetingFragment.this).onWindowFocusChanged(hasFocus);
            }
        };
        pageChangeCallback = new PagerMeetingFragment$pageChangeCallback$1(this);
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first closes a popup that is still showing. Only when none is showing does
                // the view model handle the back press.
                PopupWindow window = PagerMeetingFragment.getPopupWindow(PagerMeetingFragment.this);
                if (window != null && window.isShowing()) {
                    PopupWindow window1 = PagerMeetingFragment.getPopupWindow(PagerMeetingFragment.this);
                    if (window1 != null) {
                        window1.dismiss();
                    }
                } else {
                    PagerMeetingFragment.getViewModel(PagerMeetingFragment.this).onBackPressed();
                }
            }
        };
    }

    /**
     * Static bridges through which the helper classes reach this fragment's private members; they
     * add no logic beyond forwarding.
     */
    public static final void dismissAll(PagerMeetingFragment fragment) {
        fragment.dismissDialogs();
    }

    /**
     * Returns the analytics screen name for a page, the same string getPageName produces.
     */
    public static final String getPageTag(PagerMeetingFragment fragment, MeetingPagerAdapter.Page page) {
        return fragment.getPageName(page);
    }

    public static final PagerMeetingFragment$pageChangeCallback$1 getPageChangeCallback(PagerMeetingFragment fragment) {
        return fragment.pageChangeCallback;
    }

    /**
     * Returns null before onViewCreated has built the adapter.
     */
    public static final MeetingPagerAdapter getPagerAdapter(PagerMeetingFragment fragment) {
        MeetingPagerAdapter adapter = fragment.pagerAdapter;
        return adapter;
    }

    public static final PopupWindow getPopupWindow(PagerMeetingFragment fragment) {
        return fragment.popupWindow;
    }

    public static final MeetingViewModel getViewModel(PagerMeetingFragment fragment) {
        // Calling this forces the lazy view model into existence if it has not been created yet.
        return fragment.requireViewModel();
    }

    /**
     * Dismisses only when the active dialog implements TaggedDialog with exactly this tag. A
     * dialog without TaggedDialog compares as null, which never equals the constant tags the
     * callers pass. For example, "dialog_battery_low" closes the battery dialog but leaves an open
     * meeting-ending dialog alone.
     */
    public static final void dismissDialogWithTag(PagerMeetingFragment fragment, String tag) {
        DialogFragment dialog = fragment.activeDialog;
        TaggedDialog taggedDialog = (TaggedDialog) (!(dialog instanceof TaggedDialog) ? null : dialog);
        if (Objects.equals(taggedDialog != null ? taggedDialog.getDialogTag() : null, tag)) {
            DialogFragment currentDialog = fragment.activeDialog;
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        }
    }

    public static final void setTabBadge(PagerMeetingFragment fragment, BadgeDrawable badge) {
        fragment.tabBadge = badge;
    }

    public static final void setActiveDialog(PagerMeetingFragment fragment, DialogFragment dialog) {
        fragment.activeDialog = dialog;
    }

    public static final void setPopupWindow(PagerMeetingFragment fragment, PopupWindow popup) {
        fragment.popupWindow = popup;
    }

    /**
     * Clears any dialog or popup before showing. The tag "dialog_battery_low" sends the turn-off
     * button to onDialogResult, which turns all videos off, and cancel to onDialogNegative, which
     * only logs analytics.
     */
    public static final void showBatteryLowDialog(PagerMeetingFragment fragment) {
        fragment.dismissDialogs();
        Context context = fragment.getContext();
        if (context != null) {
            AlertDialogFragment.Companion companion = AlertDialogFragment.Companion;
            String title = fragment.getString(R.string.dialog_disable_video_battery_title);
            AlertDialogFragment dialog;
            AlertDialogFragment alertDialog = dialog = AlertDialogFragment.Companion.newInstance$default(companion, context, "dialog_battery_low", fragment.getString(R.string.dialog_turn_off_video_message), null, title, null, null, R.string.dialog_turn_off_button, null, android.R.string.cancel, null, null, 3432);
            CallsHelper.showDialog$default(dialog, fragment, null, null, 0, 14);
            // Recorded so that dismissDialogWithTag can close it when the battery-low flag turns
            // false.
            fragment.activeDialog = alertDialog;
        }
    }

    /**
     * Ordinal 0 picks the "alone" message and ordinal 1 the "host invalid" message. Any other
     * ordinal throws NoWhenBranchMatchedException before the context is checked. The tag
     * "dialog_meeting_ending" lets the meeting-ending observer close the dialog again.
     */
    public static final void showMeetingEndingDialog(PagerMeetingFragment fragment, MeetingEndReason reason) {
        fragment.dismissDialogs();
        int ordinal = reason.ordinal();
        int messageRes;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            messageRes = R.string.dialog_meeting_ending_message_host_invalid;
        } else {
            messageRes = R.string.dialog_meeting_ending_message_alone;
        }
        Context context = fragment.getContext();
        if (context != null) {
            AlertDialogFragment.Companion companion = AlertDialogFragment.Companion;
            String title = fragment.getString(R.string.dialog_meeting_ending_title);
            AlertDialogFragment dialog;
            AlertDialogFragment alertDialog = dialog = AlertDialogFragment.Companion.newInstance$default(companion, context, "dialog_meeting_ending", fragment.getString(messageRes), null, title, null, null, android.R.string.ok, null, null, null, null, 3944);
            CallsHelper.showDialog$default(dialog, fragment, null, null, 0, 14);
            fragment.activeDialog = alertDialog;
        }
    }

    public static final void updateTabBadge(PagerMeetingFragment fragment, AttendeesBadgeInfo info) {
        // The analytics badge count is updated even when the fragment is detached or no badge
        // exists yet.
        Analytics.INSTANCE.setBadgeCount(info.getRequestCount());
        Context context = fragment.getContext();
        if (context != null) {
            BadgeDrawable badge = fragment.tabBadge;
            if (badge != null) {
                int requestCount = info.getRequestCount();
                boolean visible = true;
                int hasRequests;
                // hasRequests is 1 when the request count is positive, otherwise 0; the colour,
                // background and number choices below all branch on it.
                if (requestCount > 0) {
                    hasRequests = 1;
                } else {
                    hasRequests = 0;
                }
                MeetingPagerAdapter adapter = fragment.pagerAdapter;
                Integer integer = null;
                ViewPager2 pager = (ViewPager2) fragment.getCachedView(R.id.pager);
                // hasBadge receives an Integer read from the pager, or null when the pager view
                // cannot be found.
                boolean isBadgePageSelected = adapter.hasBadge(pager != null ? Integer.valueOf(pager.b()) : integer);
                // The selected tab colour is used when there are requests or the badge page is
                // selected. For example, 0 requests, 8 attendees and another page selected give
                // tab_deselected, background 0 and the number 8. 3 requests give tab_selected,
                // tab_bg_red and the number 3.
                badge.k(context.getColor(hasRequests == 0 && !isBadgePageSelected ? R.color.tab_deselected : R.color.tab_selected));
                // 8388661 is Gravity.TOP | Gravity.END
                badge.j(8388661);
                badge.i(hasRequests != 0 ? context.getColor(R.color.tab_bg_red) : 0);
                badge.m(hasRequests != 0 ? info.getRequestCount() : info.getAttendeeCount());
                // visible is always true here, so the result depends only on whether the value
                // read back from the badge is positive.
                badge.setVisible(badge.f() <= 0 ? false : visible, false);
            }
        }
    }

    /**
     * dismissAllowingStateLoss lets this run from onStop after state is saved without an
     * IllegalStateException. The fields are not cleared here; activeDialog is cleared later by
     * onDialogDismissed.
     */
    private final void dismissDialogs() {
        DialogFragment dialog = this.activeDialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        PopupWindow popup = popupWindow;
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Maps page ordinals 0, 1 and 2 to the analytics names "screenshare", "marquee" and
     * "attendees"; a fourth page would throw NoWhenBranchMatchedException.
     */
    private final String getPageName(MeetingPagerAdapter.Page page) {
        int ordinal = page.ordinal();
        String name;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                name = "attendees";
            } else {
                name = "marquee";
            }
        } else {
            name = "screenshare";
        }
        return name;
    }

    /**
     * One flag drives both the cutout mode and the system UI flags. updateCutout is true only from
     * onStart and onStop, so the observer and onResume change only the flags. A null activity
     * makes this a no-op.
     */
    private final void applyFullscreen(boolean layoutInDisplayCutoutMode, boolean updateCutout) {
        Activity activity = getActivity();
        if (activity != null) {
            if (updateCutout) {
                if (Build.VERSION.SDK_INT >= 28) {
                    Window window = activity.getWindow();
                    Window window1 = activity.getWindow();
                    // The window attributes are read, changed and written back with setAttributes,
                    // because changing the LayoutParams object alone does not reach the window.
                    WindowManager.LayoutParams attributes = window1.getAttributes();
                    attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode ? 1 : 0;
                    window.setAttributes(attributes);
                }
            }
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            // 4102: immersive, hide navigation and fullscreen flags
            decorView.setSystemUiVisibility(layoutInDisplayCutoutMode ? 4102 : 0);
        }
    }

    @Override
    public void onDialogResult(String id, Bundle data) {
        // Positive results are routed by dialog tag, and any unknown tag is ignored. Dialogs shown
        // with an empty or unmatched tag therefore have no positive effect here.
        switch (id) {
            case "dialog_stop_recording_confirmation":
                Analytics.INSTANCE.logEvent("Mobile App - Meeting Recording - Tap \u0421onfirm Stop recording", null);
                requireViewModel().stopRecording();
                break;
            case "dialog_leave_meeting_host":
                // The host's positive choice calls leaveMeeting(true); the same dialog's negative
                // button calls leaveMeeting(false) in onDialogNegative.
                requireViewModel().leaveMeeting(true);
                Analytics.track$default(Analytics.INSTANCE, "Press End meeting from dialog", false, null, 6);
                break;
            case "dialog_video_and_camera_enable":
                requireViewModel().enableVideoAndCamera();
                break;
            case "dialog_leave_meeting":
                requireViewModel().leaveMeeting(false);
                Analytics.track$default(Analytics.INSTANCE, "Press Leave meeting from dialog", false, null, 6);
                break;
            case "dialog_battery_low":
                requireViewModel().setAllVideosOff(true);
                Analytics.track$default(Analytics.INSTANCE, "Mobile App - Meeting Modes - Tap Turn Off all Videos in Battery Low Dialog", false, null, 6);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogDismissed(String id, Bundle data) {
        // Clears the tracked dialog whatever its id, so the next dialog starts from an empty slot.
        activeDialog = null;
    }

    @Override
    public void onDialogNegative(String id, Bundle data) {
        // Matches the id by hash first and then by equals, like a string switch. Only the
        // host-leave dialog, which leaves without ending the meeting, and the battery dialog,
        // which only logs, react to the negative button.
        int hashCode = id.hashCode();
        if (hashCode != -1161100789) {
            if (hashCode == 2028691883 && id.equals("dialog_battery_low")) {
                Analytics.track$default(Analytics.INSTANCE, "Mobile App - Meeting Modes - Tap Cancel Battery Low Dialog", false, null, 6);
            }
        } else if (id.equals("dialog_leave_meeting_host")) {
            requireViewModel().leaveMeeting(false);
        }
    }

    @Override
    public void onToastAction(MeetingNotification.Type type, int viewId) {
        // Only taps on the notification content act. Type ordinal 7 opens join requests and
        // ordinal 12 navigates to meeting chat; other types and other view ids are ignored.
        if (viewId == R.id.notification_content) {
            int ordinal = type.ordinal();
            if (ordinal != 7) {
                if (ordinal == 12) {
                    Analytics.track$default(Analytics.INSTANCE, "Mobile App - Meeting Chat - Open Chat from In-App Notification", false, null, 6);
                    ViewExtensions.navigate$default(this, R.id.meeting_to_meetingChatFragment, null, null, null, 14);
                }
            } else {
                Analytics.INSTANCE.logEvent("Mobile App - Meeting Attendees - Tap on Join Request notification", null);
                requireViewModel().openJoinRequests();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after super, so a later onViewCreated looks up fresh views from the
        // new hierarchy.
        super.onDestroyView();
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which adds the same listener to the same overlay's
        // ViewTreeObserver.
        View view = getCachedView(R.id.touchOverlay);
        view.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads an optional target-page index from the arguments, defaulting to -1. getOrNull
        // returns null for -1 or any out-of-range index, so no page is forced; an index of 2
        // selects Page.values()[2].
        int targetScreen = CallsHelper.getIntArgument(getArguments(), getContext(), R.string.arg_navigation_target_screen, -1);
        MeetingPagerAdapter.Page page = ArraysKt.getOrNull(MeetingPagerAdapter.Page.values(), targetScreen);
        if (page != null) {
            // The selected-page LiveData is observed by PageSelectedHandler, which maps the page
            // to a pager position.
            LiveDataUtils.setValue(requireViewModel().getSelectedPage(), page);
        }
        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
            if (dispatcher != null) {
                // Tied to the view lifecycle owner, so the dispatcher drops the callback when the
                // view is destroyed.
                dispatcher.addCallback(getViewLifecycleOwner(), backPressedCallback);
            }
        }
        View view = getCachedView(R.id.touchOverlay);
        view.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
        // Reports focus right away instead of waiting for the next focus change.
        focusChangeListener.onWindowFocusChanged(true);
        View view1 = getView();
        if (view1 != null) {
            ViewExtensions.hideKeyboard(view1);
        }
        // onStart forced fullscreen with the cutout update. Here only the system UI flags are set
        // back to the view model's fullscreen state, so a false state gives flags 0 and leaves the
        // cutout mode unchanged.
        applyFullscreen(LiveDataUtils.isTrue(requireViewModel().isFullscreen()), false);
    }

    @Override
    public void onStart() {
        // Fullscreen is applied before super.onStart, with the cutout mode updated on API 28 and
        // above.
        applyFullscreen(true, true);
        super.onStart();
        Context context = getContext();
        if (context != null) {
            context.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reverses onStart: the cutout mode and flags are reset, any dialog or popup is closed,
        // and the battery receiver is unregistered.
        applyFullscreen(false, true);
        dismissDialogs();
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        View view1 = (ViewPager2) getCachedView(R.id.pager);
        // 1792: layout stable, hide navigation and fullscreen layout flags
        view1.setSystemUiVisibility(1792);
        ConstraintLayout layout = (ConstraintLayout) getCachedView(R.id.customToolbar);
        ViewExtensions.applyTopInset(layout);
        FrameLayout layout1 = (FrameLayout) getCachedView(R.id.buttonsPanel);
        ViewExtensions.applyBottomInset(layout1);
        View view2 = (LinearLayout) getCachedView(R.id.tabsLayout);
        // The tabs layout takes window insets as padding through PaddingInsetListener.
        view2.setOnApplyWindowInsetsListener(new PaddingInsetListener(false, false, false, false, 14));
        // The first screen-share flag is read with peekContent rather than takeContent, so the
        // adapter starts with the right pages while the event can still reach the observer
        // registered later. No event gives false.
        Event<Boolean> value = (Event) requireViewModel().getScreenShareAvailable().getValue();
        Boolean screenShare;
        boolean booleanValue;
        if (value != null && (screenShare = value.peekContent()) != null) {
            booleanValue = screenShare;
        } else {
            booleanValue = false;
        }
        // The adapter is built for this fragment with the screen-share flag and attached to the
        // pager before the tab mediator links tabs to it.
        MeetingPagerAdapter adapter = this.pagerAdapter = new MeetingPagerAdapter(this, booleanValue);
        ViewPager2 pager = (ViewPager2) getCachedView(R.id.pager);
        adapter.attach(pager);
        TabLayout layout2 = (TabLayout) getCachedView(R.id.tabs);
        ViewPager2 pager1 = (ViewPager2) getCachedView(R.id.pager);
        TabLayoutMediator.TabConfigurationStrategy tabConfiguration = new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public final void onConfigureTab(TabLayout.Tab tab, int position) {
                // Each tab's icon comes from the adapter by position.
                int iconRes = PagerMeetingFragment.getPagerAdapter(PagerMeetingFragment.this).getTabIcon(position);
                HorizontalScrollView parent = tab.f;
                if (parent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                tab.m(b.a.c.a.a.a(parent.getContext(), iconRes));
                // On the badge tab the badge starts hidden. updateTabBadge runs before
                // setTabBadge, so it styles the previously stored badge. The new drawable gets its
                // values when the attendees-badge observer below delivers the current value on
                // activation.
                if (PagerMeetingFragment.getPagerAdapter(PagerMeetingFragment.this).hasBadge(position)) {
                    PagerMeetingFragment fragment = PagerMeetingFragment.this;
                    BadgeDrawable drawable = tab.e();
                    drawable.setVisible(false, false);
                    AttendeesBadgeInfo badgeInfo = PagerMeetingFragment.getViewModel(PagerMeetingFragment.this).getAttendeesBadge().getValue();
                    if (badgeInfo != null) {
                        PagerMeetingFragment fragment1 = PagerMeetingFragment.this;
                        PagerMeetingFragment.updateTabBadge(fragment1, badgeInfo);
                    }
                    PagerMeetingFragment.setTabBadge(fragment, drawable);
                } else {
                    tab.i();
                }
            }
        };
        new TabLayoutMediator(layout2, pager1, true, tabConfiguration).a();
        MeetingPagerAdapter currentAdapter = this.pagerAdapter;
        TabLayout layout3 = (TabLayout) getCachedView(R.id.tabs);
        // The first screen is logged to analytics from the tab layout's current selection; a null
        // page skips it.
        MeetingPagerAdapter.Page selectedPage = currentAdapter.getPage(layout3.g());
        if (selectedPage != null) {
            Analytics.INSTANCE.trackScreen(this, getPageName(selectedPage));
        }
        TabLayout layout4 = (TabLayout) getCachedView(R.id.tabs);
        // On each tab selection the view model receives the page and an Integer read from the
        // pager, the screen is logged, and choosing the attendee list clears the floating emojis.
        // A null tab is treated as position 0.
        final class TabSelectedHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                TabLayout.Tab tab = (TabLayout.Tab) o;
                MeetingPagerAdapter.Page page = PagerMeetingFragment.getPagerAdapter(PagerMeetingFragment.this).getPage(tab != null ? tab.f() : 0);
                MeetingViewModel viewModel = PagerMeetingFragment.getViewModel(PagerMeetingFragment.this);
                ViewPager2 pager = (ViewPager2) PagerMeetingFragment.this.getCachedView(R.id.pager);
                viewModel.onTabSelected(page, pager != null ? Integer.valueOf(pager.e()) : null);
                if (page != null) {
                    Analytics analytics = Analytics.INSTANCE;
                    PagerMeetingFragment fragment = PagerMeetingFragment.this;
                    analytics.trackScreen(fragment, PagerMeetingFragment.getPageTag(fragment, page));
                }
                if (page == MeetingPagerAdapter.Page.ATTENDEE_LIST) {
                    ((EmojiOverlay) PagerMeetingFragment.this.getCachedView(R.id.emojiContent)).removeAllViews();
                }
                return Unit.INSTANCE;
            }

            TabSelectedHandler() {
                super(1);
            }
        }
        TabSelectedHandler tabSelectedHandler = new TabSelectedHandler();
        layout4.b(new TabSelectedListener(tabSelectedHandler));
        // The same callback object is added to the fragment lifecycle and handed to the pager.
        getLifecycle().addObserver(pageChangeCallback);
        ((ViewPager2) getCachedView(R.id.pager)).j(pageChangeCallback);
        ViewPager2.OnPageChangeCallback pageCallback = pageChangeCallback;
        ViewPager2 pager2 = (ViewPager2) getCachedView(R.id.pager);
        // onPageSelected is called once by hand with the value read from the pager, so the first
        // page is reported without waiting for a swipe.
        pageCallback.onPageSelected(pager2.b());
        // Every badge-info change restyles the tab badge through updateTabBadge.
        requireViewModel().getAttendeesBadge().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                AttendeesBadgeInfo info = (AttendeesBadgeInfo) o;
                PagerMeetingFragment fragment = PagerMeetingFragment.this;
                PagerMeetingFragment.updateTabBadge(fragment, info);
            }
        });
        // Each emoji reaction event is drawn on the emoji overlay, moving from the reaction's
        // start bounds to its end bounds.
        EmojiLiveData emojiReactions = requireViewModel().getEmojiReactions();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        final class EmojiHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                EmojiReaction reaction = (EmojiReaction) o;
                ((EmojiOverlay) PagerMeetingFragment.this.getCachedView(R.id.emojiContent)).showEmoji(reaction.getEmoji().getIconRes(), reaction.getStartBounds(), reaction.getEndBounds());
                return Unit.INSTANCE;
            }

            EmojiHandler() {
                super(1);
            }
        }
        LiveDataUtils.observeEvent(emojiReactions, viewLifecycleOwner, new EmojiHandler());
        // The pager-lock stream is handled by ObserverDispatcher kind 8.
        requireViewModel().isPagerLocked().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(8, this));
        // Entering fullscreen sets the system flags, hides the tab bar and toolbar, and lifts the
        // notifications container by the toolbar's height. Leaving does the reverse and zeroes the
        // container's margins.
        requireViewModel().isFullscreen().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                Boolean isFullscreen = (Boolean) o;
                PagerMeetingFragment fragment = PagerMeetingFragment.this;
                boolean booleanValue = isFullscreen;
                int defaultInset = 0;
                fragment.applyFullscreen(booleanValue, false);
                LinearLayout layout = (LinearLayout) PagerMeetingFragment.this.getCachedView(R.id.tabsLayout);
                boolean showBars = !isFullscreen;
                WindowInsets insets = null;
                ViewExtensions.showBottomBar$default(layout, showBars, null, 2);
                ConstraintLayout layout1 = (ConstraintLayout) PagerMeetingFragment.this.getCachedView(R.id.customToolbar);
                ViewExtensions.showTopBar$default(layout1, !isFullscreen, null, 2);
                if (isFullscreen) {
                    // The activity is found only when the container's context is an Activity;
                    // otherwise insets stay null and the top inset falls back to 0.
                    View view = (NotificationsContainer) PagerMeetingFragment.this.getCachedView(R.id.notificationsContainer);
                    Context context = view.getContext();
                    Activity activity = (Activity) (!(context instanceof Activity) ? null : context);
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                insets = decorView.getRootWindowInsets();
                            }
                        }
                    }
                    // When insets are available, the margin listener is applied at once and not
                    // only on the next inset dispatch.
                    MarginInsetListener insetListener = new MarginInsetListener(false, false, false, false, 1);
                    if (insets != null) {
                        insetListener.onApplyWindowInsets(view, insets);
                    }
                    view.setOnApplyWindowInsetsListener(insetListener);
                    int topInset = insets != null ? insets.getSystemWindowInsetTop() : defaultInset;
                    NotificationsContainer container = (NotificationsContainer) PagerMeetingFragment.this.getCachedView(R.id.notificationsContainer);
                    ViewGroup group = (ConstraintLayout) PagerMeetingFragment.this.getCachedView(R.id.customToolbar);
                    // For example, with a top inset of 63 and a measured toolbar height of 168,
                    // the animation gets 63 and -168f, plus a completion callback.
                    ViewExtensions.animateTopMargin(container, topInset, -(float) group.getMeasuredHeight(), new FullscreenAnimationCallback(this));
                } else {
                    View view = (NotificationsContainer) PagerMeetingFragment.this.getCachedView(R.id.notificationsContainer);
                    // The inset listener is removed before the margins are zeroed, so a later
                    // inset dispatch does not put them back.
                    view.setOnApplyWindowInsetsListener(null);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (!(layoutParams instanceof ViewGroup.MarginLayoutParams) ? null : layoutParams);
                    if (params != null) {
                        params.leftMargin = 0;
                        params.topMargin = 0;
                        params.rightMargin = 0;
                        params.bottomMargin = 0;
                    }
                    NotificationsContainer container = (NotificationsContainer) PagerMeetingFragment.this.getCachedView(R.id.notificationsContainer);
                    ViewGroup group = (ConstraintLayout) PagerMeetingFragment.this.getCachedView(R.id.customToolbar);
                    // Leaving fullscreen animates with the toolbar's measured height and 0f and
                    // passes no callback.
                    ViewExtensions.animateTopMargin(container, group.getMeasuredHeight(), 0.0F, null);
                }
            }
        });
        requireViewModel().getAnalyticsCount().observe(getViewLifecycleOwner(), PagerMeetingFragment$IntegerObserver.INSTANCE);
        ScreenShareLiveData screenShareAvailable = requireViewModel().getScreenShareAvailable();
        LifecycleOwner viewLifecycleOwner1 = getViewLifecycleOwner();
        // Screen-share availability events go to BooleanActionFunction kind 2, which updates the
        // adapter and may select the screen-share page.
        LiveDataUtils.observeEvent(screenShareAvailable, viewLifecycleOwner1, new PagerMeetingFragment$BooleanActionFunction(2, this));
        MutableLiveData data = requireViewModel().getSelectedPage();
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
        // The pending page switch is cleared first. The page is then mapped to a position, and a
        // negative position, meaning the page is not in the adapter, leaves the pager unchanged.
        final class PageSelectedHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                MeetingPagerAdapter.Page page = (MeetingPagerAdapter.Page) o;
                PagerMeetingFragment.getViewModel(PagerMeetingFragment.this).setPageSwitchPending(false);
                int position = PagerMeetingFragment.getPagerAdapter(PagerMeetingFragment.this).getPosition(page);
                if (position >= 0) {
                    ViewPager2 pager = (ViewPager2) PagerMeetingFragment.this.getCachedView(R.id.pager);
                    if (pager != null) {
                        pager.m(position, true);
                    }
                }
                return Unit.INSTANCE;
            }

            PageSelectedHandler() {
                super(1);
            }
        }
        LiveDataUtils.observeEvent(data, viewLifecycleOwner2, new PageSelectedHandler());
        // Each child of optionsLayout is shown only if its id appears in the emitted array. An
        // empty array hides every child, and children whose ids are absent are hidden.
        requireViewModel().getVisibleOptionIds().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                int[] ids = (int[]) o;
                PagerMeetingFragment fragment = PagerMeetingFragment.this;
                int position = PagerMeetingFragment.defaultPosition;
                LinearLayout layout = (LinearLayout) fragment.getCachedView(R.id.optionsLayout);
                // The inner loop is a linear search; index ends at -1 when no entry matches the
                // child's id.
                Iterator<View> iterator = ViewGroupKt.getChildren(layout).iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    View view = iterator.next();
                    int id = view.getId();
                    int length = ids.length;
                    boolean visible = false;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            index = -1;
                            break;
                        }
                        if (id == ids[index]) {
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        visible = true;
                    }
                    ViewExtensions.setVisible(view, visible);
                }
            }
        });
        // Microphone and camera states use ObserverDispatcher kinds 0 and 1, which invert them
        // into the buttons' selected state.
        requireViewModel().isMicrophoneEnabled().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(0, this));
        requireViewModel().isCameraEnabled().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(1, this));
        // Camera initialising passes through LiveDataUtils.distinct before reaching kind 2.
        LiveDataUtils.distinct(requireViewModel().isCameraInitialising()).observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(2, this));
        requireViewModel().isButtonsPanelVisible().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(3, this));
        requireViewModel().isConnecting().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(4, this));
        MutableLiveData data1 = requireViewModel().getShareMeetingEvent();
        LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
        // Share-link events use StringActionFunction kind 0; message events below use kind 1.
        LiveDataUtils.observeEvent(data1, viewLifecycleOwner3, new PagerMeetingFragment$StringActionFunction(0, this));
        MutableLiveData data2 = requireViewModel().getCloseEvent();
        LifecycleOwner viewLifecycleOwner4 = getViewLifecycleOwner();
        // The event value is unboxed but not used. The close runs through MainActivity's
        // ActionScheduler with 300 and a CloseMeetingCallback, and nothing happens when the host
        // activity is not a MainActivity.
        final class BackNavigationHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                ((Boolean) o).booleanValue();
                Fragment fragment = PagerMeetingFragment.this;
                FragmentActivity activity = fragment.getActivity();
                MainActivity mainActivity = (MainActivity) (!(activity instanceof MainActivity) ? null : activity);
                if (mainActivity != null) {
                    ActionScheduler scheduler = mainActivity.getActionScheduler();
                    if (scheduler != null) {
                        scheduler.schedule(fragment.getActivity(), 300, new CloseMeetingCallback(fragment, this));
                    }
                }
                return Unit.INSTANCE;
            }

            BackNavigationHandler() {
                super(1);
            }
        }
        LiveDataUtils.observeEvent(data2, viewLifecycleOwner4, new BackNavigationHandler());
        MutableLiveData data3 = requireViewModel().getMessageEvent();
        LifecycleOwner viewLifecycleOwner5 = getViewLifecycleOwner();
        LiveDataUtils.observeEvent(data3, viewLifecycleOwner5, new PagerMeetingFragment$StringActionFunction(1, this));
        // Notifications go to the container. Taps on them come back through onToastAction, because
        // the container's listener is set to this fragment further down.
        requireViewModel().getNotifications().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                MeetingNotification notification = (MeetingNotification) o;
                ((NotificationsContainer) PagerMeetingFragment.this.getCachedView(R.id.notificationsContainer)).show(notification);
            }
        });
        MutableLiveData data4 = requireViewModel().getDialogEvent();
        LifecycleOwner viewLifecycleOwner6 = getViewLifecycleOwner();
        // Dialogs from this event are shown on the child fragment manager without a tag and are
        // not stored in activeDialog. dismissDialogs therefore does not close them.
        final class ChildDialogShower extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                DialogFragment dialog = (DialogFragment) o;
                dialog.show(PagerMeetingFragment.this.getChildFragmentManager(), null);
                return Unit.INSTANCE;
            }

            ChildDialogShower() {
                super(1);
            }
        }
        LiveDataUtils.observeEvent(data4, viewLifecycleOwner6, new ChildDialogShower());
        BatteryLowLiveData batteryLowEvent = requireViewModel().getBatteryLowEvent();
        LifecycleOwner viewLifecycleOwner7 = getViewLifecycleOwner();
        // Battery-low events go to BooleanActionFunction kind 0.
        LiveDataUtils.observeEvent(batteryLowEvent, viewLifecycleOwner7, new PagerMeetingFragment$BooleanActionFunction(0, this));
        // This stream is observed directly and the event content is taken here. A non-null reason
        // shows the ending dialog; a null result closes any open "dialog_meeting_ending" dialog.
        requireViewModel().getMeetingEndingEvent().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                MeetingEndReason reason = (MeetingEndReason) ((Event) o).takeContent();
                if (reason != null) {
                    PagerMeetingFragment.showMeetingEndingDialog(PagerMeetingFragment.this, reason);
                } else {
                    PagerMeetingFragment.dismissDialogWithTag(PagerMeetingFragment.this, "dialog_meeting_ending");
                }
            }
        });
        AlertLiveData alertEvent = requireViewModel().getAlertEvent();
        LifecycleOwner viewLifecycleOwner8 = getViewLifecycleOwner();
        // An alert closes other dialogs and the popup first. A null tag becomes the empty string,
        // which onDialogResult ignores, and a missing positive-button resource falls back to
        // android.R.string.ok.
        final class AlertStateHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                AlertInfo alert = (AlertInfo) o;
                PagerMeetingFragment.dismissAll(PagerMeetingFragment.this);
                Context context = PagerMeetingFragment.this.getContext();
                if (context != null) {
                    PagerMeetingFragment fragment = PagerMeetingFragment.this;
                    AlertDialogFragment.Companion companion = AlertDialogFragment.Companion;
                    String tag = alert.getTag();
                    String dialogTag = tag == null ? "" : tag;
                    Integer neutralButton = alert.getNeutralButtonRes();
                    String title = alert.getTitle();
                    String message = alert.getMessage();
                    Integer positiveButton = alert.getPositiveButtonRes();
                    AlertDialogFragment dialog = AlertDialogFragment.Companion.newInstance$default(companion, context, dialogTag, message, null, title, null, null, positiveButton != null ? positiveButton.intValue() : android.R.string.ok, alert.getPositiveButtonText(), alert.getNegativeButtonRes(), neutralButton, null, 2152);
                    CallsHelper.showDialog$default(dialog, PagerMeetingFragment.this, null, null, 0, 14);
                    PagerMeetingFragment.setActiveDialog(fragment, dialog);
                }
                return Unit.INSTANCE;
            }

            AlertStateHandler() {
                super(1);
            }
        }
        LiveDataUtils.observeEvent(alertEvent, viewLifecycleOwner8, new AlertStateHandler());
        MutableLiveData data5 = requireViewModel().getConfirmDialogEvent();
        LifecycleOwner viewLifecycleOwner9 = getViewLifecycleOwner();
        // A confirmation dialog's tag decides which branch of onDialogResult or onDialogNegative
        // handles its buttons.
        final class DialogStateHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                ConfirmDialogInfo info = (ConfirmDialogInfo) o;
                PagerMeetingFragment.dismissAll(PagerMeetingFragment.this);
                PagerMeetingFragment fragment = PagerMeetingFragment.this;
                ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(info.getTag(), info.getTitle(), info.getMessage(), info.getPositiveButtonRes(), info.getIconRes(), info.getNegativeButtonRes(), info.getCheckboxText(), info.getPayload());
                CallsHelper.showDialog$default(dialog, PagerMeetingFragment.this, null, null, 0, 14);
                PagerMeetingFragment.setActiveDialog(fragment, dialog);
                return Unit.INSTANCE;
            }

            DialogStateHandler() {
                super(1);
            }
        }
        LiveDataUtils.observeEvent(data5, viewLifecycleOwner9, new DialogStateHandler());
        // Room state read from the view model is passed back into it, but only while the view
        // lifecycle is active.
        requireViewModel().getRoomState().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                RoomState state = (RoomState) o;
                PagerMeetingFragment.getViewModel(PagerMeetingFragment.this).onRoomStateChanged(state);
            }
        });
        requireViewModel().isEmojiEnabled().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(5, this));
        MeetingViewModel viewModel = requireViewModel();
        Resources resources = getResources();
        // Orientation is reported once per view creation.
        viewModel.onOrientationChanged(resources.getConfiguration().orientation);
        ((LottieAnimationView) getCachedView(R.id.toggleCameraButton)).setOnClickListener(new PagerMeetingFragment$ClickDispatcher(0, this));
        ((ImageView) getCachedView(R.id.toggleEmojiButton)).setOnClickListener(new PagerMeetingFragment$ClickDispatcher(1, this));
        ((ImageView) getCachedView(R.id.moreOptions)).setOnClickListener(new PagerMeetingFragment$ClickDispatcher(2, this));
        // Active-talker events use BooleanActionFunction kind 1, which only turns the mode on.
        LiveData data6 = requireViewModel().getActiveTalkerEvent();
        LifecycleOwner viewLifecycleOwner10 = getViewLifecycleOwner();
        LiveDataUtils.observeEvent(data6, viewLifecycleOwner10, new PagerMeetingFragment$BooleanActionFunction(1, this));
        // Lock icon and lock-enabled states use ObserverDispatcher kinds 6 and 7 on the same lock
        // view.
        requireViewModel().isMeetingLocked().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(6, this));
        requireViewModel().isLockEnabled().observe(getViewLifecycleOwner(), new PagerMeetingFragment$ObserverDispatcher<>(7, this));
        // The chat button's icon and content description both come from the current
        // ChatButtonState; a missing view skips the update.
        requireViewModel().getChatButtonState().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                ChatButtonState state = (ChatButtonState) o;
                ImageView view = (ImageView) PagerMeetingFragment.this.getCachedView(R.id.chat);
                if (view != null) {
                    Context context = view.getContext();
                    int iconRes = state.getIconRes();
                    int ignored = androidx.core.content.a.b;
                    view.setImageDrawable(context.getDrawable(iconRes));
                    view.setContentDescription(view.getContext().getString(state.getDescriptionRes()));
                }
            }
        });
        // The notes button shows whatever drawable resource id the view model emits.
        requireViewModel().getNotesIcon().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                Integer icon = (Integer) o;
                ImageView view = (ImageView) PagerMeetingFragment.this.getCachedView(R.id.notes);
                if (view != null) {
                    Context context = view.getContext();
                    int iconRes = icon;
                    int ignored = androidx.core.content.a.b;
                    view.setImageDrawable(context.getDrawable(iconRes));
                }
            }
        });
        // When debug info is disabled the overlay is hidden. When enabled, the toggle icon and the
        // stats view follow the expanded flag, and the stats text is set even while collapsed.
        requireViewModel().getDebugInfo().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                DebugInfo info = (DebugInfo) o;
                if (info.isEnabled()) {
                    ConstraintLayout layout = (ConstraintLayout) PagerMeetingFragment.this.getCachedView(R.id.debugOverlay);
                    ViewExtensions.setVisible(layout, true);
                    ((ImageView) PagerMeetingFragment.this.getCachedView(R.id.debugToggleOverlay)).setImageResource(info.isExpanded() ? R.drawable.ic_debug_close : R.drawable.ic_debug_open);
                    TextView view = (TextView) PagerMeetingFragment.this.getCachedView(R.id.debugStats);
                    ViewExtensions.setVisible(view, info.isExpanded());
                    TextView view1 = (TextView) PagerMeetingFragment.this.getCachedView(R.id.debugStats);
                    view1.setText(info.getStats());
                } else {
                    ConstraintLayout layout = (ConstraintLayout) PagerMeetingFragment.this.getCachedView(R.id.debugOverlay);
                    ViewExtensions.setVisible(layout, false);
                }
            }
        });
        ((ImageView) getCachedView(R.id.debugToggleOverlay)).setOnClickListener(new PagerMeetingFragment$ClickDispatcher(3, this));
        ((NotificationsContainer) getCachedView(R.id.notificationsContainer)).setListener(this);
        ((ImageView) getCachedView(R.id.toggleMicrophoneButton)).setOnClickListener(new MeetingButtonClickListener(0, this));
        ((ImageView) getCachedView(R.id.lock)).setOnClickListener(new MeetingButtonClickListener(1, this));
        ((LottieAnimationView) getCachedView(R.id.recordingAnimationView)).setOnClickListener(new MeetingButtonClickListener(2, this));
        ((ImageView) getCachedView(R.id.chat)).setOnClickListener(new MeetingButtonClickListener(3, this));
        ((ImageView) getCachedView(R.id.notes)).setOnClickListener(new MeetingButtonClickListener(4, this));
        ((ImageView) getCachedView(R.id.settings)).setOnClickListener(new MeetingButtonClickListener(5, this));
        ((ImageView) getCachedView(R.id.leaveMeeting)).setOnClickListener(new MeetingButtonClickListener(6, this));
        // Touches on the overlay are handled by TouchOverlayListener.
        getCachedView(R.id.touchOverlay).setOnTouchListener(new TouchOverlayListener(this));
        MutableLiveData data7 = requireViewModel().getNavigationEvent();
        LifecycleOwner viewLifecycleOwner11 = getViewLifecycleOwner();
        // Navigation events use MeetingEventHandler kind 1 and action events kind 0.
        LiveDataUtils.observeEvent(data7, viewLifecycleOwner11, new MeetingEventHandler(1, this));
        MutableLiveData data8 = requireViewModel().getActionEvent();
        LifecycleOwner viewLifecycleOwner12 = getViewLifecycleOwner();
        LiveDataUtils.observeEvent(data8, viewLifecycleOwner12, new MeetingEventHandler(0, this));
    }

    @Override
    public void onMoreOptionSelected(MoreOption option) {
        int iconRes = option.getIconRes();
        int noDevices = 1;
        // Options are told apart by their icon resource id, so two options that share an icon take
        // the same branch. Unknown icons are ignored.
        switch (iconRes) {
            case R.drawable.ic_active_talker:
                Analytics.track$default(Analytics.INSTANCE, "Mobile App - Meeting Videogrid - Tap Switch to Active Talker", false, null, 6);
                requireViewModel().setActiveTalkerMode(true);
                break;
            case R.drawable.ic_audio:
                List<AudioDevice> list = requireViewModel().getAudioDevices();
                // The audio-device dialog opens only when the device list is non-empty and the
                // fragment has a context; otherwise nothing happens and no analytics event is
                // logged.
                if ((list != null && !list.isEmpty() ? 0 : noDevices) == 0 && getContext() != null) {
                    AudioDevice selectedDevice = requireViewModel().getSelectedAudioDevice();
                    AudioDeviceSelectedCallback onItemSelected = new AudioDeviceSelectedCallback(this, list);
                    AudioDeviceDialogFragment dialog = new AudioDeviceDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("value", selectedDevice);
                    bundle.putSerializable("devices_list", (ArrayList) list);
                    AudioDeviceDialogFragment.setOnItemSelectedListener(onItemSelected);
                    dialog.setArguments(bundle);
                    CallsHelper.showDialog$default(dialog, this, null, null, 0, 14);
                    // Recorded so a later dialog or onStop can close it.
                    activeDialog = dialog;
                    Analytics.INSTANCE.logEvent("Mobile App - Meeting - Tap Switch Audio Device in More menu", new AudioDeviceAnalyticsParams(this, list));
                }
                break;
            case R.drawable.ic_camera_off:
                Analytics.track$default(Analytics.INSTANCE, "Mobile App - Meeting Modes - Tap Turn Off all Videos in More Menu", false, null, 6);
                requireViewModel().setAllVideosOff(true);
                break;
            case R.drawable.ic_video_grid:
                Analytics.track$default(Analytics.INSTANCE, "Mobile App - Meeting Videogrid - Tap Switch to Grid", false, null, 6);
                requireViewModel().setActiveTalkerMode(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiSelected(Emoji emoji, View view) {
        MeetingViewModel viewModel = requireViewModel();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The rectangle is the view's on-screen content area inside its padding. For a view at
        // (100, 2000) measuring 120x120 with padding 12 on every side, it is RectF(112, 2012, 208,
        // 2108).
        viewModel.sendEmoji(emoji, new RectF((float) location[0] + view.getPaddingStart(), (float) location[1] + view.getPaddingTop(), (float) location[0] + view.getMeasuredWidth() - view.getPaddingEnd(), (float) location[1] + view.getMeasuredHeight() - view.getPaddingBottom()));
    }

    /**
     * The first call creates the view model through viewModelLazy; later calls return the same
     * instance.
     */
    private final MeetingViewModel requireViewModel() {
        return (MeetingViewModel) viewModelLazy.getValue();
    }

    @Override
    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Looks the id up in the cache first, creating the map on first use. On a miss it searches the
     * fragment's root view and caches the result.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // With no view, for example before onCreateView or after onDestroyView, this
                // returns null and caches nothing.
                return null;
            }
            view = root.findViewById(id);
            // A null result from findViewById is stored too, but reads as a miss, so the next call
            // searches again.
            viewCache.put(id, view);
        }
        return view;
    }

}
