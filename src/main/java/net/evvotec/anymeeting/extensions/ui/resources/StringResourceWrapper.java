package net.evvotec.anymeeting.extensions.ui.resources;

public final class StringResourceWrapper extends StringWrapper {
    private final Object[] formatArgs;
    private final int resId;

    /**
     * Holds a resource id plus optional format arguments instead of literal text, hence null
     * passed to the base.
     */
    public StringResourceWrapper(int resId, Object... formatArgs) {
        super(null);
        this.resId = resId;
        this.formatArgs = formatArgs;
    }

    public final Object[] getFormatArgs() {
        return this.formatArgs;
    }

    public final int getResId() {
        return this.resId;
    }
}
