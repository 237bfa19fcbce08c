/*
 * Describes a plural string resource to resolve later: a quantity selects the plural form and
 * formatArgs fill its placeholders.
 */
package net.evvotec.anymeeting.extensions.ui.resources;

import net.serverdata.newmeeting.R;

public final class StringQuantityResourceWrapper extends StringWrapper {
    private final Object[] formatArgs;
    private final int pluralResId;
    private final int quantity;

    public StringQuantityResourceWrapper(int quantity, Object... formatArgs) {
        super();
        // The plural id is fixed for every instance; only quantity and arguments vary per caller.
        this.pluralResId = R.plurals.meeting_chat_attendees_count;
        this.quantity = quantity;
        this.formatArgs = formatArgs;
    }

    public final Object[] getFormatArgs() {
        return this.formatArgs;
    }

    public final int getPluralResId() {
        return this.pluralResId;
    }

    public final int getQuantity() {
        return this.quantity;
    }
}
