/*
 * Search toolbar that inflates toolbar_search into itself and reports each edit of its filter
 * field to an optional text listener. The clear button shows only while the field holds text.
 * Tapping it empties the field, which runs the same watcher, so the listener receives an empty
 * string and the button hides.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SearchToolbar extends FrameLayout {

    @Nullable
    private Function1<? super String, Unit> textListener;

    /**
     * Map from view id to found view, created on first use by findCachedView.
     */
    private HashMap viewCache;

    public SearchToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        FrameLayout.inflate(context, R.layout.toolbar_search, this);
        EditText recipientFilter = (EditText) findCachedView(R.id.recipientFilter);
        recipientFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(@Nullable Editable s) {
                // Runs after every edit, including the clear done by the button below; with no
                // listener set, only the button visibility changes.
                String text = String.valueOf(s);
                Function1<? super String, Unit> listener = SearchToolbar.this.textListener;
                if (listener != null) {
                    listener.invoke(text);
                }

                ImageView clearButton = (ImageView) SearchToolbar.this.findCachedView(R.id.clearButton);
                ViewUtils.setShown(clearButton, text.length() > 0);
            }

            public void beforeTextChanged(@NotNull CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(@NotNull CharSequence s, int start, int before, int count) {
            }
        });
        ((ImageView) findCachedView(R.id.clearButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EditText recipientFilter = (EditText) SearchToolbar.this.findCachedView(R.id.recipientFilter);
                // Clearing the Editable triggers afterTextChanged, which hides this button and
                // notifies the listener.
                recipientFilter.getText().clear();
            }
        });
    }

    public final void setTextListener(@NotNull Function1<? super String, Unit> listener) {
        this.textListener = listener;
    }

    /**
     * Looks up a child once and then reuses it. A null result is stored too, but it reads back as
     * absent, so a missing id is searched again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
