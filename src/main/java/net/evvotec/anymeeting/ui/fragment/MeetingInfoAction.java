/*
 * Handles the meeting-info share and copy events of the settings screen, with the meeting info
 * text as the payload. Type 0 hands the text to CallsHelper.shareText together with the share
 * subject and title strings. Type 1 copies it under the meeting-info label and then shows a copied
 * toast.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.ui.util.fragment.ViewUtils;

public final class MeetingInfoAction extends Lambda implements Function1 {
    /**
     * Any value other than 0 or 1 makes invoke throw a NullPointerException.
     */
    public final int $type;

    public final Object fragment;

    public final Object invoke(Object p0) {
        switch ($type) {
            case 0: {
                String str = (String) p0;
                Context context = ((MeetingSettingsFragment) fragment).getContext();
                // getContext() is null when the fragment is not attached; the share is then
                // skipped without notice and Unit is still returned.
                if (context != null) {
                    String string = ((MeetingSettingsFragment) fragment).getString(R.string.meeting_share_subject);
                    String string2 = ((MeetingSettingsFragment) fragment).getString(R.string.meeting_share_title);
                    CallsHelper.shareText(context, string, str, string2);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String str = (String) p0;
                Context context = ((MeetingSettingsFragment) fragment).getContext();
                if (context != null) {
                    String string = ((MeetingSettingsFragment) fragment).getString(R.string.profile_meeting_info);
                    CallsHelper.copyText(context, string, str);
                }
                // The context is fetched again for the toast, so the copy and the toast are each
                // skipped on their own when no context is available.
                Context context2 = ((MeetingSettingsFragment) fragment).getContext();
                if (context2 != null) {
                    String string = ((MeetingSettingsFragment) fragment).getString(R.string.profile_toast_copied);
                    ViewUtils.showToast(context2, string);
                }
                return Unit.INSTANCE;
            }
        }
        throw null;
    }

    public MeetingInfoAction(int i, Object object) {
        super(1);
        $type = i;
        fragment = object;
    }
}
