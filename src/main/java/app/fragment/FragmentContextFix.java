/*
 * Looks up the bound set of Boolean flag values through EntryPointLookup and reduces it to a
 * single boolean.
 */
package app.fragment;

import android.content.Context;

import app.util.ResultUtils;

import java.util.Set;

import app.inject.EntryPointLookup;

public final class FragmentContextFix {
    public static boolean isContextFixDisabled(Context context) {
        Set<Boolean> flags = ((FlagProvider) EntryPointLookup.lookup(context, FlagProvider.class)).getFlags();

        ResultUtils.checkArgument(
                flags.size() <= 1,
                "Cannot bind the flag @DisableFragmentGetContextFix more than once."
        );

        // With no binding the answer is true; with one binding its value is returned. Two or more
        // bindings fail the check above.
        if (flags.isEmpty()) {
            return true;
        } else {
            return flags.iterator().next();
        }
    }

    public interface FlagProvider {
        Set<Boolean> getFlags();
    }
}
