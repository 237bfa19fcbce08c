/*
 * Upper-cases text shown in a view using the locale read from the context's configuration at
 * construction.
 */
package app.text3;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Transforms source text into ALL CAPS, using the locale of the given context.
 */
public final class AllCapsTransformation implements TransformationMethod {
    private Locale locale;

    public AllCapsTransformation(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(final CharSequence source, final View view) {
        // Null gives null; otherwise the result is a plain String, so any spans in the source are
        // dropped.
        return source != null ? source.toString().toUpperCase(this.locale) : null;
    }

    /**
     * Focus changes leave the transformation unaffected.
     */
    @Override
    public void onFocusChanged(final View view, final CharSequence sourceText,
                               final boolean focused,
                               final int direction, final Rect previouslyFocusedRect) {
    }

}
