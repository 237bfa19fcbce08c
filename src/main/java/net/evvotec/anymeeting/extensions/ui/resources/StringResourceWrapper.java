package net.evvotec.anymeeting.extensions.ui.resources;

public final class StringResourceWrapper extends StringWrapper {
    private final Object[] formatArgs;
    private final int resId;

    /**
     * Holds a resource id plus optional format arguments instead of literal text.
     */
    public StringResourceWrapper(int resId, Object... formatArgs) {
        super();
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
