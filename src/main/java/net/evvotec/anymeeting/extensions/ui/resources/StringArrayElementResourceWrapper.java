/*
 * Points at one element of a string-array resource by index rather than holding literal text.
 */
package net.evvotec.anymeeting.extensions.ui.resources;

import net.serverdata.newmeeting.R;

public final class StringArrayElementResourceWrapper extends StringWrapper {
    private final int arrayResId;
    private final int position;

    public StringArrayElementResourceWrapper(int position) {
        super();
        // The array is fixed for every instance; position is stored without any bounds check.
        this.arrayResId = R.array.dialog_video_quality_list;
        this.position = position;
    }

    public final int getArrayResId() {
        return this.arrayResId;
    }

    public final int getPosition() {
        return this.position;
    }
}
