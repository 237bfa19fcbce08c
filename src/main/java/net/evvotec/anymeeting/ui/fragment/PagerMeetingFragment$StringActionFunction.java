/*
 * A one-argument Kotlin function that acts on a String event for the PagerMeetingFragment target.
 * Kind 0 shares a meeting link through CallsHelper.shareText, with subject and title from string
 * resources; kind 1 shows the string as a toast. Both are registered with
 * LiveDataUtils.observeEvent in onViewCreated, and both do nothing while the fragment has no
 * context.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.ui.util.extensions.ViewExtensions;

public final class PagerMeetingFragment$StringActionFunction extends Lambda implements Function1 {
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object o) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // Only kinds 0 and 1 are handled.
                throw null;
            }
            String message = (String) o;
            Context context = ((PagerMeetingFragment) target).getContext();
            // With no context the message is dropped rather than queued.
            if (context != null) {
                ViewExtensions.showToast(context, message);
            }
            return Unit.INSTANCE;
        }
        String link = (String) o;
        Context context = ((PagerMeetingFragment) target).getContext();
        if (context != null) {
            // The getString calls stay after the context check, because Fragment.getString needs
            // an attached fragment and throws IllegalStateException otherwise.
            String string = ((PagerMeetingFragment) target).getString(R.string.meeting_share_subject);
            String string1 = ((PagerMeetingFragment) target).getString(R.string.meeting_share_title);
            CallsHelper.shareText(context, string, link, string1);
        }
        return Unit.INSTANCE;
    }

    public PagerMeetingFragment$StringActionFunction(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }
}
