/*
 * Drives a feedback form where the user picks a feedback type from a chip group, types a
 * description, and sends it from an options-menu item that hands the host activity to
 * SendFeedbackViewModel. The type flows both ways: the view model's feedback type, observed with
 * the view lifecycle owner, sets the checked chip and the hint text, and the chip group's listener
 * writes the chosen type back. Each description edit is pushed to the view model and re-derives
 * whether the send item is enabled. The same test also runs when the menu is built, so the state
 * is right whichever happens first. Views are fetched through an id-keyed cache that is emptied
 * when the view is destroyed.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.r0;
import androidx.lifecycle.Observer;

import com.google.android.material.chip.ChipGroup;

import java.util.HashMap;
import java.util.Objects;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.core.feedback.model.FeedbackType;
import net.evvotec.anymeeting.ui.viewmodel.feedback.SendFeedbackViewModel;
import net.evvotec.anymeeting.ui.util.extensions.DefaultViewModelFactory;
import net.evvotec.anymeeting.ui.util.extensions.FragmentOwnerProvider;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;

public final class SendFeedbackFragment extends BaseFragment {
    /**
     * Set in onCreateOptionsMenu and null before that or when the menu has no send item, which is
     * why the text watcher null-checks it.
     */
    private MenuItem sendFeedbackItem;
    /**
     * Created lazily by findCachedViewById; maps an Integer view id to the found View and is
     * cleared whenever the view hierarchy goes away.
     */
    private HashMap viewCache;

    /**
     * Read only through getViewModel, which calls getValue on it each time.
     */
    private final g.e_2 viewModelDelegate;

    public SendFeedbackFragment() {
        super(R.layout.fragment_send_feedback, null, null, Integer.valueOf(R.drawable.ic_toolbar_close), true, 6, null);
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        DefaultViewModelFactory factoryProducer = DefaultViewModelFactory.INSTANCE;
        viewModelDelegate = r0.a(this, g.s.c.x.b(SendFeedbackViewModel.class), new FragmentViewModelFactory(24, ownerProvider), factoryProducer);
    }

    /**
     * Static accessor used by the anonymous listeners below to reach the private menu item.
     */
    public static final MenuItem getMenuItem(SendFeedbackFragment fragment) {
        return fragment.sendFeedbackItem;
    }

    public static final SendFeedbackViewModel getFragmentViewModel(SendFeedbackFragment fragment) {
        return fragment.getViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the send item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        g.s.c.k.e(menu, "menu");
        g.s.c.k.e(inflater, "inflater");
        inflater.inflate(R.menu.send_feedback, menu);
        MenuItem findItem = menu.findItem(R.id.send_feedback_item);
        sendFeedbackItem = findItem;
        // The description may already hold text when the menu is built, so the enabled state is
        // taken from the current text with the same test afterTextChanged uses.
        if (findItem != null) {
            EditText editText = (EditText) findCachedViewById(R.id.descriptionEditText);
            g.s.c.k.d(editText, "descriptionEditText");
            Editable text = editText.getText();
            g.s.c.k.d(text, "descriptionEditText.text");
            findItem.setEnabled(!g.z.a.t(text));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being destroyed; keeping them would hand detached
        // views to the next lookup after the view is recreated.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        g.s.c.k.e(item, "item");
        boolean z;
        if (item.getItemId() == R.id.send_feedback_item) {
            FragmentActivity activity = getActivity();
            // With no activity the send is skipped, yet the analytics event is still recorded and
            // the click is still reported as handled.
            if (activity != null) {
                SendFeedbackViewModel viewModel = getViewModel();
                g.s.c.k.d(activity, "this");
                viewModel.sendFeedback(activity);
            }
            AnalyticsTracker.instance.trackEvent("send feedback");
            z = true;
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen is tracked again each time.
        AnalyticsTracker.instance.trackScreen(this, "send_feedback");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        g.s.c.k.e(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle owner, so each recreated view gets a fresh observer that
        // stops with that view.
        getViewModel().getFeedbackType().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object obj) {
                FeedbackType feedbackType = (FeedbackType) obj;
                ChipGroup chipGroup = (ChipGroup) SendFeedbackFragment.this.findCachedViewById(R.id.feedbackTypeChipGroup);
                SendFeedbackFragment fragment = SendFeedbackFragment.this;
                g.s.c.k.d(feedbackType, "feedbackType");
                Objects.requireNonNull(fragment);
                // Depends on FeedbackType's declaration order: ordinal 0 checks problemChip, 1
                // checks ideaChip, 2 checks otherChip, and any further constant reaches the throw.
                int ordinal = feedbackType.ordinal();
                int i;
                if (ordinal == 0) {
                    i = R.id.problemChip;
                } else if (ordinal == 1) {
                    i = R.id.ideaChip;
                } else if (ordinal == 2) {
                    i = R.id.otherChip;
                } else {
                    throw new g.f_2();
                }
                chipGroup.n(i);
                TextView textView = (TextView) SendFeedbackFragment.this.findCachedViewById(R.id.feedbackTypeHint);
                g.s.c.k.d(textView, "feedbackTypeHint");
                Fragment hintFragment = SendFeedbackFragment.this;
                Objects.requireNonNull(hintFragment);
                // Picks the hint with the same ordinal scheme, so the checked chip and the hint
                // text always describe the same type.
                int hintOrdinal = feedbackType.ordinal();
                String string;
                if (hintOrdinal == 0) {
                    string = hintFragment.getString(R.string.send_feedback_type_problem_hint);
                    g.s.c.k.d(string, "getString(R.string.send_\u2026edback_type_problem_hint)");
                } else if (hintOrdinal == 1) {
                    string = hintFragment.getString(R.string.send_feedback_type_idea_hint);
                    g.s.c.k.d(string, "getString(R.string.send_feedback_type_idea_hint)");
                } else if (hintOrdinal == 2) {
                    string = hintFragment.getString(R.string.send_feedback_type_other_hint);
                    g.s.c.k.d(string, "getString(R.string.send_feedback_type_other_hint)");
                } else {
                    throw new g.f_2();
                }
                textView.setText(string);
            }
        });
        ((ChipGroup) findCachedViewById(R.id.feedbackTypeChipGroup)).r(new ChipGroup.c_2() {
            @Override
            public final void a(ChipGroup chipGroup, int i) {
                FeedbackType feedbackType;
                SendFeedbackViewModel fragmentViewModel = SendFeedbackFragment.getFragmentViewModel(SendFeedbackFragment.this);
                Objects.requireNonNull(SendFeedbackFragment.this);
                // Reverse mapping from chip id to type. Any id other than the three chips, for
                // example a new chip added to the layout, throws instead of being ignored.
                if (i == R.id.ideaChip) {
                    feedbackType = FeedbackType.IDEA;
                } else if (i == R.id.otherChip) {
                    feedbackType = FeedbackType.OTHER;
                } else if (i == R.id.problemChip) {
                    feedbackType = FeedbackType.PROBLEM;
                } else {
                    throw new IllegalArgumentException("Illegal chip id");
                }
                fragmentViewModel.setFeedbackType(feedbackType);
            }
        });
        EditText editText = (EditText) findCachedViewById(R.id.descriptionEditText);
        g.s.c.k.d(editText, "descriptionEditText");
        ViewUtils.configureInput(editText);
        EditText editText2 = (EditText) findCachedViewById(R.id.descriptionEditText);
        g.s.c.k.d(editText2, "descriptionEditText");
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // String.valueOf turns a null editable into the text "null" rather than failing.
                String valueOf = String.valueOf(editable);
                getFragmentViewModel(SendFeedbackFragment.this).setDescription(valueOf);
                MenuItem menuItem = getMenuItem(SendFeedbackFragment.this);
                // Before the menu exists the toggle is skipped; onCreateOptionsMenu later sets the
                // initial state from the same text.
                if (menuItem != null) {
                    EditText editText = (EditText) SendFeedbackFragment.this.findCachedViewById(R.id.descriptionEditText);
                    g.s.c.k.d(editText, "descriptionEditText");
                    Editable text = editText.getText();
                    g.s.c.k.d(text, "descriptionEditText.text");
                    menuItem.setEnabled(!g.z.a.t(text));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only the argument check runs here; all the work happens after the change in
                // afterTextChanged.
                g.s.c.k.e(charSequence, "s");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                g.s.c.k.e(charSequence, "s");
            }
        });
    }

    private final SendFeedbackViewModel getViewModel() {
        return (SendFeedbackViewModel) viewModelDelegate.getValue();
    }

    @Override
    public void clearCachedViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks up a view of this fragment by id, caching the result until the view is destroyed.
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null from the map triggers a fresh search. An id absent from the layout is stored as
        // null and so is searched again on every call.
        if (view == null) {
            View view2 = getView();
            // Before the view exists or after it is destroyed this returns null without caching
            // anything, so a later call can still find the view.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
