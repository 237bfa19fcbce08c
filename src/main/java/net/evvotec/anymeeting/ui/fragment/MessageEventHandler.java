/*
 * Lets one class serve two of the string events HomeFragment observes in onViewCreated. The
 * behaviour is fixed at construction, and the target is cast to HomeFragment on each call.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.widget.Toast;

import g.m;
import g.s.c.k;
import g.s.c.l;

import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;

/**
 * Handles string events of {@link HomeFragment}: type 0 shows a short toast,
 * type 1 passes the value to {@link CallsHelper#openUrl}.
 */
public final class MessageEventHandler extends l implements g.s.b.l {
    public final int type;
    public final Object target;

    public MessageEventHandler(int i, Object obj) {
        super(1);
        this.type = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // A type other than 0 or 1 reaches throw null and fails with a NullPointerException.
        int i = this.type;
        if (i == 0) {
            String str = (String) obj;
            k.e(str, "it");
            Context context = ((HomeFragment) this.target).getContext();
            // If the fragment is detached, getContext returns null and the message is dropped.
            if (context != null) {
                k.e(context, "$this$showShortToast");
                k.e(str, "message");
                // The duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, str, 0).show();
            }
            return m.a;
        } else if (i != 1) {
            throw null;
        } else {
            String str = (String) obj;
            k.e(str, "it");
            Context context2 = ((HomeFragment) this.target).getContext();
            if (context2 != null) {
                CallsHelper.openUrl(context2, str);
            }
            return m.a;
        }
    }
}
