/*
 * One Function1 class with four behaviours chosen by index, each acting on the CalendarFragment
 * held in owner and receiving one string: 0 passes a URL to the nearest CalendarHost, 1 opens a
 * dialer, 2 shows a long toast, and 3 opens a URL with a view intent. CalendarFragment creates one
 * instance for each of its event streams.
 */
package net.evvotec.calendar.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import g.s.b.Function1;
import g.s.c.Lambda;

import net.evvotec.calendar.ui.util.extensions.IntentLauncher;

public final class FunctionAdapter extends Lambda implements Function1 {
    /**
     * Selects the branch in invoke; a value outside 0 to 3 reaches the default, which throws a
     * NullPointerException.
     */
    public final int index;
    /**
     * Each branch casts this to CalendarFragment, so an owner of any other type fails with
     * ClassCastException when invoked.
     */
    public final Object owner;

    @Override
    public final Object invoke(Object value) {
        switch (this.index) {
            case 0: {
                String url = (String) value;
                Fragment fragment = (CalendarFragment) this.owner;
                // Look for the host among the parent fragments first, then in the activity
                Fragment parentFragment;
                for (parentFragment = fragment.getParentFragment(); parentFragment != null
                        && !(parentFragment instanceof CalendarHost); parentFragment = parentFragment.getParentFragment()) {}
                CalendarHost host = parentFragment instanceof CalendarHost ? (CalendarHost) parentFragment : null;
                if (host == null) {
                    FragmentActivity activity = fragment.getActivity();
                    host = activity instanceof CalendarHost ? (CalendarHost) activity : null;
                }

                // With no host the URL is dropped.
                if (host != null) {
                    host.openUrl(url);
                }

                return Unit.INSTANCE;
            }
            case 1: {
                String number = (String) value;
                Context context = ((CalendarFragment) this.owner).getContext();
                // A fragment that is not attached has no context and skips the action.
                if (context != null) {
                    Intent intent = new Intent("android.intent.action.DIAL");
                    // The number is percent-encoded before it becomes a tel: URI; for example, "+1
                    // 555" becomes tel:%2B1%20555.
                    intent.setData(Uri.parse("tel:" + Uri.encode(number)));
                    // A chooser with no title lets the user pick which dialer handles the intent.
                    Intent chooser = Intent.createChooser(intent, (CharSequence) null);
                    IntentLauncher.launch(context, chooser);
                }

                return Unit.INSTANCE;
            }
            case 2: {
                String message = (String) value;
                Context context = ((CalendarFragment) this.owner).getContext();
                if (context != null) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }

                return Unit.INSTANCE;
            }
            case 3: {
                String url = (String) value;
                Context context = ((CalendarFragment) this.owner).getContext();
                if (context != null) {
                    IntentLauncher.launch(context, new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }

                return Unit.INSTANCE;
            }
            default:
                throw null;
        }

    }

    public FunctionAdapter(int index, Object owner) {
        super(1);
        this.index = index;
        this.owner = owner;
    }



}
